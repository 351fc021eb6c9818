/*
 * Forwards pause, resume and destroy to the one Notice that WrapperActivity.onCreate registers,
 * through a singleton made when the class loads. Until a Notice is set, every relay does nothing.
 */
package com.daldavel.module.manager;

import com.daldavel.wrapper.module.Notice;

/**
 * Relays the Clet lifecycle of the renderer to the game's modules.
 */
public class ModuleManager {
	private static ModuleManager moduleManager = new ModuleManager();

	private Notice notice = null;

	private ModuleManager() {
	}

	public static ModuleManager getInstance() {
		return moduleManager;
	}

	/**
	 * Replaces any earlier Notice without destroying it.
	 */
	public void setNotice(Notice notice) {
		this.notice = notice;
	}

	/**
	 * Notice starts when the engine initialises it, so there is nothing to relay here.
	 */
	public void onCletStarted() {
	}

	public void onCletPaused() {
		if (notice != null) {
			notice.suspend();
		}
	}

	public void onCletResumed() {
		if (notice != null) {
			notice.resume();
		}
	}

	public void onCletDestroyed() {
		if (notice != null) {
			notice.destroyNotice();
		}
	}
}
