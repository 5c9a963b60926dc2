/*
 * Runs factory checks on a light sensor exposed under the als_rear sysfs nodes. Each test call
 * queues a message on a main-looper Handler. Polling branches re-post themselves every 100 ms
 * until the sensor callback has set a flag or a retry limit is reached. The callback and the
 * Handler share state through instance fields: the activation flag, the AWB and averaging flags,
 * and running sums. The EOL test instead writes a mode to a sysfs node, waits, reads the node
 * back, saves a summary file and reports through FlickerTestResultListener. The remaining public
 * methods return raw sysfs or result-file text.
 */
package com.sec.android.app.camera.tester;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.sec.android.app.camera.util.NVAccessorUtil;
import com.sec.android.app.camera.util.Utils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

/**
 * Callers normally use the shared instance from getInstance. Each test call only queues a message,
 * so results arrive later through the listener.
 */
public class FlickerTester {
    private static final String TAG = "GARLEVEL/"
            + FlickerTester.class.getSimpleName();

    /**
     * Read one line at a time by readClearCount and readWideBandCount.
     */
    private static final String FLICKER_SENSOR_ALS_CLEAR = "/sys/class/sensors/als_rear/als_clear";
    private static final String FLICKER_SENSOR_ALS_WIDEBAND = "/sys/class/sensors/als_rear/als_wideband";
    private static final String FLICKER_SENSOR_TRIM_CHECK = "/sys/class/sensors/als_rear/als_factory_cmd"; // sysfs
                                                                                                           // for
                                                                                                           // sensor
                                                                                                           // trim
    private static final String FLICKER_SENSOR_EOL_SPEC = "/sys/class/sensors/als_rear/eol_spec"; // sysfs
                                                                                                  // for
                                                                                                  // current
                                                                                                  // customer
                                                                                                  // flicker
                                                                                                  // sensor
                                                                                                  // spec
    private static final String FLICKER_SENSOR_EOL_MODE = "/sys/class/sensors/als_rear/eol_mode"; // sysfs
                                                                                                  // for
                                                                                                  // current
                                                                                                  // flicker
                                                                                                  // sensor
                                                                                                  // mode
    private static final int MSG_CHECK_SENSOR_ON = 1;
    /**
     * Message codes carried in what; every handler branch takes the result listener from obj.
     */
    private static final int MSG_AWB_TEST = 2;
    private static final int MSG_FLICKER_START = 3;
    private static final int MSG_FLICKER_AVG_TEST = 4;
    /**
     * onSensorChanged processes only events whose sensor type equals this value, and
     * registerSensor asks for the default sensor of this type.
     */
    private static final int SENSOR_TYPE_BIO_ALS = 65536 + 41;
    /**
     * Polling interval in ms. With MAX_SENSOR_CHECK_COUNT of 30, the activation and AWB polls give
     * up after about 30 × 100 = 3000 ms; the average poll's limit of 60 gives about 6000 ms.
     */
    private static final int SENSOR_CHECK_DELAY = 100;
    /**
     * Pause in ms between writing the EOL mode and reading the same node back. It runs inside
     * handleMessage, so the handler's thread sleeps for this long.
     */
    private static final int FLICKER_EOL_TEST_WAIT_TIME = 1000;
    private static final int MAX_SENSOR_CHECK_COUNT = 30;

    /**
     * Sentinels carried in Message.arg1 and arg2 for the two boolean options of
     * performFlickerSensorTest. Any other value, including the 0 used for false, means the option
     * is off.
     */
    private static final int MSG_ARGUMENT_1_FLICKER_WITH_USE_FLASH = 100;
    private static final int MSG_ARGUMENT_2_FLICKER_UPDATE_RESULT_TO_NV = 10;

    public static final String FLICKER_TEST_RESPONSE_DATA_TYPE_FLOAT = "float";
    /**
     * Fail reasons sent to the listener. EMPTY is used when the node reads back empty; NOT_EXIST
     * when the mode write fails and the node file is absent.
     */
    public static final String FLICKER_TEST_FAIL_REASON_EOL_DATA_EMPTY = "EOL_DATA_EMPTY";
    public static final String FLICKER_TEST_FAIL_REASON_EOL_DATA_NOT_EXIST = "EOL_DATA_NOT_EXIST";
    /**
     * Any comma-separated field equal to this exact text, after trimming, fails the EOL test.
     */
    private static final String EOL_TEST_RESULT_FAIL = "FAIL";
    /**
     * Values written to eol_mode. The flash value is chosen only when flash was requested and
     * Build.DEVICE is in MODELS_FOR_EOL_MODE_USE_FLASH.
     */
    private static final String EOL_MODE_WITH_FLASH = "100";
    private static final String EOL_MODE_WITHOUT_FLASH = "1";
    private static final String[] MODELS_FOR_EOL_MODE_USE_FLASH = {
        "c2s", "c2q", "r8s", "r8q"
    };

    /**
     * Inclusive bounds for the first event value. A reading of 1200.0 passes, while -1 or 500001
     * is ignored and polling continues.
     */
    private static final int AWB_TEST_PASS_INITIAL_RANGE = 0;
    private static final int AWB_TEST_PASS_MAX_RANGE = 500000;

    private static final String FLICKER_SENSOR_SELFTEST = "/sys/class/camera/als_sensor/als_sensor_awb_selftest"; // sysfs
                                                                                                                  // for
                                                                                                                  // sensor
                                                                                                                  // self-test
    private static final String FLICKER_TEST_RESULT_PATH_DIRECTORY = "/data/log/";
    /**
     * The same file name is used in two directories: /data/log/ holds the averaging result and
     * /efs/FactoryApp/ holds the EOL summary.
     */
    private static final String FLICKER_TEST_RESULT_PATH_FILE = "flick_log.txt";
    private static final String FLICKER_TEST_RESULT_PATH_DIRECTORY_IN_EFS = "/efs/FactoryApp/";

    /**
     * Lazily created singleton. mContext is static, so each construction replaces the context that
     * registerSensor uses for every instance.
     */
    private static FlickerTester mInstance = null;
    private static Context mContext = null;
    /**
     * Both are set by registerSensor and cleared by unregisterSensor; isSensorRegistered treats
     * the pair being non-null as registered.
     */
    SensorManager mSensorManager;
    Sensor mALSSensor = null;
    /**
     * Set by the first matching sensor event and cleared only on unregister; the
     * MSG_CHECK_SENSOR_ON poll reads it.
     */
    private boolean mIsSensorActivated = false;

    /**
     * mIsAWBTesting is raised by MSG_AWB_TEST. The callback then stores the first in-range value
     * and sets mIsAWBTestPass, and initAWBTestVariables clears all three when the poll ends.
     */
    private boolean mIsAWBTesting = false;
    private boolean mIsAWBTestPass = false;

    private float mAwbTestResult = 0;

    private boolean mIsAvgTesting = false;
    private boolean mIsAvtTestPass = false;

    /**
     * Running sums during averaging, turned into averages once mAvgCount reaches 25. mAvgCount
     * counts accepted events, including the skipped warm-up ones.
     */
    private float mAvgAwb = 0f;
    private float mAvgClear = 0f;
    private double mAvgWide = 0f;
    private int mAvgCount = 0;

    /**
     * Sensor callback that feeds the activation check, the AWB capture and the averaging test from
     * the same event stream.
     */
    private SensorEventListener mEventListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.i(TAG, "onSensorChanged type : " + event.sensor.getType());
            // Events of other types are logged and otherwise ignored.
            if (event.sensor.getType() == SENSOR_TYPE_BIO_ALS) {
                Log.i(TAG, "onSensorChanged mIsSensorActivated : " + mIsSensorActivated);
                if (!mIsSensorActivated) {
                    mIsSensorActivated = true;
                }
                // Once a value has passed, later events do not overwrite mAwbTestResult until the
                // poll clears the flags.
                if (mIsAWBTesting && !mIsAWBTestPass) {
                    float value = event.values[0];
                    Log.d(TAG, "onSensorChanged value[0]: " + value);
                    if ((value >= AWB_TEST_PASS_INITIAL_RANGE) && (value <= AWB_TEST_PASS_MAX_RANGE)) {
                        mIsAWBTestPass = true;
                        mAwbTestResult = value;
                    }
                }
                if (mIsAvgTesting) {
                    // The first five events (counts 0 to 4) are only counted, not summed, so
                    // warm-up readings are discarded.
                    if (mAvgCount > 4) {
                        float awb = event.values[0];
                        float clear = event.values[4];
                        // Derived wideband estimate: for awb 100 and clear 200 it is (100 + 200 ×
                        // 1.4) / 4 = 95.0.
                        double wide = (awb + (clear * 1.4)) / 4;
                        if (awb >= 0) {
                            Log.i(TAG, "Count: " + mAvgCount + ", AWB: " + awb + ", Clear: " + clear
                                    + ", Wideband: " + wide);
                            mAvgAwb = mAvgAwb + event.values[0];
                            mAvgClear = mAvgClear + event.values[4];
                            mAvgWide = mAvgWide + wide;
                        } else {
                            Log.i(TAG, "AWB value is lower than 0. Skip this values");
                            // This decrement cancels the increment below, so a negative reading
                            // does not use up one of the summed slots.
                            mAvgCount--;
                        }

                    }
                    mAvgCount++;
                    // Counts 5 to 24 give exactly 20 summed samples, which is why each sum is
                    // divided by 20 below.
                    if (mAvgCount >= 25) {
                        mIsAvgTesting = false;
                        mAvgAwb = mAvgAwb / 20;
                        mAvgClear = mAvgClear / 20;
                        mAvgWide = mAvgWide / 20;
                        // Ratio of the averages scaled by 1000; for averages 500 and 2000 it is
                        // 250.00.
                        double ratio = mAvgAwb / mAvgClear * 1000;
                        Log.i(TAG, "AVG Check is pass");
                        // Locale.US keeps a dot as the decimal separator, so the saved line reads
                        // like OK,1234.57,2000.00,... with two decimals per value.
                        String awbStr = String.format(Locale.US, "%.2f", Float.valueOf(mAvgAwb));
                        String clrStr = "," + String.format(Locale.US, "%.2f", Float.valueOf(mAvgClear));
                        String wideStr = "," + String.format(Locale.US, "%.2f", Double.valueOf(mAvgWide));
                        String ratioStr = "," + String.format(Locale.US, "%.2f", Double.valueOf(ratio));
                        boolean result = Utils.saveAsFile(FLICKER_TEST_RESULT_PATH_DIRECTORY,
                                FLICKER_TEST_RESULT_PATH_FILE,
                                ("OK," + awbStr + clrStr + wideStr + ratioStr));
                        // A write failure is only logged; the pass flag is still set below.
                        if (!result) {
                            Log.e(TAG, "onSensorChanged write fail to write result data to "
                                    + FLICKER_TEST_RESULT_PATH_FILE);
                        }
                        // This flag lets the MSG_FLICKER_AVG_TEST poll report success, and the
                        // forced unregister stops further events.
                        mIsAvtTestPass = true;
                        unregisterSensor(true);
                    }
                }
            }

        }
    };

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        // One retry counter is shared by every polling branch, and each branch resets it to 0 when
        // it ends. Polls of different kinds running at the same time therefore advance the same
        // count.
        int mSensorCheckCount = 0;

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage : " + msg.what);
            if (msg.what == MSG_CHECK_SENSOR_ON) {
                Log.d(TAG, "MSG_CHECK_SENSOR_ON : " + mSensorCheckCount);
                FlickerTestResultListener listener = (FlickerTestResultListener) msg.obj;
                if (mIsSensorActivated) {
                    Log.d(TAG, "Sensor is activated!");
                    mSensorCheckCount = 0;
                    // Success for the activation check carries no result or type.
                    sendTestSuccess(null, null, listener);
                } else if (mSensorCheckCount < MAX_SENSOR_CHECK_COUNT) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_CHECK_SENSOR_ON, listener),
                            SENSOR_CHECK_DELAY);
                    mSensorCheckCount++;
                } else {
                    Log.e(TAG, "Sensor is not activated in 3 seconds");
                    sendTestFail("Sensor is not activated", listener);
                    mSensorCheckCount = 0;
                    // A forced unregister also clears mIsSensorActivated, so a later check waits
                    // for a fresh event.
                    unregisterSensor(true);
                }
            } else if (msg.what == MSG_AWB_TEST) {
                Log.d(TAG, "MSG_AWB_TEST ");
                // Raising this flag lets onSensorChanged start capturing values. This branch does
                // not register the sensor, so events arrive only after registerSensor has been
                // called.
                mIsAWBTesting = true;
                FlickerTestResultListener listener = (FlickerTestResultListener) msg.obj;
                if (mIsAWBTestPass) {
                    Log.d(TAG, "AWB Test has passed");
                    mSensorCheckCount = 0;
                    // The passing value is sent as text, for example "1200.0" from Float.toString.
                    sendTestSuccess(Float.toString(mAwbTestResult), null, listener);
                    initAWBTestVariables();
                } else if (mSensorCheckCount < MAX_SENSOR_CHECK_COUNT) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_AWB_TEST, listener),
                            SENSOR_CHECK_DELAY);
                    mSensorCheckCount++;
                } else {
                    Log.e(TAG, "AWB Test is not performed in 3 seconds");
                    mSensorCheckCount = 0;
                    sendTestFail("AWB Test is not performed", listener);
                    initAWBTestVariables();
                }
            } else if (msg.what == MSG_FLICKER_AVG_TEST) {
                Log.d(TAG, "MSG_FLICKER_AVG_TEST : " + mSensorCheckCount);
                FlickerTestResultListener listener = (FlickerTestResultListener) msg.obj;
                // mIsAvtTestPass is set by the callback after the last summed sample. The result
                // is then stored in NV before the listener is told.
                if (mIsAvtTestPass) {
                    Log.d(TAG, "AVG Test is done");
                    mSensorCheckCount = 0;
                    writeTestResultToNV((byte) 0x50); // 0x50-> PASS
                    sendTestSuccess(null, null, listener);
                } else if (mSensorCheckCount < 60) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_FLICKER_AVG_TEST, listener),
                            SENSOR_CHECK_DELAY);
                    mSensorCheckCount++;
                } else {
                    Log.e(TAG, "AVG check has not been callbacked in 6 seconds");
                    sendTestFail("AVG check has not been respond", listener);
                    mSensorCheckCount = 0;
                    unregisterSensor(true);
                }
            } else if (msg.what == MSG_FLICKER_START) {
                Log.d(TAG, "MSG_FLICKER_START");
                FlickerTestResultListener listener = (FlickerTestResultListener) msg.obj;
                // arg1 and arg2 hold the sentinels set by performFlickerSensorTest, or 0.
                int flag = msg.arg1;
                int nv = msg.arg2;
                try {
                    // The sensor is registered before the mode write, and the finally block
                    // force-unregisters it whichever way the test ends.
                    registerSensor();
                    String eolValue = EOL_MODE_WITHOUT_FLASH;
                    if ((flag == MSG_ARGUMENT_1_FLICKER_WITH_USE_FLASH) && isSupportFlashByModel()) {
                        eolValue = EOL_MODE_WITH_FLASH;
                    }
                    Log.i(TAG, "MSG_FLICKER_START set eol mode value : " + eolValue);
                    boolean result = Utils.writeSysfsTestValue(FLICKER_SENSOR_EOL_MODE, eolValue);
                    if (result) {
                        Thread.sleep(FLICKER_EOL_TEST_WAIT_TIME);
                        // The result is read back from the same eol_mode node that was written,
                        // decoded with the platform default charset.
                        String data = new String(Utils.readBytes(FLICKER_SENSOR_EOL_MODE));

                        if (!TextUtils.isEmpty(data)) {
                            // Fields are trimmed so that a value like " FAIL" still matches the
                            // check below.
                            String[] splitData = data.split(",");
                            int len = splitData.length;
                            for (int i = 0; i < len; i++) {
                                splitData[i] = splitData[i].trim();
                            }
                            // No fields at all counts as a failed test
                            boolean resultCheck = len > 0;
                            Log.d(TAG, "data[" + len + "]: " + Arrays.toString(splitData));

                            for (int i = 0; i < len; i++) {
                                if (EOL_TEST_RESULT_FAIL.equals(splitData[i])) {
                                    resultCheck = false;
                                    break;
                                }
                            }
                            Log.d(TAG, "Start to make result file");
                            String saveData = "";
                            // Only even-indexed fields are kept, joined by commas. "10, PASS, 20,
                            // PASS" gives "10,20", and five fields a to e give "a,c,e".
                            for (int i = 0; i < len; i += 2) {
                                saveData += splitData[i];
                                if (i < len - 2) {
                                    saveData += ",";
                                }
                            }

                            Log.d(TAG, "Make result file to " + FLICKER_TEST_RESULT_PATH_DIRECTORY_IN_EFS
                                    + FLICKER_TEST_RESULT_PATH_FILE);
                            // The summary is saved even when the test fails, and the save result
                            // is not checked.
                            Utils.saveAsFile(FLICKER_TEST_RESULT_PATH_DIRECTORY_IN_EFS, FLICKER_TEST_RESULT_PATH_FILE,
                                    saveData);

                            if (resultCheck) {
                                Log.d(TAG, "Test is passed");
                                // NV is written only when the caller asked for it and the test
                                // passed.
                                if (nv == MSG_ARGUMENT_2_FLICKER_UPDATE_RESULT_TO_NV) {
                                    writeTestResultToNV((byte) 0x50); // 0x50->
                                                                      // PASS
                                }
                                // The listener gets the summary as its result and the raw node
                                // text as its second argument.
                                sendTestSuccess(saveData, data, listener);
                            } else {
                                Log.e(TAG, "Test is failed");
                                sendTestFail("EOL Test is fail", listener);
                            }
                        } else {
                            Log.e(TAG, "Read EOL Data is empty!");
                            sendTestFail(FLICKER_TEST_FAIL_REASON_EOL_DATA_EMPTY, listener);
                        }
                    } else {
                        Log.e(TAG, "Write is failed");
                        // In case of exist the EOL_MODE file but unable to
                        // write a value.
                        if (Utils.existsFile(FLICKER_SENSOR_EOL_MODE)) {
                            sendTestFail("Write is failed", listener);
                        } else {
                            sendTestFail(FLICKER_TEST_FAIL_REASON_EOL_DATA_NOT_EXIST, listener);
                        }
                    }
                } catch (Exception e) {
                    // On an exception the listener is told the test failed.
                    e.printStackTrace();
                    sendTestFail("EOL Test is fail", listener);
                } finally {
                    unregisterSensor(true);
                }
            }
        }

        // Clearing mIsAWBTesting stops the callback from capturing values until the next
        // MSG_AWB_TEST.
        private void initAWBTestVariables() {
            mAwbTestResult = 0;
            mIsAWBTestPass = false;
            mIsAWBTesting = false;
        }

        // With a null listener this only logs an error and returns.
        private void sendTestFail(String reason, FlickerTestResultListener listener) {
            if (listener == null) {
                Log.e(TAG, "sendTestFail can't send test result, there is no listener passed");
                return;
            }

            listener.onTestFail(reason);
        }

        // Passes result and type to the listener unchanged; with a null listener it only logs.
        private void sendTestSuccess(String result, String type, FlickerTestResultListener listener) {
            if (listener == null) {
                Log.e(TAG, "sendTestSuccess can't send test result, there is no listener passed");
                return;
            }
            listener.onTestSuccess(result, type);
        }

        // Looks up the NV index registered under the name FLICKER, writes the byte to it and logs
        // the stored value.
        private void writeTestResultToNV(byte value) {
            int nvIndex = NVAccessorUtil.getInstance().getNVIndexBySensor("FLICKER");
            Log.i(TAG, "writeTestResultToNV NV id for Flicker sensor test : " + nvIndex);
            NVAccessorUtil.getInstance().setNV(nvIndex, value);
            NVAccessorUtil.getInstance().printNVValue(nvIndex);
        }
    };

    /**
     * Later calls ignore their context argument and return the first instance.
     */
    public static FlickerTester getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new FlickerTester(context);
        }
        return mInstance;
    }

    /**
     * Because the constructor is public, extra instances can be built, and each one overwrites the
     * static mContext.
     */
    public FlickerTester(Context context) {
        mContext = context;
    }

    /**
     * Does not register the sensor; it only starts polling mIsSensorActivated, so registerSensor
     * must have been called for a pass. Returns false only for a null listener.
     */
    public boolean checkSensorActivating(FlickerTestResultListener listener) {
        if (listener == null) {
            Log.e(TAG, "checkAndSendResultForSensorActivating invalid listener is inputted");
            return false;
        }
        Message msg = mHandler.obtainMessage(MSG_CHECK_SENSOR_ON, listener);
        mHandler.sendMessage(msg);
        return true;
    }

    /**
     * Stops summing and does an unforced unregister, returning false if the sensor was already
     * unregistered. The listener is not called.
     */
    public boolean finalizeFlickerSensorAVGTest(FlickerTestResultListener listener) {
        mIsAvgTesting = false;
        return unregisterSensor(false);
    }

    /**
     * Also called by unregisterSensor just for its log line.
     */
    public boolean isSensorRegistered() {
        Log.d(TAG, "isSensorRegistered " + mSensorManager + ":" + mALSSensor);
        if ((mSensorManager == null) || (mALSSensor == null)) {
            return false;
        }
        return true;
    }

    /**
     * Returns true once the message is queued; the outcome arrives through the listener within
     * about 3 seconds.
     */
    public boolean performFlickerAWBTest(FlickerTestResultListener listener) {
        if (listener == null) {
            Log.e(TAG, "testFlickerAWBTest invalid listener is inputted");
            return false;
        }
        Message msg = mHandler.obtainMessage(MSG_AWB_TEST, listener);
        mHandler.sendMessage(msg);
        return true;
    }

    /**
     * The counters and result file are reset before registering, so no event is summed against
     * stale totals.
     */
    public boolean performFlickerSensorAVGTest(FlickerTestResultListener listener) {
        if (listener == null) {
            Log.e(TAG, "performFlickerSensorAVGTest invalid listener is inputted");
            return false;
        }
        initAvgTestVariables();
        registerSensor();
        Message msg = mHandler.obtainMessage(MSG_FLICKER_AVG_TEST, listener);
        mHandler.sendMessage(msg);

        return true;
    }

    /**
     * The two booleans travel as the arg1 and arg2 sentinels. Returns false only for a null
     * listener.
     */
    public boolean performFlickerSensorTest(FlickerTestResultListener listener, boolean isFlickerTestWithUseFlash,
            boolean isFlickerUpdateResultToNV) {
        if (listener == null) {
            Log.e(TAG, "performFlickerSensorTest invalid listener is inputted");
            return false;
        }

        int flag = 0;
        if (isFlickerTestWithUseFlash) {
            flag = MSG_ARGUMENT_1_FLICKER_WITH_USE_FLASH;
        }
        int nv = 0;
        if (isFlickerUpdateResultToNV) {
            nv = MSG_ARGUMENT_2_FLICKER_UPDATE_RESULT_TO_NV;
        }

        Message msg = mHandler.obtainMessage(MSG_FLICKER_START, flag, nv, listener);
        mHandler.sendMessage(msg);
        return true;
    }

    /**
     * Returns the first line read by Utils.readLine, or null on an IOException.
     */
    public String readClearCount() {
        Log.d(TAG, "readClearCount");
        return readFlickerFsByLine(FLICKER_SENSOR_ALS_CLEAR);
    }

    /**
     * Reads the whole node, not just one line; null if nothing could be read.
     */
    public String readFlickerEolSpec() {
        Log.d(TAG, "readFlickerEolSpec");
        return readFlickerFsByFile(FLICKER_SENSOR_EOL_SPEC);
    }

    public String readFlickerSensorTrim() {
        Log.d(TAG, "readFlickerSensorTrim");
        return readFlickerFsByLine(FLICKER_SENSOR_TRIM_CHECK);
    }

    /**
     * Reads the averaging result file, which initAvgTestVariables empties and onSensorChanged
     * fills when a run completes.
     */
    public String readFlickerTestResult() {
        Log.d(TAG, "readFlickerTestResult");
        return readFlickerFsByFile(FLICKER_TEST_RESULT_PATH_DIRECTORY + FLICKER_TEST_RESULT_PATH_FILE);
    }

    /**
     * Reads the EOL summary written by the MSG_FLICKER_START branch.
     */
    public String readFlickerTestResultFromEFS() {
        Log.d(TAG, "readFlickerTestResultFromEFS");
        return readFlickerFsByFile(FLICKER_TEST_RESULT_PATH_DIRECTORY_IN_EFS + FLICKER_TEST_RESULT_PATH_FILE);
    }

    public String readWideBandCount() {
        Log.d(TAG, "readWideBandCount");
        return readFlickerFsByLine(FLICKER_SENSOR_ALS_WIDEBAND);
    }

    /**
     * If a sensor is already held, the existing registration is kept rather than registering
     * twice. Otherwise it fetches the SensorManager from mContext, picks the default sensor of
     * SENSOR_TYPE_BIO_ALS and registers at SENSOR_DELAY_NORMAL.
     */
    public void registerSensor() {
        Log.d(TAG, "registerSensor");
        if (mALSSensor != null) {
            Log.w(TAG, "registerSensor ALC sensor has been using since previous test");
        } else {
            mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            mALSSensor = mSensorManager.getDefaultSensor(SENSOR_TYPE_BIO_ALS);
            mSensorManager.registerListener(mEventListener, mALSSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        Log.d(TAG, "mSensorManager: " + mSensorManager);
        Log.d(TAG, "mALSSensor: " + mALSSensor);
    }

    /**
     * With force false it returns false when nothing is registered. With force true it always
     * reaches the end, clears mALSSensor and the activation flag, and returns true.
     */
    public boolean unregisterSensor(boolean force) {
        Log.d(TAG, "unregisterSensor");
        if ((mSensorManager == null) || (mALSSensor == null)) {
            Log.e(TAG, "sensor is already unregistered");
            isSensorRegistered();
            if (!force) {
                return false;
            }
        }

        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mEventListener, mALSSensor);
            mSensorManager = null;
        } else {
            Log.i(TAG, "unregisterSensor mSensorManager is already null");
        }
        mALSSensor = null;

        // A later activation check must then wait for a new event.
        mIsSensorActivated = false;
        return true;
    }

    /**
     * Also empties the /data/log result file, so a read before completion sees no stale OK line.
     */
    private void initAvgTestVariables() {
        mIsAvgTesting = true;
        mIsAvtTestPass = false;

        mAvgAwb = 0f;
        mAvgClear = 0f;
        mAvgWide = 0f;
        mAvgCount = 0;

        boolean result = Utils.saveAsFile(FLICKER_TEST_RESULT_PATH_DIRECTORY, FLICKER_TEST_RESULT_PATH_FILE, "");
        if (!result) {
            Log.e(TAG, "initAvgTestVariables init fail to write result data to null");
        }
    }

    /**
     * Returns false for an empty Build.DEVICE; otherwise true only on an exact, case-sensitive
     * match with the list.
     */
    private boolean isSupportFlashByModel() {
        String deviceName = Build.DEVICE;
        if (TextUtils.isEmpty(deviceName)) {
            Log.e(TAG, "isSupportFlashByModel no device model initiated");
            return false;
        }
        boolean result = false;
        for (String model : MODELS_FOR_EOL_MODE_USE_FLASH) {
            if (model.equals(deviceName)) {
                result = true;
                break;
            }
        }
        if (result) {
            Log.i(TAG, "isSupportFlashByModel support flash for " + deviceName);
        } else {
            Log.i(TAG, "isSupportFlashByModel not supported flash model for " + deviceName);
        }
        return result;
    }

    /**
     * Returns null when Utils.readBytes returns null; otherwise the bytes decoded with the
     * platform default charset.
     */
    private String readFlickerFsByFile(String path) {
        Log.d(TAG, "readFlickerFsByFile path : " + path);
        String result = null;
        byte[] data = Utils.readBytes(path);
        if (data != null) {
            result = new String(data);
        } else {
            Log.e(TAG, "fail to read from result file!");
        }
        return result;
    }

    /**
     * An IOException is logged and yields null.
     */
    private String readFlickerFsByLine(String path) {
        Log.d(TAG, "readFlickerFsByLine path : " + path);
        String result = null;
        try {
            result = Utils.readLine(path);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
        return result;
    }
}
