/*
 * Drives a native engine from a GLSurfaceView renderer. The GL thread initialises the engine once
 * in onSurfaceCreated, then on each frame feeds it queued input events, fires due timers from a
 * 32-slot table and redraws. Pause, resume and destroy requests come from outside and are split
 * across the UI thread, the GL thread (through queueEvent) and short-lived helper threads. These
 * steps coordinate through the volatile rendererState, isPaused and isNative fields, which waiting
 * code polls with sleeps. Any time handed to the engine is refreshed through UpdateCurTime first.
 */
package com.daldavel.wrapper;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.view.View;

import com.daldavel.module.manager.ModuleManager;

import java.util.TimeZone;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WrapperRenderer implements GLSurfaceView.Renderer {
	
	/**
	 * Holds one of the STATE_* values. It is written from the UI, GL and helper threads and read
	 * by polling loops, so it is volatile.
	 */
	protected volatile int rendererState;

	private final int MAX_NUM_OF_TIMER = 32;

	/**
	 * These one-element arrays are handed to nativeInit. UpdateCurTime writes element 0 in place
	 * and never replaces the arrays, so the references given to the engine stay the ones being
	 * updated.
	 */
	private long[] SystemCurrentTime = new long[1];
	private int[] AppUpTime = new int[1];

	public static final int STATE_PAUSE_START 		= 0;
	public static final int STATE_PAUSE_NATIVE 		= 1;
	public static final int STATE_PAUSED 			= 2;
	public static final int STATE_RESUME_START 		= 3;
	public static final int STATE_RESUME_END 		= 4;
	public static final int STATE_RESUME 			= 5;
	public static final int STATE_DESTROY 			= 6;
	

	/**
	 * Parallel arrays indexed by slot; a timerList entry of 0 marks a free slot. maxIndex is the
	 * highest slot in use, or -1 when none is, and every timer loop scans only slots 0 to
	 * maxIndex.
	 */
	private long timerList[] = new long[MAX_NUM_OF_TIMER];
	private long losstimeList[] = new long[MAX_NUM_OF_TIMER];
	private long firetimeList[] = new long[MAX_NUM_OF_TIMER];
	private long intervaltimeList[] = new long[MAX_NUM_OF_TIMER];
	private int maxIndex= -1;
	/**
	 * Both stay -1 until onSurfaceCreated sets them, so times computed before then are not based
	 * on the real offset.
	 */
	private long initialTime = -1;
	private int GMTOffsetTime = -1;
	protected volatile boolean isRendererInit;
	
	protected boolean isPaused;
	
	/**
	 * Sound ID paused by onNativePause and resumed by onNativeResumeClet; -1 means nothing to
	 * resume.
	 */
	private int pauseBGMID = -1;

	protected WrapperJinterface wrapperJinterface;
	protected WrapperEventHandler wrapperEventHandler;
	protected GLSurfaceView wrapperView;
	protected WrapperActivity activity;
	protected SoundManager soundManager;
	protected WrapperData wrapperData;
	protected ModuleManager mModuleManager;
	
	protected CUnlockReceiver unlockReceiver = null;

	/**
	 * Handshake flag for onDestroy: the UI thread sets it to release the queued GL task, and that
	 * task clears it to release the UI thread.
	 */
	protected volatile boolean isNative = false;
	protected boolean isFinish = false;
	

	public WrapperRenderer(final GLSurfaceView view, final WrapperActivity act) {
		this.isRendererInit = false;
		this.isPaused = false;
		
		this.rendererState = STATE_RESUME;
		this.isNative = false;
		this.isFinish = false;
		
		this.wrapperJinterface = WrapperJinterface.getInstance();
		this.wrapperEventHandler = WrapperEventHandler.getInstance();
		this.soundManager = SoundManager.getInstance();
		this.wrapperData = WrapperData.getInstance();
		this.mModuleManager = ModuleManager.getInstance();
		
		this.wrapperView = view;
		this.wrapperView.setRenderer(this);
		this.wrapperView.setFocusableInTouchMode(true);
		this.wrapperView.setOnFocusChangeListener( new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				// Losing or gaining focus can cut a touch sequence short, so the handler's count
				// of touch points is reset.
				wrapperEventHandler.ResetPointCount();
			}
		});
		
		this.activity = act;

		this.rendererState = STATE_RESUME;

		// Keep the view background transparent.
		view.setBackgroundColor(Color.TRANSPARENT);
	}
	
	/**
	 * The resume helper thread clears this and keeps queueing CheckQueueEvent until
	 * confirmQueueEvent sets it again.
	 */
	protected static volatile boolean mIsConfirmQueueEvent = true;
	
	public  void confirmQueueEvent() {
		mIsConfirmQueueEvent = true;
	}
	
	public void onPause()
	{
		if(rendererState == STATE_DESTROY) {
			return;
		}
		
		// Before onSurfaceCreated has run there is no engine to pause, and waiting for it here
		// would hold the UI thread that the surface is created through, so only the view pauses;
		// onResume resumes it.
		if (!isRendererInit) {
			wrapperView.onPause();
			return;
		}
		
		if(rendererState == STATE_PAUSED) {
			return;
		}
		
		// When the texture store is disabled, a pause becomes a full onDestroy and no resume path
		// is prepared.
		boolean isTexMgr = WrapperJinterface.GetTexStoreEnable();

		if (!isTexMgr) {
			onDestroy();
			return;
		}		
		
		//-- delete GLSurfaceView Event
		while(!wrapperEventHandler.isEventEmpty()) {
			wrapperEventHandler.getEvent();
		}

		// The pause moves through three states: PAUSE_START here on the caller's thread,
		// PAUSE_NATIVE on the GL thread once the engine has paused, and PAUSED on a helper thread.
		// onResume waits while either of the first two holds.
		rendererState = STATE_PAUSE_START;
		wrapperView.queueEvent(new Runnable() {
			public void run() {
				
				WrapperRenderer.this.onNativePause();
							
				rendererState = STATE_PAUSE_NATIVE;

				// GLSurfaceView.onPause blocks until the GL thread has paused, so it cannot be
				// called from inside this GL task without waiting on itself; a separate thread
				// does it.
				new Thread(new Runnable() {

					public void run() {
						wrapperView.onPause();
						wrapperView.setOnTouchListener(null);
						
						isPaused = true;
						rendererState = STATE_PAUSED;		
					}
				}).start();
			}
		});
	}

	public void onResume() {
		// Blocks the caller in 50 ms steps until an in-progress pause reaches PAUSED.
		while(rendererState == STATE_PAUSE_START || rendererState == STATE_PAUSE_NATIVE) {
			try {
					Thread.sleep(50);
			} catch (InterruptedException e) {
						e.printStackTrace();
			}										
		}
				
		wrapperView.setOnTouchListener(wrapperEventHandler);

		wrapperView.onResume();
		
		while(!wrapperEventHandler.isEventEmpty()) {
			wrapperEventHandler.getEvent();
		}
		
		// isPaused is set only by a completed pause or by onDestroy; otherwise only the view and
		// touch listener are resumed.
		if(isPaused){
			rendererState = STATE_RESUME_START;
			
			new Thread(new Runnable() {

				public void run() {
					mIsConfirmQueueEvent = false;
					// Every 300 ms another CheckQueueEvent is queued, so several may be pending
					// before the flag is confirmed and the loop ends.
					while (!mIsConfirmQueueEvent) {
						try {
							Thread.sleep(300);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						wrapperView.queueEvent(new Runnable() {
							public void run() {
								CheckQueueEvent();
							}
						});
					}
					
					
					// A pause that completed while this thread was waiting cancels the resume.
					if(rendererState == STATE_PAUSED) {
						return;
					}
					
					wrapperView.queueEvent(new Runnable() {
						public void run() {
							WrapperRenderer.this.onNativeResume();
							
							rendererState = STATE_RESUME_END;

							// Runs on the GL thread right after RESUME_END is set, so
							// onResumeClet's wait there passes at once.
							WrapperRenderer.this.processResumeClet();
						}
					});
				}
			}).start();
		}
	}
	
	protected void CheckQueueEvent() {
		nativeCheckQueueEvent();
	}
	
	/**
	 * Static guard so that calls from processResumeClet and from the unlock receiver queue the
	 * final resume step only once until it has run.
	 */
	protected static boolean isResumeCletAddQueue = false;
	
	public void onResumeClet() {
		// Spins the calling thread until the native resume has finished.
		while(rendererState != STATE_RESUME_END) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		if (isPaused) {			
			new Thread() {
				public void run() {					
					while (true) {						
						try {
							Thread.sleep(300);
						} catch (Exception e) {
							e.printStackTrace();
						}						
						
						// Waits again in 300 ms steps; a new pause ends the thread without
						// queueing anything.
						if (rendererState == STATE_PAUSED) {
							return;
						}
						if (rendererState == STATE_RESUME_END) {
							break;
						}
					}
					if (isResumeCletAddQueue) {
						return;
					}

					isResumeCletAddQueue = true;					

					wrapperView.queueEvent(new Runnable() {
						
						public void run() {
							// This loop holds the GL thread, and so stops frames, until the app
							// reports it is running.
							while (!wrapperData.isAppRunning()) {
								try {
									Thread.sleep(300);
								} catch (Exception e) {
									e.printStackTrace();
								}								
							}
							
							WrapperRenderer.this.onNativeResumeClet();

							rendererState = STATE_RESUME;
							isPaused = false;
							
							isResumeCletAddQueue = false;					
						}
					});
				}
			}.start();
		}
	}
	
	/**
	 * The current time is updated before nativePause. The paused sound ID is remembered so
	 * onNativeResumeClet can resume it.
	 */
	protected void onNativePause() {		
		this.UpdateCurTime();
		nativePause();
		this.mModuleManager.onCletPaused();
		
		soundManager.StopCurrent(false);
		
		this.pauseBGMID = soundManager.GetCurrentPlaying(true);
			
		if (soundManager.GetCurrentState(this.pauseBGMID) == SoundManager.STATE_PLAYING) {
			soundManager.SoundPause(this.pauseBGMID);
		}
	}
	
	protected void onNativeResume() {
		if(!wrapperData.isAppRunning()) {
			return;
		}
		this.UpdateCurTime();
		nativeResume();
	}
	
	protected void onNativeResumeClet() {
		if(!wrapperData.isAppRunning()) {
			return;
		}
			
		// The sound is resumed only once, and the ID is reset so a later resume does not repeat
		// it.
		if(this.pauseBGMID != -1) {
			soundManager.SoundResume(this.pauseBGMID);
			this.pauseBGMID = -1;
		}

		this.UpdateCurTime();
		nativeResumeClet();
		this.mModuleManager.onCletResumed();
		this.InappPurchase();
	}
	
	public void Flush() {
		
	}
	
	public void InappPurchase() {
		//-- hook for in-app purchase handling, empty by default
	}
	
	/**
	 * While the keyguard restricts input, the final resume step waits for ACTION_USER_PRESENT. One
	 * receiver is registered at most, because the field is checked first.
	 */
	protected void processResumeClet() {
		KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);

		if(km.inKeyguardRestrictedInputMode()) {
			if(unlockReceiver == null) {
				unlockReceiver = new CUnlockReceiver();
                final IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_USER_PRESENT);
                activity.registerReceiver(unlockReceiver, filter);
			}
		} else {
			onResumeClet();
		}
	}
	
	private class CUnlockReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// The receiver unregisters itself after the first unlock and clears the field, so a
			// later locked resume can register a new one.
			if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
				WrapperRenderer.this.onResumeClet();
				if(unlockReceiver != null) {
					activity.unregisterReceiver(unlockReceiver);
					unlockReceiver = null; 
				}
			}
		}
	}

	public void onDestroy()
	{		
		// Setting isPaused first makes onDrawFrame and process stop before the timer table is
		// cleared.
		isPaused = true;

		for (int i = 0; i <= maxIndex; i++) {			
			timerList[i] = 0;
		}
		
		maxIndex = -1;
		
		// On the UI thread: queue the native shutdown, set isNative to let it start, then poll
		// until the GL task clears isNative. Only after that is the view paused and isFinish set.
		activity.runOnUiThread(new Runnable() {
			
			public void run() {
				wrapperView.queueEvent(new Runnable() {
					
					public void run() {						
						while(!isNative) {
							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						
						WrapperRenderer.this.UpdateCurTime();
						
						WrapperRenderer.nativeDone();
						
						mModuleManager.onCletDestroyed();
						
						isNative = false;
					}
				});
				
				isNative = true;
				
				while(isNative) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				wrapperView.onPause();
				
				isFinish = true;
			}
		});
		
		// Set at once on the calling thread, before the UI work runs, so later onPause calls
		// return immediately.
		rendererState = STATE_DESTROY;
		
	}

	public void onDrawFrame(GL10 gl) {
		// Checked before and after process, because an event or timer callback can lead to a
		// pause; the redraw is skipped then.
		if (isPaused) {
			return; 
		}
		
		this.process();
				
		if (isPaused) {
			return; 
		}
		
		nativeReDraw();		
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Runs only once; isRendererInit is set last, so until the whole setup is done onPause
		// only pauses the view.
		if(!isRendererInit) {
			this.wrapperJinterface.initialize();
			
			this.GMTOffsetTime = TimeZone.getDefault().getRawOffset();
			this.initialTime = System.currentTimeMillis() + GMTOffsetTime;

			UpdateCurTime();
			
			this.wrapperJinterface.setDisplay();

			final int width = WrapperJinterface.GetRealScreenWidth(), height = WrapperJinterface.GetRealScreenHeight();

			// nativePreInit fills info: the first two values go to setTextViewHeight and the third
			// is passed as a flag, true when nonzero.
			int[] info = new int[3];
			nativePreInit(info, width, height);
			this.wrapperJinterface.setTextViewHeight(info[0], info[1], info[2] != 0);
			
			this.wrapperJinterface.setTextViewAdditionalLine();

			this.wrapperJinterface.initTextView(this.activity);			
			this.wrapperJinterface.setPixel();
			
			nativeInit(SystemCurrentTime, AppUpTime, this.wrapperJinterface.getPixel(), this.activity.getGyroManager().getGyro(), this.activity);
			this.mModuleManager.onCletStarted();
			
			isRendererInit = true;
		}
	}

	protected void process() {
		while (!this.wrapperEventHandler.isEventEmpty()) {
			if (isPaused) {
				return; 
			}
			
			EventItem item = this.wrapperEventHandler.getEvent();
			this.wrapperEventHandler.SetPointCount(item.getTouchCount());
			
			UpdateCurTime();
			nativeEvent(item.getType(), item.getParam1(), item.getParam2(), item.getTouchCount());
			
			if(item.getType() == WrapperEventHandler.EVENT_TOUCH_UP || item.getType() == WrapperEventHandler.EVENT_MULTI_TOUCH_UP){
				// After a touch-up event the point count is lowered by one, for example from 2 to
				// 1 when one of two fingers lifts.
				this.wrapperEventHandler.SetPointCount(item.getTouchCount()-1);
			}
		}
		
		UpdateCurTime();
		for(int i = 0; i <= this.maxIndex; i++)
		{
			if(isPaused)
				return;
			
			// Lateness carried from earlier firings counts toward the next one. For example, time
			// 1000, fire time 990 and carried 4 give 14, which is not below zero, so the timer
			// fires.
			long deltatime = (this.SystemCurrentTime[0] - this.firetimeList[i]) + this.losstimeList[i];
			if(this.timerList[i] != 0 && deltatime >= 0) {
				// The fire time is cleared before the callback, so a nonzero value afterwards
				// means the callback rescheduled this timer through SetTimer.
				this.firetimeList[i] = 0;
				this.nativeRender(this.timerList[i]);

				// A timer whose fire time was not rescheduled during the callback is released
				if(this.firetimeList[i] == 0){
					this.timerList[i] = 0;
					this.intervaltimeList[i]= 0;
					this.firetimeList[i]= 0;
					this.losstimeList[i]= 0;
					if(i == this.maxIndex) {
						// Shrinks maxIndex past freed slots. With slots 0 and 3 in use and 3
						// released, it steps 3 to 2 to 1 to 0 and stops at slot 0.
						while(this.maxIndex >= 0) {
							this.maxIndex--;
							if(this.maxIndex < 0) break;
							if(this.timerList[this.maxIndex] != 0 ) break;
						}
					}
				} else {
					if(this.intervaltimeList[i] != 0)
						this.losstimeList[i] = deltatime % this.intervaltimeList[i];
				}
				UpdateCurTime();
			}
		}
	}
	
	/**
	 * Returns the lowest free slot, raising maxIndex if the slot lies above it, or -1 when all
	 * slots are taken.
	 */
	private int getAvailableIndex() {
		for(int i = 0; i < this.timerList.length; i++) {
			if(this.timerList[i] == 0) {
				if(this.maxIndex < i) {
					this.maxIndex  = i;
				}
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * An ID already present is rescheduled in place and its carried lateness reset, so one ID
	 * never takes two slots. A new ID is not set while all 32 slots are taken.
	 */
	public void SetTimer(long timerID, long firetime, long intervaltime)
	{
		for(int i = 0; i <= this.maxIndex; i++) {
			
			if(this.timerList[i] == timerID) {
				this.intervaltimeList[i] = intervaltime;
				this.firetimeList[i] = firetime;
				this.losstimeList[i] = 0;
				return;
			}
		}
		
		int index = getAvailableIndex();
		if (index == -1) {
			return;
		}

		this.timerList[index] = timerID;
		this.intervaltimeList[index] = intervaltime;
		this.firetimeList[index] = firetime;
		this.losstimeList[index] = 0;
	}

	/**
	 * An ID not found leaves the table unchanged; releasing the top slot also shrinks maxIndex as
	 * in process.
	 */
	public void UnsetTimer(long timerID)
	{
		for(int i = 0; i <= this.maxIndex; i++){

			if(this.timerList[i] == timerID) {
				this.timerList[i] = 0;
				this.intervaltimeList[i]= 0;
				this.firetimeList[i]= 0;
				this.losstimeList[i]= 0;
				if(i == this.maxIndex) {
					while(this.maxIndex >= 0) {
						this.maxIndex--;
						if(this.maxIndex < 0) break;
						
						if(this.timerList[this.maxIndex] != 0 )
							break;
					}
					return;
				}
			}
		}
	}

	public void UpdateCurTime() {
		// Wall-clock milliseconds shifted by the zone's raw offset, which ignores daylight saving;
		// AppUpTime is milliseconds since onSurfaceCreated.
		this.SystemCurrentTime[0] = System.currentTimeMillis() + this.GMTOffsetTime;
		this.AppUpTime[0] = (int)(this.SystemCurrentTime[0] - this.initialTime);
	}
	
	public void setPaused(boolean pause) {
		this.isPaused = pause;
	}

	public int getRendererState() {
		return this.rendererState;
	}
	
	public long GetSystemCurrentTime() {
		return this.SystemCurrentTime[0];
	}
	
	public int GetAppUpTime() {
		return this.AppUpTime[0];
	}

	/**
	 * JNI entry points, called here only from the GL thread.
	 */
	private native static void nativeInit(long[] systemCurrentTime, int[] upTime, int[] pixel, float[] m_Gyro, Object obj);
	private native static void nativeReDraw();
	private native static void nativeDone();
	private native static void nativePreInit(int[] info, int width, int height);
	private native static void nativePause();
	private native static void nativeResume();
	private native static void nativeResumeClet();

	private native static void nativeEvent(int type, int param1, int param2, int touchCount);
	private native static void nativeRender(long timerID);
	private native static void nativeCheckQueueEvent();
}
