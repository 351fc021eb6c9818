/*
 * Shows the splash drawable full screen and finishes itself after SPLASH_TIME, 2000 ms, through a
 * main-looper Handler, which uncovers the activity beneath it.
 */
package com.daldavel.tinyfarm.normal3.freefull.google.global.android.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Shows the splash image for a moment, then goes back to the game.
 */
public class googleSplashActivity extends Activity {
	/**
	 * Milliseconds before finish; ScreensTest advances the looper by exactly this amount.
	 */
	private static final int SPLASH_TIME = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ImageView splash = new ImageView(this);
		splash.setImageResource(R.drawable.splash);
		setContentView(splash);

		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, SPLASH_TIME);
	}
}
