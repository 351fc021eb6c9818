/*
 * Has a single method with no arguments, so any class or lambda can serve as the callback.
 */
package com.daldavel.wrapper;

/**
 * Callback handed to PostWebView; called when the billing page is closed.
 */
public interface IPostWebView {
	void onWebViewFinish();
}
