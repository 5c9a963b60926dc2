package listener;

import app.camera4.ImageFrame;

/**
 * Gets the result string of FrameProcessor.onFrameReceived together with the frame.
 */
public interface ProcessingCallback {
    void onProcessingCompleted(ImageFrame frame, String result);

    default void onResult(ImageFrame frame, String result) {
        onProcessingCompleted(frame, result);
    }
}
