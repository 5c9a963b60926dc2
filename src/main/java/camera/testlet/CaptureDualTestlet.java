/*
 * Builds a two-request burst from the controller's shared capture builder, producing one image per
 * request; the two requests differ only in the capture-hint vendor value.
 */
package camera.testlet;

import android.content.Intent;
import android.hardware.camera2.CaptureRequest;
import android.view.ViewGroup;

import app.camera.CameraController;
import app.camera.constants.SemCaptureKeys;
import app.listener.TestletListener;

import java.util.ArrayList;

public final class CaptureDualTestlet extends CaptureTestlet {

  public CaptureDualTestlet(CameraController controller, ViewGroup viewGroup, TestletListener listener, Intent intent) {
    super(controller, viewGroup, listener, intent);
    this.tag = "GARLEVEL/CaptureDualTestlet";
    this.burstSize = 2;
  }

  @Override
  public final int getImagesPerCapture() {
    return 1;
  }

  @Override
  public final ArrayList createBurstRequests() {
      CameraController controller = this.cameraContext;
      CaptureRequest.Builder builder = controller.captureRequestBuilder;
      ArrayList requests = new ArrayList();

      // Extra settings with non-null values are copied into the builder first, so the fixed keys
      // below override any clash.
      this.extraRequestSettings.forEach(new SettingsApplier(this, builder, 0));

      CaptureRequest.Key hintKey = SemCaptureKeys.captureHint;
      SemCaptureKeys.setKeyValue(builder, null, hintKey, 100);
      SemCaptureKeys.setKeyValue(builder, null, SemCaptureKeys.shootingMode, 21);

      CaptureRequest.Key<Integer> orientationKey = CaptureRequest.JPEG_ORIENTATION;
      SemCaptureKeys.setKeyValue(builder, null, orientationKey, Integer.valueOf(controller.getOrientation()));

      // build() snapshots the builder, so this request keeps hint 100 after the builder is changed
      // to 101; the shared builder is left holding 101.
      requests.add(builder.build());

      SemCaptureKeys.setKeyValue(builder, null, hintKey, 101);

      requests.add(builder.build());

      return requests;
  }
}
