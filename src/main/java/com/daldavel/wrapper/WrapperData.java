/*
 * Holds, in a singleton made when the class loads, the running flag that WrapperActivity sets. The
 * flag is volatile, so a read on any thread sees the latest write.
 */
package com.daldavel.wrapper;

/**
 * Process-wide game state shared by the wrapper classes.
 */
public class WrapperData {
	/**
	 * Folder under assets/ that holds the game's data.
	 */
	public static final String GAME_ASSETS_PATH = "common";

	private static WrapperData wrapperData = new WrapperData();

	/**
	 * True from the activity's onCreate to its onDestroy.
	 */
	private volatile boolean isAppRunning = false;

	private WrapperData() {
	}

	public static WrapperData getInstance() {
		return wrapperData;
	}

	public boolean isAppRunning() {
		return isAppRunning;
	}

	public void setAppRunning(boolean running) {
		isAppRunning = running;
	}
}
