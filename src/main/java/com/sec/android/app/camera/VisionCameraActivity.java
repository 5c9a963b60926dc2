/*
 * Runs the HW_VISION test. On non-factory binaries with the vision camera package installed,
 * onCreate may start that package's activity in a new task instead. Otherwise it keeps the
 * launching intent, stripped of blocked data URIs, clip data and grant flags, as resultIntent.
 * Without the landing pad it forwards that intent through
 * FactoryCameraApplication.startFactoryCamera and finishes. With it, the options fragment runs the
 * test and receives key events first.
 */
package com.sec.android.app.camera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import app.camera.service.TestMenuItem;
import app.camera.sysfs.CameraUtils;
import app.camera4.CameraBaseActivity;

import camera.testlet.BaseTestlet;

public class VisionCameraActivity extends CameraBaseActivity {
    public FactoryOptionsFragment optionsFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logTag = "GARLEVEL/VisionCameraActivity:" + Integer.toHexString(System.identityHashCode(this));
        if (getIntent() == null) return;
        testRequest = TestMenuItem.HW_VISION;
        Log.i(logTag, "onCreate: start " + testRequest);

        if (shouldSkipSetup()) {
            Log.i(logTag, "startVisionFactoryCamera: " + testRequest);
            // When this ordinal is not 12, execution continues with the normal setup below.
            if (testRequest.ordinal() == 12) {
                Intent intent = new Intent("com.sec.vision.vstfacam.ACTION_VISION_CAMERA");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName("com.sec.vision.vstfacam", "com.sec.vision.vstfacam.VisionCameraActivity");
                startActivity(intent);
                return;
            }
        }

        resultIntent = getIntent();
        removeUriGrants(resultIntent);
        // The layout counts as two-pane only when the landing pad view exists in the inflated
        // layout.
        boolean isTwoPane = findViewById(R.id.fragment_landing_pad) != null;
        Log.i(logTag, "onCreate: two pane layout = " + isTwoPane);
        if (!isTwoPane) {
            // startFactoryCamera retargets this same intent to CameraTestActivity and clears its
            // action and flags before sending it on.
            FactoryCameraApplication.startFactoryCamera(this, resultIntent);
            finish();
        } else {
            optionsFragment = (FactoryOptionsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_landing_pad);
        }
    }

    /**
     * Same stripping as in DngRawCaptureActivity: a blocked data URI is dropped, clip data is
     * cleared, and every grant flag is removed.
     */
    private static void removeUriGrants(Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            String dataUri = data.toString();
            for (String path : CameraTestActivity.blockedDataPaths) {
                if (dataUri.contains(path)) {
                    intent.setData(null);
                    break;
                }
            }
        }
        intent.setClipData(null);
        for (int flag : CameraTestActivity.stripFlags) {
            intent.removeFlags(flag);
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.vision_camera_activity;
    }

    @Override
    public final boolean hasTestRequest() {
        return testRequest == TestMenuItem.HW_VISION;
    }

    @Override
    public final boolean shouldSkipSetup() {
        return !CameraUtils.isFactoryBinary() &&
                CameraUtils.isPackageInstalled(this, "com.sec.vision.vstfacam") &&
                testRequest == TestMenuItem.HW_VISION;
    }

    @Override
    public final boolean handleTestRequest() {
        // Needs both the HW_VISION request and the fragment found in onCreate. The test runs with
        // resultIntent, the stripped launching intent.
        if (hasTestRequest() && optionsFragment != null) {
            optionsFragment.runTest(testRequest, resultIntent);
            return true;
        }
        return false;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        BaseTestlet testCase = optionsFragment != null ? optionsFragment.currentTestCase : null;
        // Keys go to the current testlet first. The default handling runs only when there is no
        // testlet or the testlet does not consume the event.
        return (testCase != null && testCase.handleKey(event)) || super.dispatchKeyEvent(event);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseTestlet testCase = optionsFragment != null ? optionsFragment.currentTestCase : null;
        return (testCase != null && testCase.handleKeyEvent(keyCode, event)) || super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // A single-pane layout also finishes on resume.
        if (findViewById(R.id.fragment_landing_pad) == null) {
            finish();
        }
    }
}
