/*
 * Keeps one shared accelerometer listener that, between register and unRegister, turns strong
 * movements into calls of the listener given to init, at most once a second. init must run before
 * register, vibrate or any sensor event, since they use the sensor manager, vibrator and listener
 * it stores. The registered flag makes repeated register or unRegister calls do nothing.
 */
package com.obnofen.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.obnofen.sdk.interfaces.listener.ISensorListener;
import com.obnofen.sdk.utils.Logger;

/**
 * Shake detection that brings a hidden float icon back. init only prepares it; detection runs
 * between register and unRegister.
 */
public class ShakeSensorManager {

    /**
     * Acceleration (without gravity) in m/s² above which a movement counts as a shake.
     */
    private static final float SHAKE_THRESHOLD = 13f;
    /**
     * Minimum gap between two reported shakes; a second peak within this time of the last one is
     * dropped.
     */
    private static final long SHAKE_INTERVAL_MILLIS = 1000L;
    private static final long VIBRATE_MILLIS = 200L;

    /**
     * Eager single instance, so every caller shares the same listener and registration state.
     */
    private static final ShakeSensorManager instance = new ShakeSensorManager();

    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private Vibrator mVibrator;
    private ISensorListener mListener;
    private boolean registered = false;
    private long lastShakeTime = 0;

    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            // Magnitude of the acceleration vector minus standard gravity, so a device lying still
            // gives about 0. Example: values (20, 10, 5) give sqrt(525) ≈ 22.91, minus 9.81 ≈
            // 13.1, which is above the 13 threshold; (15, 10, 5) give about 8.9 and are ignored.
            double acceleration = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
            long now = System.currentTimeMillis();
            // Both tests are strict, so a peak exactly 1000 ms after the last shake is still
            // dropped. lastShakeTime starts at 0, so the first strong peak always passes.
            if (acceleration > SHAKE_THRESHOLD && now - lastShakeTime > SHAKE_INTERVAL_MILLIS) {
                lastShakeTime = now;
                Logger.log("Shake detected");
                mListener.action();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private ShakeSensorManager() {
    }

    public static ShakeSensorManager getInstance() {
        return instance;
    }

    /**
     * Keeps the listener and prepares the accelerometer and vibrator; does not start detection.
     */
    public void init(Activity activity, ISensorListener listener) {
        mListener = listener;
        mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mVibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void register(Activity activity) {
        if (registered) {
            return;
        }
        // registered takes the result of registerListener, so a failed registration leaves it
        // false and a later call tries again.
        registered = mSensorManager.registerListener(mSensorEventListener, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        Logger.log("Shake detection registered : " + registered);
    }

    /**
     * Safe to call at any time, also with a null activity or before register.
     */
    public void unRegister(Activity activity) {
        if (!registered) {
            return;
        }
        registered = false;
        mSensorManager.unregisterListener(mSensorEventListener);
        Logger.log("Shake detection unregistered");
    }

    public void vibrate() {
        mVibrator.vibrate(VIBRATE_MILLIS);
    }
}
