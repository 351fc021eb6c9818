/*
 * Gathers values the engine reads or sets: the real screen size in static fields, the height of
 * the hidden text view, and the int buffer the engine draws text into. The order of calls matters:
 * setDisplay and setTextViewHeight, with setTextViewAdditionalLine if needed, must come before
 * setPixel and initTextView, which size themselves from those fields and get zero rows if called
 * first. Device model, OS release and the wlan0 hardware address are read on request.
 */
package com.daldavel.wrapper;

import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.NetworkInterface;

/**
 * Screen, text and device facts the renderer and the modules hand between Java and the engine.
 */
public class WrapperJinterface {
	private static WrapperJinterface wrapperJinterface = new WrapperJinterface();

	/**
	 * These are static, unlike the text fields, so initialize leaves the screen size in place.
	 */
	private static int realScreenWidth = 0;
	private static int realScreenHeight = 0;

	private int textViewHeight = 0;
	private int textLineHeight = 0;
	private boolean isAdditionalLine = false;
	private int[] pixel = null;

	private WrapperJinterface() {
	}

	public static WrapperJinterface getInstance() {
		return wrapperJinterface;
	}

	/**
	 * Clears the text settings of a former start; the engine sets them again through nativePreInit.
	 */
	public void initialize() {
		textViewHeight = 0;
		textLineHeight = 0;
		isAdditionalLine = false;
		pixel = null;
	}

	public void setDisplay() {
		// Resources.getSystem() gives the system display metrics, so no Context is needed here.
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		realScreenWidth = metrics.widthPixels;
		realScreenHeight = metrics.heightPixels;
	}

	public static int GetRealScreenWidth() {
		return realScreenWidth;
	}

	public static int GetRealScreenHeight() {
		return realScreenHeight;
	}

	/**
	 * The size the game's screens are drawn for; the game sets none here, so it is the real
	 * screen size.
	 */
	public static int GetOriginSourceWidth() {
		return realScreenWidth;
	}

	public static int GetOriginSourceHeight() {
		return realScreenHeight;
	}

	/**
	 * The text area is height pixels high; with additionalLine set, one more line of lineHeight
	 * pixels is added by setTextViewAdditionalLine.
	 */
	public void setTextViewHeight(int height, int lineHeight, boolean additionalLine) {
		textViewHeight = height;
		textLineHeight = lineHeight;
		isAdditionalLine = additionalLine;
	}

	public void setTextViewAdditionalLine() {
		if (isAdditionalLine) {
			// Adds the line again on each call, so it must run only once per setTextViewHeight.
			// For example, height 100 and lineHeight 20 give 120.
			textViewHeight += textLineHeight;
		}
	}

	/**
	 * The hidden view the game's text is laid out in, as wide as the screen and as high as the
	 * text area. The GL thread calls this, so the view is added on the UI thread.
	 */
	public void initTextView(final WrapperActivity activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				TextView textView = new TextView(activity);
				textView.setVisibility(View.INVISIBLE);
				// The width and height are read when the runnable runs on the UI thread, not when
				// initTextView is called.
				activity.addContentView(textView, new ViewGroup.LayoutParams(realScreenWidth, textViewHeight));
			}
		});
	}

	/**
	 * The engine draws its text into this buffer, one int a pixel, screen width by text height.
	 */
	public void setPixel() {
		// For example, a screen 720 pixels wide and a text area 120 pixels high give 86,400 ints.
		// getPixel returns this same array.
		pixel = new int[realScreenWidth * textViewHeight];
	}

	public int[] getPixel() {
		return pixel;
	}

	public static boolean GetTexStoreEnable() {
		// The GL context is kept on pause, so a pause keeps the game's textures.
		return true;
	}

	public static String getMacAddressEx() {
		try {
			NetworkInterface wlan = NetworkInterface.getByName("wlan0");
			byte[] mac = (wlan == null) ? null : wlan.getHardwareAddress();
			if (mac == null) {
				return "";
			}
			StringBuilder builder = new StringBuilder();
			for (byte b : mac) {
				// %02X prints each byte as two hex digits, and a negative byte as its unsigned
				// value, such as FF; the trailing colon is cut below. An empty address makes
				// setLength throw, and the catch then returns an empty string.
				builder.append(String.format("%02X:", b));
			}
			builder.setLength(builder.length() - 1);
			return builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String GetModel() {
		return Build.MODEL;
	}

	public static String GetSystemversion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Hands the Notice module's result to the engine.
	 */
	public static void resultPostNotice(int result) {
		nativeResultPostNotice(result);
	}

	private native static void nativeResultPostNotice(int result);
}
