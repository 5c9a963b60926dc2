/*
 * Receives sensor events for the tester's light sensor and turns them into state on the shared
 * FlickerTester, which FlickerTestHandler polls. The first event of the matching type marks the
 * sensor active, a started AWB check takes the first in-range reading, and an average check sums
 * readings until enough are collected, then writes averages to a log file, sets avgDone and
 * releases the sensor.
 */
package app.factory.test;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

import app.camera.sysfs.FactoryUtil;
import java.util.Locale;

public final class FlickerSensorListener implements SensorEventListener {

    public final FlickerTester tester;

    public FlickerSensorListener(FlickerTester tester) {
        this.tester = tester;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        Log.i("GARLEVEL/FlickerTester", "onSensorChanged type : " + event.sensor.getType());

        // Events of other types are only logged.
        if (event.sensor.getType() == 65577) {
            FlickerTester tester = this.tester;
            Log.i("GARLEVEL/FlickerTester", "onSensorChanged mIsSensorActivated : " + tester.sensorActivated);

            if (!tester.sensorActivated) {
                tester.sensorActivated = true;
            }

            if (tester.awbStarted && !tester.awbPassed) {
                float awb = event.values[0];
                Log.d("GARLEVEL/FlickerTester", "onSensorChanged value[0]: " + awb);

                // Any reading from 0 to 500000 inclusive passes; a negative or larger value leaves
                // the check waiting for the next event.
                if (awb >= 0.0f && awb <= 500000.0f) {
                    tester.awbPassed = true;
                    tester.awbValue = awb;
                }
            }

            if (tester.avgChecking) {

                // The first five events (counts 0 to 4) are discarded; counts 5 to 24 are summed,
                // which is why the sums are divided by 20. Example: awb 100 and clear 200 give
                // wideband (100 + 200 * 1.4) / 4 = 95.
                if (tester.sampleCount > 4) {
                    float awb = event.values[0];
                    float clear = event.values[4];
                    double wideband = ((double) awb + ((double) clear * 1.4d)) / 4.0d;

                    if (awb >= 0.0f) {
                        Log.i("GARLEVEL/FlickerTester", "Count: " + tester.sampleCount + ", AWB: " + awb + ", Clear: " + clear + ", Wideband: " + wideband);
                        tester.awbSum = tester.awbSum + awb;
                        tester.clearSum = tester.clearSum + clear;
                        tester.widebandSum = tester.widebandSum + wideband;
                    } else {
                        Log.i("GARLEVEL/FlickerTester", "AWB value is lower than 0. Skip this values");
                        tester.sampleCount --;
                    }
                }

                tester.sampleCount ++;
                if (tester.sampleCount >= 25) {
                    tester.avgChecking = false;
                    // the sums are replaced by their averages
                    float awbAvg = tester.awbSum /= 20.0f;
                    float clearAvg = tester.clearSum /= 20.0f;
                    tester.widebandSum /= 20.0d;
                    Log.i("GARLEVEL/FlickerTester", "AVG Check is pass");
                    StringBuilder resultBuilder = new StringBuilder("OK,");
                    resultBuilder.append(String.format(Locale.US, "%.2f", Float.valueOf(tester.awbSum)));
                    resultBuilder.append("," + String.format(Locale.US, "%.2f", Float.valueOf(tester.clearSum)));
                    resultBuilder.append("," + String.format(Locale.US, "%.2f", Double.valueOf(tester.widebandSum)));
                    // The last field is the AWB to Clear ratio times 1000, so averages 200 and 400
                    // give 500.00; every value is formatted with Locale.US so the decimal
                    // separator is a dot.
                    resultBuilder.append("," + String.format(Locale.US, "%.2f", Double.valueOf((double) ((awbAvg / clearAvg) * 1000.0f))));
                    String resultData = resultBuilder.toString();
                    String resultPath = "/data/log/";
                    String resultFile = "flick_log.txt";
                    Log.d("GARLEVEL/FlickerTester", "saveAsFile " + resultPath + ", " + resultFile + ", " + resultData);
                    boolean saveFile = FactoryUtil.saveFileData(resultPath, resultFile, resultData, null, false, true);
                    if (!saveFile) {
                        Log.e("GARLEVEL/FlickerTester", "onSensorChanged write fail to write result data to " + resultFile);
                    }
                    // avgDone is what the MSG_FLICKER_AVG_TEST poll waits for; unregistering also
                    // clears sensorActivated.
                    tester.avgDone = true;
                    tester.unregisterSensor(true);
                }
            }
        }
    }
}
