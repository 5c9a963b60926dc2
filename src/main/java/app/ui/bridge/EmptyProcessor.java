/*
 * Frame processor that ignores the frame and always reports an empty string.
 */
package app.ui.bridge;

import android.content.Context;

import app.camera4.ImageFrame;

public final class EmptyProcessor extends FrameProcessor {
    @Override
    public final String computeResult(Context context, ImageFrame imageFrame) {
        return "";
    }
}
