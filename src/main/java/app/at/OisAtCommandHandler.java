/*
 * Answers factory AT test commands for the camera's optical image stabilizer by reading and
 * writing sysfs nodes under /sys/class/camera/ois and returning a result through the request
 * intent. handleAtCommand takes the test item and the "arg4" extra, maps camera arguments to ids
 * through CameraIdManager, and runs the matching test. It passes that test's result string or flag
 * to prepareResponse with the incoming intent, then broadcasts the intent. Several tests wrap
 * their sysfs access in powerOnOis and powerOffOis and pass only if power-off also succeeds. The
 * gyro calibration test saves values to an efs file, which the NCAMTEST_4130 test later writes
 * back to ois_rawdata.
 */
package app.at;

import app.camera2.CameraIdManager;
import app.camera2.DeviceTotalInfo;
import app.camera.service.TestMenuItem;
import app.camera.sysfs.FactoryUtil;
import app.log.LogHelper;

import android.content.Context;
import android.content.Intent;
import android.os.SemBuild;
import android.support.v4.media.session.CameraTestUtils;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

/**
 * Holds only static helpers, so it is abstract and never instantiated; prepareResponse comes from
 * CameraTestUtils.
 */
public abstract class OisAtCommandHandler extends CameraTestUtils {
    private static final String TAG = "GARLEVEL/AtCommandHandlerForOIS";

    /**
     * Power-off and power-on both write a single value to the shared ois_power node, return
     * whether the write succeeded, and log a failure.
     */
    public static boolean powerOffOis(){
        boolean result = FactoryUtil.writeSysfsTestValue("/sys/class/camera/ois/ois_power","0");
        if (!result) {
            Log.e(TAG, "ois power off failed!");
        }
        return result;
    }
    public static boolean powerOnOis(){
        boolean result = FactoryUtil.writeSysfsTestValue("/sys/class/camera/ois/ois_power","1");
        if (!result) {
            Log.e(TAG, "ois power on failed!");
        }
        return result;
    }
    /**
     * Data counts as valid when at least one of the first three entries is non-zero. For example,
     * ["0","0","3"] is valid, while ["0","0"] and ["0","0","0","9"] are not, because a fourth
     * entry is never read. Null or fewer than two entries returns false. Entries that are read
     * must parse as floats.
     */
    public static boolean checkValidOisData(String[] data) {
        boolean result = false;
        if (data == null || data.length < 2) {
            Log.e(TAG, "checkValidOisData invalid test data");
            return false;
        }
        // The first two axes are checked together. The third is consulted only when both of them
        // are zero and a third entry exists.
        if (!(Float.parseFloat(data[0]) == 0.0f && Float.parseFloat(data[1]) == 0.0f)) {
            result = true;
        }
        if (!result && data.length > 2 && Float.parseFloat(data[2]) != 0.0f) {
            result = true;
        }
        if (!result) {
            Log.e(TAG, "checkValidOisData all test data are zero");
        }
        return result;
    }

    /**
     * The index i picks the sysfs key family: 19 reads the gain keys and any other value reads the
     * suppression-ratio keys. The validity flag decides the result: "0" gives "x,y" from the two
     * value keys, "2" gives "NONE,NONE", and any other flag gives null.
     */
    public static String getResultOisInfo(String str, int i) {//get OIS result
        String suppressionRatio = null;
        try {
            Log.i(TAG, "getResultOisInfo requested camera id : " + str);
            // If getSysInfo returns null, the hashCode call below throws a NullPointerException.
            // The catch turns that into a null result.
            String moduleId = DeviceTotalInfo.getSysInfo(str, i, 19 == i ? "ois_gain_valid" : "ois_suppression_ratio_valid");
            int c = -1;
            // Switching on hashCode and then confirming with equals behaves like a switch on the
            // strings "0" and "2" (their hash codes are 48 and 50). Any other string leaves c at
            // -1, and the result stays null.
            switch (moduleId.hashCode()) {
                case 48:
                    if (moduleId.equals("0")) {
                        c = 0;
                        break;
                    }
                    break;
                case 50:
                    if (moduleId.equals("2")) {
                        c = 1;
                        break;
                    }
                    break;
            }
            switch (c) {
                case 0:
                    suppressionRatio = DeviceTotalInfo.getSysInfo(str, i, 19 == i ? "ois_gain_xvalue" : "ois_suppression_ratio_xvalue") + "," + DeviceTotalInfo.getSysInfo(str, i, 19 == i ? "ois_gain_yvalue" : "ois_suppression_ratio_yvalue");
                    break;
                case 1:
                    suppressionRatio = "NONE,NONE";
                    break;
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "getResultOisInfo exception " + e);
            return null;
        }
        return suppressionRatio;
    }
    public static boolean handleAtCommand(Context context, TestMenuItem itemname, Intent intent, DeviceTotalInfo testlet) {
        String argument = null;
        CameraIdManager instance;
        String newPath;
        int passed = 0;
        String cameraArg = null;
        String clock = "0";
        // The singleton is initialized with the context before use, because every camera-specific
        // case resolves ids through it.
        CameraIdManager.initialize(context);
        instance = CameraIdManager.INSTANCE;
        // The meaning of the argument depends on the item. It is a camera selector for the
        // 103X/104X/105X cases, "RT1" or an "RT" prefix for the power tests, and "0"/"1" for the
        // mode toggle.
        argument = intent.getStringExtra("arg4");
        switch (itemname) {
            case NCAMTEST_103X:
                prepareResponse(intent, getResultOisInfo(instance.getCameraId(argument), 20));
                break;
            // Gains for several cameras are joined in request order. For example, "0_1", where the
            // second lookup fails, gives "gx0,gy0,NG,NG". A null argument gives a null response.
            case NCAMTEST_104X: {
                String combined;
                if (argument == null) {
                    combined = null;
                } else {
                    StringBuilder stringBuilder = new StringBuilder();
                    String[] split = argument.split("_");
                    int length = split.length;
                    int index = 0;
                    int failCount = 0;
                    int count = 0;
                    // count always ends equal to split.length, so the check below means every
                    // camera returned null.
                    while (index < length) {
                        String oisInfo;
                        cameraArg = split[index];
                        oisInfo = getResultOisInfo(instance.getCameraId(cameraArg), 19);
                        if (oisInfo == null) {
                            failCount++;
                            oisInfo = "NG,NG";
                        }
                        if (stringBuilder.length() > 0) {
                            stringBuilder.append(",");
                        }
                        stringBuilder.append(oisInfo);
                        index++;
                        count++;
                    }
                    // every camera failed: report an empty result
                    if (failCount == count) {
                        stringBuilder = new StringBuilder();
                    }
                    Log.i(TAG, itemname + " result : " + stringBuilder);
                    combined = stringBuilder.toString();
                }
                prepareResponse(intent, combined);
                break;
            }
            case NCAMTEST_105X:
                // The node name is built from the camera's sysfs name followed by
                // "_read_cross_talk", and its first line is returned unchanged.
                prepareResponse(intent, FactoryUtil.readLine("/sys/class/camera/ois/"+ DeviceTotalInfo.getSysfsName(instance.getCameraId(argument)) +"_read_cross_talk"));
                break;
            // Reads the external clock between power-on and power-off. A clock value of "24000000"
            // is reported as "24.0" (divided by one million). The response is "NG" for a non-"RT1"
            // argument, for an empty or "0" clock, or when power-off fails.
            case NCAMTEST_106X:
                if ("RT1".equals(argument)) {
                    boolean isPass = powerOnOis();
                    if (!isPass) {
                        Log.i(TAG, itemname + " ois on failed");
                    }
                    // The clock is read even when power-on failed. isPass already holds false in
                    // that case, so the test still reports "NG".
                    clock = FactoryUtil.readLine("/sys/class/camera/ois/ois_ext_clk");
                    Log.i(TAG, itemname + " current clk - " + clock);
                    if (TextUtils.isEmpty(clock) || "0".equals(clock)) {
                        Log.i(TAG, itemname + " read ois_ext_clk failed " + clock);
                        isPass = false;
                    }
                    if (powerOffOis()) {
                        passed = isPass ? 1 : 0;
                    }
                } else {
                    Log.i(TAG, itemname + " camera id is invalid " + argument);
                }
                prepareResponse(intent, passed != 0 ? "" + (Float.parseFloat(clock) / 1000000.0f) : "NG");
                break;
            // A non-"RT1" argument yields a null response. Otherwise the response is
            // "max,min,range" over the samples, or "NG".
            case NCAMTEST_108X: {
                boolean selfTestResult = false;
                String selfTestRawData;
                if (!"RT1".equals(argument)) {
                    selfTestRawData = null;
                } else {
                    int maxValue = Integer.MIN_VALUE;
                    int minValue = Integer.MAX_VALUE;
                    try {
                        powerOnOis();
                        String crossTalkLine = FactoryUtil.readLine("/sys/class/camera/ois/check_cross_talk");
                        // Power is turned off before parsing, so a parse failure below cannot
                        // leave the module powered on.
                        powerOffOis();
                        String[] crossTalkData = crossTalkLine.split(",");
                        // The first token must be "1" and at least one sample must follow. For
                        // example, "1,5,-3,2" gives max 5, min -3, and the response "5,-3,8".
                        selfTestResult = "1".equals(crossTalkData[0]) && crossTalkData.length > 1;
                        for (int index = 1; index < crossTalkData.length; index++) {
                            String token = crossTalkData[index];
                            int value = Integer.parseInt(token);
                            minValue = Math.min(minValue, value);
                            maxValue = Math.max(maxValue, value);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        selfTestResult = false;
                    }
                    if (selfTestResult) {
                        selfTestRawData = maxValue + "," + minValue + "," + (maxValue - minValue);
                    } else {
                        selfTestRawData = "NG";
                    }
                }
                prepareResponse(intent, selfTestRawData);
                break;
            }
            // "0" powers on and then writes mode "5". Short-circuit evaluation skips the mode
            // write if power-on failed. "1" only powers off, and any other argument reports false.
            case NCAMTEST_112X:
                if ("0".equals(argument)) {
                    if (powerOnOis() && FactoryUtil.writeSysfsTestValue("/sys/class/camera/ois/ois_set_mode", "5")) {
                        passed = 1;
                    }
                } else if ("1".equals(argument) && powerOffOis()) {
                    passed = 1;
                }
                prepareResponse(intent, passed != 0);
                break;
            // If power-on fails, passed stays 0 and the response is false without any read.
            case NCAMTEST_4030:
                if (!powerOnOis()) {
                    Log.e(TAG, itemname + " ois on failed");
                } else {
                    String validData = FactoryUtil.readLine("/sys/class/camera/ois/check_ois_valid");
                    String[] values;
                    boolean result;

                    if (TextUtils.isEmpty(validData)) {
                        values = null;
                    } else {
                        values = validData.split(",");
                    }
                    if (values != null && values.length > 0) {
                        LogHelper.appendAndLog(new StringBuilder().append(itemname).append(" "), Arrays.toString(values), TAG);
                        // valid only when every value is zero
                        result = true;
                        for (String decode : values) {
                            // Byte.decode accepts forms such as "0", "0x00" or "-1". A token
                            // outside the byte range or not numeric throws, because nothing here
                            // catches it.
                            if (Byte.decode(decode).intValue() != 0) {
                                result = false;
                                break;
                            }
                        }
                    } else {
                        Log.e(TAG, itemname + " invalid ois values");
                        result = false;
                    }
                    // The check result is reported only if power-off succeeds; otherwise passed
                    // stays 0.
                    if (powerOffOis()) {
                        passed = result ? 1 : 0;
                    }
                }
                prepareResponse(intent, passed != 0);
                break;
            // Expects the node to return "status,x,y[,z]". For example, "1,12,-4" gives newPath
            // "12,-4", and the response "OK,12,-4" if everything passes or "NG,12,-4" if not. An
            // empty read yields just "NG".
            case NCAMTEST_4040: {
                boolean result;
                String gyroCalResultData;
                boolean powerOn = powerOnOis();
                String calData = FactoryUtil.readLine("/sys/class/camera/ois/calibrationtest");
                if (TextUtils.isEmpty(calData)) {
                    Log.e(TAG, itemname + " failed to read cal file");
                    newPath = "";
                    result = false;
                } else {
                    String[] calValues = calData.split(",");
                    LogHelper.appendAndLog(new StringBuilder().append(itemname).append(" "), Arrays.toString(calValues), TAG);
                    // Three values are kept only on platforms at or above the 120000 threshold and
                    // when a fourth token exists. Otherwise two values are kept, which requires at
                    // least three tokens.
                    if (SemBuild.VERSION.SEM_PLATFORM_INT < 120000 || calValues.length <= 3) {
                        newPath = new StringBuilder().append(calValues[1]).append(",").append(calValues[2]).toString();
                    } else {
                        newPath = new StringBuilder().append(calValues[1]).append(",").append(calValues[2]).append(",").append(calValues[3]).toString();
                    }
                    // The range check skips the status token. Its result can be overridden by the
                    // power and status checks below, but it does not gate the file save.
                    result = checkValidOisData(Arrays.copyOfRange(calValues, 1, calValues.length));
                    if (!powerOn || !"1".equals(calValues[0])) {
                        Log.d(TAG, itemname + " calibrationtest failure");
                        result = false;
                    } else if (!FactoryUtil.saveFile("/efs/FactoryApp/", "camera_ois_gyro_cal", newPath)) {
                        Log.d(TAG, itemname + " write failure");
                        result = false;
                    }
                }
                boolean calibrated = false;
                if (powerOffOis()) {
                    calibrated = result;
                }
                // newPath is appended even on "NG", so the host still receives the measured
                // values.
                gyroCalResultData = new StringBuilder().append(calibrated ? "OK" : "NG").append(!TextUtils.isEmpty(newPath) ? "," + newPath : "").toString();
                prepareResponse(intent, gyroCalResultData);
                break;
            }
            case NCAMTEST_405X: {
                boolean isHallCalAvailable = false;
                String hallCalResult = "";
                // Only arguments starting with "RT" run the test. Anything else, including null,
                // produces a null response.
                if (!(argument == null || !argument.startsWith("RT"))) {
                    try {
                        if (powerOnOis()) {
                            String check_hall_cal = FactoryUtil.readLine("/sys/class/camera/ois/check_hall_cal");
                            String[] hall_cal_data = check_hall_cal == null ? null : check_hall_cal.split(",");
                            // Exactly nine fields are required: a status followed by eight
                            // calibration values.
                            if (hall_cal_data == null || hall_cal_data.length != 9) {
                                Log.e(TAG, itemname + " gets invalid data from ois/check_hall_cal : " + Arrays.toString(hall_cal_data));
                            } else {
                                isHallCalAvailable = "1".equals(hall_cal_data[0]);
                                hallCalResult = "";
                                for (int i = 1; i < hall_cal_data.length; i++) {
                                    // Joins fields 1 to 8 with commas and adds no trailing comma
                                    // after the last one.
                                    hallCalResult += hall_cal_data[i] + (i == hall_cal_data.length - 1 ? "" : ",");
                                }
                            }
                            // Power-off is reached only when power-on succeeded and no exception
                            // occurred first.
                            powerOffOis();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Any failure path (failed power-on, a bad field count, a status other than
                    // "1", or an exception) ends up reporting "NG".
                    if (!isHallCalAvailable) {
                        hallCalResult = "NG";
                    }
                }
                else {
                    hallCalResult = null;
                }
                prepareResponse(intent, hallCalResult);
                break;
            }
            // Restores the saved gyro calibration into ois_rawdata and reads it back as init data.
            // It then reads the self-test, whose first token "0" means pass and whose remaining
            // tokens are noise values. A power-on failure is only logged, and the test still
            // proceeds.
            case NCAMTEST_4130: {
                if (!powerOnOis()) {
                    Log.e(TAG, itemname + " failed to power on a Ois Power");
                }
                boolean calibrationResult;
                if (FactoryUtil.checkFileExists("/efs/FactoryApp/camera_ois_gyro_cal")) {
                    // A failed write is only logged. calibrationResult depends solely on whether
                    // the efs file exists.
                    if (!FactoryUtil.writeSysfsTestValue("/sys/class/camera/ois/ois_rawdata", FactoryUtil.readLine("/efs/FactoryApp/camera_ois_gyro_cal"))) {
                        Log.e(TAG, itemname + " error to write camera_ois_gyro_cal to ois_rawdata");
                    }
                    calibrationResult = true;
                } else {
                    Log.e(TAG, itemname + " No ois cal file exists in efs");
                    calibrationResult = false;
                }
                String initStatus;
                String[] initData = null;
                boolean initResult;
                if (calibrationResult) {
                    initStatus = FactoryUtil.readLine("/sys/class/camera/ois/ois_rawdata");
                    if (TextUtils.isEmpty(initStatus)) {
                        Log.e(TAG, itemname + " failed to read init data");
                        initResult = false;
                    } else {
                        initData = initStatus.split(",");
                        LogHelper.appendAndLog(new StringBuilder().append(itemname).append(" init "), Arrays.toString(initData), TAG);
                        initResult = true;
                    }
                } else {
                    // Without a calibration file, initData stays null and initResult is left true.
                    // The overall result is still "NG", because calibrationResult is false.
                    initResult = true;
                }
                String selfTestStatus;
                String[] selfTestData = null;
                boolean selfTestResult;
                selfTestStatus = FactoryUtil.readLine("/sys/class/camera/ois/selftest");
                if (TextUtils.isEmpty(selfTestStatus)) {
                    Log.e(TAG, itemname + " failed to read self test");
                    // An empty self-test read fails both flags and leaves selfTestData null, so
                    // the range check below returns false.
                    initResult = false;
                    selfTestResult = false;
                } else {
                    selfTestData = selfTestStatus.split(",");
                    LogHelper.appendAndLog(new StringBuilder().append(itemname).append(" noise "), Arrays.toString(selfTestData), TAG);
                    selfTestResult = "0".equals(selfTestData[0]);
                    // Dropping the status token leaves only the noise values, which the range
                    // check and the output use.
                    selfTestData = Arrays.copyOfRange(selfTestData, 1, selfTestData.length);
                }
                boolean invalidSelfTestRangeResult = checkValidOisData(selfTestData);
                // Init data is range-checked only when the self-test noise passed. A null initData
                // makes this false.
                boolean invalidInitRangeResult = invalidSelfTestRangeResult ? checkValidOisData(initData) : invalidSelfTestRangeResult;
                if (!invalidInitRangeResult) {
                    Log.e(TAG, itemname + " test result error");
                }
                String selfTestRawData = "";
                // Builds ",n0,n1[,n2]" followed by the same number of init values, or ",N"
                // placeholders when there is no init data. For example, noise "3,4" and init "7,8"
                // give ",3,4,7,8".
                if (selfTestData != null && selfTestData.length >= 2) {
                    StringBuilder noiseBuilder = new StringBuilder(",");
                    noiseBuilder.append(selfTestData[0]).append(",");
                    noiseBuilder.append(selfTestData[1]);
                    int selfTestNoiseLength = 2;
                    // A third noise value is used only at or above the 120000 platform threshold
                    // when it exists. initData must then have at least as many entries.
                    if (SemBuild.VERSION.SEM_PLATFORM_INT >= 120000 && selfTestData.length >= 3) {
                        selfTestNoiseLength = 3;
                    }
                    if (selfTestNoiseLength > 2) {
                        noiseBuilder.append(",");
                        noiseBuilder.append(selfTestData[2]);
                    }
                    if (initData == null || initData.length == 0) {
                        for (int i = 0; i < selfTestNoiseLength; i++) {
                            noiseBuilder.append(",N");
                        }
                    } else {
                        for (int i = 0; i < selfTestNoiseLength; i++) {
                            noiseBuilder.append(",");
                            noiseBuilder.append(initData[i]);
                        }
                    }
                    Log.i(TAG, "getOisCalResultData result : " + noiseBuilder);
                    selfTestRawData = noiseBuilder.toString();
                } else {
                    Log.d(TAG, "Fail to read gyro noise data");
                }
                // Power-off runs unconditionally before the response is built, and its success is
                // one of the five conditions for "OK".
                boolean powerOff = powerOffOis();
                prepareResponse(intent, new StringBuilder().append(powerOff && invalidInitRangeResult && selfTestResult && calibrationResult && initResult ? "OK" : "NG").append(selfTestRawData).toString());
                break;
            }
            default:
                // Unrecognized items return false without a response or broadcast, so the caller
                // can handle them elsewhere.
                return false;
        }
        Log.d(TAG, itemname.toString());
        // The same intent that carried the request goes back out as the broadcast, after
        // prepareResponse has been called with it.
        context.sendBroadcast(intent);
        return true;
    }
}
