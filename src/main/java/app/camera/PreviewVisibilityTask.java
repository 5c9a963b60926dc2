/*
 * Runnable that hides the black cover view and, for one Viewfinder, makes either the preview
 * surface or the image-reader surface visible. It reads the viewfinder's index, listener and
 * enabled flag and picks the view pair from the PreviewManager lists at index + 1. The left and
 * right split views follow the same choice.
 */
package app.camera;

import com.sec.android.app.camera.R;

import android.util.Log;
import android.view.View;

import anim.FadeInListener;

import com.sec.android.app.camera.widget.ImageReaderView;
import com.sec.android.app.camera.widget.PreviewView;

public final class PreviewVisibilityTask implements Runnable {
    public final Viewfinder owner;

    /**
     * When true, a preview that is being shown starts fully transparent and fades in through a
     * FadeInListener attached to its surface texture.
     */
    public final boolean animate;

    public PreviewVisibilityTask(Viewfinder owner, boolean animate) {
        this.owner = owner;
        this.animate = animate;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Viewfinder viewfinder = this.owner;
        PreviewManager previewManager = viewfinder.manager;
        View rootView = previewManager.rootView;
        String tag = viewfinder.tag;
        if (rootView != null && rootView.findViewById(R.id.black_screen) != null) {
            previewManager.rootView.findViewById(R.id.black_screen).setVisibility(8);
            Log.i(tag, "Hide black screen");
        }
        PreviewView previewView = (PreviewView) previewManager.previewViews.get(viewfinder.index + 1);
        View imageReaderView = (ImageReaderView) previewManager.imageReaderViews.get(viewfinder.index + 1);
        ImageAvailableListener imageAvailableListener = viewfinder.listener;
        // The preview is VISIBLE (0) unless a listener exists and the viewfinder is disabled. For
        // example, a set listener with enabled false gives the preview 4 (INVISIBLE) and the image
        // 0, so the two views always get opposite states.
        int previewVisibility = (imageAvailableListener == null || viewfinder.enabled) ? 0 : 4;
        int imageVisibility = 4;
        if (previewVisibility == 4) {
            imageVisibility = 0;
        }
        Log.d(tag, "show: preview surface " + previewVisibility + ", image surface " + imageVisibility);
        if (previewView != null) {
            if (previewVisibility == 0 && this.animate) {
                Log.d(previewView.logTag, "!!!!!!!! show");
                previewView.setAlpha(0.0f);
                previewView.setVisibility(0);
                previewView.setSurfaceTextureListener(new FadeInListener(previewView));
            } else {
                previewView.setVisibility(previewVisibility);
            }
        }
        View splitLeft = previewManager.splitLeft;
        if (splitLeft != null) {
            // A negative index removes both split views (GONE, 8), whichever surface is shown.
            splitLeft.setVisibility(viewfinder.index >= 0 ? previewVisibility : 8);
        }
        if (imageReaderView != null) {
            imageReaderView.setVisibility(imageVisibility);
        }
        View splitRight = previewManager.splitRight;
        if (splitRight != null) {
            splitRight.setVisibility(viewfinder.index >= 0 ? imageVisibility : 8);
        }
    }
}
