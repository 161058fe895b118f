/*
 * Turns accelerometer readings into shake callbacks. Each reading's total acceleration, minus
 * standard gravity, is compared with a fixed threshold, and the registered OnShakeListener is
 * called for every reading above it.
 */
package com.weldevo.bestgun;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener that reports a shake: an acceleration beyond gravity past the threshold.
 */
public class ShakeEventListener implements SensorEventListener {

	/* m/s^2 beyond gravity */
	private static final float SHAKE_THRESHOLD = 8f;

	private OnShakeListener mShakeListener;

	public interface OnShakeListener {
		void onShake();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// A device lying still reads (0, 0, 9.81), which gives 0. A reading of (25, 5, 9.81) gives
		// about 27.3 - 9.8 = 17.5, past the threshold of 8.
		double acceleration = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
		if (acceleration > SHAKE_THRESHOLD) {
			// There is no debounce, so one shake that spans several readings calls the listener
			// once per reading.
			mShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
