/*
 * The start: plays the Android host's part under Robolectric, with no device and no engine
 * library. It launches MainActivity, plays the GL thread's part on its renderer, and prints what
 * the screen then holds. Run by the README's start command; not one of the tests.
 */
package com.daldavel.wrapper;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.daldavel.tinyfarm.normal3.freefull.google.global.android.common.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * main runs the test through JUnitCore, prints each failure's trace and exits with 1 on any
 * failure. The test passes null for each GL object, draws three frames, then walks the decor view
 * tree depth-first, printing each view's class, id and visibility.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(GameStart.class);
		for (org.junit.runner.notification.Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WrapperRenderer renderer = activity.renderer;

		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, WrapperJinterface.GetRealScreenWidth(), WrapperJinterface.GetRealScreenHeight());
		for (int i = 0; i < 3; i++) {
			renderer.onDrawFrame(null);
		}

		System.out.println("MainActivity started: " + activity.getClass().getName());
		System.out.println("Screen:");
		print(activity.getWindow().getDecorView(), "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("Dialog showing: " + (dialog != null && dialog.isShowing() ? dialog.getClass().getSimpleName() : "none"));
		System.out.println("Renderer: initialised=" + renderer.isRendererInit + ", state=" + renderer.getRendererState()
				+ ", paused=" + renderer.isPaused + ", app time=" + renderer.GetAppUpTime() + " ms");
		System.out.println("Screen size: " + WrapperJinterface.GetRealScreenWidth() + "x" + WrapperJinterface.GetRealScreenHeight()
				+ ", app running=" + WrapperData.getInstance().isAppRunning());
	}

	private static void print(View view, String indent) {
		String id = (view.getId() == View.NO_ID) ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
		String visibility = (view.getVisibility() == View.VISIBLE) ? "visible" : (view.getVisibility() == View.GONE) ? "gone" : "invisible";
		System.out.println(indent + view.getClass().getSimpleName() + id + " (" + visibility + ")");
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
