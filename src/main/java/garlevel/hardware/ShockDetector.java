/*
 * An accelerometer listener that signals a shock when recent readings vary strongly.
 * onSensorChanged writes each x/y/z reading into a 15-slot ring buffer. Once the buffer is full
 * and at least minIntervalMs has passed since the last shock, it scores the buffer and compares
 * the score with thresholdIntensity. On a hit it records the time, unregisters from sensorManager
 * and marks each listener's capture as failed. release stops the detector, clears listeners and
 * drops sensorManager, but keeps the singleton.
 */
package garlevel.hardware;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

import app.camera.testlet.NorritraCaptureTestlet;
import callback.ShockListener;

public final class ShockDetector implements SensorEventListener {
    public static ShockDetector instance;
    public final float[][] samples = new float[15][3];
    public final boolean autoStop = true;
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    public int minIntervalMs = 2000;
    public int thresholdIntensity = 50;
    public int sampleIndex = 0;
    public long lastShockTime = 0;
    public SensorManager sensorManager = null;
    public Sensor accelerometer = null;

    public ShockDetector() {
    }

    public static ShockDetector getInstance() {
        if (instance == null) {
            instance = new ShockDetector();
        }
        return instance;
    }

    public final void release() {
        Log.i("GARLEVEL/ShockDetector", "release E");
        stop();
        listeners.clear();
        sensorManager = null;
        Log.i("GARLEVEL/ShockDetector", "release X");
    }

    public final void stop() {
        Log.i("GARLEVEL/ShockDetector", "stop E " + sensorManager);
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        Log.i("GARLEVEL/ShockDetector", "stop X");
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // The slot is sampleIndex modulo 15, so after the first 15 events each new reading
        // overwrites the oldest; those first 15 events only fill the buffer.
        int sampleIdx = sampleIndex % 15;
        samples[sampleIdx][0] = event.values[0];
        samples[sampleIdx][1] = event.values[1];
        samples[sampleIdx][2] = event.values[2];
        if (sampleIndex < 15) {
            sampleIndex++;
            return;
        }
        sampleIndex++;
        // The buffer keeps filling during the cooldown, so scoring resumes on current readings;
        // with lastShockTime at 0, the first check passes.
        if (lastShockTime + minIntervalMs > System.currentTimeMillis()) {
            return;
        }
        float[] sums = {0.0f, 0.0f, 0.0f};
        float[] sumSquares = {0.0f, 0.0f, 0.0f};
        for (int i = 0; i < 15; i++) {
            float[] currentSample = samples[i];
            sums[0] = sums[0] + currentSample[0];
            sums[1] = sums[1] + currentSample[1];
            sums[2] = sums[2] + currentSample[2];
            float[] sample = samples[i];
            sumSquares[0] = sumSquares[0] + sample[0] * sample[0];
            sample = samples[i];
            sumSquares[1] = sumSquares[1] + sample[1] * sample[1];
            sample = samples[i];
            sumSquares[2] = sumSquares[2] + sample[2] * sample[2];
        }
        // 直近15サンプルの各軸の標準偏差の和を衝撃の強さとする
        double deviation = Math.sqrt(Math.max(0.0f, sumSquares[0] / (float) 15 - sums[0] * sums[0] / (float) 225));
        deviation += Math.sqrt(Math.max(0.0f, sumSquares[1] / (float) 15 - sums[1] * sums[1] / (float) 225));
        deviation += Math.sqrt(Math.max(0.0f, sumSquares[2] / (float) 15 - sums[2] * sums[2] / (float) 225));
        // A threshold of 50 means a summed deviation above 0.1: 0.12 on one axis and 0 on the
        // others gives 60 and triggers, while 0.1 gives exactly 50 and does not.
        float intensity = (float) deviation * 500.0f;
        if (intensity > thresholdIntensity) {
            lastShockTime = System.currentTimeMillis();
            Log.d("GARLEVEL/ShockDetector", "onSensorChanged: Shock detected. intensity - " + intensity);
            // autoStop is final and true, so a shock always unregisters the detector until it is
            // registered again.
            if (autoStop) {
                stop();
                Log.d("GARLEVEL/ShockDetector", "onSensorChanged: stopped by autostop");
            }
            for (ShockListener listener : (CopyOnWriteArrayList<ShockListener>) listeners) {
                // Every listener is cast to NorritraCaptureTestlet. Any other ShockListener type
                // throws here.
                NorritraCaptureTestlet testlet = (NorritraCaptureTestlet) listener;
                testlet.captureFailed = true;
                Log.i(testlet.tag, "Shock detected : " + intensity);
            }
        }
    }
}
