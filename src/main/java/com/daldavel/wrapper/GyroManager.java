/*
 * Smooths a three-axis sensor reading and keeps the result in one array that getGyro hands out. As
 * a SensorEventListener, onSensorChanged picks an axis mapping from the configured orientation and
 * display rotation. It then blends each new sample into the stored values with a weight that grows
 * with the time since the previous event. onResume clears the timestamp, so the first event after
 * a pause does not count the whole pause as elapsed time.
 */
package com.daldavel.wrapper;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Surface;

public class GyroManager implements SensorEventListener {
	private long g_preTime = 0L;
	private long g_curTime = 0L;		

	private float[] gyro = new float[3];
	/**
	 * Compared with the Surface.ROTATION_* constants in onSensorChanged; any other value leaves
	 * the readings unchanged.
	 */
	private int mRotation = 0;
	private int mOrientation = 0;
	
	// Orientation: 1 = portrait, 2 = landscape
	public GyroManager()
	{
		this(1);
	}
	
	public GyroManager(int orientation)
	{
		this(orientation, 0);
	}
	
	public GyroManager(int orientation, int rotation)
	{
		mOrientation = orientation;
		mRotation = rotation;
	}
	
	public void onResume()
	{
		g_curTime = 0;
	}
	/**
	 * Returns the live array itself, so callers see each later update without calling again.
	 */
	public float []getGyro()
	{		
		return gyro;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Portrait with rotation 90 or 270, or landscape with rotation 0 or 180, uses the
		// swapped-axis filter; an orientation other than 1 or 2 ignores every event.
		if(mOrientation == 1) 
		{
			switch(mRotation)
			{
			case Surface.ROTATION_0: PortraitSensor(event); break;	 
			case Surface.ROTATION_180: PortraitSensor(event); break;
			case Surface.ROTATION_90: LandscapeSensor(event); break;	
			case Surface.ROTATION_270: LandscapeSensor(event); break;
			}
		}
		else if (mOrientation == 2)
		{
			switch(mRotation)
			{
			case Surface.ROTATION_0: LandscapeSensor(event); break;	 
			case Surface.ROTATION_180: LandscapeSensor(event); break;
			case Surface.ROTATION_90: PortraitSensor(event); break;	
			case Surface.ROTATION_270: PortraitSensor(event); break;
			}
		}
	}
	
	// Low-pass filter of the sensor values, weighted by elapsed time
	private void PortraitSensor(SensorEvent event) 
	{
		float[] g_value = event.values; 		
		if (g_curTime == 0)
			g_curTime = System.currentTimeMillis();
		g_preTime = g_curTime;
		g_curTime = System.currentTimeMillis();
		// The weight is 0.007 per elapsed millisecond, capped at 1. After 50 ms t is 0.35, so each
		// value becomes 0.65 of the old one plus 0.35 of the sample, and from about 143 ms on the
		// sample replaces it. The first event after onResume has almost no elapsed time and barely
		// moves the values.
		float timeStep = (g_curTime - g_preTime) * 0.007f;
		float t = Math.min(timeStep, 1.0f);
		
		gyro[0] = gyro[0] * (1 - t) + g_value[0] * t;
		gyro[1] = gyro[1] * (1 - t) + g_value[1] * t;
		gyro[2] = gyro[2] * (1 - t) + g_value[2] * t;
	}

	// Same filter with the x and y axes swapped for landscape
	private void LandscapeSensor(SensorEvent event) 
	{
		float[] g_value = event.values; 		
		if (g_curTime == 0)
			g_curTime = System.currentTimeMillis();
		g_preTime = g_curTime;
		g_curTime = System.currentTimeMillis();
		float timeStep = (g_curTime - g_preTime) * 0.007f;
		float t = Math.min(timeStep, 1.0f);
		
		// Landscape takes the first output from the sample's y axis and the second from its
		// negated x axis.
		gyro[0] = gyro[0] * (1 - t) + g_value[1] * t;
		gyro[1] = gyro[1] * (1 - t) - g_value[0] * t;
		gyro[2] = gyro[2] * (1 - t) + g_value[2] * t;
	}	
}
