/*
 * Robolectric shadows that replace the game's native methods in tests. Each shadow appends one
 * space-joined line to calls, and where the engine would hand data back it answers from the public
 * static fields a test fills beforehand. reset puts all of those fields back. Tests read the lines
 * directly or through calls(name), and use await for work done on other threads.
 */
package com.daldavel.wrapper;

import com.daldavel.tinyfarm.network.GetFiles;
import com.daldavel.tinyfarm.network.ServerPost;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.LongConsumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's side of the natives in tests: each shadow records the call as one line, and
 * answers with what the test set.
 */
public class Engine {
	/**
	 * Copy-on-write, so worker threads may record while a test iterates, and each iteration sees a
	 * snapshot.
	 */
	public static final List<String> calls = new CopyOnWriteArrayList<String>();
	/**
	 * Copied into the info array of nativePreInit; only the first three values are used.
	 */
	public static int[] preInitInfo = new int[3];
	public static String savedVersion = "";
	public static int language = 0;
	public static String[] hackApps = new String[0];
	public static int hackChecks = 0;
	public static LongConsumer onRender = null;
	public static Object[] initArgs = null;

	public static void reset() {
		calls.clear();
		preInitInfo = new int[3];
		savedVersion = "";
		language = 0;
		hackApps = new String[0];
		hackChecks = 0;
		onRender = null;
		initArgs = null;
	}

	static void record(Object... parts) {
		StringBuilder line = new StringBuilder();
		for (Object part : parts) {
			// The first part is written bare and each later part after a space. For example,
			// record("nativeEvent", "80000001", 10, 20, 1) gives "nativeEvent 80000001 10 20 1".
			line.append(line.length() == 0 ? "" : " ").append(part);
		}
		calls.add(line.toString());
	}

	/** The calls whose line starts with name. */
	public static List<String> calls(String name) {
		List<String> found = new ArrayList<String>();
		for (String call : calls) {
			// Matches the whole name or the name followed by a space, so "nativeRender" finds
			// "nativeRender 7" but not a line starting "nativeRenderFoo".
			if (call.equals(name) || call.startsWith(name + " ")) {
				found.add(call);
			}
		}
		return found;
	}

	/**
	 * Waits up to ten seconds (500 sleeps of 20 ms) for the condition, as the engine would for a
	 * worker thread. Counted, since Robolectric's clock stands still here.
	 */
	public static boolean await(BooleanSupplier condition) {
		// The condition is tested before each sleep, so a condition that is already true returns
		// at once, and at most 501 tests happen.
		for (int sleeps = 0; !condition.getAsBoolean(); sleeps++) {
			if (sleeps == 500) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a failure.
				return false;
			}
		}
		return true;
	}

	@Implements(WrapperRenderer.class)
	public static class Renderer {
		@Implementation
		protected static void nativePreInit(int[] info, int width, int height) {
			// Needs an info array of at least three ints; otherwise arraycopy throws.
			System.arraycopy(preInitInfo, 0, info, 0, 3);
			record("nativePreInit", width, height);
		}

		@Implementation
		protected static void nativeInit(long[] systemCurrentTime, int[] upTime, int[] pixel, float[] gyro, Object obj) {
			// Keeps the arguments as passed, so a test can inspect the very arrays the renderer
			// handed over.
			initArgs = new Object[] { systemCurrentTime, upTime, pixel, gyro, obj };
			record("nativeInit");
		}

		@Implementation
		protected static void nativeReDraw() {
			record("nativeReDraw");
		}

		@Implementation
		protected static void nativeDone() {
			record("nativeDone");
		}

		@Implementation
		protected static void nativePause() {
			record("nativePause");
		}

		@Implementation
		protected static void nativeResume() {
			record("nativeResume");
		}

		@Implementation
		protected static void nativeResumeClet() {
			record("nativeResumeClet");
		}

		@Implementation
		protected static void nativeEvent(int type, int param1, int param2, int touchCount) {
			// The type is written in hex, so EVENT_TOUCH_DOWN appears as 80000001 rather than as a
			// negative number.
			record("nativeEvent", Integer.toHexString(type), param1, param2, touchCount);
		}

		@Implementation
		protected static void nativeRender(long timerID) {
			record("nativeRender", timerID);
			// onRender lets a test act inside a frame, given that frame's timer id.
			if (onRender != null) {
				onRender.accept(timerID);
			}
		}

		/** The engine confirms from the GL queue that it runs again. */
		@Implementation
		protected static void nativeCheckQueueEvent() {
			// Writes the static flag of WrapperRenderer directly and records nothing.
			WrapperRenderer.mIsConfirmQueueEvent = true;
		}
	}

	@Implements(WrapperJinterface.class)
	public static class Jinterface {
		@Implementation
		protected static void nativeResultPostNotice(int result) {
			record("resultPostNotice", result);
		}
	}

	@Implements(WrapperUserDefined.class)
	public static class UserDefined {
		@Implementation
		protected static String nativeGetSavedVersion() {
			return savedVersion;
		}

		@Implementation
		protected static int nativeGetLanguage() {
			return language;
		}

		@Implementation
		protected static void nativeLebiViewclosed() {
			record("nativeLebiViewclosed");
		}

		@Implementation
		protected static void nativeCallGameOver() {
			record("nativeCallGameOver");
		}

		@Implementation
		protected static void nativeSetStopPlayingMovie() {
			record("nativeSetStopPlayingMovie");
		}

		@Implementation
		protected static void nativeCloseRewardedVideo(int param, boolean rewarded) {
			record("nativeCloseRewardedVideo", param, rewarded);
		}

		@Implementation
		protected static void nativeRequestPermissionResult(int isSuccess) {
			record("nativeRequestPermissionResult", isSuccess);
		}

		@Implementation
		protected static void nativeSendMigration(int card) {
			record("nativeSendMigration", card);
		}

		@Implementation
		protected static void nativeCloseWebView() {
			record("nativeCloseWebView");
		}
	}

	@Implements(ServerPost.class)
	public static class Post {
		@Implementation
		protected static void nativeCallJanssonParser(String strRecvVal, int recvBytes) {
			// recvBytes comes before the text in the line, the reverse of the parameter order.
			record("nativeCallJanssonParser", recvBytes, strRecvVal);
		}
	}

	@Implements(GetFiles.class)
	public static class Files {
		/**
		 * These shadow instance methods, unlike most here, to match how GetFiles declares them.
		 */
		@Implementation
		protected void nativeSetPacketPatchFinishedFileCount(int filecount) {
			record("nativeSetPacketPatchFinishedFileCount", filecount);
		}

		@Implementation
		protected void nativeSetPatchFileData(String filePath, long totalFileSize, long downloadFileSize) {
			record("nativeSetPatchFileData", filePath, totalFileSize, downloadFileSize);
		}

		@Implementation
		protected void nativeSetPatchFileError(int bError) {
			record("nativeSetPatchFileError", bError);
		}

		@Implementation
		protected static void nativeFileDownloadFinished(String fileName, int fileCount) {
			record("nativeFileDownloadFinished", fileName, fileCount);
		}

		@Implementation
		protected static void nativeSendLogForDownloadedFile(String beginDate, String endDate, String url, int contentsLength) {
			// The dates are left out, so the recorded line does not change with the clock.
			record("nativeSendLogForDownloadedFile", url, contentsLength);
		}
	}

	@Implements(WrapperHttp.class)
	public static class Http {
		@Implementation
		protected static void nativeConnectCB(int id, int iReadStatus) {
			record("nativeConnectCB", id, iReadStatus);
		}
	}

	@Implements(WrapperProtection.class)
	public static class Protection {
		@Implementation
		protected Object[] nativeHackAppDataInitialize(long curTime, int[] type) {
			// The test's hackChecks goes back through type[0], and hackApps is the return value.
			type[0] = hackChecks;
			return hackApps;
		}

		@Implementation
		protected void nativeSetHackAppData(String[] iHackAppList, long nextSetTime) {
			// Only the length of the list is recorded, and nextSetTime is dropped.
			record("nativeSetHackAppData", iHackAppList.length);
		}
	}
}
