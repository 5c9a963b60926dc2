/*
 * Sets the alpha of the preview view at index + 1 in the viewfinder manager's previewViews to the
 * fixed value 0, making it fully transparent. A missing view is skipped.
 */
package app.camera;

import android.view.View;

import com.sec.android.app.camera.widget.PreviewView;

import java.util.function.BiConsumer;

public final class PreviewAlphaConsumer implements BiConsumer {
    public final float alpha;

    public PreviewAlphaConsumer() {
        this.alpha = 0.0F;
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        Viewfinder viewfinder = (Viewfinder) obj2;
        View previewView = (PreviewView) viewfinder.manager.previewViews.get(viewfinder.index + 1);
        if (previewView != null) {
            previewView.setAlpha(this.alpha);
        }
    }
}
