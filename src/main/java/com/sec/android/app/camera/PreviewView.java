/*
 * TextureView for the camera preview that fits itself to the preview aspect ratio and fades in
 * only once frames flow. setPreviewSize stores the size and requests a layout. onMeasure records
 * the bounds' height-to-width ratio and fits the preview ratio inside them. show keeps the content
 * at alpha 0 until a listener sees enough frame updates.
 */
package com.sec.android.app.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

public class PreviewView extends TextureView {

    public int previewWidth = 0;
    public int previewHeight = 0;
    public float viewRatio = 0f;

    public PreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void hide() {
        Log.d("GARLEVEL/PreviewView", "hide");
        setVisibility(View.INVISIBLE);
    }

    public void setPreviewSize(int width, int height) {
        if(width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }

        previewWidth = width;
        previewHeight = height;

        requestLayout();
    }

    public void show() {
        Log.d("GARLEVEL/PreviewView", "!!!!!!!! show");
        setAlpha(0f);
        setVisibility(View.VISIBLE);
        setSurfaceTextureListener(new SurfaceTextureListener() {

            // Counts surface updates; each show call installs a new listener with its own count.
            public int frameCount = 0;

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                Log.d("GARLEVEL/PreviewView", "onSurfaceTextureAvailable " + width + " x " + height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                Log.d("GARLEVEL/PreviewView", "onSurfaceTextureDestroyed");
                // Returning false tells TextureView not to release the SurfaceTexture itself.
                return false;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                Log.d("GARLEVEL/PreviewView", "onSurfaceTextureSizeChanged " + width + " x " + height);
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                Log.d("GARLEVEL/PreviewView", "!!!!!!!! onSurfaceTextureUpdated");
                // reveal the view only after a few frames have arrived
                if (frameCount++ >= 2) {
                    // Because of the post-increment, the third update is the first to pass, with
                    // the count at 2; the listener then removes itself and shows the view.
                    setSurfaceTextureListener(null);
                    setAlpha(1f);
                }
            }
        });
    }

    public float getViewRatio() {
        return viewRatio;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Float ratio of the given bounds, computed before fitting. Example: 1080 by 2340 gives
        // about 2.167, and a zero width yields infinity or NaN instead of throwing.
        viewRatio = (float)viewHeight / (float)viewWidth;
        if (previewWidth != 0 && previewHeight != 0) {
            // Integer fit: a 1920x1080 preview in 1080x2340 bounds takes this branch, since 1080 <
            // 4160, and gives 1080x607.
            if (viewWidth < viewHeight * previewWidth / previewHeight) {
                setMeasuredDimension(viewWidth, viewWidth * previewHeight / previewWidth);
            } else {
                setMeasuredDimension(viewHeight * previewWidth / previewHeight, viewHeight);
            }
        } else {
            setMeasuredDimension(viewWidth, viewHeight);
        }
    }

}
