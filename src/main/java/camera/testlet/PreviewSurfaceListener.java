/*
 * Passes TextureView surface events to a target testlet selected by kind. For kind 0, a newly
 * available surface creates a capture session, and a size change recomputes the view transform for
 * the new size and creates the session again. A destroyed surface is only logged. Any other kind
 * does nothing for any event.
 */
package camera.testlet;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.util.Size;
import android.view.TextureView;

/**
 * kind 0 drives a CreateSessionTestlet. The other kind drove a Ncamtest407Testlet, a class the
 * program lacks and that nothing creates this listener for; that branch is left out.
 */
public final class PreviewSurfaceListener implements TextureView.SurfaceTextureListener {
    /**
     * For kind 0, target is cast to CreateSessionTestlet, so a target of another type throws
     * ClassCastException on the first event.
     */
    public final int kind;
    public final BaseTestlet target;

    public PreviewSurfaceListener(BaseTestlet testlet, int i) {
        kind = i;
        target = testlet;
    }

    private final void onPreviewAvailable(SurfaceTexture surfaceTexture) {
    }

    private final void onPreviewHidden(SurfaceTexture surfaceTexture) {
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        switch (this.kind) {
            case 0:
                CreateSessionTestlet test2 = (CreateSessionTestlet) this.target;
                Log.d(test2.tag, "onSurfaceTextureAvailable " + width + "x" + height);
                test2.createCaptureSession();
                return;
        }
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        switch (this.kind) {
            case 0:
                Log.d(((CreateSessionTestlet) this.target).tag, "onSurfaceTextureDestroyed");
                // Returning false tells TextureView not to release the SurfaceTexture after this
                // callback.
                return false;
            default:
                return false;
        }
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        switch (this.kind) {
            case 0:
                CreateSessionTestlet test2 = (CreateSessionTestlet) this.target;
                Log.d(test2.tag, "onSurfaceTextureSizeChanged " + width + "x" + height);
                // The transform is updated for the new size before a fresh capture session is
                // created.
                test2.configureTransform(new Size(width, height));
                test2.createCaptureSession();
                return;
        }
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        int i = this.kind;
    }
}
