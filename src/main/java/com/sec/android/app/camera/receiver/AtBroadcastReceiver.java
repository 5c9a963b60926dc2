/*
 * Handles camera factory test broadcasts. It checks the action and extras, decodes a test code
 * from the intent, and routes the request to one handler. When the Cameralyzer package is
 * installed, script and 990X codes are forwarded to it first. For other codes, a reply intent
 * copied from the request is answered directly from sysfs reads or calibration file checks and
 * copies, or is posted to FlickerTester's handler as a CommandRequest. Codes left unmatched fall
 * through to CameraTestUtils' direct AT handling and then to Cameralyzer or the factory camera.
 * Static fields on FlickerTester, QvrTestController and CameraUtils are the shared state touched
 * along the way.
 */
package com.sec.android.app.camera.receiver;

import app.util.AtCommandParameterParser;
import app.util.IntentDecoder;

import app.factory.test.FlickerTester;
import app.factory.test.QvrTestController;

import app.camera.io.CommandRequest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.CameraTestUtils;
import android.text.TextUtils;
import android.util.Log;

import app.at.AtCommandUtils;
import app.log.LogHelper;
import text.StringUtils;
import app.factory.test.CalFileCopier;
import app.factory.test.CopyFailLogger;
import app.factory.test.OutputCallback;

import com.sec.android.app.camera.FactoryCameraApplication;

import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FactoryUtil;
import app.camera.service.StoragePaths;

import java.util.ArrayList;

import app.camera.service.TestMenuItem;

/**
 * Keeps no fields, so each request is decided only from the intent, the foreground activity and
 * which packages are installed.
 */
public class AtBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.d("GARLEVEL/CameraReceiver", "onReceive: START: " + intent.getAction());
        // Requests with no extras are dropped before the action is even checked, since arguments
        // such as arg4 are read from extras.
        if (intent.getExtras() == null) {
            Log.d("GARLEVEL/CameraReceiver", "No intent is sent.");
            return;
        }
        if (!"com.sec.samsungtest.ACTION_CAMERATEST".equals(intent.getAction())) {
            Log.e("GARLEVEL/CameraReceiver", "Unsupported action");
            return;
        }
        Log.i("GARLEVEL/CameraReceiver", "foreground: " + CameraUtils.getTopActivityName(context));
        // testcode comes from the direct rule table and drives the Cameralyzer forwarding and the
        // ordinal switch; the second decode with the general table further down matters only when
        // those paths leave the request unhandled.
        TestMenuItem testcode = IntentDecoder.decodeWithTable(intent, IntentDecoder.directRules, context);
        if (IntentDecoder.isBlockedForUser(testcode)) {
            Log.e("GARLEVEL/CameraReceiver", "onReceive unsupported in direct test code");
            return;
        } else if (CameraUtils.isPackageInstalled(context, "com.sec.factory.cameralyzer")) {
            if (TestMenuItem.SCRIPT.equals(testcode) || TestMenuItem.IGNORE.equals(testcode)) {
                String topActivity = CameraUtils.getTopActivityName(context);
                Log.d("GARLEVEL/CameraReceiver", "handleScriptTest " + topActivity);
                // If Cameralyzer v2 is already in front, the script is broadcast to it; otherwise
                // the same intent is aimed at its activity and started, so the code reaches it
                // either way.
                String code = AtCommandParameterParser.stripQuotes(intent.getStringExtra("arg4"));
                Intent scriptIntent = new Intent("com.sec.factory.cameralyzer.ACTION_SCRIPT");
                scriptIntent.putExtra("mode", "utopia");
                scriptIntent.putExtra("code", code);
                if ("com.sec.factory.cameralyzer.v2.CzrV2Activity".equals(topActivity)) {
                    Log.d("GARLEVEL/CameraReceiver", "handleScriptTest: foregroundTaskPackageName - Cameralyzer");
                    context.sendBroadcast(scriptIntent);
                    return;
                }
                Log.d("GARLEVEL/CameraReceiver", "handleScriptTest: foregroundTaskPackageName - " + topActivity);
                scriptIntent.setClassName("com.sec.factory.cameralyzer", "com.sec.factory.cameralyzer.v2.CzrV2Activity");
                // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which startActivity needs when it is
                // called from a receiver's non-activity context.
                scriptIntent.setFlags(268435456);
                context.startActivity(scriptIntent);
                return;
            } else if (testcode.equals(TestMenuItem.NCAMTEST_990X)) {
                String topActivity = CameraUtils.getTopActivityName(context);
                Log.d("GARLEVEL/CameraReceiver", "handleNcamtest990X " + topActivity);
                String code = intent.getStringExtra("arg4");
                // Unlike the script path, quotes are removed here with a plain replace, and a null
                // arg4 stays null.
                if (code != null) {
                    code = code.replace("\"", "");
                }
                Log.d("GARLEVEL/CameraReceiver", "handleNcamtest990X: code ::: " + code);
                Intent scriptIntent = new Intent("com.sec.factory.cameralyzer.ACTION_SCRIPT");
                // A running Cameralyzer gets the bare code in a broadcast; a fresh launch wraps it
                // in a loadTestcase call with mode factory, e.g. arg4 "A1" becomes
                // top.loadTestcase(\"factory/atcmd.html?scr=A1\"); with backslash-escaped quotes.
                if ("com.sec.factory.cameralyzer.CameralyzerActivity".equals(topActivity)) {
                    Log.d("GARLEVEL/CameraReceiver", "handleNcamtest990X: foregroundTaskPackageName - Cameralyzer");
                    scriptIntent.putExtra("code", code);
                    context.sendBroadcast(scriptIntent);
                    return;
                }
                Log.d("GARLEVEL/CameraReceiver", "handleNcamtest990X: foregroundTaskPackageName " + topActivity);
                scriptIntent.setClassName("com.sec.factory.cameralyzer", "com.sec.factory.cameralyzer.CameralyzerActivity");
                scriptIntent.putExtra("mode", "factory");
                scriptIntent.putExtra("code", "top.loadTestcase(\\\"factory/atcmd.html?scr=" + code + "\\\");");
                scriptIntent.setFlags(268435456);
                context.startActivity(scriptIntent);
                return;
            } else if (intent.hasExtra("requestPermission")) {
                Log.e("GARLEVEL/CameraReceiver", "unsupported request");
                return;
            }
        }
        // Decoded here but consulted only after the ordinal switch leaves the request unhandled.
        TestMenuItem cameraTestCode = IntentDecoder.decodeWithTable(intent, IntentDecoder.rules, context);
        // result starts empty, so fillIn copies the request's action, data and extras into it;
        // every branch below fills this copy with its response and then broadcasts or forwards it.
        Intent result = new Intent();
        // 2 = Intent.FILL_IN_DATA
        result.fillIn(intent, 2);
        if (result.getData() != null) {
            Log.d("GARLEVEL/CameraReceiver", "data: " + result.getData());
        }
        // Commands handled without the camera, matched by the test code's ordinal
        int ordinal = testcode.ordinal();
        // handled stays true for every case in this switch and in its nested default; only the
        // nested default's own default clears it. sendResult is cleared by the cases that post a
        // CommandRequest to FlickerTester's handler, so no reply is broadcast here for them.
        boolean handled = true;
        boolean sendResult = true;
        switch (ordinal) {
            case 45: {
                FlickerTester instance = FlickerTester.getInstance(context);
                CommandRequest commandRequest = new CommandRequest(context, result);
                // Same message code 3 as case 171, but with arg1 100 instead of 0; the
                // CommandRequest bundles context and the reply intent for the handler.
                instance.handler.sendMessage(instance.handler.obtainMessage(3, 100, 0, commandRequest));
                sendResult = false;
                break;
            }
            case 46: {
                FlickerTester instance = FlickerTester.getInstance(context);
                // Averaging is switched off before unregistering, and the unregister result
                // becomes the response.
                instance.avgChecking = false;
                CameraTestUtils.prepareResponse(result, instance.unregisterSensor(false));
                break;
            }
            case 47: {
                FlickerTester instance = FlickerTester.getInstance(context);
                CommandRequest commandRequest = new CommandRequest(context, result);
                instance.avgChecking = true;
                // Averaging sums and counters are zeroed before the sensor is registered and
                // message 4 is posted, so values from an earlier run are not mixed in.
                // flick_log.txt is written with empty content, and a failed write is only logged.
                instance.avgDone = false;
                instance.awbSum = 0.0f;
                instance.clearSum = 0.0f;
                instance.widebandSum = 0.0d;
                instance.sampleCount = 0;
                if (!FactoryUtil.saveFileData("/data/log/", "flick_log.txt", "", null, false, true)) {
                    Log.e("GARLEVEL/FlickerTester", "initAvgTestVariables init fail to write result data to null");
                }
                instance.registerSensor();
                instance.handler.sendMessage(instance.handler.obtainMessage(4, commandRequest));
                sendResult = false;
                break;
            }
            case 168:
                CameraTestUtils.prepareResponse(result, FlickerTester.getInstance(context).unregisterSensor(false));
                break;
            case 169: {
                FlickerTester.getInstance(context).registerSensor();
                // registerSensor can leave the sensor unregistered; the reply is then false,
                // answered at once and still broadcast, because sendResult stays true.
                if (!FlickerTester.getInstance(context).isSensorRegistered()) {
                    CameraTestUtils.prepareResponse(result, false);
                    break;
                }
                FlickerTester instance = FlickerTester.getInstance(context);
                CommandRequest commandRequest = new CommandRequest(context, result);
                instance.handler.sendMessage(instance.handler.obtainMessage(1, commandRequest));
                sendResult = false;
                break;
            }
            case 170: {
                FlickerTester instance = FlickerTester.getInstance(context);
                CommandRequest commandRequest = new CommandRequest(context, result);
                instance.handler.sendMessage(instance.handler.obtainMessage(2, commandRequest));
                sendResult = false;
                break;
            }
            case 171: {
                FlickerTester instance = FlickerTester.getInstance(context);
                CommandRequest commandRequest = new CommandRequest(context, result);
                instance.handler.sendMessage(instance.handler.obtainMessage(3, 0, 0, commandRequest));
                sendResult = false;
                break;
            }
            case 172: {
                String clearCount = null;
                String widebandCount = null;
                String uvCount = null;
                // Retry while the sensor still reports zero counts
                for (int i = 0; i < 10; i++) {
                    FlickerTester.getInstance(context);
                    Log.d("GARLEVEL/FlickerTester", "readClearCount");
                    clearCount = FactoryUtil.readLine("/sys/class/sensors/als_rear/als_clear");
                    FlickerTester.getInstance(context);
                    Log.d("GARLEVEL/FlickerTester", "readWideBandCount");
                    widebandCount = FactoryUtil.readLine("/sys/class/sensors/als_rear/als_wideband");
                    FlickerTester.getInstance(context);
                    Log.d("GARLEVEL/FlickerTester", "readUVCount");
                    uvCount = FactoryUtil.readLine("/sys/class/sensors/als_rear/als_uv");
                    // The loop stops once clear or wideband is not the string "0", or uv is
                    // non-empty and not "0"; a null read also counts as not "0" and stops it. It
                    // makes at most 10 reads 100 ms apart, and an interrupt ends it early with the
                    // last values read.
                    if (!"0".equals(clearCount) || !"0".equals(widebandCount)
                            || !TextUtils.isEmpty(uvCount) && !"0".equals(uvCount)) {
                        Log.d("GARLEVEL/AtCommandHandlerWithoutCamera", testcode + " read success...");
                        break;
                    }
                    Log.d("GARLEVEL/AtCommandHandlerWithoutCamera", testcode + " retry sysfs read...");
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
                String rawData;
                // Clear and wideband are both required, and uv is appended only when present.
                // Example: wideband "120", clear "80" and empty uv give "OK,120,80"; a missing
                // clear or wideband gives a null response.
                if (!TextUtils.isEmpty(clearCount) && !TextUtils.isEmpty(widebandCount)) {
                    Log.d("GARLEVEL/AtCommandHandlerWithoutCamera", testcode + " Flicker Sensor Raw Data Read PASS");
                    if (!TextUtils.isEmpty(uvCount)) {
                        rawData = "OK," + widebandCount + "," + clearCount + "," + uvCount;
                    } else {
                        rawData = "OK," + widebandCount + "," + clearCount;
                    }
                } else {
                    LogHelper.logWithSuffix(new StringBuilder().append(testcode)
                            .append(" Flicker Sensor Raw Data Read FAIL [").append(widebandCount).append(":")
                            .append(clearCount), "]", "GARLEVEL/AtCommandHandlerWithoutCamera");
                    rawData = null;
                }
                CameraTestUtils.prepareResponse(result, rawData);
                break;
            }
            case 173:
                FlickerTester.getInstance(context);
                Log.d("GARLEVEL/FlickerTester", "readFlickerCount");
                CameraTestUtils.prepareResponse(result, FactoryUtil.readLine("/sys/class/sensors/als_rear/flicker_data"));
                break;
            case 174: {
                FlickerTester.getInstance(context);
                String lux = FactoryUtil.readLine("/sys/class/sensors/als_rear/lux");
                Log.d("GARLEVEL/FlickerTester", "readLightLux : " + lux);
                CameraTestUtils.prepareResponse(result, lux);
                break;
            }
            case 175: {
                FlickerTester instance = FlickerTester.getInstance(context);
                CommandRequest commandRequest = new CommandRequest(context, result);
                instance.handler.sendMessage(instance.handler.obtainMessage(5, commandRequest));
                sendResult = false;
                break;
            }
            case 176: {
                FlickerTester.getInstance(context);
                Log.d("GARLEVEL/FlickerTester", "readFlickerSensorTrim");
                String trimValue = FactoryUtil.readLine("/sys/class/sensors/als_rear/als_factory_cmd");
                String trimResult;
                // Only "1" and "0" map to TRIM and UNTRIM; an empty read or any other value gives
                // a null response.
                if (TextUtils.isEmpty(trimValue)) {
                    Log.e("GARLEVEL/AtCommandHandlerWithoutCamera", testcode + " Flicker Sensor Trim check fail");
                    trimResult = null;
                } else if ("1".equals(trimValue)) {
                    Log.d("GARLEVEL/AtCommandHandlerWithoutCamera", testcode + " Flicker Sensor Trim");
                    trimResult = "TRIM";
                } else if ("0".equals(trimValue)) {
                    Log.d("GARLEVEL/AtCommandHandlerWithoutCamera", testcode + " Flicker Sensor unTrim");
                    trimResult = "UNTRIM";
                } else {
                    Log.e("GARLEVEL/AtCommandHandlerWithoutCamera", testcode + " Flicker Sensor Trim value is invalid: " + trimValue);
                    trimResult = null;
                }
                CameraTestUtils.prepareResponse(result, trimResult);
                break;
            }
            default: {
                // Ordinals not matched above are tried against a second set. Each match broadcasts
                // and returns right away, while an unmatched ordinal clears handled and leaves the
                // switch.
                String stringExtra = result.getStringExtra("arg4");
                switch (ordinal) {
                    case 110:
                        // Cases 110 to 112 differ only in the second argument passed with arg4:
                        // "0", "100" or "200".
                        CameraTestUtils.prepareResponse(result, AtCommandUtils.isFlashConfigValid(stringExtra, "0"));
                        break;
                    case 111:
                        CameraTestUtils.prepareResponse(result, AtCommandUtils.isFlashConfigValid(stringExtra, "100"));
                        break;
                    case 112:
                        CameraTestUtils.prepareResponse(result, AtCommandUtils.isFlashConfigValid(stringExtra, "200"));
                        break;
                    case 130: {
                        String calType = AtCommandParameterParser.normalize(result.getStringExtra("arg4"));
                        Log.i("GARLEVEL/AtCommandHandlerWithoutCamera", "getVstNorritraTestResult arg4 = " + calType);
                        String testResult = "NG";
                        // WFSC and UFSC pick error index 0 and 1; any other argument leaves
                        // testResult as "NG".
                        if ("WFSC".equals(calType)) {
                            testResult = FactoryUtil.getVstNorritraError(0);
                        } else if ("UFSC".equals(calType)) {
                            testResult = FactoryUtil.getVstNorritraError(1);
                        } else {
                            LogHelper.logMessage("getVstNorritraTestResult invalid argument : ", calType,
                                    "GARLEVEL/AtCommandHandlerWithoutCamera");
                        }
                        // "none" becomes "OK", "TESTING" passes through, and anything else gets an
                        // NG_ prefix, so an invalid argument is answered "NG_NG".
                        if ("none".equals(testResult)) {
                            testResult = "OK";
                        } else if (!"TESTING".equals(testResult)) {
                            testResult = "NG_" + testResult;
                        }
                        CameraTestUtils.prepareResponse(result, testResult);
                        break;
                    }
                    case 148: {
                        String calType = AtCommandParameterParser.normalize(result.getStringExtra("arg4"));
                        Log.i("GARLEVEL/AtCommandHandlerWithoutCamera", "checkVstNorritraResultHash arg4 = " + calType);
                        boolean checksumValid;
                        if (TextUtils.isEmpty(calType)) {
                            Log.e("FACAM/Ncamtest501XVstMulticalTester", "checkCalResultChecksum no command input");
                            checksumValid = false;
                        } else {
                            ArrayList<String> calFiles = new ArrayList<>();
                            if ("WFSC".equals(calType)) {
                                calFiles.add("/mnt/vendor/efs/device_profile.textproto");
                            } else if ("UFSC".equals(calType)) {
                                calFiles.add("/mnt/vendor/efs/user_facing_sensors_profile.pbtxt");
                            } else if ("DGCC".equals(calType)) {
                                // DGCC checks the first two entries of displayConfigPaths.
                                for (int i = 0; i < 2; i++) {
                                    calFiles.add(QvrTestController.displayConfigPaths[i]);
                                }
                            }
                            if (calFiles.size() != 0) {
                                // retryCount starts at twice the file count and drops once for
                                // each missing cal file and each missing .md5; it rises once when
                                // the .md5 exists. It ends at 0 only when every selected file and
                                // .md5 is missing. For WFSC it starts at 2: both missing gives 0,
                                // only the .md5 missing gives 1, and .md5 present gives 3.
                                QvrTestController.retryCount = calFiles.size() * 2;
                                Log.e("FACAM/Ncamtest501XVstMulticalTester",
                                        "checkCalResultChecksum mChecksumFileExistCount : " + QvrTestController.retryCount);
                                checksumValid = true;
                                for (String calFile : calFiles) {
                                    Log.i("FACAM/Ncamtest501XVstMulticalTester", "checkCalResultChecksum calFile : " + calFile);
                                    if (!FactoryUtil.checkFileExists(calFile)) {
                                        LogHelper.logValue("checkCalResultChecksum no cal file exists for ", calType,
                                                "FACAM/Ncamtest501XVstMulticalTester");
                                        QvrTestController.retryCount--;
                                        checksumValid = false;
                                    }
                                    String checksumFile = StringUtils.concat(calFile, ".md5");
                                    if (!FactoryUtil.checkFileExists(checksumFile)) {
                                        LogHelper.logValue("checkCalResultChecksum no cal checksum file exists for ", calType,
                                                "FACAM/Ncamtest501XVstMulticalTester");
                                        QvrTestController.retryCount--;
                                        checksumValid = false;
                                        continue;
                                    }
                                    QvrTestController.retryCount++;
                                    // The hash is read back from QvrTestController.hashValue after
                                    // md5sum runs with copyCallback, so hashValue is cleared
                                    // first; an empty value after the run counts as no hash.
                                    String command = "md5sum " + calFile;
                                    QvrTestController.hashValue = null;
                                    QvrTestController.hashMarker = calFile;
                                    if (QvrTestController.copyCallback == null) {
                                        QvrTestController.copyCallback = new OutputCallback(0);
                                    }
                                    if (!QvrTestController.runShellCommand(command, QvrTestController.copyCallback)) {
                                        Log.i("FACAM/Ncamtest501XVstMulticalTester", "checkCalResultChecksum failed to run checksum");
                                    } else if (TextUtils.isEmpty(QvrTestController.hashValue)) {
                                        LogHelper.logValue("checkCalResultChecksum no hash for ", calFile,
                                                "FACAM/Ncamtest501XVstMulticalTester");
                                    } else {
                                        String savedHash = FactoryUtil.readLine(checksumFile);
                                        if (TextUtils.isEmpty(savedHash)) {
                                            Log.i("FACAM/Ncamtest501XVstMulticalTester",
                                                    "checkCalResultChecksum failed to read hash from file ".concat(checksumFile));
                                        } else {
                                            // A match moves on to the next file. A failed command,
                                            // empty hash, unreadable .md5 or mismatch all fall
                                            // through to the lines below, which fail the check and
                                            // end the loop.
                                            if (QvrTestController.hashValue.equals(savedHash)) {
                                                Log.i("FACAM/Ncamtest501XVstMulticalTester", "checkCalResultChecksum checksum matched");
                                                continue;
                                            }
                                            LogHelper.logValue("checkCalResultChecksum checksum mismatched : ", savedHash,
                                                    "FACAM/Ncamtest501XVstMulticalTester");
                                        }
                                    }
                                    checksumValid = false;
                                    break;
                                }
                                Log.e("FACAM/Ncamtest501XVstMulticalTester",
                                        "checkCalResultChecksum mChecksumFileExistCount : " + QvrTestController.retryCount);
                                if (QvrTestController.retryCount == 0) {
                                    Log.e("FACAM/Ncamtest501XVstMulticalTester", "checkCalResultChecksum cal result is not performed");
                                }
                            } else {
                                Log.e("FACAM/Ncamtest501XVstMulticalTester", "checkCalResultChecksum no cal file selected");
                                checksumValid = false;
                            }
                        }
                        // A failure answers "NONE" when retryCount is 0 and "NG" otherwise.
                        // retryCount is set only when files were selected, so an empty or unknown
                        // type is judged by the static value left from an earlier call.
                        String checkResult = "OK";
                        if (!checksumValid) {
                            Log.e("GARLEVEL/AtCommandHandlerWithoutCamera", "checkVstNorritraResultHash fail");
                            if (QvrTestController.retryCount == 0) {
                                checkResult = "NONE";
                            } else {
                                checkResult = "NG";
                            }
                        }
                        CameraTestUtils.prepareResponse(result, checkResult);
                        break;
                    }
                    case 149: {
                        Log.i("GARLEVEL/AtCommandHandlerWithoutCamera", "copyVstNorritraFiles");
                        // The destination is StoragePaths.logDir plus "/RT_Cal". Eight paths are
                        // queued: both efs profiles and the first two displayConfigPaths entries,
                        // each with its .md5.
                        String copyDir = LogHelper.appendToString(new StringBuilder(), StoragePaths.logDir, "/RT_Cal");
                        ArrayList<String> copyFiles = new ArrayList<>();
                        copyFiles.add("/mnt/vendor/efs/device_profile.textproto");
                        copyFiles.add("/mnt/vendor/efs/device_profile.textproto.md5");
                        copyFiles.add("/mnt/vendor/efs/user_facing_sensors_profile.pbtxt");
                        copyFiles.add("/mnt/vendor/efs/user_facing_sensors_profile.pbtxt.md5");
                        for (int i = 0; i < 2; i++) {
                            String calPath = QvrTestController.displayConfigPaths[i];
                            copyFiles.add(calPath);
                            copyFiles.add(calPath + ".md5");
                        }
                        String copyResult = null;
                        // The directory is created only when missing and is checked again
                        // afterward; if it still does not exist, no copy is tried and the answer
                        // is NG.
                        if (!FactoryUtil.checkDirectoryExists(copyDir)) {
                            FactoryUtil.makeDirectory(copyDir, true, true, true);
                            if (!FactoryUtil.checkDirectoryExists(copyDir)) {
                                LogHelper.logMessage("copyCalResultFiles failed to make copy directory ", copyDir,
                                        "FACAM/Ncamtest501XVstMulticalTester");
                                Log.e("GARLEVEL/AtCommandHandlerWithoutCamera", "copyVstNorritraFiles fail");
                                copyResult = "NG";
                            }
                        }
                        if (copyResult == null) {
                            ArrayList<String> failedFiles = new ArrayList<>();
                            // failedFiles is handed to each CalFileCopier and read afterward. An
                            // empty list gives OK; otherwise each entry goes to CopyFailLogger and
                            // the answer is NG.
                            copyFiles.forEach(new CalFileCopier(failedFiles, copyDir));
                            if (failedFiles.size() <= 0) {
                                copyResult = "OK";
                            } else {
                                failedFiles.forEach(new CopyFailLogger());
                                Log.e("GARLEVEL/AtCommandHandlerWithoutCamera", "copyVstNorritraFiles fail");
                                copyResult = "NG";
                            }
                        }
                        CameraTestUtils.prepareResponse(result, copyResult);
                        break;
                    }
                    default:
                        handled = false;
                        break;
                }
                // Matches in the nested default are broadcast and return here; an unmatched
                // ordinal leaves the outer switch with handled false.
                if (handled) {
                    Log.d("GARLEVEL/AtCommandHandlerWithoutCamera", testcode.toString());
                    context.sendBroadcast(result);
                    return;
                }
                break;
            }
        }
        // Outer-switch cases reach this point with handled still true; the reply is broadcast
        // unless a CommandRequest was posted instead.
        if (handled) {
            if (sendResult) {
                context.sendBroadcast(result);
            }
            Log.d("GARLEVEL/AtCommandHandlerWithoutCamera", testcode.toString());
            return;
        }
        // Unhandled ordinals go to CameraTestUtils first; only if it declines does the
        // general-table code choose between Cameralyzer and the factory camera.
        if (CameraTestUtils.handleDirectAtCommand(context, testcode, result)) {
            return;
        }
        if (IntentDecoder.isBlockedForUser(cameraTestCode)) {
            Log.e("GARLEVEL/CameraReceiver", "onReceive unsupported test code");
            return;
        }
        boolean startMFBCameralyzer;
        // With Cameralyzer installed, CZR, 141X, 700X and 702X always choose it. NCAMTEST_001X
        // chooses it when arg4 contains RD or FD, or when arg4 is "0" and CzrV2Activity is in
        // front; a null arg4 never does. Any other code chooses it only when CzrV2Activity is in
        // front.
        if (CameraUtils.isPackageInstalled(context, "com.sec.factory.cameralyzer")) {
            if (cameraTestCode.equals(TestMenuItem.CZR) || cameraTestCode.equals(TestMenuItem.NCAMTEST_141X)
                    || cameraTestCode.equals(TestMenuItem.NCAMTEST_700X) || cameraTestCode.equals(TestMenuItem.NCAMTEST_702X)) {
                startMFBCameralyzer = true;
            } else {
                String topActivity = CameraUtils.getTopActivityName(context);
                if (!cameraTestCode.equals(TestMenuItem.NCAMTEST_001X)) {
                    startMFBCameralyzer = "com.sec.factory.cameralyzer.CzrV2Activity".equals(topActivity);
                } else {
                    String stringExtra = result.getStringExtra("arg4");
                    if (stringExtra == null || !stringExtra.contains("RD") && !stringExtra.contains("FD")
                            && (!"0".equals(stringExtra) || !"com.sec.factory.cameralyzer.CzrV2Activity".equals(topActivity))) {
                        startMFBCameralyzer = false;
                    } else {
                        startMFBCameralyzer = true;
                    }
                }
            }
        } else {
            startMFBCameralyzer = false;
        }
        if (startMFBCameralyzer) {
            Log.d("GARLEVEL/CameraReceiver", "startCameralyzerV4: E");
            // The timestamp is stored in CameraUtils and passed to hashAuthenticationData; an
            // empty hash is logged and the request goes on without the hashsign extra.
            CameraUtils.lastUpdateTime = System.currentTimeMillis();
            String hashData = CameraUtils.hashAuthenticationData(context, CameraUtils.lastUpdateTime);
            Log.d("GARLEVEL/Utils", "createHashData hash elapsed time : " + (System.currentTimeMillis() - CameraUtils.lastUpdateTime));
            if (TextUtils.isEmpty(hashData)) {
                Log.e("GARLEVEL/CameraReceiver", "startCameralyzerV4 failed to get signature");
            } else {
                result.putExtra("hashsign", hashData);
            }
            String topActivity = CameraUtils.getTopActivityName(context);
            Log.d("GARLEVEL/CameraReceiver", "startCameralyzerV4: " + topActivity);
            // With CzrV2Activity in front, the reply loses its page extra, gets the Cameralyzer
            // action and is broadcast under the script permission; otherwise the same intent
            // launches that activity in a new task.
            if ("com.sec.factory.cameralyzer.CzrV2Activity".equals(topActivity)) {
                Log.d("GARLEVEL/CameraReceiver", "startCameralyzerV4: broadcast");
                result.removeExtra("page");
                result.setAction("com.sec.factory.cameralyzer.ACTION_CZR");
                context.sendBroadcast(result, "com.sec.factory.cameralyzer.PERMISSION_CAMERASCRIPT");
                return;
            }
            result.setClassName("com.sec.factory.cameralyzer", "com.sec.factory.cameralyzer.CzrV2Activity");
            result.setFlags(268435456);
            context.startActivity(result);
            return;
        }
        // All remaining requests go to the factory camera with the prepared reply intent,
        // including every request that arrives when Cameralyzer is not installed.
        FactoryCameraApplication.startFactoryCamera(context, result);
    }
}
