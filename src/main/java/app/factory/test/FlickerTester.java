/*
 * Holds the state shared by the flicker factory tests and owns the light sensor registration. One
 * instance, created lazily by getInstance, builds a FlickerSensorListener and a FlickerTestHandler
 * on the main looper, both pointing back at it; the listener writes the public flags and sums and
 * the handler reads them. Static helpers wrap the sysfs reads and writes and check whether the
 * device model supports the flash EOL mode.
 */
package app.factory.test;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.camera.sysfs.FactoryUtil;
import app.log.LogHelper;

public final class FlickerTester {

    /**
     * Compared exactly against Build.DEVICE; isFlashSupportedModel loops over four entries by a
     * fixed bound, so adding a name needs that bound changed too.
     */
    public static final String[] supportedModels = new String[] {"c2s", "c2q", "r8s", "r8q"};
    /**
     * Static so registerSensor can reach the system service; each new instance overwrites it.
     */
    public static Context appContext = null;
    public static FlickerTester instance = null;
    public final FlickerSensorListener sensorListener;
    public final FlickerTestHandler handler;
    public SensorManager sensorManager;
    /**
     * Non-null means a listener is registered; registerSensor checks it to avoid registering
     * twice.
     */
    public Sensor alsSensor = null;
    public boolean sensorActivated = false;
    public boolean awbStarted = false;
    public boolean awbPassed = false;
    public float awbValue = 0.0f;
    public boolean avgChecking = false;
    public boolean avgDone = false;
    public float awbSum = 0.0f;
    public float clearSum = 0.0f;
    public double widebandSum = 0.0d;
    /**
     * Events seen during the average check; the listener stops at 25.
     */
    public int sampleCount = 0;

    public FlickerTester(Context context) {
        sensorListener = new FlickerSensorListener(this);
        handler = new FlickerTestHandler(this, Looper.getMainLooper());
        appContext = context;
    }

    public static boolean isFlashSupportedModel(FlickerTester tester) {
        tester.getClass();
        String model = Build.DEVICE;

        if (TextUtils.isEmpty(model)) {
            Log.e("GARLEVEL/FlickerTester", "isSupportFlashByModel no device model initiated");
        } else {
            for (int index = 0; index < 4; index += 1) {
                if (supportedModels[index].equals(model)) {
                    LogHelper.logInfo("isSupportFlashByModel support flash for ", model, "GARLEVEL/FlickerTester");
                    return true;
                }
            }

            LogHelper.logInfo("isSupportFlashByModel not supported flash model for ", model, "GARLEVEL/FlickerTester");
        }

        return false;
    }

    /**
     * Creates the instance on the first call only; later calls return it and ignore their context.
     */
    public static FlickerTester getInstance(Context context) {
        if (instance == null) {
            instance = new FlickerTester(context);
        }

        return instance;
    }

    public static String readEolMode() {
        String path = "/sys/class/sensors/als_rear/eol_mode";
        Log.d("GARLEVEL/FlickerTester", "readFlickerFsByFile path : " + path);

        byte[] content = FactoryUtil.readBytes(path);
        String result;

        // Bytes are decoded with the platform default charset; null is returned when the node
        // cannot be read.
        if (content != null) {
            result = new String(content);
        } else {
            Log.e("GARLEVEL/FlickerTester", "fail to read from result file!");
            result = null;
        }

        if (result == null) {
            Log.e("GARLEVEL/FlickerTester", "readFlickerFsByFile result is null");
        }

        return result;
    }

    public static boolean writeSysFs(String path, String value) {
        Log.d("GARLEVEL/FlickerTester", "writeSysFsValue " + path + ", " + value);
        return FactoryUtil.writeSysfsTestValue(path, value);
    }

    public final boolean isSensorRegistered() {
        Log.d("GARLEVEL/FlickerTester", "isSensorRegistered " + sensorManager + ":" + alsSensor);

        return sensorManager != null && alsSensor != null;
    }

    public final void registerSensor() {
        Log.d("GARLEVEL/FlickerTester", "registerSensor");

        if (alsSensor != null) {
            Log.w("GARLEVEL/FlickerTester", "registerSensor ALC sensor has been using since previous test");
        } else {
            // Registers for sensor type 65577 at rate 3, the SENSOR_DELAY_NORMAL value; the
            // handler learns of activation only through sensor events.
            sensorManager = (SensorManager) appContext.getSystemService("sensor");
            Sensor sensor = sensorManager.getDefaultSensor(65577);
            alsSensor = sensor;
            sensorManager.registerListener(sensorListener, sensor, 3);
        }

        Log.d("GARLEVEL/FlickerTester", "mSensorManager: " + sensorManager);
        Log.d("GARLEVEL/FlickerTester", "mALSSensor: " + alsSensor);
    }

    /**
     * Without force, an already released sensor returns false; with force it still clears
     * alsSensor and sensorActivated and returns true. The handler and listener always pass true.
     */
    public final boolean unregisterSensor(boolean force) {
        Log.d("GARLEVEL/FlickerTester", "unregisterSensor");

        if (sensorManager == null || alsSensor == null) {
            Log.e("GARLEVEL/FlickerTester", "sensor is already unregistered");
            isSensorRegistered();
            if (!force) {
                return false;
            }
        }

        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener, alsSensor);
            sensorManager = null;
        } else {
            Log.i("GARLEVEL/FlickerTester", "unregisterSensor mSensorManager is already null");
        }

        alsSensor = null;
        sensorActivated = false;
        return true;
    }
}
