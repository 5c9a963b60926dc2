/*
 * Before the inherited raw capture runs, turns flash and the IR LED off on the preview when arg4
 * names a camera with valid characteristics, and on VST products zeroes the sub testlet's focus
 * distance.
 */
package camera.testlet3;

import android.content.Intent;
import android.hardware.camera2.CaptureRequest;
import android.view.ViewGroup;

import app.camera.CameraController;
import camera.testlet.PreviewTestlet;
import app.listener.TestletListener;

import com.sec.android.app.camera.feature.Feature;

public final class FlashResetTestlet extends RawCaptureTestlet {
    public FlashResetTestlet(CameraController cameraController, ViewGroup viewGroup, TestletListener testletListener, Intent intent, int i) {
        super(cameraController, viewGroup, testletListener, intent, i);
    }

    @Override
    public final void onBeforeExecute() {
        if (this.cameraManager.isCharacteristicsValid((String) this.arg4)) {
            PreviewTestlet previewTestlet = this.previewTestlet;
            // Value 0 is CaptureRequest.FLASH_MODE_OFF.
            previewTestlet.putIntParam(CaptureRequest.FLASH_MODE, 0);
            previewTestlet.irLedOn = false;
        }
        // This is checked separately from the first test, so focus distance is reset even when the
        // characteristics check fails.
        if (Feature.isVstProduct()) {
            this.subTestlet.focusDistance = 0;
        }
    }
}
