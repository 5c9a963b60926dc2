/*
 * Holds the preview views of the camera screen and the viewfinders that feed them. initViews binds
 * the root layout and gives the default viewfinder the main preview view; each Viewfinder then
 * registers its preview and image reader views in the shared maps under its index plus one.
 * setAspectRatio sizes those views and the container from a preview size and rotation. Viewfinders
 * are created on demand by getViewfinder under a string key, and the bulk methods apply one
 * PreviewActionConsumer action code to every viewfinder.
 */
package app.camera;

import com.sec.android.app.camera.R;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sec.android.app.camera.feature.Feature;
import com.sec.android.app.camera.widget.ImageReaderView;
import com.sec.android.app.camera.widget.PreviewView;
import com.sec.android.app.camera.widget.PreviewViewGroup;

import orientation.OrientationHelper;

import java.util.concurrent.ConcurrentHashMap;

public final class PreviewManager {
    /**
     * Read once when the class loads; it also turns on Viewfinder's frame logging and frame dumps.
     */
    public static final boolean debugPreview = Feature.FEATURE_SUPPORT_PREVIEW_DEBUG;
    public static PreviewManager instance = null;
    public PreviewViewGroup previewGroup;
    /**
     * Image reader views keyed by viewfinder index + 1: 0 for the default (index -1), 1 and 2 for
     * split indices 0 and 1.
     */
    public ConcurrentHashMap imageReaderViews;
    /**
     * Preview views, using the same index + 1 keys as imageReaderViews.
     */
    public ConcurrentHashMap previewViews;
    public ViewGroup rootView;
    /**
     * Looked up only when split preview is supported; while null, setAspectRatio skips the
     * split-specific hiding and height scaling.
     */
    public LinearLayout splitLeft;
    public LinearLayout splitRight;
    /**
     * Viewfinders keyed by "default" or by a decimal index string; see getViewfinder.
     */
    public ConcurrentHashMap viewfinders;


    /**
     * Applies action 3 to every viewfinder; unlike resumeAll and pauseAll, it does not lock the
     * manager.
     */
    public final void runOnAll() {
        this.viewfinders.forEach(new PreviewActionConsumer(3));
    }

    public final void initViews(ViewGroup viewGroup) {
        Log.d("GARLEVEL/PreviewManager", "initViews " + viewGroup);
        // A null root leaves every field unchanged.
        if (viewGroup == null) {
            return;
        }
        this.rootView = viewGroup;
        this.previewGroup = (PreviewViewGroup) viewGroup.findViewById(R.id.preview_view_container);
        if (Feature.FEATURE_SUPPORT_SPLIT_PREVIEW) {
            this.splitLeft = (LinearLayout) viewGroup.findViewById(R.id.split_left);
            this.splitRight = (LinearLayout) viewGroup.findViewById(R.id.split_right);
        }
        // The default viewfinder gets index -1, so its views are stored under key 0.
        getViewfinder("default").setPreview(viewGroup, (PreviewView) viewGroup.findViewById(R.id.preview_view), -1);
        // Debug colours mark each layer: a red root, a green container, and half-transparent
        // yellow and cyan split halves.
        if (debugPreview) {
            ViewGroup viewGroup2 = this.rootView;
            if (viewGroup2 != null) {
                viewGroup2.setBackgroundColor(-65536);
            }
            PreviewViewGroup previewViewGroup = this.previewGroup;
            if (previewViewGroup != null) {
                previewViewGroup.setBackgroundColor(-16711936);
            }
            LinearLayout linearLayout = this.splitLeft;
            if (linearLayout != null) {
                linearLayout.setAlpha(0.5f);
                this.splitLeft.setBackgroundColor(-256);
            }
            LinearLayout linearLayout2 = this.splitRight;
            if (linearLayout2 != null) {
                linearLayout2.setAlpha(0.5f);
                this.splitRight.setBackgroundColor(-16711681);
            }
        }
    }

    public final void setAspectRatio(String str, Size size, int i) {
        int height;
        int width;
        Viewfinder viewfinder = getViewfinder(str);
        // A non-negative index means this viewfinder is one half of a split preview.
        boolean z = viewfinder.index >= 0;
        String r = "setAspectRatio " + size + ", splitPreview " + z;
        Log.d(viewfinder.tag, r);
        // Stored so that onImageReceived draws only frames of exactly this size.
        viewfinder.previewSize = size;
        // Width and height swap unless the rotation is a multiple of 180 and the preview is not
        // split; for example, 1920x1080 at rotation 90 gives 1080x1920, and so does rotation 0 in
        // a split half.
        if (i % 180 == 0 && !z) {
            width = size.getWidth();
        } else {
            width = size.getHeight();
        }
        if (i % 180 == 0 && !z) {
            height = size.getHeight();
        } else {
            height = size.getWidth();
        }
        PreviewManager previewManager = viewfinder.manager;
        PreviewView previewView = (PreviewView) previewManager.previewViews.get(viewfinder.index + 1);
        ImageReaderView imageReaderView = (ImageReaderView) previewManager.imageReaderViews.get(viewfinder.index + 1);
        if (previewView != null) {
            OrientationHelper orientationHelper = previewView.rotationHelper;
            orientationHelper.rotation = i;
            orientationHelper.splitPreview = z;
            orientationHelper.setSize(width, height);
            previewView.requestLayout();
        }
        if (imageReaderView != null) {
            OrientationHelper orientationHelper2 = imageReaderView.rotationHelper;
            orientationHelper2.rotation = i;
            orientationHelper2.splitPreview = z;
            orientationHelper2.setSize(width, height);
            imageReaderView.requestLayout();
        }
        View view = previewManager.previewGroup;
        // All container sizing is skipped until initViews has set previewGroup.
        if (view != null) {
            if (previewManager.splitLeft != null) {
                int i2 = viewfinder.index;
                if (i2 >= 0) {
                    // hide the other split's views when their aspect ratio differs
                    PreviewView previewView2 = (PreviewView) view.findViewById(i2 == 0 ? R.id.preview_secondary : R.id.preview_primary);
                    // The other half is compared only when this viewfinder has its own view, and
                    // it stays visible when the ratios match.
                    if (previewView != null && previewView.getAspectRatio() != previewView2.getAspectRatio()) {
                        Log.d(previewView2.logTag, "hide");
                        previewView2.setVisibility(4);
                    }
                    ImageReaderView imageReaderView2 = (ImageReaderView) previewManager.previewGroup.findViewById(viewfinder.index == 0 ? R.id.image_reader_secondary : R.id.image_reader_primary);
                    if (imageReaderView != null && imageReaderView.getAspectRatio() != imageReaderView2.getAspectRatio()) {
                        Log.d(imageReaderView2.logTag, "hide");
                        imageReaderView2.setVisibility(4);
                    }
                    // A split half's height is multiplied by the left layout's weight sum before
                    // the container is sized; for example, 1920 with a weight sum of 2 gives 3840.
                    height = (int) (previewManager.splitLeft.getWeightSum() * height);
                }
            }
            PreviewViewGroup previewViewGroup = previewManager.previewGroup;
            OrientationHelper orientationHelper3 = previewViewGroup.rotationHelper;
            orientationHelper3.rotation = i;
            orientationHelper3.splitPreview = z;
            orientationHelper3.setSize(width, height);
            previewViewGroup.requestLayout();
        }
    }

    /**
     * Synchronized on the manager, as pauseAll is, so a resume and a pause never interleave over
     * the viewfinders.
     */
    public final synchronized void resumeAll() {
        this.viewfinders.forEach(new PreviewActionConsumer(2));
    }

    /**
     * Applies action 4 without taking the manager lock.
     */
    public final void hideAll() {
        this.viewfinders.forEach(new PreviewActionConsumer(4));
    }

    public final synchronized void pauseAll() {
        this.viewfinders.forEach(new PreviewActionConsumer(1));
    }

    /**
     * Logs the identity hash only under memory debugging, when the manager is collected.
     */
    @Override
    public final void finalize() throws Throwable {
        super.finalize();
        if (Feature.FEATURE_SUPPORT_MEMORY_DEBUG) {
            Log.d("GARLEVEL/PreviewManager", "finalize: " + Integer.toHexString(System.identityHashCode(this)));
        }
    }

    public final Viewfinder getViewfinder(String str) {
        // Locked on the map so that two callers asking for the same key get one viewfinder.
        synchronized (this.viewfinders) {
            String str2 = "default";
            // With concurrent preview, a numeric name is normalised through parseInt, so "01" and
            // "1" share one viewfinder, and a non-numeric name throws NumberFormatException;
            // otherwise every name maps to "default".
            if (Feature.FEATURE_SUPPORT_CONCURRENT_PREVIEW && !TextUtils.isEmpty(str) && !"default".equals(str)) {
                str2 = String.valueOf(Integer.parseInt(str));
            }
            Viewfinder viewfinder = (Viewfinder) this.viewfinders.get(str2);
            if (viewfinder != null) {
                return viewfinder;
            }
            Viewfinder viewfinder2 = new Viewfinder(this);
            this.viewfinders.put(str2, viewfinder2);
            // Creating a numbered viewfinder drops the default one, so a later "default" request
            // creates a new viewfinder.
            if (!"default".equals(str2)) {
                this.viewfinders.remove("default");
            }
            Log.i("GARLEVEL/PreviewManager", "viewfinder:" + Integer.toHexString(System.identityHashCode(viewfinder2)) + ": " + str2 + ", " + this.viewfinders.size());
            return viewfinder2;
        }
    }
}
