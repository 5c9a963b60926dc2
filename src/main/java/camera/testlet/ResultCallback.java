/*
 * Capture callback serving two kinds of testlet, chosen by mode. For capture testlets it records
 * capture hints by sensor timestamp, logs selected result keys per logical or physical camera, and
 * counts completed results. It resumes the test once results and images both reach their targets.
 * For AtCalTestlet it waits for AE lock and a lens resolution, then restarts the request without a
 * callback and resumes. In either mode, failures set a status and resume the blocked test.
 */
package camera.testlet;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Log;

import app.camera.CameraController;
import app.camera.LensCaptureCallback;
import app.camera.constants.SamsungCaptureResultKeys;
import camera.testlet3.AtCalTestlet;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ResultCallback extends CameraCaptureSession.CaptureCallback {
  /**
   * 0 selects the CaptureTestlet path; every other value casts the testlet to AtCalTestlet.
   */
  public final int mode;

  public final BaseTestlet testlet;

  public ResultCallback(BaseTestlet testlet, int mode) {
    super();
    this.mode = mode;
    this.testlet = testlet;
  }

  @Override
  public final void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult capturedResult){
    // Only mode 0 forwards to the base implementation; the default branch is handled entirely
    // here.
    switch (this.mode) {
      default: {
        AtCalTestlet testlet = (AtCalTestlet) this.testlet;
        // Frames are ignored until one reports AE_STATE_LOCKED; stepsDone then stays true for
        // later frames.
        if (!testlet.stepsDone) {
            Integer integer = (Integer) SamsungCaptureResultKeys.getCaptureResultValue(capturedResult, CaptureResult.CONTROL_AE_STATE);
            if (integer == null || integer != CaptureResult.CONTROL_AE_STATE_LOCKED) {
                return;
            }
            Log.i(testlet.tag, "onCaptureCompleted: ae locked!");
            testlet.stepsDone = true;
        }
        // A negative lensResolution means not yet known; the first element of the current lens
        // info is stored once available.
        if (testlet.cameraContext.captureCallbacks.lensResolution < 0){
          int[] lensInfo = (int[]) SamsungCaptureResultKeys.getCaptureResultValue(capturedResult, SamsungCaptureResultKeys.currentLensInfoKey);
          if (lensInfo == null) {
            Log.i(testlet.tag, "onCaptureCompleted: wait lens resolution!");
            return;
          }
          CameraController camCtrl = testlet.cameraContext;
          camCtrl.captureCallbacks.lensResolution = lensInfo[0];
        }
        if (testlet.stepsDone) {
          LensCaptureCallback captureCallback = testlet.cameraContext.captureCallbacks;
          if (captureCallback.lensResolution > 0) {
            // Clearing failureCallback detaches the preview listener before the request is
            // restarted.
            Log.d("GARLEVEL/PreviewCallbackManager", "setPreviewCallbackListener null");
            captureCallback.failureCallback = null;
            // Repeating the same request without a callback means this callback no longer receives
            // its frames; a failed restart records -3, but the test is still resumed.
            if (!testlet.cameraContext.startRepeating(request, null)) {
              testlet.setResultCode(-3);
            }
            testlet.resumeTest();
            return;
          }
        }
        return;
      }

      case 0: {
        super.onCaptureCompleted(session, request, capturedResult);
        CaptureTestlet captureTestlet = (CaptureTestlet) this.testlet;
        Log.d(captureTestlet.tag,
                "onCaptureCompleted: captured " + captureTestlet.completedCount + " / " + captureTestlet.expectedResultCount);
        int captureHint = -1;
        // The vendor hint key is read under a catch-all; anything thrown is logged and the hint
        // stays -1, so nothing is recorded.
        try {
          if (capturedResult.get(SamsungCaptureResultKeys.captureHintKey) != null) {
            captureHint = (Integer) capturedResult.get(SamsungCaptureResultKeys.captureHintKey);
          }
        } catch (Throwable t) {
          Log.e(captureTestlet.tag, "onCaptureCompleted: " + t);
        }
        if (captureHint > 0) {
          CameraController controller = captureTestlet.cameraContext;
          Long timestamp = capturedResult.get(CaptureResult.SENSOR_TIMESTAMP);
          long timestampValue = timestamp;
          Log.d("GARLEVEL/Camera", "putCaptureHint: " + timestampValue + " " + captureHint);
          // Maps the frame's sensor timestamp to its hint on the controller's frameValues, e.g.
          // timestamp 123456 with hint 101.
          controller.frameValues.put(timestamp, captureHint);
        }
        try {
          Map physicalResults = capturedResult.getPhysicalCameraResults();
          // Without physical sub-results, keys are looked up by the logical device id; otherwise
          // they are looked up by each physical id, skipping ids with no key list.
          if ((physicalResults != null && !physicalResults.isEmpty()) == false) {
            String tag = captureTestlet.tag;
            Object[] logArgs = new Object[2];
            logArgs[0] = Long.valueOf(capturedResult.getFrameNumber());
            int sequenceId = capturedResult.getSequenceId();

            logArgs[1] = Integer.valueOf(sequenceId);
            Log.i(tag, String.format(Locale.US, "onCaptureCompleted: frameNo = %d, sequenceId = %d", logArgs));
            if (captureTestlet.resultKeysByCamera.get(captureTestlet.getCameraDevice().getId()) != null) {
              Iterator keyIterator = ((List) captureTestlet.resultKeysByCamera.get(captureTestlet.getCameraDevice().getId())).iterator();
              while (keyIterator.hasNext()) {
                CaptureResult.Key key = (CaptureResult.Key) keyIterator.next();
                Log.d(captureTestlet.tag, "onCaptureCompleted: " + key.getName() + " " + capturedResult.get(key));
              }
            }
          } else {
            Iterator iterableResults = physicalResults.keySet().iterator();
            while (iterableResults.hasNext()) {
              String physicalId = (String) iterableResults.next();
              CaptureResult physicalResult = (CaptureResult) physicalResults.get(physicalId);
              String tag = captureTestlet.tag;
              Object[] logArgs = new Object[3];
              logArgs[0] = physicalId;
              logArgs[1] = Long.valueOf(physicalResult.getFrameNumber());
              int sequenceId = physicalResult.getSequenceId();

              logArgs[2] = Integer.valueOf(sequenceId);
              Log.i(tag, String.format(Locale.US, "onCaptureCompleted: id = %s, frameNo = %d, sequenceId = %d", logArgs));
              if (captureTestlet.resultKeysByCamera.get(physicalId) == null) {
                continue;
              }

              for (CaptureResult.Key key : (List<CaptureResult.Key>) captureTestlet.resultKeysByCamera.get(physicalId)) {
                Log.d(captureTestlet.tag, "onCaptureCompleted: " + key.getName() + " " + physicalResult.get(key));
              }
            }
          }
        } catch (Throwable t) {
          Log.e(captureTestlet.tag, "onCaptureCompleted: " + t);
        }
        // completedCount is capped at expectedResultCount; the sound plays only while running and
        // finished are both true.
        if (captureTestlet.completedCount < captureTestlet.expectedResultCount) {
          if (captureTestlet.running && captureTestlet.finished) {
            CameraController controller = captureTestlet.cameraContext;
            controller.soundPlayer.playSound(controller.getContext(), 2);
          }
          captureTestlet.completedCount++;
        }
        // lastResult is replaced on every completion, including those beyond the expected count.
        captureTestlet.lastResult = capturedResult;
        // Resumes only when both counters match: with 3 results expected and images already at 3
        // of 3, the third completion resumes; if images are still short, nothing happens here.
        if (captureTestlet.receivedCount != captureTestlet.expectedImageCount || captureTestlet.completedCount != captureTestlet.expectedResultCount) {
          return;
        }
        captureTestlet.resumeTest();
        return;
      }
    }
  }

  @Override
  public final void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
    switch (this.mode) {
      default: {
        AtCalTestlet testlet = (AtCalTestlet) this.testlet;
        // Any failed frame marks AtCalTestlet with status -3 and wakes it.
        testlet.status = -3;
        testlet.resumeTest();
        break;
      }

      case 0: {
        super.onCaptureFailed(session, request, failure);
        CaptureTestlet captureTestlet = (CaptureTestlet) this.testlet;
        Log.i(captureTestlet.tag, "onCaptureFailed: " + failure.getReason());
        // A failed frame sets status without counting toward completedCount.
        captureTestlet.status = -1;
        captureTestlet.resumeTest();
      }
    }
  }
}
