/*
 * Base for camera testlets driven by the "arg4" string. executeImpl either closes the camera when
 * the argument is "0", or resolves the argument to a camera id, runs the onBeforeExecute hook and
 * then the inherited preview flow. It reduces results to 3 for a close, 2 for success and -2 for
 * failure, and stores each with setResultCode.
 */
package camera.testlet3;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import app.listener.TestletListener;
import app.camera.CameraController;
import app.camera.service.CaptureMode;
import app.log.LogHelper;
import camera.testlet.PreviewAtCommandTestlet;

public abstract class CameraBaseTestlet extends PreviewAtCommandTestlet {
    public CameraBaseTestlet(CameraController cameraController, ViewGroup viewGroup, TestletListener testletListener, Intent intent) {
        super(cameraController, viewGroup, testletListener, intent, 0);
        this.tag = "GARLEVEL/NcamtestCameraBaseTestlet";
    }

    // an argument of "0" only closes the camera
    public final boolean closeCameraIfRequested(String str) throws InterruptedException {
        if (!"0".equals(str)) {
            return false;
        }
        waitForResume(30);
        this.cameraContext.close2();
        Log.i(this.tag, "close camera");
        setResultCode(3);
        return true;
    }

    /**
     * Hook for subclasses, called after the camera id is set and before the inherited execution;
     * it is empty by default.
     */
    public void onBeforeExecute() {
    }

    @Override
    public int executeImpl() throws InterruptedException {
        if (closeCameraIfRequested((String) this.arg4)) {
            return 3;
        }
        String str = this.tag;
        StringBuilder m = new StringBuilder("executeImpl: id ");
        m.append(this.cameraManager.getCameraId((String) this.arg4));
        m.append(" x type ");
        LogHelper.logDebug(m, (String) this.arg4, str);
        setCameraId(this.cameraManager.getCameraId((String) this.arg4));
        this.captureMode = (CaptureMode) this.captureMode;
        this.isRecording = this.isRecording;
        if (!TextUtils.isEmpty(this.extraArg)) {
            this.extraArg = this.extraArg;
        }
        onBeforeExecute();
        // Any positive result from the parent counts as success; zero and negative values both
        // become -2.
        int result = super.executeImpl() > 0 ? 2 : -2;
        setResultCode(result);
        return result;
    }
}
