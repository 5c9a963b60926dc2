/*
 * Runs factory camera tests in one activity. onCreate either hands two menu items to an external
 * script activity and returns, or it resets the fold display state, may move the activity to the
 * other display, and keeps a sanitized launching intent as resultIntent. Later requests arrive as
 * internal broadcasts through handleBroadcast, which decodes the code, repeats the display check
 * and runs the test on the camera fragment. Orientation follows the fold state through callbacks
 * registered in onResume and released in onPauseHook. On non-factory binaries, a SIOP receiver is
 * registered in onResumeHook and unregistered in onPauseHook.
 */
package com.sec.android.app.camera;

import garlevel.listener.FoldStateCallback;

import app.camera.CameraController;
import app.camera.service.TestMenuItem;
import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FoldUtil;
import app.camera4.CameraBaseActivity;
import app.util.IntentDecoder;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.sec.android.app.camera.feature.Feature;

import app.receiver.CameraTestReceiver;

import garlevel.hardware.DeviceStateManager;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlinx.coroutines.scheduling.TestResultUtils;

public class CameraTestActivity extends CameraBaseActivity implements FoldStateCallback {
    /**
     * validateRequestIntent accepts only the main action. An intent with any other non-null action
     * gets no result intent, while an intent with no action passes this check.
     */
    public static final String[] supportedActions = {"android.intent.action.MAIN"};
    /**
     * Each entry is matched as a substring anywhere in the data URI string, so a URI with "/data/"
     * anywhere in it loses its data. DngRawCaptureActivity and VisionCameraActivity also read this
     * list.
     */
    public static final String[] blockedDataPaths = {"fileprovider","/root/", "/system/", "/data/", "/data_mirror/", "/cache/", "/carrier/", "/efs/", "/keyrefuge/", "/mnt/"};
    /**
     * These URI permission grant flags are removed from every kept intent, so it no longer carries
     * these grants.
     */
    public static final int[] stripFlags = {Intent.FLAG_GRANT_READ_URI_PERMISSION, Intent.FLAG_GRANT_WRITE_URI_PERMISSION, Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION, Intent.FLAG_GRANT_PREFIX_URI_PERMISSION};

    /**
     * Registered in onResumeHook and unregistered in onPauseHook, in both places only when the
     * binary is not a factory binary.
     */
    public final CameraTestReceiver broadcastReceiver = new CameraTestReceiver(2, this);

    @Override
    public final void onFoldStateChanged(boolean opened) {
        Log.i(logTag, "onFoldStateChanged " + opened);
        // The orientation is recomputed on every fold change, and getRequiredOrientation decodes
        // the intent again on each call.
        setRequestedOrientation(getRequiredOrientation(opened));
    }

    @Override
    public final int getRequiredOrientation(boolean opened) {
        boolean isUpper = false;
        // The code is decoded from the launching intent rather than read from testRequest, so a
        // later broadcast request does not change the orientation choice.
        TestMenuItem testCode = IntentDecoder.decodeWithTable(getIntent(), IntentDecoder.rules, this);
        if (testCode == TestMenuItem.PRE_UPPER || testCode == TestMenuItem.PRE_UPPER_MIPI || testCode == TestMenuItem.T15_CAPTURE_UPPER) {
            isUpper = true;
        }

        boolean openNoRotate = false;
        // The listed ordinals keep portrait. Any other code turns to reverse portrait only when it
        // is not one of the three upper items, the binary is a factory binary, and the device is
        // folded. For example, a factory binary that is folded with a non-upper code outside the
        // list gets REVERSE_PORTRAIT, and the same case unfolded gets PORTRAIT.
        switch (testCode.ordinal()) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 44:
                // Test codes open to customers keep the portrait orientation.
                Log.d("GARLEVEL/IntentDecoder", "isOpenToCustomer: " + testCode);
                break;
            default:
                if (!isUpper && CameraUtils.isFactoryBinary() && !opened) {
                    openNoRotate = true;
                }
                break;
        }
        Log.d(logTag, "getRequiredOrientation " + openNoRotate);
        return openNoRotate ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request codes 41 and 24 end this activity with the child's result code; results for
        // any other code leave it open. onCreate starts the script activity with the test item's
        // ordinal as the request code.
        if (requestCode == 41 || requestCode == 24) {
            setResult(resultCode);
            finish();
        }
    }

    /**
     * Sanitizes the request intent before it is kept as the result intent.
     *
     * - It rejects a null intent.
     * - It rejects unsupported actions and replaces a supported one with the test status action.
     * - It clears a data URI that contains one of the blocked paths.
     * - It clears the clip data if it exists.
     * - It removes the URI permission grant flags.
     *
     * @return The sanitized intent if it is valid, otherwise null.
     */
    private Intent validateRequestIntent() {
        // This is the object returned by getIntent, so every step below changes the launching
        // intent itself, and that same object is returned.
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            // A null action skips the action check, so such an intent is still accepted.
            if (action != null) {
                boolean supported = false;
                for (String validAction : supportedActions) {
                    if (validAction.equals(action)) {
                        supported = true;
                        break;
                    }
                }
                if (supported) {
                    intent.setAction("com.sec.factory.camera.ACTION_TEST_STATUS"); // use safe action only.
                } else {
                    // If unsupported action is present, do not process the request.
                    Log.e(logTag, "validateRequestIntent: unsupported action: " + action);
                    return null;
                }
            }

            // Data Integrity
            Uri data = intent.getData();
            if (data != null) {
                String dataUri = data.toString();
                for (String path : blockedDataPaths) {
                    // The loop stops at the first blocked path found in the URI string.
                    if (!TextUtils.isEmpty(dataUri) && dataUri.contains(path)) {
                        intent.setData(null);
                        break;
                    }
                }
            }

            if (intent.getClipData() != null) {
                intent.setClipData(null);
            }

            // Remove the flags that grant URI permissions.
            for (int flag : stripFlags) {
                // Each flag is tested as a full bit mask before it is removed; flags that are not
                // set are left alone.
                if ((intent.getFlags() & flag) == flag) {
                    intent.removeFlags(flag);
                }
            }
        } else {
            Log.e(logTag, "validateRequestIntent: null intent");
            return null;
        }

        return intent;
    }

    @Override
    public final void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // The identity hash in hex tells apart the log lines of separate instances.
        logTag = "GARLEVEL/CameraTestActivity:" + Integer.toHexString(System.identityHashCode(this));

        // When the script package is installed and the request is one of the two script items, the
        // request goes to that package's activity. The return then skips the fold reset, the
        // display switch and the resultIntent assignment below.
        if (shouldSkipSetup()) {
            Log.i(logTag, "startCameralyzer: " + testRequest);
            // Each script item maps to its page file, and the page extra becomes "/testcase/" plus
            // that name, for example "/testcase/secretmenu.html". Both items accepted by
            // shouldSkipSetup are keys here, so containsKey holds for them.
            final Map<TestMenuItem, String> map = new LinkedHashMap<>();
            map.put(TestMenuItem.SECRETMENU, "secretmenu.html");
            map.put(TestMenuItem.T15_NORRITRA, "15_norritra.html");
            if (map.containsKey(testRequest)) {
                Intent i = new Intent("com.sec.factory.cameralyzer.ACTION_CAMERASCRIPT");
                i.setClassName("com.sec.factory.cameralyzer", "com.sec.factory.cameralyzer.CzrV2Activity");
                i.putExtra("mode", "factory");
                i.putExtra("page", "/testcase/" + map.get(testRequest));
                startActivityForResult(i, testRequest.ordinal());
                return;
            }
        }

        // Resets the shared fold display state and drops queued 100 and 101 messages from the main
        // handler before a new switch may be requested, so earlier queued messages are not
        // delivered after this reset.
        FoldUtil.lastDisplayMode = -1;
        FoldUtil.forcedDefaultDisplay = false;
        Handler handler = FoldUtil.mainHandler;
        handler.removeMessages(101);
        handler.removeMessages(100);
        switchActivityIfNeeded(getIntent());

        // A PRE test type on a factory binary sets the EEPROM reload flag.
        // ServiceCenterSupportActivity clears it again on non-factory binaries.
        if ("PRE".equals(getIntent().getStringExtra("testtype")) && CameraUtils.isFactoryBinary()) {
            CameraUtils.setEepromReload(true);
        }

        // Keep only a validated copy of the request intent.
        resultIntent = validateRequestIntent();
    }

    @Override
    public final void onResume() {
        // Registration happens before super.onResume, so fold callbacks are in place while the
        // base resume runs.
        if (Feature.FEATURE_SUPPORT_REVERSE_UI) {
            DeviceStateManager.getInstance().register(this);
            DeviceStateManager.getInstance().addCallback(this);
        }
        super.onResume();
    }

    @Override
    public final void onPauseHook() {
        Log.i(logTag, "handlePause");
        try {
            // Release runs even when reverse UI is off, unlike in DngRawCaptureActivity. Catching
            // Throwable keeps a failure here from skipping the receiver cleanup below.
            if (DeviceStateManager.getInstance() != null) DeviceStateManager.getInstance().release();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (!CameraUtils.isFactoryBinary()) {
            try {
                Log.d(logTag,"unregisterFlashBroadcastIntentFilter");
                // The fragment's hardware mega testlet reference is cleared first.
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered, and that is only logged.
                cameraFragment.hwMegaTest = null;
                unregisterReceiver(broadcastReceiver);
            } catch (IllegalArgumentException e) {

                Log.d(logTag, e.toString());
            }
        }
        // Without the not-finish feature, a forced default display left by a display switch is
        // undone on pause.
        if (!Feature.FEATURE_SUPPORT_NOT_FINISH_WHEN_DISPLAY_CHANGED && FoldUtil.forcedDefaultDisplay) FoldUtil.setForcedDefaultDisplay(false);
    }

    @Override
    public final void onResumeHook() {
        if (!CameraUtils.isFactoryBinary()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.samsung.intent.action.SIOP_LEVEL_CHANGED");
            try {
                // With the receiver flag feature, the three-argument form marks the receiver
                // exported. Any failure is only logged, and the registration log below still
                // prints.
                if (Feature.FEATURE_SUPPORT_RECEIVER_FLAG) {
                    registerReceiver(broadcastReceiver, intentFilter, RECEIVER_EXPORTED);
                } else {
                    registerReceiver(broadcastReceiver, intentFilter);
                }
            } catch (Throwable e) {
                Log.e(logTag, "registerFlashBroadcastIntentFilter failed to register receiver. " + e.getMessage());
            }
            Log.d(logTag,"registerFlashBroadcastIntentFilter");
        }
    }

    @Override
    public final boolean hasTestRequest() {
        // Always true: every launch of this activity counts as a test request.
        return true;
    }

    @Override
    public final boolean shouldSkipSetup() {
        // True only when the script package is installed and the request is SECRETMENU or
        // T15_NORRITRA.
        if (CameraUtils.isPackageInstalled(this, "com.sec.factory.cameralyzer") &&
                (testRequest == TestMenuItem.SECRETMENU || testRequest == TestMenuItem.T15_NORRITRA)) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean handleTestRequest() {
        // Codes blocked for users return false before the NONE check. Any other code except NONE
        // runs on the fragment with the launching intent.
        if (IntentDecoder.isBlockedForUser(testRequest)) {
            Log.e(logTag, "runTest: unsupported test code");
            return false;
        }

        if (testRequest != TestMenuItem.NONE) {
            cameraFragment.runTest(testRequest, getIntent());
            return true;
        }
        return false;
    }

    @Override
    public final void handleBroadcast(Context context, Intent intent) {
        if (intent == null) {
            Log.e(logTag, "null intent");
            return;
        }

        final String action = intent.getAction();
        Log.i(logTag, "onReceive [" + action + "]");
        // Only the internal camera test action is acted on; other actions are only logged.
        // testRequest is replaced before the display check because needsDisplaySwitch reads it.
        // testStarted is set after runTest because runTest resets it to false.
        if ("com.sec.samsungtest.ACTION_CAMERATEST_INTERNAL".equals(action)) {
            TestResultUtils.printIntent(intent);
            testRequest = IntentDecoder.decodeWithTable(intent, IntentDecoder.rules, context);
            switchActivityIfNeeded(intent);
            cameraFragment.runTest(testRequest, intent);
            cameraFragment.testStarted = true;
        }
    }

    public final boolean needsDisplaySwitch(Intent aIntent) {
        boolean shouldSwitch = false;
        // Returns false at once on non-fold devices or without the feature that blocks upper
        // cameras on the main LCD.
        if (!Feature.isDeviceTypeFold() || !Feature.FEATURE_SUPPORT_CANNOT_OPEN_UPPER_CAMERA_ON_MAIN_LCD) return shouldSwitch;
        String code = aIntent.getStringExtra("arg4");
        boolean forceSwitch = this.testRequest == TestMenuItem.NCAMTEST_501X && code != null && code.contains("CDR(");
        boolean canSwitch = !Feature.FEATURE_SUPPORT_NOT_FINISH_WHEN_DISPLAY_CHANGED || !"0".equals(code);
        // A switch is wanted for group-one codes, unless the not-finish feature is on and arg4 is
        // "0". It is also wanted for NCAMTEST_501X when arg4 contains "CDR(".
        boolean needDisplaySwitch = (IntentDecoder.isGroupOne(this.testRequest) && canSwitch) || forceSwitch;

        if (FoldUtil.isMainLcd(getBaseContext())) {
            if (needDisplaySwitch) {
                // On the main LCD the answer is whether arg4 contains "U". For example, a
                // group-one code with arg4 "U1" gives true, and a null arg4 gives false.
                shouldSwitch = code != null && code.contains("U");
            }
        } else {
            // Cover display: switch for a non-upper code only while the U1 camera is in use.
            if (needDisplaySwitch) {
                if (code != null && !code.contains("U") &&
                        FoldUtil.forcedDefaultDisplay) {
                    if (cameraFragment != null) {
                        shouldSwitch = cameraFragment.testCaseController == null ?
                                cameraFragment.testCaseHost != null && cameraFragment.testCaseHost.isSameCamera("U1") :
                                cameraFragment.testCaseController.isCameraActive("U1");
                    }
                }
                if (Feature.FEATURE_SUPPORT_NOT_FINISH_WHEN_DISPLAY_CHANGED && shouldSwitch) {
                    // With the not-finish feature, a switch away from the cover display closes the
                    // current camera host first.
                    CameraController host = cameraFragment.testCaseHost;
                    if (host != null) {
                        host.close2();
                    }
                }
            }
        }

        return shouldSwitch;
    }

    public final void switchActivityIfNeeded(Intent aIntent) {
        try {
            // displaySwitching is cleared first, so a skipped or failed check leaves it false. The
            // fragment's runTest defers tests while it is true and the not-finish feature is on.
            displaySwitching = false;
            FoldUtil.lastDisplayMode = -1;

            if (needsDisplaySwitch(aIntent)) {
                // The target is 100 when the activity is on the main LCD and 101 otherwise. The
                // switch happens only when FoldUtil allows that display, and displaySwitching then
                // records whether a switch is still pending.
                final int targetDisplay = FoldUtil.isMainLcd(getBaseContext()) ? 100 : 101;
                if (FoldUtil.isDisplayAllowed(CameraTestActivity.this, targetDisplay)) {
                    FoldUtil.switchDisplay(targetDisplay, 100);
                    displaySwitching = FoldUtil.isSwitchPending(this);
                    Log.i(logTag, "activity switching: " + displaySwitching);
                }
            }
        } catch (Throwable t) {
            // Any throwable is printed and swallowed, so a display problem does not stop onCreate
            // or handleBroadcast.
            t.printStackTrace();
        }
    }
}
