/*
 * A FrameLayout whose measured size comes from its OrientationHelper. When the preview-matrix
 * feature is off, it rotates itself, and so its children, by a rotation derived from the display
 * on each measure.
 */
package com.sec.android.app.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.widget.FrameLayout;

import com.sec.android.app.camera.feature.Feature;

import orientation.OrientationHelper;

public class PreviewViewGroup extends FrameLayout {
    public final String logTag = "GARLEVEL/PreviewViewGroup:" + Integer.toHexString(System.identityHashCode(this));
    public final OrientationHelper rotationHelper = new OrientationHelper(":" + Integer.toHexString(System.identityHashCode(this)));

    public PreviewViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void finalize() throws Throwable {
        super.finalize();

        if (Feature.FEATURE_SUPPORT_MEMORY_DEBUG) {
            Log.d(logTag, "finalize");
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (OrientationHelper.DEBUG) {
            Log.d(logTag, "onMeasure E: display rotation=" + getDisplay().getRotation() + ", view rotation=" + getRotation());
        }

        // Children are measured here against the incoming specs, before the group's own size is
        // replaced below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int rotation = getDisplay().getRotation();
        // The helper's size overrides the one FrameLayout computed.
        final Size size = rotationHelper.measure(rotation, widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(size.getWidth(), size.getHeight());

        if (OrientationHelper.DEBUG) {
            Log.d(logTag, "onMeasure X: measured size=" + getMeasuredWidth() + "x" + getMeasuredHeight());
        }

        if (!Feature.FEATURE_SUPPORT_PREVIEW_MATRIX) {
            // Display-based rotation applies only without a vertical mirror, the reverse of
            // PreviewView. So when both helpers share a mirrorVertical value, only one of the two
            // views rotates with the display.
            final int targetRotation = rotationHelper.mirrorVertical ? 0 : rotationHelper.computeTargetRotation(getDisplay().getRotation());

            if (OrientationHelper.DEBUG) {
                Log.d(logTag, "computeRotation: target rotation=" + targetRotation);
            }

            // setRotation turns the group and all its children together around the group's pivot.
            setRotation(targetRotation);
        }
    }
}
