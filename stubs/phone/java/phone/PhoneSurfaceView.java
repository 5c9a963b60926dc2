// Stand-in for the phone's display compositor behind a SurfaceView: once the view is attached and laid
// out, its surface exists and the holder's callbacks hear surfaceCreated and surfaceChanged (format,
// view size), as the phone does at the first draw, which never comes under Robolectric; when the view
// leaves the window they hear surfaceDestroyed.
// Extends Robolectric's ShadowSurfaceView.
package phone;

import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(SurfaceView.class)
public class PhoneSurfaceView extends ShadowSurfaceView {
    @RealObject
    SurfaceView view;

    private boolean created;

    @ForType(SurfaceView.class)
    interface SurfaceViewReflector {
        @Direct
        void onDetachedFromWindow();
    }

    @Override
    @Implementation
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        new Handler(Looper.getMainLooper()).post(this::createSurface);
    }

    @Implementation
    protected void onDetachedFromWindow() {
        if (created) {
            created = false;
            for (SurfaceHolder.Callback callback : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceDestroyed(getFakeSurfaceHolder());
            }
        }
        reflector(SurfaceViewReflector.class, view).onDetachedFromWindow();
    }

    /** What the first draw does, after the layout that is pending. */
    private void createSurface() {
        if (view.isLayoutRequested() || view.getWidth() <= 0 || view.getHeight() <= 0) {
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
        if (created || !view.isAttachedToWindow()) {
            return;
        }
        created = true;
        FakeSurfaceHolder holder = getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        int format = holder.getRequestedFormat() != 0 ? holder.getRequestedFormat() : PixelFormat.RGB_565;
        holder.emitSurfaceChanged(format, view.getWidth(), view.getHeight());
    }
}
