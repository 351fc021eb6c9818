/*
 * Immutable record of one touch. type is one of WrapperEventHandler's EVENT_ constants, param1 and
 * param2 are the x and y in whole pixels, and touchCount is the number of pointers on screen.
 */
package com.daldavel.wrapper;

/**
 * One touch event queued by WrapperEventHandler for the engine.
 */
public class EventItem {
	private int type;
	private int param1;
	private int param2;
	private int touchCount;

	public EventItem(int type, int param1, int param2, int touchCount) {
		this.type = type;
		this.param1 = param1;
		this.param2 = param2;
		this.touchCount = touchCount;
	}

	public int getType() {
		return type;
	}

	public int getParam1() {
		return param1;
	}

	public int getParam2() {
		return param2;
	}

	public int getTouchCount() {
		return touchCount;
	}
}
