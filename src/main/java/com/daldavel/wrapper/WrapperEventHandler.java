/*
 * Maps each MotionEvent on the GL view to an EventItem and appends it to a queue, which the
 * renderer drains with getEvent. The queue is locked on itself, because touches arrive on the UI
 * thread while the events are read on another thread.
 */
package com.daldavel.wrapper;

import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;

/**
 * Turns touches on the GL view into EventItems, queued until the renderer's next frame hands them
 * to the engine.
 */
public class WrapperEventHandler implements View.OnTouchListener {
	public static final int EVENT_TOUCH_DOWN			= 0x80000001;
	public static final int EVENT_TOUCH_MOVE			= 0x80000002;
	public static final int EVENT_TOUCH_UP				= 0x80000003;
	public static final int EVENT_MULTI_TOUCH_DOWN		= 0x80000004;
	public static final int EVENT_MULTI_TOUCH_MOVE		= 0x80000005;
	public static final int EVENT_MULTI_TOUCH_UP		= 0x80000006;

	private static WrapperEventHandler wrapperEventHandler = new WrapperEventHandler();

	private final LinkedList<EventItem> eventQueue = new LinkedList<EventItem>();

	/**
	 * Fingers the engine holds as down, as the renderer keeps it while handing events on.
	 */
	private int pointCount = 0;

	private WrapperEventHandler() {
	}

	public static WrapperEventHandler getInstance() {
		return wrapperEventHandler;
	}

	public boolean onTouch(View v, MotionEvent event) {
		// For ACTION_MOVE the index is 0, so a move reports only the first pointer's position,
		// although touchCount counts every pointer.
		int index = event.getActionIndex();
		int type;

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			type = EVENT_TOUCH_DOWN;
			break;
		case MotionEvent.ACTION_MOVE:
			type = (event.getPointerCount() > 1) ? EVENT_MULTI_TOUCH_MOVE : EVENT_TOUCH_MOVE;
			break;
		case MotionEvent.ACTION_UP:
			type = EVENT_TOUCH_UP;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			type = EVENT_MULTI_TOUCH_DOWN;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			type = EVENT_MULTI_TOUCH_UP;
			break;
		default:
			// Cancel and all other actions are not consumed and queue nothing.
			return false;
		}

		synchronized (eventQueue) {
			// Coordinates are truncated to ints. On ACTION_POINTER_UP the count still includes the
			// finger that is leaving, so lifting one of two fingers queues a multi-touch up with
			// touchCount 2.
			eventQueue.add(new EventItem(type, (int) event.getX(index), (int) event.getY(index), event.getPointerCount()));
		}
		return true;
	}

	public boolean isEventEmpty() {
		synchronized (eventQueue) {
			return eventQueue.isEmpty();
		}
	}

	public EventItem getEvent() {
		synchronized (eventQueue) {
			// Returns null when the queue is empty.
			return eventQueue.poll();
		}
	}

	public void SetPointCount(int count) {
		pointCount = count;
	}

	public void ResetPointCount() {
		pointCount = 0;
	}
}
