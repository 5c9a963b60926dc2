/*
 * Runs on the view's surface texture callbacks and keeps a count of frame updates, so the preview
 * is shown only after a few frames have been drawn.
 */
package anim;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.TextureView;

/**
 * Reveals a preview shown at zero alpha once frames arrive: on the third frame update it removes
 * itself and sets the alpha to 1.
 */
public final class FadeInListener implements TextureView.SurfaceTextureListener {
    public final TextureView view;
    private int frameCount = 0;

    public FadeInListener(TextureView view) {
        this.view = view;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.d("GARLEVEL/PreviewView", "onSurfaceTextureAvailable " + width + " x " + height);
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.d("GARLEVEL/PreviewView", "onSurfaceTextureDestroyed");
        // Returning false leaves releasing the SurfaceTexture to the code that holds it.
        return false;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.d("GARLEVEL/PreviewView", "onSurfaceTextureSizeChanged " + width + " x " + height);
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // The check uses the count before it is incremented, so the three calls see 0, 1 and 2 and
        // only the third passes. Clearing the listener stops further counting, so the alpha is set
        // just once.
        if (frameCount++ >= 2) {
            view.setSurfaceTextureListener(null);
            view.setAlpha(1.0f);
        }
    }
}
