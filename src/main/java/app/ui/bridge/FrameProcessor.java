/*
 * Base of the frame processors: onFrameReceived rejects frames without an image, asks the subclass
 * for a result string, passes it to the listener if one is set, and returns it.
 */
package app.ui.bridge;

import android.content.Context;
import android.util.Log;

import app.camera4.ImageFrame;
import listener.ProcessingCallback;

public abstract class FrameProcessor implements AutoCloseable {
    public ProcessingCallback listener = null;

    public abstract String computeResult(Context context, ImageFrame imageFrame);

    public final String onFrameReceived(Context context, ImageFrame frame) {
        if (frame.image == null) {
            Log.e("GARLEVEL/Processor", "onFrameReceived: invalid image");
            // The listener is not called for a frame without an image.
            return "";
        }
        Log.d("GARLEVEL/Processor", "onFrameReceived " + frame);
        String result = computeResult(context, frame);
        Log.d("GARLEVEL/Processor", "onFrameReceived: result " + result);
        ProcessingCallback callback = this.listener;
        if (callback != null) {
            callback.onResult(frame, result);
        }
        return result;
    }

    @Override
    public final void close() {
        Log.d("GARLEVEL/Processor", "close");
    }
}
