/*
 * Sets up the game's Robolectric tests, with Engine's shadows standing in for the natives. Each
 * test starts with Engine reset. startGame runs MainActivity through its full setup and then calls
 * the renderer's surface-created callback by hand, because no GL thread runs here. awaitUi polls a
 * condition while draining the main looper.
 */
package com.daldavel.wrapper;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daldavel.tinyfarm.normal3.freefull.google.global.android.common.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The game under Robolectric with the engine's natives answered by Engine's shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Engine.Renderer.class, Engine.Jinterface.class, Engine.UserDefined.class, Engine.Post.class,
		Engine.Files.class, Engine.Http.class, Engine.Protection.class })
public abstract class GameTestBase {
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void resetEngine() {
		// JUnit runs superclass @Before methods before a subclass's own, so subclass setup always
		// sees a freshly reset Engine.
		Engine.reset();
	}

	/** Starts MainActivity and plays the GL thread's surface creation. */
	protected MainActivity startGame() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		activity.renderer.onSurfaceCreated(null, null);
		return activity;
	}

	/** Runs what other threads posted to the UI thread until the condition holds. */
	protected static boolean awaitUi(java.util.function.BooleanSupplier condition) {
		return Engine.await(() -> {
			// Each poll drains the main looper first, so the condition sees work posted from other
			// threads since the last poll.
			shadowOf(Looper.getMainLooper()).idle();
			return condition.getAsBoolean();
		});
	}
}
