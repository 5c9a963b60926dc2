/*
 * Opens the camera with id U1 on another display and then switches back to the main one.
 * executeImpl switches display with state 100, runs a PreviewAtCommandTestlet on that camera,
 * closes the camera, switches back with state 101, and posts a view update with the preview
 * result. A failed display switch or an empty camera id returns -1 at once. Otherwise the result
 * is 1 for a positive preview result and -1 for anything else.
 */
package app.test.view;

import app.camera2.CameraIdManager;
import app.camera.CameraController;
import app.camera.ViewUpdateTask;
import app.constraint.ResourceHolder;
import app.camera.sysfs.FoldUtil;
import app.camera4.CameraBaseActivity;

import app.listener.TestletListener;

import camera.testlet.BaseTestlet;
import camera.testlet.PreviewAtCommandTestlet;

import com.sec.android.app.camera.feature.Feature;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

public final class SwitchCameraTestlet extends BaseTestlet {

    public int switchResult;
    public ResourceHolder resourceHolder;

    public SwitchCameraTestlet(CameraController cameraController, ViewGroup viewGroup, TestletListener testletListener, Intent intent) {
        super(cameraController, viewGroup, testletListener, intent);
    }

    /**
     * Returns true without switching when the upper-camera feature flag is off. Otherwise it
     * requests the switch and, if the second flag is on, marks the activity as switching. It then
     * polls up to five times through waitForResume(100), and success means displaySwitching has
     * cleared.
     */
    public final boolean switchToDisplay(int state) throws InterruptedException {
        if (!Feature.FEATURE_SUPPORT_CANNOT_OPEN_UPPER_CAMERA_ON_MAIN_LCD) {
            return true;
        }
        Object context = this.cameraContext.getContext();
        // When the context is not an Activity, no switch is requested, but the polling below still
        // runs.
        if (context instanceof Activity) {
            CameraBaseActivity activity = (CameraBaseActivity) context;
            FoldUtil.switchDisplay(state, 30);
            if (Feature.FEATURE_SUPPORT_NOT_FINISH_WHEN_DISPLAY_CHANGED) {
                CameraBaseActivity.displaySwitching = true;
            }
        }
        this.aborted = true;
        // Wait up to five short intervals for the display switch to complete
        for (int i = 0; i < 5; i++) {
            waitForResume(100);
            if (!CameraBaseActivity.displaySwitching) {
                return true;
            }
        }
        return !CameraBaseActivity.displaySwitching;
    }

    @Override
    public final int executeImpl() throws InterruptedException {
        if (!switchToDisplay(100)) {
            Log.e(this.tag, "Failed to switch to the cover");
            setResultCode(-1);
            return -1;
        }

        PreviewAtCommandTestlet preview = new PreviewAtCommandTestlet(cameraContext, container, listener, statusIntent, 0);
        String switchCameraId = this.cameraManager.getCameraId("U1");
        if (TextUtils.isEmpty(switchCameraId)) {
            Log.e(this.tag, "Failed to get camera id for U1");
            setResultCode(-1);
            return -1;
        }
        Log.i(this.tag, "executeImpl open camera : " + switchCameraId);
        preview.setCameraId(switchCameraId);
        int previewResult = preview.execute2();
        // Sleeps for 500 ms, then closes the camera before the display is switched back.
        Thread.sleep(500);
        this.cameraContext.close2();

        if (!switchToDisplay(101)) {
            Log.e(this.tag, "Failed to switch to the main");
            setResultCode(-1);
            return -1;
        }
        runOnUi(new ViewUpdateTask(this, previewResult, 2));
        Thread.sleep(1000);

        // For example, a preview result of 0 gives -1, because only a strictly positive result
        // passes.
        this.switchResult = previewResult > 0 ? 1 : -1;

        setResultCode(this.switchResult);
        return this.switchResult;
    }
}
