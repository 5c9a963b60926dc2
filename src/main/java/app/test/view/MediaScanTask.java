/*
 * UI-thread task that shows a saved image from the camera directory during DualPreTestlet's
 * review. Type 0 shows the first name in mFiles. Any other type hides the review buttons and shows
 * the second name, so mFiles needs at least two entries for that type.
 */
package app.test.view;

import app.camera.service.StoragePaths;

import camera.testlet.JpegCaptureTestlet;

public final class MediaScanTask implements Runnable {

    public final String[] mFiles;
    public final DualPreTestlet testlet;
    public final int type;

    public MediaScanTask(DualPreTestlet dualPreTestlet, String[] files, int type) {
        this.type = type;
        this.testlet = dualPreTestlet;
        this.mFiles = files;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                this.testlet.imageSaver.showFile(StoragePaths.cameraDir + "/" + this.mFiles[0]);
                return;
            default:
                JpegCaptureTestlet jpegCaptureTestlet = this.testlet;
                jpegCaptureTestlet.imageSaver.hideButtons();
                jpegCaptureTestlet.imageSaver.showFile(StoragePaths.cameraDir + "/" + this.mFiles[1]);
                return;
        }
    }
}
