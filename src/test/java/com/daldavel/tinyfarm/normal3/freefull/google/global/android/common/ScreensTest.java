/*
 * Drives three screens that the engine opens through WrapperUserDefined: the storage permission
 * request, the intro movie and the splash. Each test takes the intent the game's activity started,
 * builds the screen from it with Robolectric, acts on the screen, and checks the lines the native
 * shadows in Engine recorded. The main looper is run by hand where a screen posts work, as for the
 * refusal dialog and the splash timer.
 */
package com.daldavel.tinyfarm.normal3.freefull.google.global.android.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.daldavel.wrapper.Engine;
import com.daldavel.wrapper.GameTestBase;
import com.daldavel.wrapper.WrapperUserDefined;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

/** The storage permission screen, the intro movie and the splash. */
public class ScreensTest extends GameTestBase {
	private static final String[] STORAGE = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

	@Before
	public void start() {
		startGame();
		// Clears what starting the game recorded, so the assertions see only this test's calls.
		Engine.calls.clear();
	}

	private ActivityController<RuntimePermissions> permissionScreen() {
		// Asks for the permission, then checks that the activity started is RuntimePermissions;
		// setup takes that screen to the resumed state.
		WrapperUserDefined.checkStoragePermission();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(RuntimePermissions.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(RuntimePermissions.class, intent).setup();
	}

	/** Answers the request as Android does: the request is over before the callback. */
	private static void answer(RuntimePermissions permissions, int... results) throws Exception {
		// Activity keeps this private flag set while a request is open. Clearing it lets the
		// screen make a new request from inside the callback, which the empty-answer case below
		// needs.
		java.lang.reflect.Field pending = android.app.Activity.class.getDeclaredField("mHasCurrentPermissionsRequest");
		pending.setAccessible(true);
		pending.setBoolean(permissions, false);
		// Request code 3 is the one the screen asks with. Passing no results stands for an
		// interrupted request, which is sent with an empty permission array.
		permissions.onRequestPermissionsResult(3, results.length == 0 ? new String[0] : STORAGE, results);
	}

	@Test
	public void permissionScreenAsksForStorageAndReportsTheGrant() throws Exception {
		ActivityController<RuntimePermissions> screen = permissionScreen();
		RuntimePermissions permissions = screen.get();
		PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
		assertEquals(3, request.requestCode);
		assertArrayEquals(STORAGE, request.requestedPermissions);

		// a refusal that may still be explained leaves the screen asking
		shadowOf(permissions.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
		answer(permissions, PackageManager.PERMISSION_DENIED);
		// The screen stays, and no result reaches the engine yet, as the final list of calls
		// shows.
		assertFalse(permissions.isFinishing());

		// an interrupted request, answered with empty arrays, is made again
		shadowOf(permissions.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], false);
		request = shadowOf(permissions).getLastRequestedPermission();
		answer(permissions);
		assertNotSame(request, shadowOf(permissions).getLastRequestedPermission());

		answer(permissions, PackageManager.PERMISSION_GRANTED);
		assertTrue(permissions.isFinishing());
		screen.pause().stop().destroy();
		// Only the grant is reported, once, as 1; the refusal and the interrupted request sent
		// nothing.
		assertEquals(Arrays.asList("nativeRequestPermissionResult 1"), Engine.calls);

		// with the permission already granted the screen closes at once
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		Engine.calls.clear();
		screen = permissionScreen();
		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void permanentRefusalEndsTheGame() throws Exception {
		ActivityController<RuntimePermissions> screen = permissionScreen();
		// With no rationale to show, the denial is treated as permanent, so the screen shows its
		// dialog instead of asking again.
		answer(screen.get(), PackageManager.PERMISSION_DENIED);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.get().getString(R.string.permissions_title), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Runs whatever the click posted to the main looper before the screen is torn down.
		shadowOf(Looper.getMainLooper()).idle();
		screen.pause().stop().destroy();
		// The refusal reaches the engine only as nativeCallGameOver, with no permission result.
		assertEquals(Arrays.asList("nativeCallGameOver"), Engine.calls);
	}

	@Test
	public void introMovieTellsTheEngineWhenItEndsOrFails() {
		WrapperUserDefined.playMovie();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(IntroMovieActivity.class.getName(), intent.getComponent().getClassName());

		IntroMovieActivity ended = Robolectric.buildActivity(IntroMovieActivity.class, intent).setup().get();
		// The VideoView is the content view's only child, and it is found without an id because
		// the activity makes it in code.
		VideoView video = (VideoView) ((ViewGroup) ended.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(video).getVideoURIString().endsWith("/" + R.raw.intro));
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(ended.isFinishing());

		IntroMovieActivity failed = Robolectric.buildActivity(IntroMovieActivity.class, intent).setup().get();
		video = (VideoView) ((ViewGroup) failed.findViewById(android.R.id.content)).getChildAt(0);
		// The error listener must return true, and it ends the screen just as completion does.
		assertTrue(shadowOf(video).getOnErrorListener().onError(null, 1, 0));
		assertTrue(failed.isFinishing());
		// One stop call per activity, two in all.
		assertEquals(Collections.nCopies(2, "nativeSetStopPlayingMovie"), Engine.calls);
	}

	@Test
	public void splashShowsForAMomentThenCloses() {
		WrapperUserDefined.playGoogleSplash();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		googleSplashActivity splash = Robolectric.buildActivity(googleSplashActivity.class, intent).setup().get();
		// The splash still shows right after setup; advancing the paused main looper by the 2000
		// ms of SPLASH_TIME runs the delayed finish.
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertTrue(splash.isFinishing());
	}
}
