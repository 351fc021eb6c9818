/*
 * Hosts the engine's GL view from WrapperActivity with the event web view layout on top, and keeps
 * a static handle to itself for other classes. onCreate wires the web view's exit button, hands
 * the activity to WrapperUserDefined and starts WrapperProtection. It also shows a loading dialog
 * that stays until cancelLoadingDialog is called. The update and review dialogs are built from
 * WrapperUserDefined's static text, and activity results are passed on to WrapperUserDefined.
 */
package com.daldavel.tinyfarm.normal3.freefull.google.global.android.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.daldavel.wrapper.WrapperActivity;
import com.daldavel.wrapper.WrapperProtection;
import com.daldavel.wrapper.WrapperUserDefined;

/**
 * The launcher: the engine's GL view with the event web view over it.
 */
public class MainActivity extends WrapperActivity {
	static {
		// Runs when the class is initialised, before onCreate, so the native methods called from
		// there on can be bound.
		System.loadLibrary("tinyfarm");
	}

	private static MainActivity instance = null;

	private ProgressDialog loadingDialog = null;

	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so getInstance already returns this activity while
		// WrapperActivity.onCreate runs.
		instance = this;
		super.onCreate(savedInstanceState);

		// glView exists only after super.onCreate has run, so this line must follow it.
		setContentView(glView);
		addContentView(getLayoutInflater().inflate(R.layout.main, null),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		ImageButton webExitBtn = findViewById(R.id.WebExitBtn);
		webExitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the web view and the button itself, then tells the engine the view is
				// closed.
				findViewById(R.id.eventWebView).setVisibility(View.GONE);
				v.setVisibility(View.GONE);
				WrapperUserDefined.nativeCloseWebView();
			}
		});

		WrapperUserDefined.getInstance().setActivity(this);
		WrapperUserDefined.getInstance().copyFmodAsset();

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.loading));
		// The dialog cannot be cancelled, so it stays until cancelLoadingDialog dismisses it.
		loadingDialog.setCancelable(false);
		loadingDialog.show();

		WrapperProtection protection = new WrapperProtection(this);
		protection.excute();
		protection.getDataFromWeb();
	}

	public boolean getAppIsDebuggable() {
		return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public void cancelLoadingDialog() {
		// Posted to the UI thread so that any thread may call this; it relies on onCreate having
		// already made the dialog.
		runOnUiThread(new Runnable() {
			public void run() {
				loadingDialog.dismiss();
			}
		});
	}

	private DialogInterface.OnClickListener openURL(final String url) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		};
	}

	/**
	 * 144: the client update message; 145: the review request. Removed when dismissed, so that the
	 * next message builds it again from its own text and URL.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(WrapperUserDefined.dialogTitle)
				.setMessage(WrapperUserDefined.dialogText)
				.setCancelable(false)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						removeDialog(id);
					}
				});
		// Any other id goes to Activity's own handler, which gives no dialog.
		switch (id) {
		case 144:
			return builder.setPositiveButton(android.R.string.ok, openURL(WrapperUserDefined.update_URL)).create();
		case 145:
			return builder.setPositiveButton(android.R.string.ok, openURL(WrapperUserDefined.review_URL))
					.setNegativeButton(WrapperUserDefined.cancelMsg, null).create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		WrapperUserDefined.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}
