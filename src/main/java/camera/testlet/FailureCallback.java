/*
 * Capture callback for the allocation testlet that reports failure only: a failed capture or
 * aborted sequence writes -1 into the array shared with executeImpl and wakes it. A completed
 * capture is only logged, because success is signaled by the buffer listener.
 */
package camera.testlet;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Log;

public final class FailureCallback extends CameraCaptureSession.CaptureCallback {
  /**
   * Shared with executeImpl, which reads index 0 after waking; this callback only ever writes -1
   * to it.
   */
  public final int[] resultCode;

  public final CaptureAllocationTestlet testlet;

  public FailureCallback(CaptureAllocationTestlet captureAllocationTestlet, int[] resultCode) {
    super();
    testlet = captureAllocationTestlet;
    this.resultCode = resultCode;
  }

  @Override
  public final void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
    super.onCaptureCompleted(session, request, result);
    Log.d(testlet.tag, "onCaptureCompleted: captured");
  }

  @Override
  public final void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
    super.onCaptureFailed(session, request, failure);
    Log.d(testlet.tag, (new StringBuilder("onCaptureFailed: ")).append(failure.getReason()).toString());
    resultCode[0] = -1;
    testlet.resumeTest();
  }

  @Override
  public final void onCaptureSequenceAborted(CameraCaptureSession session, int sequenceId) {
    super.onCaptureSequenceAborted(session, sequenceId);
    Log.d(testlet.tag, "onCaptureSequenceAborted");
    resultCode[0] = -1;
    testlet.resumeTest();
  }
}
