/*
 * Checks WrapperProtection's detection of running apps whose package names contain an
 * engine-supplied string. It looks in the process, task and service lists of a shadowed
 * ActivityManager. Engine.hackApps and Engine.hackChecks set what the engine answers, and detects
 * runs excute on a fresh background thread and returns its result.
 */
package com.daldavel.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.Test;

/**
 * Hack-app protection. The checks run off the UI thread and the UI thread's queue is never
 * run here, so the dialog's five-second exit never starts in the shared test JVM.
 */
public class ProtectionTest extends GameTestBase {
	private static boolean detects(final WrapperProtection protection) throws Exception {
		// A new single-thread executor each time keeps excute off the UI thread. get() blocks
		// until it finishes and rethrows any failure.
		return Executors.newSingleThreadExecutor().submit(new Callable<Boolean>() {
			public Boolean call() {
				return protection.excute();
			}
		}).get();
	}

	@Test
	public void runningHackAppsAreFoundByProcessTaskAndService() throws Exception {
		startGame();
		ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		Engine.hackApps = new String[] { "cheat" };
		// At the end 0x4 is removed and the service match is no longer found, so 0x4 turns the
		// service check on.
		Engine.hackChecks = 0x1 | 0x2 | 0x4;
		WrapperProtection protection = new WrapperProtection(activity);
		assertFalse(detects(protection));

		RunningAppProcessInfo process = new RunningAppProcessInfo("com.cheat.engine", 1, new String[0]);
		shadowOf(manager).setProcesses(Collections.singletonList(process));
		assertTrue(detects(protection));
		// A detection leaves work queued on the UI thread, and that work is never run here.
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
		// Replaced with the game's own package, so the next detection can come only from the task
		// list.
		shadowOf(manager).setProcesses(Collections.singletonList(new RunningAppProcessInfo(activity.getPackageName(), 1, new String[0])));

		RunningTaskInfo task = new RunningTaskInfo();
		task.topActivity = new ComponentName("org.cheater.tool", "org.cheater.tool.Main");
		shadowOf(manager).setTasks(Collections.singletonList(task));
		assertTrue(detects(protection));
		shadowOf(manager).setTasks(Collections.<RunningTaskInfo>emptyList());

		RunningServiceInfo service = new RunningServiceInfo();
		service.service = new ComponentName("net.cheat.speed", "net.cheat.speed.Service");
		shadowOf(manager).setServices(Collections.singletonList(service));
		assertTrue(detects(protection));

		// only the checks the engine enabled run
		Engine.hackChecks = 0x1 | 0x2;
		assertFalse(detects(new WrapperProtection(activity)));
		// nativeSetHackAppData never appears in the log across all of these detections.
		assertEquals(0, Engine.calls("nativeSetHackAppData").size());
	}
}
