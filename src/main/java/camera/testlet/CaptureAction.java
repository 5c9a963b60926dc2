package camera.testlet;

import android.graphics.Bitmap;
import android.util.Log;

import app.camera.service.StoragePaths;
import app.camera.ui.ImagePreviewPanel;
import app.capture.CaptureFrame;

/**
 * UI-thread step of a JpegCaptureTestlet: 1 shows the focus indicator focusing, 2 focused, 3 the
 * captured image, 4 hides the image, and any other action shows focusing failed.
 */
public final class CaptureAction implements Runnable {
    public final JpegCaptureTestlet testlet;
    public final int action;

    public CaptureAction(JpegCaptureTestlet testlet, int action) {
        this.testlet = testlet;
        this.action = action;
    }

    @Override
    public final void run() {
        JpegCaptureTestlet testlet = this.testlet;
        switch (action) {
            case 1:
                Log.d("GARLEVEL/FocusIndicator", "drawFocusing");
                // -1, -16711936 and -65536 are opaque white, green and red as ARGB ints.
                testlet.focusIndicator.drawColor(-1);
                return;
            case 2:
                Log.d("GARLEVEL/FocusIndicator", "drawSuccess");
                testlet.focusIndicator.drawColor(-16711936);
                return;
            case 3: {
                testlet.focusIndicator.hide();
                // Type codes starting with F or U are front and upper cameras, shown mirrored
                // where the product flips them.
                String typeCode = testlet.cameraManager.getCameraType(testlet.getCameraDevice().getId());
                boolean front = typeCode.startsWith("F") || typeCode.startsWith("U");
                Bitmap bitmap;
                if (testlet.executing) {
                    bitmap = ImagePreviewPanel.decodeFile(StoragePaths.cameraDir + "/" + testlet.fileName);
                } else {
                    // The unsaved capture is taken from the image stack; decodeImage closes it.
                    CaptureFrame frame = testlet.cameraContext.popImage();
                    bitmap = ImagePreviewPanel.decodeImage(frame.image);
                }
                if (front) {
                    testlet.imageSaver.showFrontBitmap(bitmap);
                } else {
                    testlet.imageSaver.showBitmap(bitmap);
                }
                return;
            }
            case 4:
                testlet.imageSaver.hideView();
                return;
            default:
                Log.d("GARLEVEL/FocusIndicator", "drawFailed");
                testlet.focusIndicator.drawColor(-65536);
                return;
        }
    }
}
