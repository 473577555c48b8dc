/*
 * Singleton accelerometer listener that turns strong left-right tilts into forward or backward
 * callbacks. start lazily gets the SensorManager and accelerometer through the context from the
 * first getInstance call, then registers. stop unregisters. At most one reading per 70 ms is
 * processed. After a callback, the shaking flag blocks further callbacks until x comes back
 * between -7 and 7.
 */
package com.obdera.construcation.education.player.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 检测手机摇动的工具类
 */
public class ShakeListener implements SensorEventListener {
	public static ShakeListener instance;
	private static Context appContext;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private ShakeCallback callback;
	private boolean shaking = false;
	private String tag = "ShakeListener";
	private long lastShakeTime;

	/**
	 * The context is stored only on the first call. Contexts passed later are ignored.
	 */
	public static ShakeListener getInstance(Context context) {
		if (instance == null) {
			instance = new ShakeListener();
			appContext = context;
			return instance;
		} else {
			return instance;
		}
	}

	/**
	 * 开启Listener
	 */
	public void start() {
		// The manager and sensor are cached, so a later start only registers again.
		if (sensorManager == null) {
			sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
		}
		// 获得传感器的类型，这里获得的类型是加速度传感器
		if (sensorManager != null && accelerometer == null) {
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if (accelerometer != null) {
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * 停止Listener
	 */
	public void stop() {
		sensorManager.unregisterListener(this);
	}

	public void setCallback(ShakeCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentUpdateTime = System.currentTimeMillis();
		long timeInterval = currentUpdateTime - lastShakeTime;
		// Readings closer than 70 ms to the last processed one are dropped. The time stamp is
		// updated only for readings that pass.
		if (timeInterval < 70) {
			return;
		}
		lastShakeTime = currentUpdateTime;
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// 每次倾斜只回调一次，回到中间位置后才可再次触发
		if (x > 7) {
			// With no callback set, shaking stays false. A callback added during a tilt then fires
			// on the next qualifying reading.
			if (!shaking && callback != null) {
				callback.onShakeForward();
				shaking = true;
			}
		} else if (x < -7) {
			if (!shaking && callback != null) {
				callback.onShakeBackward();
				shaking = true;
			}
		} else {
			shaking = false;
		}
	}

	/**
	 * 摇动后回调
	 * 
	 */
	public interface ShakeCallback {
		void onShakeForward();

		void onShakeBackward();
	}
}
