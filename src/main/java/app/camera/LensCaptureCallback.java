/*
 * Tracks which lens the camera reports and passes capture events on to two optional delegate
 * callbacks. On every completed capture, except on VST products, it reads the current-lens array
 * from the result and stores its first element when that value changes. It then hands the
 * completion to callback and failureCallback. Failures always reach callback, but reach
 * failureCallback only after the failure counter has passed ten.
 */
package app.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Log;

import app.camera.constants.SamsungCaptureResultKeys;
import com.sec.android.app.camera.feature.Feature;

public final class LensCaptureCallback extends CameraCaptureSession.CaptureCallback{
  public CameraCaptureSession.CaptureCallback callback;
  public CameraCaptureSession.CaptureCallback failureCallback;
  public int lensResolution;
  public int count;

  @Override
  public final void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result)
  {
    super.onCaptureCompleted(session, request, result);
    if (!Feature.isVstProduct())
    {
      int[] arr = (int[])SamsungCaptureResultKeys.getCaptureResultValue(result, SamsungCaptureResultKeys.currentLensInfoKey);
      // A result without the lens key gives null and leaves the stored value alone. createCamera
      // starts lensResolution at -1, so the first real value always differs from it and gets
      // logged.
      if ((arr != null) && (lensResolution != arr[0]))
      {
        lensResolution = arr[0];
        Log.i("GARLEVEL/PreviewCallbackManager", "onCaptureCompleted: lens resolution " + lensResolution);
      }
    }

    if (callback != null) {
      callback.onCaptureCompleted(session, request, result);
    }
    if (failureCallback != null) {
      failureCallback.onCaptureCompleted(session, request, result);
    }
  }

  @Override
  public final void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure)
  {
    super.onCaptureFailed(session, request, failure);
    if (callback != null) {
      callback.onCaptureFailed(session, request, failure);
    }
    // Forward failures only after more than ten have been seen
    if (failureCallback != null) {
      // The post-increment compares the old count. Starting from 0, failures 1 to 11 compare 0 to
      // 10 and are held back. The 12th failure compares 11 and is forwarded, as is every later
      // failure, because nothing here resets count.
      if (count++ > 10) {
        failureCallback.onCaptureFailed(session, request, failure);
      }
    }
  }
}
