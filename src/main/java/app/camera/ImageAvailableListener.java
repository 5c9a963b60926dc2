/*
 * Takes each newly available image from an ImageReader and hands it to a callback along with a
 * running index and the camera id. The constructor fixes whether the oldest queued image or only
 * the newest one is taken. setAutoRemove can later switch the listener to closing images on
 * arrival instead of delivering them. When no callback was given, each image is closed right away
 * so the reader does not run out of buffers.
 */
package app.camera;

import camera.callback.ImageAvailableCallback;

import android.media.Image;
import android.media.ImageReader;
import android.util.Log;

/**
 * A listener that acquires images from an image reader and passes them to a callback.
 */
public final class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
    /**
     * The tag used in log statements
     */
    public String tag;

    public final String cameraId;

    public boolean autoRemove;

    /**
     * The image consumer callback
     */
    public final ImageAvailableCallback consumer;

    public int imageCount;

    public boolean acquireNext;

    public ImageAvailableListener(
            String deviceId,
            ImageAvailableCallback callback,
            boolean acquireNextImageEnabled
    ) {
        autoRemove = false;
        imageCount = 0;
        acquireNext = false;
        this.cameraId = deviceId;
        tag = "GARLEVEL/ImageAvailableListener(" + deviceId + ")";
        this.consumer = callback;
        acquireNext = acquireNextImageEnabled;
        Log.d(tag, "Acquire next image: " + acquireNext);
    }

    public final void setAutoRemove(boolean autoRemove) {
        this.autoRemove = autoRemove;
        Log.i(tag, "setAutoRemove " + autoRemove);
    }

    @Override
    public final void onImageAvailable(ImageReader reader) {
        final Image image;
        try {
            // acquireNextImage takes the oldest queued image, while acquireLatestImage drops older
            // queued images and returns the newest, so frames can be skipped.
            image = acquireNext ? reader.acquireNextImage() : reader.acquireLatestImage();
        } catch (IllegalStateException illegalStateException) {
            Log.e(tag, "onImageAvailable: " + illegalStateException);
            return;
        }
        // Null means no image was ready; the index is not advanced.
        if (image == null) {
            Log.e(tag, "onImageAvailable: image null");
            return;
        }

        // Auto-removed images are neither delivered nor counted.
        if (autoRemove) {
            image.close();
            return;
        }

        if (consumer != null) {
            consumer.onImageAvailable(image, imageCount, cameraId);
        } else {
            image.close();
        }
        // The index passed to the consumer starts at 0 and rises by one for each image that is not
        // auto-removed, including images closed because no consumer was set.
        ++imageCount;
    }
}
