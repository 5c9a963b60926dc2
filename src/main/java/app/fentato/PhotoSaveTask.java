/*
 * Runs one UI step on a DngCaptureMenuSubTestlet, chosen by mode, using the string passed in. Mode
 * 0 shows a toast naming the saved JPEG. Mode 1 shows that JPEG in the guide overlay, either from
 * the file itself or as a decoded bitmap depending on the camera type. Any other value adjusts
 * which option buttons are visible and may warn that DNG is unsupported. In that last mode the
 * string is not a file name: it is passed to isCharacteristicsValid and used as the toast's format
 * argument.
 */
package app.fentato;

import com.sec.android.app.camera.R;

import app.camera2.CalibrationInfoSource;
import app.camera.ui.ImagePreviewPanel;
import app.log.LogHelper;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import java.io.File;

public final class PhotoSaveTask implements Runnable {
    public final DngCaptureMenuSubTestlet owner;

    public final int mode;
    /**
     * In modes 0 and 1 this is the base name without ".jpg"; in the default mode it is the value
     * checked by isCharacteristicsValid.
     */
    public final String fileName;

    public PhotoSaveTask(DngCaptureMenuSubTestlet dngcapturemenusubtestlet, String s, int i) {
        mode = i;
        owner = dngcapturemenusubtestlet;
        fileName = s;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                Toast.makeText(owner.cameraContext.getContext(), owner.cameraContext.getContext()
                                .getString(R.string.jpeg_saved, LogHelper.appendTo(new StringBuilder(), fileName, ".jpg")),
                        Toast.LENGTH_LONG).show();
                return;
            case 1:
                String fileName = this.fileName;
                try {
                    // A missing camera device or unknown type throws here, and the catch below
                    // just prints the trace, so nothing is shown.
                    String tag = owner.cameraManager.getCameraType(owner.getCameraDevice().getId());
                    // Builds the full path, for example base name "IMG" becomes dcimDir +
                    // "/IMG.jpg" on Android.
                    fileName = DngCaptureMenuSubTestlet.dcimDir
                            + File.separator + fileName + ".jpg";
                    // Tags starting with "R" are shown from the file, others as a decoded bitmap
                    if (!tag.startsWith("R")) {
                        Bitmap bitmap = ImagePreviewPanel.decodeFile(fileName);
                        owner.guideOverlay.showFrontBitmap(bitmap);
                    } else {
                        owner.guideOverlay.showFile(fileName);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
                // Only non-legacy cameras hide the capture-without-AF and pan buttons; on legacy
                // cameras their visibility is left unchanged.
                if (!CalibrationInfoSource.isLegacy(owner.cameraContext.characteristics)) {
                    ((View) owner.menuHolder.primaryView).findViewById(R.id.btnCaptureNoAf).setVisibility(View.GONE);
                    ((View) owner.menuHolder.primaryView).findViewById(R.id.btnPanPosition).setVisibility(View.GONE);
                }
                String fileName2 = this.fileName;
                // The warning appears only in DNG capture mode on a camera without DNG support.
                // Nothing else is stopped.
                if (owner.captureModeName.equals(owner.cameraContext.getContext().getString(R.string.dng_capture))) {
                    if (!owner.cameraContext.isDngSupported()) {
                        Toast.makeText(owner.cameraContext.getContext(), owner.cameraContext.getContext().getString(R.string.dng_not_supported, fileName2), Toast.LENGTH_LONG).show();
                    }
                }
                // The IR LED button is only ever made visible here, for a camera type with valid
                // characteristics (the test that also turns the torch on in executeImpl).
                if (owner.cameraManager.isCharacteristicsValid(fileName2)) {
                    ((View) owner.menuHolder.primaryView).findViewById(R.id.btnIrLedControl).setVisibility(View.VISIBLE);
                    return;
                }
        }
    }
}
