/*
 * A TextureView whose measured size comes from its OrientationHelper. When the preview-matrix
 * feature is off, it also sets its own view rotation and horizontal mirroring on each measure.
 */
package com.sec.android.app.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.TextureView;

import com.sec.android.app.camera.feature.Feature;

import orientation.OrientationHelper;

public class PreviewView extends TextureView {
    public final String logTag = "GARLEVEL/PreviewView:" + Integer.toHexString(System.identityHashCode(this));
    public final OrientationHelper rotationHelper = new OrientationHelper(":" + Integer.toHexString(System.identityHashCode(this)));

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void finalize() throws Throwable {
        super.finalize();

        if (Feature.FEATURE_SUPPORT_MEMORY_DEBUG) {
            Log.d(logTag, "finalize");
        }
    }

    public float getAspectRatio() {
        return rotationHelper.getAspectRatio();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (OrientationHelper.DEBUG) {
            Log.d(logTag, "onMeasure E: display rotation=" + getDisplay().getRotation() + ", view rotation=" + getRotation());
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int rotation = getDisplay().getRotation();
        // The helper's result replaces the size super.onMeasure produced.
        final Size size = rotationHelper.measure(rotation, widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(size.getWidth(), size.getHeight());

        if (OrientationHelper.DEBUG) {
            Log.d(logTag, "onMeasure X: measured size=" + getMeasuredWidth() + "x" + getMeasuredHeight());
        }

        // With the feature on, this view's rotation and scale are left as they were.
        if (!Feature.FEATURE_SUPPORT_PREVIEW_MATRIX) {
            // Display-based rotation applies only with a vertical mirror; otherwise the view stays
            // at 0. PreviewViewGroup makes the opposite choice.
            final int targetRotation = rotationHelper.mirrorVertical ? rotationHelper.computeTargetRotation(getDisplay().getRotation()) : 0;

            if (OrientationHelper.DEBUG) {
                Log.d(logTag, "computeRotation: target rotation=" + targetRotation);
            }

            setRotation(targetRotation);

            // Used only in the debug log.
            boolean portrait = getMeasuredWidth() <= getMeasuredHeight();

            if (OrientationHelper.DEBUG) {
                Log.d(logTag, "setScale: flip " + rotationHelper.flip + ", isPortrait " + portrait);
            }

            // Both scales are set on every measure, so clearing flip undoes an earlier mirror;
            // vertical scale always stays 1.
            if (rotationHelper.flip) {
                setScaleX(-1);
                setScaleY(1);
            } else {
                setScaleX(1);
                setScaleY(1);
            }
        }
    }

    /**
     * Takes effect at the next measure pass.
     */
    public void setFlip(boolean flip) {
        rotationHelper.flip = flip;
    }
}
