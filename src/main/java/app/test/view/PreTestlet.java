/*
 * Single-camera still capture test with user review and optional repeat. executeImpl configures
 * the burst, frame and AE controllers, blocks until resumed, captures and saves an image, shows it
 * for review, and loops while restartRequested is set. onClick reveals the review buttons when the
 * image is tapped and sets restartRequested for the retry button. UI work is posted through
 * runOnUi while the test thread waits in waitForResume.
 */
package app.test.view;

import com.sec.android.app.camera.R;
import app.camera.CameraController;
import app.camera.UiActionTask;
import app.camera.service.CaptureMode;
import app.camera.ui.ImagePreviewPanel;
import app.factory.test.ActionRunnable;

import camera.testlet.CaptureAction;
import camera.testlet.JpegCaptureTestlet;

import app.listener.TestletListener;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class PreTestlet extends JpegCaptureTestlet {
    /**
     * Loop flag shared by the test thread and the click handler; setting it to true runs another
     * capture round.
     */
    public boolean restartRequested = false;

    public PreTestlet(CameraController cameraController, ViewGroup viewGroup, TestletListener testletListener, Intent intent) {
        super(cameraController, viewGroup, testletListener, intent);
        this.tag = "GARLEVEL/PreTestlet";
    }

    @Override
    public int executeImpl() throws InterruptedException {
        this.lastName = this.lastName;
        this.burstController.setCameraId(this.lastName);
        // Keeps a label already set by a subclass, such as DualPreTestlet's flash mode; otherwise
        // it uses the formatted camera name.
        if (TextUtils.isEmpty(this.statusText)) {
            this.statusText = formatName(this.lastName) + "\n";
        }
        runOnUi(new UiActionTask(this, 10, this));
        this.restartRequested = true;
        while (this.restartRequested) {
            this.restartRequested = false;
            runOnUi(new ActionRunnable(10));
            this.frameController.captureMode = CaptureMode.STILL;
            final int resultCodeD = this.burstController.execute2();
            // Failures break instead of returning, so the final TestletFinishTask(1) and the
            // result report still run.
            if (resultCodeD < 0) {
                this.resultCode = -1;
                break;
            }
            this.frameController.execute2();
            this.aeState.setAfMode(4);
            // The contains check stops "HDR AUTO " from being appended again on each repeated
            // round.
            if (mediaHelper.hasHdr(this.getCameraDevice().getId()) && !this.statusText.contains("HDR AUTO ")) {
                this.statusText += "HDR AUTO ";
            }
            final int resultCodeK = this.aeState.execute2();
            if (resultCodeK < 0) {
                this.resultCode = -1;
                break;
            }
            setStatusText(this.statusText, 0);
            runOnUi(new ActionRunnable(2));
            this.restartPending = true;
            waitForResume(0);
            if (this.captureAndSave() < 0) {
                this.resultCode = -1;
                break;
            }
            this.hideView();

            runOnUi(new CaptureAction(this, 3));
            waitForResume(0);

            // Type 0 cleanup shuts down the shared state and hides the review UI before a possible
            // restart.
            runOnUi(new TestletFinishTask(this, 0));
        }
        runOnUi(new TestletFinishTask(this, 1));
        setResultCode(this.resultCode);
        return this.resultCode;
    }

    @Override
    public final void onClick(View view) {
        Log.d(this.tag, "onClick " + view.getId());
        switch (view.getId()) {
            case R.id.image:
                Log.d(this.tag, "onClick imageView " + view.getId());
                ImagePreviewPanel imageSaver = this.imageSaver;
                // Each of the three review buttons is made visible only if it exists.
                if (imageSaver.firstButton != null) {
                    imageSaver.firstButton.setVisibility(View.VISIBLE);
                }
                if (imageSaver.secondButton != null) {
                    imageSaver.secondButton.setVisibility(View.VISIBLE);
                }
                if (imageSaver.thirdButton != null) {
                    imageSaver.thirdButton.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            // Retry: requests another round and wakes the waiting test thread.
            case R.id.rightBtn2:
                this.restartRequested = true;
                resumeTest();
                return;
            default:
                // Other view ids go to the inherited JpegCaptureTestlet handler.
                super.onClick(view);
        }
    }
}
