/*
 * Base activity that sets up the engine. onCreate marks the app as running in WrapperData, then
 * makes the GL view and its WrapperRenderer, a GyroManager for the display's rotation, and the
 * Notice module. onResume and onPause register and drop the accelerometer listener and pass the
 * lifecycle on to the renderer. onDestroy ends the renderer before clearing the running flag.
 * Subclasses must call through to these methods and use glView only after super.onCreate.
 */
package com.daldavel.wrapper;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.daldavel.module.manager.ModuleManager;
import com.daldavel.wrapper.module.Notice;

/**
 * Activity that hosts the engine: the GL view, its renderer and the tilt sensor.
 */
public class WrapperActivity extends Activity {
	protected GLSurfaceView glView;
	protected WrapperRenderer renderer;
	protected GyroManager gyroManager;
	protected SensorManager sensorManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WrapperData.getInstance().setAppRunning(true);

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		gyroManager = new GyroManager(1, getWindowManager().getDefaultDisplay().getRotation());

		glView = new GLSurfaceView(this);
		// The value comes from WrapperJinterface, whose GetTexStoreEnable always returns true.
		glView.setPreserveEGLContextOnPause(WrapperJinterface.GetTexStoreEnable());
		renderer = new WrapperRenderer(glView, this);

		ModuleManager.getInstance().setNotice(new Notice(this, glView));
	}

	@Override
	protected void onResume() {
		super.onResume();
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// A device without an accelerometer gets no listener, but GyroManager.onResume still runs.
		if (accelerometer != null) {
			sensorManager.registerListener(gyroManager, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
		gyroManager.onResume();
		renderer.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(gyroManager);
		renderer.onPause();
	}

	@Override
	protected void onDestroy() {
		renderer.onDestroy();
		WrapperData.getInstance().setAppRunning(false);
		super.onDestroy();
	}

	public GyroManager getGyroManager() {
		return gyroManager;
	}
}
