/*
 * Runs the DNG raw capture menu test. onCreate fixes the request to DNG_RAW_CAPTURE_MENU, keeps
 * the launching intent as resultIntent after stripping blocked data URIs, clip data and URI grant
 * flags, and tags it with a testtype extra. When reverse UI is supported, the orientation follows
 * the fold state through a callback registered in onResume and released in onPauseHook.
 */
package com.sec.android.app.camera;

import garlevel.listener.FoldStateCallback;

import app.camera.service.TestMenuItem;
import app.camera4.CameraBaseActivity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.sec.android.app.camera.feature.Feature;

import garlevel.hardware.DeviceStateManager;

public class DngRawCaptureActivity extends CameraBaseActivity implements FoldStateCallback {

    @Override
    public final void onCreate(Bundle aBundle) {
        super.onCreate(aBundle);
        logTag = "GARLEVEL/DngRawCaptureActivity:" + Integer.toHexString(System.identityHashCode(this));
        // With no launching intent, onCreate stops before setting the request or resultIntent.
        if (getIntent() == null) return;
        testRequest = TestMenuItem.DNG_RAW_CAPTURE_MENU;
        Log.i(logTag, "onCreate: start " + testRequest);
        resultIntent = getIntent();
        removeUriGrants(resultIntent);
        resultIntent.putExtra("testtype", "dng_raw_capture");
    }

    /**
     * Applies the same stripping as CameraTestActivity.validateRequestIntent without the action
     * check. Clip data is cleared and every grant flag is removed unconditionally, and a data URI
     * containing any blocked path is dropped.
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
    public final void onFoldStateChanged(boolean opened) {
        Log.i(logTag, "onFoldStateChanged " + opened);
        setRequestedOrientation(getRequiredOrientation(opened));
    }

    @Override
    public final int getRequiredOrientation(boolean opened) {
        // There is no test code or factory check here: folded means reverse portrait and opened
        // means portrait.
        boolean openNoRotate = !opened;

        Log.d(logTag, "getRequiredOrientation " + openNoRotate);
        return openNoRotate ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public final boolean hasTestRequest() {
        return testRequest == TestMenuItem.DNG_RAW_CAPTURE_MENU;
    }

    @Override
    public final void onResume() {
        if (Feature.FEATURE_SUPPORT_REVERSE_UI) {
            DeviceStateManager.getInstance().register(this);
            DeviceStateManager.getInstance().addCallback(this);
        }

        super.onResume();
    }

    @Override
    public final void onPauseHook() {
        Log.i(logTag, "handlePause");
        if (Feature.FEATURE_SUPPORT_REVERSE_UI) {
            try {
                if (DeviceStateManager.getInstance() != null) DeviceStateManager.getInstance().release();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
