/*
 * Exercises WrapperRenderer and MainActivity's wiring to the engine without a real GL thread. The
 * test calls onDrawFrame itself, and Engine's shadows log each native call as a string in
 * Engine.calls. It covers start-up arguments, touch events queued until the next frame, and timers
 * fired during frames. It also covers pause and resume across the renderer, sound and modules, and
 * accelerometer samples smoothed into the array handed to the engine.
 */
package com.daldavel.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.daldavel.tinyfarm.normal3.freefull.google.global.android.common.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** Start, touch input, engine timers, pause and resume, tilt. */
public class RendererTest extends GameTestBase {

	@Test
	public void startInitialisesTheEngineAndDrawsFrames() {
		Engine.preInitInfo = new int[] { 20, 10, 1 };
		startGame();

		assertSame(activity.glView, ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals(View.GONE, activity.findViewById(R.id.eventWebView).getVisibility());
		assertTrue(activity.findViewById(R.id.eventWebView) instanceof WebView);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(WrapperData.getInstance().isAppRunning());

		int width = WrapperJinterface.GetRealScreenWidth();
		assertEquals(Arrays.asList("nativePreInit " + width + " " + WrapperJinterface.GetRealScreenHeight(), "nativeInit"), Engine.calls);
		// text height 20 plus the additional line of 10
		assertEquals(width * 30, ((int[]) Engine.initArgs[2]).length);
		// The array passed to init is the same object GyroManager fills, which the tilt test
		// relies on.
		assertSame(activity.getGyroManager().getGyro(), Engine.initArgs[3]);
		assertSame(activity, Engine.initArgs[4]);

		activity.renderer.onDrawFrame(null);
		activity.renderer.onDrawFrame(null);
		assertEquals(2, Engine.calls("nativeReDraw").size());

		// nativeDone is awaited, so it may arrive after destroy returns.
		controller.pause().stop().destroy();
		assertFalse(WrapperData.getInstance().isAppRunning());
		assertTrue(Engine.await(() -> Engine.calls("nativeDone").size() == 1));
	}

	/**
	 * Builds a MotionEvent with pointer ids 0..n-1 from x,y pairs. For example, (10, 20, 30, 40)
	 * gives two pointers at (10,20) and (30,40).
	 */
	private static MotionEvent touch(int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
	}

	@Test
	public void touchesReachTheEngineInTheNextFrameWithPointerCounts() {
		startGame();
		View view = activity.glView;
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		// Pointer index 1 is packed into the action's index bits, so this reports the second
		// pointer going down.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 30, 40));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 12, 22, 32, 42));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 12, 22, 32, 42));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 14, 24));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 14, 24));
		// Touch events are queued, not sent, until a frame is drawn.
		assertTrue(Engine.calls("nativeEvent").isEmpty());

		activity.renderer.onDrawFrame(null);
		// Each touch event gives one engine event with the changed pointer's coordinates and the
		// pointer count. The two-pointer MOVE logs a different code from the one-pointer MOVE and
		// carries only the first pointer's position.
		assertEquals(Arrays.asList(
				"nativeEvent 80000001 10 20 1",
				"nativeEvent 80000004 30 40 2",
				"nativeEvent 80000005 12 22 2",
				"nativeEvent 80000006 32 42 2",
				"nativeEvent 80000002 14 24 1",
				"nativeEvent 80000003 14 24 1"), Engine.calls("nativeEvent"));
		// Drawing the frame leaves the queue empty.
		assertTrue(WrapperEventHandler.getInstance().isEventEmpty());
	}

	@Test
	public void timersFireInFramesRepeatWithCarriedLatenessAndFreeTheirSlots() {
		startGame();
		WrapperRenderer renderer = activity.renderer;
		renderer.UpdateCurTime();
		final long now = renderer.GetSystemCurrentTime();

		// timer 1 is 30 ms late and repeats every 100 ms; timer 2 fires once; timer 3 is not due
		renderer.SetTimer(1, now - 30, 100);
		renderer.SetTimer(2, now - 1, 0);
		renderer.SetTimer(3, now + 60000, 0);
		// The callback re-arms timer 1 during its own render, 20 ms past the current time.
		Engine.onRender = id -> {
			if (id == 1) {
				renderer.SetTimer(1, renderer.GetSystemCurrentTime() + 20, 100);
			}
		};
		renderer.onDrawFrame(null);
		// Both due timers fire in this frame, 1 before 2, and timer 3, a minute ahead, does not.
		assertEquals(Arrays.asList("nativeRender 1", "nativeRender 2"), Engine.calls("nativeRender"));

		// the 30 ms carried over make timer 1, due in 20 ms, fire now; timer 2 is gone
		Engine.calls.clear();
		Engine.onRender = null;
		renderer.onDrawFrame(null);
		assertEquals(Arrays.asList("nativeRender 1"), Engine.calls("nativeRender"));

		// an unset timer never fires, and a freed slot takes a new timer
		renderer.UnsetTimer(3);
		// Ids 10 to 41, all a minute ahead, are added after the unset. The frame below must render
		// none of them, nor timer 3.
		for (int id = 10; id < 10 + 32; id++) {
			renderer.SetTimer(id, now + 60000, 0);
		}
		Engine.calls.clear();
		renderer.onDrawFrame(null);
		assertTrue(Engine.calls("nativeRender").isEmpty());
	}

	@Test
	public void timerSetTwiceKeepsOneSlotAndTheNewFireTime() {
		startGame();
		WrapperRenderer renderer = activity.renderer;
		renderer.UpdateCurTime();
		long now = renderer.GetSystemCurrentTime();
		renderer.SetTimer(5, now - 10, 0);
		// The second SetTimer for id 5 replaces the due fire time with one a minute ahead, so the
		// frame renders nothing.
		renderer.SetTimer(5, now + 60000, 0);
		renderer.onDrawFrame(null);
		assertTrue(Engine.calls("nativeRender").isEmpty());
		renderer.SetTimer(5, now - 10, 0);
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		// Re-armed as due, timer 5 renders once over two frames. A one-shot timer is gone after
		// firing, and no second slot was left.
		assertEquals(1, Engine.calls("nativeRender").size());
	}

	@Test
	public void pauseAndResumeReachTheEngineTheMusicAndTheModules() throws Exception {
		startGame();
		final WrapperRenderer renderer = activity.renderer;
		SoundManager sound = SoundManagerTest.playing(activity, 900, 901);

		// repeated: a pause could stick at STATE_PAUSE_START in a few rounds of a dozen
		for (int round = 0; round < 12; round++) {
			Engine.calls.clear();
			controller.pause();
			// Pause completes on another thread, so the state is awaited; the round number in the
			// message shows which round stuck.
			assertTrue("round " + round, Engine.await(() -> renderer.getRendererState() == WrapperRenderer.STATE_PAUSED));
			assertEquals(Arrays.asList("nativePause"), Engine.calls("nativePause"));
			assertEquals(-1, sound.GetCurrentPlaying(false));
			assertEquals(SoundManager.STATE_PAUSED, sound.GetCurrentState(900));
			renderer.onDrawFrame(null);
			// A paused renderer's frame does not redraw.
			assertTrue(Engine.calls("nativeReDraw").isEmpty());

			controller.resume();
			// Awaits both the resume state and isPaused being cleared before the counts are
			// checked.
			assertTrue(Engine.await(() -> renderer.getRendererState() == WrapperRenderer.STATE_RESUME && !renderer.isPaused));
			assertEquals(1, Engine.calls("nativeResume").size());
			assertEquals(1, Engine.calls("nativeResumeClet").size());
			assertEquals(SoundManager.STATE_PLAYING, sound.GetCurrentState(900));
			renderer.onDrawFrame(null);
			assertEquals(1, Engine.calls("nativeReDraw").size());
		}
	}

	@Test
	public void accelerometerIsSmoothedIntoTheArrayTheEngineReads() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The sensor is added before startGame so GyroManager finds it and registers as a
		// listener.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		startGame();
		GyroManager gyro = activity.getGyroManager();
		assertTrue(shadowOf(sensors).hasListener(gyro));

		// the first sample after a resume has no weight; one 150 ms later replaces the value
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 1f, 2f, 3f }).build());
		assertArrayEquals(new float[] { 0f, 0f, 0f }, (float[]) Engine.initArgs[3], 0f);
		// Advances the looper's clock 150 ms so the next sample counts as later than the first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 1f, 2f, 3f }).build());
		assertArrayEquals(new float[] { 1f, 2f, 3f }, (float[]) Engine.initArgs[3], 0f);

		controller.pause();
		// Pausing unregisters the listener.
		assertFalse(shadowOf(sensors).hasListener(gyro));
	}
}
