/*
 * Runs the flicker sensor factory tests on the main looper, driven by messages whose obj is the
 * CommandRequest that receives the result broadcast. Sensor-on, AWB and average tests poll flags
 * that FlickerSensorListener sets on the shared FlickerTester, re-posting themselves every 100 ms
 * up to a retry limit. The OSC calibration and EOL start tests write a sysfs node, wait one second
 * and read the result back. Every outcome is broadcast through the request's intent as "OK" or
 * "NG", optionally followed by a comma and detail.
 */
package app.factory.test;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

import app.camera.io.CommandRequest;
import app.camera.sysfs.FactoryUtil;

public final class FlickerTestHandler extends Handler {
    /**
     * One counter shared by every polling test; each success or timeout resets it to 0.
     */
    public int retryCount = 0;
    public final FlickerTester tester;

    public FlickerTestHandler(FlickerTester tester, Looper looper) {
        super(looper);
        this.tester = tester;
    }

    /**
     * A null or empty resultData broadcasts plain "NG"; otherwise "NG,<resultData>". errorMessage
     * is only logged, and a null listener only logs, so nothing is broadcast.
     */
    public static void sendTestFail(String errorMessage, String resultData, CommandRequest listener) {
        if (listener == null) {
            Log.e("GARLEVEL/FlickerTester", "sendTestFail can't send test result, there is no listener passed");
        } else {
            Log.e("GARLEVEL/FlickerTester", "sendTestFail result data " + resultData);

            if (TextUtils.isEmpty(resultData)) {
                String tag = "GARLEVEL/AtFlickerTestResultListenerImpl";
                Log.d(tag, "onTestFail " + errorMessage);
                Intent intent = listener.intent;
                CommandRequest.putResult(intent, "NG");

                listener.context.sendBroadcast(intent);
                return;
            }

            String tag = "GARLEVEL/AtFlickerTestResultListenerImpl";
            Log.d(tag, "onTestFail " + errorMessage);
            StringBuffer resultBuffer = new StringBuffer("NG");

            if (resultData != null) {
                Log.d("GARLEVEL/AtFlickerTestResultListenerImpl", "onTestFail : " + resultData);
                resultBuffer.append(",");
                resultBuffer.append(resultData);
            }

            String resultString = resultBuffer.toString();
            Intent intent = listener.intent;
            CommandRequest.putResult(intent, resultString);
            listener.context.sendBroadcast(intent);
        }
    }

    /**
     * Broadcasts "OK", or "OK,<resultData>" when resultData is non-null; an empty string still
     * yields "OK,".
     */
    public static void sendTestSuccess(String resultData, CommandRequest listener) {
        if (listener == null) {
            Log.e("GARLEVEL/FlickerTester", "sendTestSuccess can't send test result, there is no listener passed");
        } else {
            String tag = "GARLEVEL/AtFlickerTestResultListenerImpl";
            Log.d(tag, "onTestSuccess");
            StringBuffer resultBuffer = new StringBuffer("OK");

            if (resultData != null) {
                Log.d("GARLEVEL/AtFlickerTestResultListenerImpl", "onTestSuccess : " + resultData);
                resultBuffer.append(",");
                resultBuffer.append(resultData);
            }

            String resultString = resultBuffer.toString();
            Intent intent = listener.intent;
            CommandRequest.putResult(intent, resultString);
            listener.context.sendBroadcast(intent);
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        Log.d("GARLEVEL/FlickerTester", "handleMessage : " + msg.what);

        int state = msg.what;
        String result = "";

        FlickerTester tester = this.tester;

        // MSG_CHECK_SENSOR_ON
        if (state == 1) {
            Log.d("GARLEVEL/FlickerTester", "MSG_CHECK_SENSOR_ON : " + retryCount);
            CommandRequest request = (CommandRequest) msg.obj;

            // The flag is set by the first matching sensor event; 30 retries 100 ms apart give the
            // 3 second limit, after which the sensor is released.
            if (tester.sensorActivated) {
                Log.d("GARLEVEL/FlickerTester", "Sensor is activated!");
                retryCount = 0;
                sendTestSuccess(null, request);
            } else if (retryCount < 30) {
                // The retry comes from the tester's handler, which is this handler when
                // FlickerTester built it, and carries the same request.
                Message retryMsg = tester.handler.obtainMessage(1, request);
                sendMessageDelayed(retryMsg, 100);
                retryCount += 1;
            } else {
                Log.e("GARLEVEL/FlickerTester", "Sensor is not activated in 3 seconds");
                sendTestFail("Sensor is not activated", "", request);
                retryCount = 0;
                tester.unregisterSensor(true);
            }

        // MSG_AWB_TEST
        } else if (state == 2) {
            Log.d("GARLEVEL/FlickerTester", "MSG_AWB_TEST");
            // Setting awbStarted lets the listener accept a reading; all three AWB fields are
            // reset on success and on timeout so the next run starts fresh.
            tester.awbStarted = true;
            CommandRequest request = (CommandRequest) msg.obj;

            if (tester.awbPassed) {
                Log.d("GARLEVEL/FlickerTester", "AWB Test has passed");
                retryCount = 0;
                // The detail is the accepted reading, so 1234.5 broadcasts "OK,1234.5".
                sendTestSuccess(Float.toString(tester.awbValue), request);
                tester.awbValue = 0.0f;
                tester.awbPassed = false;
                tester.awbStarted = false;

            } else if (retryCount < 30) {
                Message retryMsg = tester.handler.obtainMessage(2, request);
                sendMessageDelayed(retryMsg, 100);
                retryCount += 1;
            } else {
                Log.e("GARLEVEL/FlickerTester", "AWB Test is not performed in 3 seconds");
                retryCount = 0;
                sendTestFail("AWB Test is not performed", "", request);
                tester.awbValue = 0.0f;
                tester.awbPassed = false;
                tester.awbStarted = false;
            }

        // MSG_FLICKER_OSC_CAL_TEST
        } else if (state == 5) {
            Log.d("GARLEVEL/FlickerTester", "MSG_FLICKER_OSC_CAL_TEST");
            CommandRequest command = (CommandRequest) msg.obj;
            String status = null;
            String resultDetail = null;

            try {
                tester.getClass();
                String[] parts;

                // Writing 1 starts calibration; after one second the node is read as
                // "<status>,<detail>". A failed write leaves parts null, and the exception from
                // indexing it is caught, so status stays null and NG is sent.
                if (FlickerTester.writeSysFs("/sys/class/sensors/als_rear/osc_cal", "1")) {
                    Thread.sleep(1000);
                    parts = FactoryUtil.readLine("/sys/class/sensors/als_rear/osc_cal").split(",");
                } else {
                    parts = null;
                }
                status = parts[0];
                resultDetail = parts[1];
            } catch (Exception e) {
                e.printStackTrace();
                // Whatever throws, the detail is dropped, so a status already read as PASS still
                // succeeds, with no detail.
                resultDetail = null;
            }

            if ("PASS".equals(status)) {
                Log.e("GARLEVEL/FlickerTester", "OSC_Cal is passed");
                sendTestSuccess(resultDetail, command);

            } else {
                Log.e("GARLEVEL/FlickerTester", "OSC_Cal is failed");
                sendTestFail("OSC_Cal is failed", resultDetail, command);
            }
        // MSG_FLICKER_AVG_TEST
        } else if (state == 4) {
            Log.d("GARLEVEL/FlickerTester", "MSG_FLICKER_AVG_TEST : " + retryCount);
            CommandRequest request = (CommandRequest) msg.obj;

            // Same polling as the sensor-on check but with 60 retries, about 6 seconds, giving the
            // listener time to collect its 25 events.
            if (tester.avgDone) {
                Log.d("GARLEVEL/FlickerTester", "AVG Test is done");
                retryCount = 0;
                sendTestSuccess(null, request);
            } else if (retryCount < 60) {
                Message retryMsg = tester.handler.obtainMessage(4, request);
                sendMessageDelayed(retryMsg, 100);
                retryCount += 1;
            } else {
                Log.e("GARLEVEL/FlickerTester", "AVG check has not been callbacked in 6 seconds");
                sendTestFail("AVG check has not been respond", "", request);
                retryCount = 0;
                tester.unregisterSensor(true);
            }
        // MSG_FLICKER_START
        } else if (state == 3) {
            Log.d("GARLEVEL/FlickerTester", "MSG_FLICKER_START");
            CommandRequest request = (CommandRequest) msg.obj;
            // arg1 of 100 asks for mode 100, which is used only on models FlickerTester lists as
            // flash-supported; every other case writes 1.
            int eolMode = msg.arg1;
            int checkPass = 0;

            try {
                tester.registerSensor();
                String modeValue = "1";
                if (eolMode == 100) {
                    if (FlickerTester.isFlashSupportedModel(tester)) {
                        modeValue = "100";
                    }
                }

                Log.i("GARLEVEL/FlickerTester", "MSG_FLICKER_START set eol mode value : " + modeValue);

                // After writing the mode the test waits one second, then reads the node back as
                // comma-separated fields.
                if (FlickerTester.writeSysFs("/sys/class/sensors/als_rear/eol_mode", modeValue)) {
                    Thread.sleep(1000);

                    String eolData = FlickerTester.readEolMode();

                    if (!TextUtils.isEmpty(eolData)) {
                        String[] parts = eolData.split(",");
                        int length = parts.length;

                        for (int index = 0; index < length; index += 1) {
                            parts[index] = parts[index].trim();
                        }
                        Log.d("GARLEVEL/FlickerTester", "data[" + length + "]: " + Arrays.toString(parts));

                        // checkPass ends as 1 only if no field is FAIL or NO_EOL_TEST; a single
                        // such field anywhere fails the test.
                        for (int index = 0; index < length; index += 1) {
                            String part = parts[index];
                            if ("FAIL".equals(part) || "NO_EOL_TEST".equals(part)) {
                                checkPass = 0;
                                break;
                            }
                            checkPass = 1;
                        }

                        Log.d("GARLEVEL/FlickerTester", "Start to make result file");

                        // Only even-index fields go into the result, comma-joined. Example: [a,
                        // PASS, b, PASS] gives "a,b" and [a, x, b, y, c] gives "a,b,c".
                        for (int index = 0; index < length; index += 2) {
                            result = result + parts[index];

                            if (index < length - 2) {
                                result = result + ",";
                            }
                        }

                        Log.d("GARLEVEL/FlickerTester", "Make result file to /efs/FactoryApp/flick_log.txt");
                        // The old log is deleted before the new result is saved.
                        FactoryUtil.deleteFile("/efs/FactoryApp/", "flick_log.txt");
                        FactoryUtil.saveFile("/efs/FactoryApp/", "flick_log.txt", result);

                    } else {
                        Log.e("GARLEVEL/FlickerTester", "Read EOL Data empty!");
                    }

                    // The sensor is released whether the test passes or not; an empty read leaves
                    // checkPass 0 and result empty, so plain NG is sent.
                    tester.unregisterSensor(true);

                    if (checkPass != 0) {
                        Log.d("GARLEVEL/FlickerTester", "Test is passed");
                        sendTestSuccess(result, request);
                    } else {
                        Log.e("GARLEVEL/FlickerTester", "Test is failed");
                        sendTestFail("EOL Test is fail", result, request);
                    }

                } else {
                    Log.e("GARLEVEL/FlickerTester", "Write is failed");
                    tester.unregisterSensor(true);

                    // A failed write is reported as EOL_DATA_NOT_EXIST when the node is missing,
                    // otherwise as a write failure; both broadcast plain NG because the detail is
                    // empty.
                    if (FactoryUtil.checkFileExists("/sys/class/sensors/als_rear/eol_mode")) {
                        sendTestFail("Write is failed", "", request);
                    } else {
                        sendTestFail("EOL_DATA_NOT_EXIST", "", request);
                    }
                }
            } catch (Exception e) {
                // On an exception the sensor is released, ignoring any error from that, and plain
                // "NG" is broadcast.
                e.printStackTrace();
                try {
                    tester.unregisterSensor(true);
                } catch (Throwable th) {
                }
                sendTestFail("EOL Test is fail", "", request);
            }
        }
    }
}
