/*
 * Builds one child testlet for each comma-separated camera id in arg4 and runs them through the
 * ConcurrentMultiTestlet base. Each child is a NorritraCaptureTestlet when NorritraManager says
 * that camera needs opening, and otherwise a FactoryCameraTestlet of type 10. After the children
 * finish, executeImpl runs a FactoryCameraTestlet of type 0 for every camera id held by
 * MultiCameraManager, whatever the children returned. The result is then collapsed to 2 or -2.
 */
package app.norritra.testlet;

import com.sec.android.app.camera.R;

import app.camera.CameraController;
import app.log.LogHelper;
import app.camera.sysfs.FactoryUtil;
import app.util.AtCommandParameterParser;
import app.camera.MultiCameraManager;
import app.listener.TestletListener;
import camera.testlet.BaseTestlet;
import camera.testlet.ConcurrentMultiTestlet;
import camera.testlet.FactoryCameraTestlet;
import camera.testlet.TestletCompletionListener;
import com.sec.android.app.camera.processor.norritra.NorritraManager;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.CopyOnWriteArrayList;

public final class NorritraCaptureMultiTestlet extends ConcurrentMultiTestlet implements View.OnClickListener {
    /**
     * When true, the camera set is refreshed before children are built, each capture child runs
     * its own preview stage, and the capture button is ignored. It is copied into each capture
     * child's enabled field.
     */
    public boolean checkCalibration;
    /**
     * Copied to each capture child's elapsed field, where it is subtracted from that child's 500
     * ms autofocus wait.
     */
    public int waitedMs;
    /**
     * Copied to each capture child, which uses it as the saved image's file-name prefix and passes
     * it to pushImage.
     */
    public String mode;

    public NorritraCaptureMultiTestlet(CameraController controller, ViewGroup container, TestletListener listener, Intent intent) {
        super(controller, container, listener, intent);
        this.checkCalibration = true;
        this.waitedMs = 0;
        this.mode = "NORRITRA";
        this.tag = "GARLEVEL/NorritraCaptureMultiTestlet";
        Log.i(this.tag, Integer.toHexString(System.identityHashCode(this)));
    }

    @Override
    public final boolean prepareTest() {
        Log.d(this.tag, "prepareTest");
        String arg = AtCommandParameterParser.stripQuotes(this.statusIntent.getStringExtra("arg4"));
        if (TextUtils.isEmpty(arg)) {
            Log.e(this.tag, "no argument in the intent");
            return false;
        } else {
            if (this.checkCalibration) {
                MultiCameraManager manager = MultiCameraManager.instance;
                // The camera set is updated from the full id list before any id is looked up, so
                // getCamera below can resolve ids only after this succeeds.
                if (manager == null || !manager.updateMultiCameras(this.copyIntentWithExtra("arg4", arg))) {
                    return false;
                }
            }

            String[] cameraIds = arg.split(",");
            int count = cameraIds.length;

            for (int index = 0; index < count; ++index) {
                String cameraId = cameraIds[index];
                MultiCameraManager manager = MultiCameraManager.instance;
                CameraController controller = manager == null ? null : manager.getCamera(cameraId);
                if (controller == null) {
                    Log.e(this.tag, "prepareTest: not found camera");
                    return false;
                }

                // One unknown id fails the whole preparation, and children added for earlier ids
                // stay in the list.
                LogHelper.logWithId(new StringBuilder("prepareTest "), controller.cameraId, this.tag);
                BaseTestlet testlet = null;
                // Without a NorritraManager no child is built, so the null check below fails
                // preparation.
                if (NorritraManager.instance != null) {
                    Intent intent = this.copyIntentWithExtra("arg4", cameraId);
                    // Decides per camera between a full capture child and a FactoryCameraTestlet
                    // of type 10.
                    boolean cameraOpen = NorritraManager.instance.needsCameraOpen(cameraId);
                    TestletListener listener = new TestletCompletionListener(this, this, 0);
                    if (cameraOpen) {
                        NorritraCaptureTestlet t = new NorritraCaptureTestlet(controller, this.container, listener, intent);
                        t.enabled = this.checkCalibration;
                        t.elapsed = this.waitedMs;
                        t.mode = this.mode;
                        testlet = t;
                    } else {
                        FactoryCameraTestlet t2 = new FactoryCameraTestlet(controller, this.container, listener, intent, 10, false);
                        testlet = t2;
                        t2.tag = "GARLEVEL/NorritraLoadImageTestlet";
                    }
                }

                if (testlet == null) {
                    Log.e(this.tag, "prepareTest: not found testlet");
                    return false;
                }

                this.addTestlet(testlet);
            }

            return true;
        }
    }

    @Override
    public final void onClick(View view) {
        Log.d(this.tag, "onClick");
        if (view.getId() == R.id.capture_button) {
            Log.i(this.tag, "onClick: captureButton");
            // The button only resumes the test when checkCalibration is false.
            if (this.checkCalibration) {
                Log.e(this.tag, "onClick: ignore captureButton");
                return;
            }

            this.resumeTest();
        }

    }

    @Override
    public final int executeImpl() throws InterruptedException {
        // The children run first, and the cameras are closed afterwards even if a child failed.
        int rc = super.executeImpl();
        MultiCameraManager manager = MultiCameraManager.instance;
        if (manager != null) {
            // close every camera that was opened for the capture
            for (String cameraId : (CopyOnWriteArrayList<String>) manager.holder) {
                CameraController controller = MultiCameraManager.instance.getCamera(cameraId);
                LogHelper.logPair("Close camera ", cameraId, this.tag);
                if (controller != null) {
                    (new FactoryCameraTestlet(controller, this.container, this.listener, this.statusIntent, 0)).execute2();
                } else {
                    Log.i(this.tag, "executeImpl: not found camera");
                }
            }
        }

        // Any positive result from the children becomes 2, and anything else becomes -2.
        this.setResultDetail(FactoryUtil.lastErrorCode, rc > 0 ? 2 : -2);
        return rc > 0 ? 2 : -2;
    }
}
