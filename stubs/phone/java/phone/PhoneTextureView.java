// Stand-in for the phone's display compositor behind a TextureView: after the view's first layout, once
// no layout is pending, it gets its SurfaceTexture and onSurfaceTextureAvailable (the phone does this at
// the first draw, which never comes under Robolectric), and each camera frame sent to that texture gives
// onSurfaceTextureUpdated.
// Extends Robolectric's ShadowTextureView.
package phone;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(TextureView.class)
public class PhoneTextureView extends ShadowTextureView {
    private static final Map<SurfaceTexture, TextureView> views = Collections.synchronizedMap(new WeakHashMap<>());

    @RealObject
    TextureView view;

    private boolean surfacePending;

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
    }

    static void forgetAll() {
        views.clear();
    }

    @Implementation
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        reflector(TextureViewReflector.class, view).onSizeChanged(width, height, oldWidth, oldHeight);
        if (width > 0 && height > 0 && !surfacePending && ReflectionHelpers.getField(view, "mSurface") == null) {
            surfacePending = true;
            new Handler(Looper.getMainLooper()).post(this::createSurface);
        }
    }

    /**
     * What the first draw does: the texture, sized to the view, then the listener is told. A draw
     * always follows the layout that is pending, so while the view waits for one (its size may
     * change), the texture waits for the end of that layout.
     */
    private void createSurface() {
        if (view.isLayoutRequested()) {
            ViewTreeObserver observer = view.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    observer.removeOnGlobalLayoutListener(this);
                    createSurface();
                }
            });
            return;
        }
        surfacePending = false;
        if (ReflectionHelpers.getField(view, "mSurface") != null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        SurfaceTexture surfaceTexture = new SurfaceTexture(false);
        surfaceTexture.setDefaultBufferSize(view.getWidth(), view.getHeight());
        ReflectionHelpers.setField(view, "mSurface", surfaceTexture);
        views.put(surfaceTexture, view);
        TextureView.SurfaceTextureListener listener = view.getSurfaceTextureListener();
        if (listener != null) {
            listener.onSurfaceTextureAvailable(surfaceTexture, view.getWidth(), view.getHeight());
        }
    }

    /** A camera frame reached a surface; if it feeds a SurfaceTexture, its consumers hear of it. */
    static void frameArrived(Surface surface) {
        Object shadow = Shadow.extract(surface);
        if (!(shadow instanceof ShadowSurface)) {
            return;
        }
        SurfaceTexture surfaceTexture = ((ShadowSurface) shadow).getSurfaceTexture();
        if (surfaceTexture == null) {
            return;
        }
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ReflectionHelpers.ClassParameter.from(WeakReference.class, new WeakReference<>(surfaceTexture)));
        TextureView view = views.get(surfaceTexture);
        if (view != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                TextureView.SurfaceTextureListener listener = view.getSurfaceTextureListener();
                if (listener != null && view.getSurfaceTexture() == surfaceTexture) {
                    listener.onSurfaceTextureUpdated(surfaceTexture);
                }
            });
        }
    }
}
