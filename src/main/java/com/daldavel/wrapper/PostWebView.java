/*
 * Opens a billing page in a WebView inside a dialog. launchView, on the UI thread, builds a
 * WebView that POSTs the user id and the app package name, and wraps it in a dialog without a
 * title. The dialog is not shown at once: WebViewCallBack puts up a progress dialog when the first
 * resource loads and swaps it for the billing dialog when the page finishes. Cancelling the
 * billing dialog shows a toast and tells the IPostWebView callback that the view is done.
 */
package com.daldavel.wrapper;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

public class PostWebView {
	private boolean isUseTestServer;
	private Activity activity;
	private Dialog billingDialog;	
	private IPostWebView IpostWebView;
	public boolean isLoading;
	
	public PostWebView(Activity act, IPostWebView i) {
		isUseTestServer = false;
		billingDialog = null;
		isLoading = false;
		activity = act;
		IpostWebView = i;
	}

	public void setTestServer(boolean isUse) {
		isUseTestServer = isUse;
	}
	
	public void launchView(final String uid) {
		// The WebView and the Dialog are created inside runOnUiThread, and billingDialog is set
		// only once this runnable has run.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				billingDialog = onCreateBillingDialog(
						createBillingView(
								"https://bill.example/cn/login/BillLogin_New.jsp",
								"uid=" + uid + "&appid=" + activity.getPackageName()
						)
				);
			}
		});
	}
	
	private Dialog onCreateBillingDialog(View contentView) {
	    Dialog dialog = new Dialog(activity);	    
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //后面的弹出窗体没有抬头
	    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				Toast.makeText(activity, "Checking billing progress...", Toast.LENGTH_SHORT).show();
				// Runs only when the dialog is cancelled, for example with the back key, not on a
				// plain dismiss(); this is the only place the callback is told the view is
				// finished.
				IpostWebView.onWebViewFinish();
			}
		});
	    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			
	    // requestWindowFeature has to come before setContentView, so the content is added after
	    // it; a null view leaves the dialog empty.
	    if (contentView != null) {
	    	dialog.setContentView(contentView, lp);
	    }
	    return dialog;
	}
	
	private View createBillingView(String url, String postData) {
		WebView webView = new WebView(activity);
		webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		webView.setWebViewClient(new WebViewCallBack());
		webView.getSettings().setJavaScriptEnabled(true);
		
		try {
			// postUrl sends these bytes as the body of a POST; for example uid 42 gives
			// uid=42&appid= followed by the package name.
			webView.postUrl(url, postData.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}	
		
		return webView;
	}
	
	// 显示等待的信息
	class WebViewCallBack extends WebViewClient
	{
		/**
		 * Created on the first loaded resource and never replaced, so at most one progress dialog
		 * appears for this web view.
		 */
		ProgressDialog webProgressDialog = null;
			
		@Override
		public void onLoadResource(WebView view, String url) {
			if( webProgressDialog == null )
			{
				webProgressDialog = new ProgressDialog(activity);
				webProgressDialog.setMessage("Loading...");
				webProgressDialog.setCancelable(true);
				webProgressDialog.show();
			}
			super.onLoadResource(view, url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {		
			super.onPageFinished(view, url);
			// The billing dialog is shown only while the progress dialog is still up; if the user
			// cancelled the progress dialog, or a later page finishes after the first one, nothing
			// here shows it.
			if(webProgressDialog!=null && webProgressDialog.isShowing()){
				webProgressDialog.dismiss();	
				billingDialog.show();
			}
		}
	}
}
