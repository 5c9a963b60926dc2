/*
 * Reports how a CreateSessionTestlet's session configuration turned out. On failure it sets status
 * to -1. On success it stores the session on the controller as captureSession. Both paths resume
 * the waiting testlet, which can tell them apart through status.
 */
package camera.testlet;

import android.hardware.camera2.CameraCaptureSession;
import android.util.Log;

public final class SessionStateCallback extends CameraCaptureSession.StateCallback {
    public final CreateSessionTestlet testlet;

    public SessionStateCallback(CreateSessionTestlet testlet) {
        this.testlet = testlet;
    }

    @Override
    public final void onConfigureFailed(CameraCaptureSession session) {
        CreateSessionTestlet testlet = this.testlet;
        Log.e(testlet.tag, "onConfigureFailed");
        testlet.status = -1;
        testlet.resumeTest();
    }

    @Override
    public final void onConfigured(CameraCaptureSession session) {
        CreateSessionTestlet test = (CreateSessionTestlet) this.testlet;
        Log.i(test.tag, "onConfigured");
        // The session is stored before resuming, so the woken testlet already sees it on the
        // controller.
        test.cameraContext.captureSession = session;
        test.resumeTest();
    }
}
