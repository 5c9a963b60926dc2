package camera.callback;

import android.media.Image;

/**
 * Receives each image that ImageAvailableListener acquires, with its count and camera id. The
 * receiver owns the image and must close it.
 */
public interface ImageAvailableCallback {
    void onImageReceived(Image image, int index, String cameraId);

    default void onImageAvailable(Image image, int index, String cameraId) {
        onImageReceived(image, index, cameraId);
    }
}
