/*
 * Reuses the capture test for the single "U1" camera id and ends the test when the device reports
 * that it is unfolded.
 */
package app.calibration;

import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

import app.camera.CameraController;
import garlevel.listener.FoldStateCallback;
import app.listener.TestletListener;
import garlevel.hardware.DeviceStateManager;

/**
 * Check the upper camera of a foldable device
 */
public final class FoldTestlet extends CaptureTestlet implements FoldStateCallback {
    public FoldTestlet(CameraController cameraMgr, ViewGroup container,
                       TestletListener actionListener, Intent status) {
        super(cameraMgr, container, actionListener, status);
    }

    @Override
    public final String[] getCameraIds() {
        return new String[] {
            "U1",
        };
    }

    /**
     * When unfolded, it releases DeviceStateManager if an instance exists, prints any error, and
     * still calls TestResultUtils.finish with the context; a folded report only logs.
     */
    @Override
    public final void onFoldStateChanged(boolean folded) {
        Log.i(tag, "onFoldStateChanged " + folded);
        if (!folded) {
            Log.e(tag, "Cannot use upper camera on main LCD!!!");
            try {
                if (DeviceStateManager.getInstance() != null)
                    DeviceStateManager.getInstance().release();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            kotlinx.coroutines.scheduling.TestResultUtils.finish(cameraContext.getContext());
        }
    }
}
