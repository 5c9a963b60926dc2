/*
 * Runs one still capture into a render allocation (variant 0) or defers to the parent capture flow
 * (variant 1). In variant 0, executeImpl registers a BufferAvailableListener on the controller's
 * allocation and a FailureCallback that shares a one-element result array with it. It then submits
 * one request and blocks in waitForResume until either callback wakes it. The buffer listener
 * signals success; the failure callback first writes -1 into the shared array, which executeImpl
 * checks after waking.
 */
package camera.testlet;

import android.content.Intent;
import android.hardware.camera2.CaptureRequest;
import android.util.Log;
import android.view.ViewGroup;

import app.camera.CameraController;
import app.camera.constants.SemCaptureKeys;
import app.listener.TestletListener;

public final class CaptureAllocationTestlet extends CaptureTestlet {
  /**
   * Value written to CONTROL_CAPTURE_INTENT in variant 0 and used as the image-count multiplier in
   * variant 1; only the variant-0 constructor assigns it.
   */
  public int captureIntent;
  // 0: allocation capture, 1: multiple capture
  public final int variant;

  public CaptureAllocationTestlet(CameraController cameraController, ViewGroup viewGroup, TestletListener testletListener, Intent intent, int burstSize) {
    super(cameraController, viewGroup, testletListener, intent);
    variant = 1;
    this.burstSize = burstSize;
    this.tag = "GARLEVEL/CaptureMultipleTestlet";
  }

  public CaptureAllocationTestlet(CameraController cameraController, ViewGroup viewGroup, TestletListener testletListener, Intent intent) {
    super(cameraController, viewGroup, testletListener, intent);
    variant = 0;
    // 2 is CONTROL_CAPTURE_INTENT_STILL_CAPTURE.
    this.captureIntent = 2;
    this.tag = "GARLEVEL/CaptureAllocationTestlet";
  }

  @Override
  public int getTotalImageCount() {
    switch(this.variant) {
      case 1:
        // Example: 1 image per capture and captureIntent 3 gives a total of 3.
        return this.getImagesPerCapture() * this.captureIntent;
      default:
        return super.getTotalImageCount();
    }
  }

  @Override
  public int executeImpl() throws InterruptedException {
    switch(this.variant) {
      case 0:
        int result;
        if(this.getCameraDevice() == null) {
          this.setResultCode(-1);
          result = -1;
        } else {
          // One-element array so FailureCallback can report back into this frame; it stays 0
          // unless a failure or abort writes -1.
          int[] resultCode = new int[]{0};
          BufferAvailableListener bufferListener = new BufferAvailableListener(this);
          CameraController controller = this.cameraContext;
          // Registered before the capture is submitted, so an early buffer arrival still reaches
          // the listener.
          controller.renderAllocation.setOnBufferAvailableListener(bufferListener);
          FailureCallback failureCallback = new FailureCallback(this, resultCode);
          CaptureRequest.Builder builder = this.createRequestBuilder(this.getCameraDevice().getId());
          CaptureRequest.Key intentKey = CaptureRequest.CONTROL_CAPTURE_INTENT;
          SemCaptureKeys.setKeyValue(builder, null, intentKey, Integer.valueOf(this.captureIntent));
          String aeModeTag = this.tag;
          CaptureRequest.Key aeModeKey = CaptureRequest.CONTROL_AE_MODE;
          Object aeMode = SemCaptureKeys.getKeyValue(builder, aeModeKey);
          // AE mode, exposure time, sensitivity and capture intent are read back from the builder
          // only for logging.
          StringBuilder aeModeLine = (new StringBuilder("executeImpl: ")).append(aeModeKey).append(' ');
          Log.d(aeModeTag, aeModeLine.append(aeMode).toString());
          String exposureTag = this.tag;
          CaptureRequest.Key exposureKey = CaptureRequest.SENSOR_EXPOSURE_TIME;
          Object exposure = SemCaptureKeys.getKeyValue(builder, exposureKey);
          StringBuilder exposureLine = (new StringBuilder("executeImpl: ")).append(exposureKey).append(' ');
          Log.d(exposureTag, exposureLine.append(exposure).toString());
          String sensitivityTag = this.tag;
          CaptureRequest.Key sensitivityKey = CaptureRequest.SENSOR_SENSITIVITY;
          Object sensitivity = SemCaptureKeys.getKeyValue(builder, sensitivityKey);
          StringBuilder sensitivityLine = (new StringBuilder("executeImpl: ")).append(sensitivityKey).append(' ');
          Log.d(sensitivityTag, sensitivityLine.append(sensitivity).toString());
          String intentTag = this.tag;
          Object intentValue = SemCaptureKeys.getKeyValue(builder, intentKey);
          StringBuilder intentLine = (new StringBuilder("executeImpl: ")).append(intentKey).append(' ');
          Log.d(intentTag, intentLine.append(intentValue).toString());
          if(!controller.capture(builder.build(), failureCallback)) {
            this.setResultCode(-1);
            result = -1;
          } else {
            // Blocks until BufferAvailableListener or FailureCallback calls resumeTest.
            this.waitForResume(0);
            if(resultCode[0] == -1) {
              this.setResultCode(-1);
              // A failure after submission returns -10101 while the stored result code is -1, so
              // callers can tell it apart from a setup failure, which returns -1.
              result = -10101;
            } else {
              if(this.running) {
                controller.soundPlayer.playSound(controller.getContext(), 2);
              }

              result = 1;
              this.setResultCode(1);
            }
          }
        }

        return result;
      default:
        return super.executeImpl();
    }
  }
}
