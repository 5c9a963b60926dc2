// Stand-in for the phone's sensor hub: the sensors of the device profile (sensor.ids; the rear light
// sensor) are in the SensorManager's list, and each sends its profile's values to a registered listener
// on the main thread at the rate the listener asked for, until it is unregistered. Extends Robolectric's
// ShadowSensorManager, which keeps the sensor list and the listeners.
package phone;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

@Implements(SensorManager.class)
public class PhoneSensorManager extends ShadowSensorManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<SensorEventListener, Runnable> streams = new HashMap<>();

    /** Lists the profile's sensors (sensor.ids; type, name and values of each) with the sensor service. */
    static void addSensors(PhoneProfile profile) {
        for (String id : PhoneProfile.split(profile.get("sensor.ids", ""))) {
            Sensor sensor = ShadowSensor.newInstance(Integer.parseInt(profile.get("sensor." + id + ".type", "0")));
            ReflectionHelpers.setField(sensor, "mName", profile.get("sensor." + id + ".name", id));
            new ShadowSensorManager().addSensor(sensor);
        }
    }

    /** The values the profile gives the sensor's events, null for a sensor the profile doesn't list. */
    static float[] values(Sensor sensor) {
        PhoneProfile profile = PhoneProfile.get();
        if (profile == null || sensor == null) {
            return null;
        }
        for (String id : PhoneProfile.split(profile.get("sensor.ids", ""))) {
            if (profile.get("sensor." + id + ".name", id).equals(sensor.getName())) {
                return PhoneProfile.floats(profile.get("sensor." + id + ".values", ""));
            }
        }
        return null;
    }

    /** SENSOR_DELAY_FASTEST, GAME, UI and NORMAL, or a period in microseconds; 20 ms at the fastest. */
    static long periodMs(int rate) {
        long us = rate == SensorManager.SENSOR_DELAY_FASTEST ? 0 : rate == SensorManager.SENSOR_DELAY_GAME ? 20000
                : rate == SensorManager.SENSOR_DELAY_UI ? 66667 : rate == SensorManager.SENSOR_DELAY_NORMAL ? 200000 : rate;
        return Math.max(20, us / 1000);
    }

    @Implementation
    @Override
    protected boolean registerListener(SensorEventListener listener, Sensor sensor, int rate) {
        boolean registered = super.registerListener(listener, sensor, rate);
        float[] values = values(sensor);
        if (registered && values != null && !streams.containsKey(listener)) {
            long period = periodMs(rate);
            Runnable event = new Runnable() {
                @Override
                public void run() {
                    listener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values.clone())
                            .setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH)
                            .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
                    handler.postDelayed(this, period);
                }
            };
            streams.put(listener, event);
            handler.postDelayed(event, period);
        }
        return registered;
    }

    @Implementation
    @Override
    protected void unregisterListener(SensorEventListener listener, Sensor sensor) {
        super.unregisterListener(listener, sensor);
        stop(listener);
    }

    @Implementation
    @Override
    protected void unregisterListener(SensorEventListener listener) {
        super.unregisterListener(listener);
        stop(listener);
    }

    private void stop(SensorEventListener listener) {
        Runnable event = streams.remove(listener);
        if (event != null) {
            handler.removeCallbacks(event);
        }
    }
}
