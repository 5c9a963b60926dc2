package orientation;

import android.util.Log;
import android.util.Size;
import android.view.View;

import com.sec.android.app.camera.feature.Feature;

import app.camera.sysfs.FactoryUtil;

/**
 * Size and rotation state of one preview view (PreviewView, PreviewViewGroup, ImageReaderView).
 * PreviewManager.setAspectRatio sets rotation, splitPreview and the preview size, which is
 * already swapped for the rotation; the view's onMeasure asks measure for the largest size of that
 * aspect ratio that fits its measure specs.
 */
public final class OrientationHelper {
    public static final boolean DEBUG = Feature.FEATURE_SUPPORT_PREVIEW_DEBUG;

    public final String logTag;
    public int rotation;
    public boolean splitPreview;
    public boolean flip;
    /**
     * Nothing sets it, so it stays false.
     */
    public boolean mirrorVertical;
    /**
     * Nothing sets it, so it stays 0.
     */
    public int baseRotation;
    private int previewWidth;
    private int previewHeight;

    /**
     * suffix follows "GARLEVEL/OrientationHelper" in the log tag.
     */
    public OrientationHelper(String suffix) {
        logTag = "GARLEVEL/OrientationHelper" + suffix;
    }

    public final void setSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    /**
     * Width over height of the preview size, or 0 before setSize.
     */
    public final float getAspectRatio() {
        return previewHeight == 0 ? 0.0f : (float) previewWidth / previewHeight;
    }

    /**
     * Without a preview size the spec sizes are returned. On a display turned by 90 or 270
     * degrees (rotation 1 or 3) the preview width and height swap.
     */
    public final Size measure(int displayRotation, int widthMeasureSpec, int heightMeasureSpec) {
        int viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        int width = previewWidth;
        int height = previewHeight;
        if (displayRotation % 2 != 0) {
            width = previewHeight;
            height = previewWidth;
        }
        if (DEBUG) {
            Log.d(logTag, "measure: view " + viewWidth + "x" + viewHeight + ", preview " + width + "x"
                    + height + ", rotation " + rotation + ", splitPreview " + splitPreview);
        }
        if (width == 0 || height == 0) {
            return new Size(viewWidth, viewHeight);
        }
        if (viewWidth < viewHeight * width / height) {
            return new Size(viewWidth, viewWidth * height / width);
        }
        return new Size(viewHeight * width / height, viewHeight);
    }

    /**
     * View rotation that turns the view back against the display rotation (0 to 3), from
     * baseRotation; a flip turns the other way.
     */
    public final int computeTargetRotation(int displayRotation) {
        return FactoryUtil.computeRotation(flip ? 0 : 1, baseRotation,
                FactoryUtil.orientationToDegrees(displayRotation));
    }
}
