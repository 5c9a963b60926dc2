/*
 * Runs one of three capture test variants, chosen by the int passed to the constructor. Mode 0
 * repeats capture rounds while restartRequested is set: it configures the burst, frame and AE
 * controllers, waits for the user, captures several frames, saves each as a timestamped JPEG, and
 * then shows the first and second images for review. Mode 1 forces flash on and runs the inherited
 * PreTestlet flow, failing if the camera has no flash. Any other mode runs the inherited flow and
 * then a ButtonTestlet prompt.
 */
package app.test.view;

import app.camera.CameraController;
import app.camera.UiActionTask;
import app.camera.service.CaptureMode;
import app.camera.service.StoragePaths;
import app.factory.test.ActionRunnable;

import app.capture.CaptureFrame;

import app.listener.TestletListener;

import android.content.Intent;
import android.hardware.camera2.CaptureRequest;
import android.text.format.DateFormat;
import android.view.ViewGroup;

public final class DualPreTestlet extends PreTestlet {
    /**
     * Despite its name, this holds the execution mode (0, 1 or any other value), not a time.
     */
    public final int timestamp;

    public DualPreTestlet(CameraController cameraController, ViewGroup viewGroup, TestletListener testletListener, Intent intent, int type) {
        super(cameraController, viewGroup, testletListener, intent);
        this.timestamp = type;
    }

    @Override
    public final int executeImpl() throws InterruptedException {
        switch (timestamp) {
            case 0:
                runOnUi(new UiActionTask(this, 10, this));
                setStatusText("DUAL ", 0);
                // It is set before the loop so the body runs at least once. Each round clears it,
                // and only a click handler setting it again starts another round.
                this.restartRequested = true;
                while (this.restartRequested) {
                    this.restartRequested = false;
                    runOnUi(new ActionRunnable(9));
                    this.frameController.captureMode = CaptureMode.STILL;
                    this.burstController.setCameraId(lastName);
                    final int resultCodeD = this.burstController.execute2();
                    // A negative controller result returns at once, without posting the type 0
                    // cleanup after the loop.
                    if (resultCodeD < 0) {
                        setResultCode(-1);
                        return -1;
                    }
                    this.frameController.execute2();
                    this.aeState.setAfMode(4);
                    final int resultCodeK = this.aeState.execute2();
                    if (resultCodeK < 0) {
                        setResultCode(-1);
                        return -1;
                    }
                    runOnUi(new ActionRunnable(2));
                    this.restartPending = true;
                    // Blocks here until the test is resumed, after the UI has been switched for
                    // capture.
                    waitForResume(0);
                    if (this.captureMultiple() == -1) {
                        this.resultCode = -1;
                        break;
                    }

                    this.sessionHelper.execute2();
                    // Creates one file name per image the session reports. Each name joins the
                    // current wall-clock time, formatted to the second, with the frame value that
                    // the camera context derives from the frame's timestamp and sequence, plus
                    // ".jpg".
                    final String[] scanMediaFile = new String[this.sessionHelper.getTotalImageCount()];
                    for (int i = 0; i < this.sessionHelper.getTotalImageCount(); ++i) {
                        // Images are popped from the camera context in order, one for each
                        // reported image.
                        final CaptureFrame popImage = this.cameraContext.popImage();
                        final int frameValue = this.cameraContext.getFrameValue(popImage.timestamp, popImage.sequence);
                        final StringBuilder append = new StringBuilder().append(DateFormat.format("yyyy-MM-dd_kk_mm_ss", System.currentTimeMillis()));
                        scanMediaFile[i] = append.append("_").append(frameValue).append(".jpg").toString();
                        this.saveImage(popImage.image, StoragePaths.cameraDir, scanMediaFile[i], true);
                    }
                    this.hideView();

                    // Type 0 shows scanMediaFile[0], so at least one image must have been saved.
                    // Type 1 later shows scanMediaFile[1], which needs two.
                    runOnUi(new MediaScanTask(this, scanMediaFile, 0));
                    waitForResume(0);
                    // A resultCode of -1 after the first review ends the run.
                    if (this.resultCode == -1) {
                        break;
                    }
                    // If a restart was requested during the first review, the second image is
                    // skipped and the screen is cleared before the next round.
                    if (this.restartRequested) {
                        runOnUi(new CleanupTask(this, 1));
                    } else {
                        runOnUi(new MediaScanTask(this, scanMediaFile, 1));
                        waitForResume(0);
                        if (this.resultCode < 0) {
                            break;
                        }
                        runOnUi(new CleanupTask(this, 1));
                    }
                }
                // Reached after every break or normal end of the loop, but not after the early
                // returns above.
                runOnUi(new CleanupTask(this, 0));
                setResultCode(this.resultCode);
                return this.resultCode;
            case 1:
                int resultCodeOfRunTest;
                this.lastName = this.lastName;
                this.burstController.setCameraId(this.lastName);
                // Without a flash, the test fails with -1 and never enters the inherited flow.
                if (mediaHelper.hasFlash(this.lastName)) {
                    // Prefilling statusText makes PreTestlet keep this label, because it only
                    // builds its own when the text is empty.
                    this.statusText = formatName(this.lastName) + " FLASH ON\n";
                    this.aeState.setAeMode(3);
                    // AE mode 3 is applied twice: through aeState and as an extra capture request
                    // setting on the session helper.
                    CaptureRequest.Key<Integer> aeModeKey = CaptureRequest.CONTROL_AE_MODE;
                    if (aeModeKey != null) {
                        this.sessionHelper.extraRequestSettings.put(aeModeKey, 3);
                    }
                    resultCodeOfRunTest = super.executeImpl();
                } else {
                    setResultCode(-1);
                    resultCodeOfRunTest = -1;
                }
                return resultCodeOfRunTest;
            default:
                int n2 = super.executeImpl();
                // Only a positive inherited result leads to the ButtonTestlet prompt. buttonResult
                // is preset to 1, so resuming without a click counts as continue.
                if (n2 > 0) {
                    ButtonTestlet buttonTestlet = new ButtonTestlet(this.cameraContext, this.container, this.listener, this.statusIntent);
                    buttonTestlet.buttonResult = 1;
                    buttonTestlet.tag = "GARLEVEL/PreUpperCheckFwVerTestlet";
                    n2 = buttonTestlet.execute2();
                }
                int resultCodeOfRunTest2;
                // The result collapses to -1 for any negative value and to 1 otherwise, so a 0
                // from the prompt becomes 1.
                if (n2 < 0) {
                    resultCodeOfRunTest2 = -1;
                } else {
                    resultCodeOfRunTest2 = 1;
                }
                return resultCodeOfRunTest2;
        }
    }
}
