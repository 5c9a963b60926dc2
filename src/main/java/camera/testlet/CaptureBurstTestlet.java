/*
 * Runs a repeating burst request and saves each delivered image as a JPEG on a background thread.
 * executeImpl creates a single-thread executor, starts the burst with a mode-0 ResultCallback and
 * blocks. onImageReceived counts images and queues SaveImageTask jobs, and both it and the
 * callback resume the test once the image count and the result count both reach their targets.
 * Afterwards AE lock is cleared, the preview request is restarted, and terminatePostProcessing
 * drains the save queue before returning.
 */
package camera.testlet;

import android.content.Intent;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.util.Log;
import android.view.ViewGroup;

import app.camera.CameraController;
import app.camera.constants.SemCaptureKeys;
import app.camera.service.ImageFormats;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class CaptureBurstTestlet extends CaptureTestlet {
  /**
   * Created per run in executeImpl and cleared in terminatePostProcessing; an image arriving while
   * it is null is logged and not saved.
   */
  public ThreadPoolExecutor executor;

  public CaptureBurstTestlet(CameraController cameraController, ViewGroup viewGroup, Intent intent, int expectedCount) {
    super(cameraController, viewGroup, null, intent);
    this.expectedImageCount = expectedCount;
    this.tag = "GARLEVEL/CaptureBurstTestlet";
  }

  @Override
  public final int getCaptureResultCount() {
    return 1;
  }

  @Override
  public final int getMaxCaptureResultCount() {
    int expectedCount = this.expectedImageCount;
    Log.d(this.tag, "getMaxCaptureResultCount " + expectedCount);
    return expectedCount;
  }

  @Override
  public final int getTotalImageCount() {
    return this.expectedImageCount;
  }

  @Override
  public final void terminatePostProcessing() {
    ThreadPoolExecutor threadPoolExecutor = this.executor;
    if (threadPoolExecutor == null) {
      Log.i(this.tag, "terminateFileSave : not initialized");
    } else {
      threadPoolExecutor.shutdown();
      try {
        // shutdown lets already queued saves finish; a timeout throws before the field is cleared
        // and before the parent cleanup runs, while an interruption is only logged.
        boolean terminatedSuccessfully = this.executor.awaitTermination(60L, TimeUnit.SECONDS);
        Log.i(this.tag, "terminateFileSave : " + terminatedSuccessfully);
        if (!terminatedSuccessfully) {
          throw new RuntimeException("Picture saving did not complete until 60 sec timeout.");
        }
      } catch (InterruptedException exception) {
        Log.e(this.tag, "terminateFileSave : awaitTermination interrupted.");
      }
      this.executor = null;
    }
    super.terminatePostProcessing();
  }

  @Override
  public final void onImageReceived(Image image, int imagesLeft, String cameraId) {
    Log.d(this.tag, "onImageReceived camera id = " + cameraId + ", " + imagesLeft + " / " + this.expectedImageCount + ", image = " + image);
    // Only the first expectedImageCount images are counted and saved; later ones are closed
    // immediately.
    if (this.receivedCount < this.expectedImageCount) {
      Log.d(this.tag, "Acquired image : " + image.getTimestamp() + ", " + ImageFormats.nameFor(image.getFormat()));
      this.receivedCount++;

      ThreadPoolExecutor saveExecutor = this.executor;
      if (saveExecutor != null) {
        // imagesLeft + 1 becomes the file index, e.g. imagesLeft 4 saves as BURSTSHOT_5.
        saveExecutor.execute(new SaveImageTask(this, image, cameraId, imagesLeft + 1));
      } else {
        Log.e(this.tag, "saveImage : cannot execute.");
      }
    } else {
      image.close();
    }
    if (this.receivedCount == this.expectedImageCount && this.completedCount == this.expectedResultCount) {
      resumeTest();
    }
  }

  @Override
  public final int executeImpl() throws InterruptedException {
    this.running = false;
    // One worker with an unbounded queue writes images one at a time in arrival order.
    this.executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue());
    prepareCapture();
    CaptureRequest.Builder requestBuilder = createRequestBuilder(getCameraDevice().getId());
    CameraController cameraController = this.cameraContext;
    SemCaptureKeys.setKeyValue(requestBuilder, null, SemCaptureKeys.burstShotFps, Integer.valueOf(this.expectedImageCount));
    CaptureRequest.Key qualityKey = CaptureRequest.JPEG_QUALITY;
    SemCaptureKeys.setKeyValue(requestBuilder, null, qualityKey, Byte.valueOf((byte) 60));
    if (!cameraController.startRepeating(requestBuilder.build(), new ResultCallback(this, 0))) {
      CaptureRequest.Key aeLockKey = CaptureRequest.CONTROL_AE_LOCK;
      SemCaptureKeys.setKeyValue(requestBuilder, null, aeLockKey, Boolean.FALSE);
      SemCaptureKeys.setKeyValue(cameraController.previewRequestBuilder, null, aeLockKey, Boolean.FALSE);
      terminatePostProcessing();
      setResultCode(-1);
      return -1;
    }
    // Woken by onImageReceived or ResultCallback once both counters reach their targets, or by a
    // failed frame.
    waitForResume(0);
    CaptureRequest.Key aeLockKey = CaptureRequest.CONTROL_AE_LOCK;
    // AE lock is cleared on both the burst builder and the shared preview builder before preview
    // resumes.
    SemCaptureKeys.setKeyValue(requestBuilder, null, aeLockKey, Boolean.FALSE);
    SemCaptureKeys.setKeyValue(cameraController.previewRequestBuilder, null, aeLockKey, Boolean.FALSE);
    if (!cameraController.startRepeating(cameraController.previewRequestBuilder.build(), null)) {
      terminatePostProcessing();
      setResultCode(-1);
      return -1;
    }
    terminatePostProcessing();
    setResultCode(1);
    return 1;
  }
}
