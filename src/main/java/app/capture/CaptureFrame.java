package app.capture;

import android.media.Image;

/**
 * One captured image as pushed on CameraController.capturedImages: the image with its format (4112
 * for the RAW of a DNG capture with raw depth), camera id, sequence and sensor timestamp. The
 * timestamp and sequence are the key and default of CameraController.getFrameValue.
 */
public final class CaptureFrame {
    public Image image;
    public int format;
    public String cameraId;
    public int sequence;
    public long timestamp;

    /**
     * Closes the image only. A second close does nothing.
     */
    public final void close() {
        if (this.image != null) {
            this.image.close();
            this.image = null;
        }
    }

    public final void release() {
        close();
    }
}
