package app.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import app.camera.sysfs.FactoryUtil;

import java.util.function.BiConsumer;

/**
 * action picks the behaviour, and obj is never read. obj2 is a Viewfinder for actions 0 to 4 and a
 * Bitmap for 5 and any other value.
 */
public final class PreviewActionConsumer implements BiConsumer {
    public final int action;

    public PreviewActionConsumer(int action) {
        this.action = action;
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        switch (this.action) {
            case 0: {
                Viewfinder viewfinder = (Viewfinder) obj2;
                PreviewManager holder = viewfinder.manager;
                View rootView = holder.rootView;
                if (rootView != null) {
                    Context context = rootView.getContext();
                    Point displaySize = FactoryUtil.getDisplaySize(context);
                    // The ratio is height over width. For example, 1080x2400 gives 2.22, so in
                    // orientation 0 it gets top and bottom margins of 240 px. The left and right
                    // margins are kept.
                    float f = ((float) displaySize.y) / ((float) displaySize.x);
                    // Portrait display: add vertical margins of a tenth of the display height
                    if (f > 1.0f && FactoryUtil.getDeviceOrientation(context) == 0) {
                        View previewGroup = holder.previewGroup;
                        int verticalMargin = displaySize.y / 10;
                        if (previewGroup != null) {
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) previewGroup.getLayoutParams();
                            Rect rect = new Rect(layoutParams.leftMargin, verticalMargin, layoutParams.rightMargin, verticalMargin);
                            if (holder.rootView != null) {
                                FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) previewGroup.getLayoutParams();
                                String str2 = "setMargin: rect=";
                                layoutParams2.leftMargin = rect.left;
                                layoutParams2.topMargin = rect.top;
                                layoutParams2.rightMargin = rect.right;
                                layoutParams2.bottomMargin = rect.bottom;
                                Log.d(viewfinder.tag, str2 + rect + " for " + previewGroup);
                                // The updated params are handed to a task posted on the root view
                                // rather than applied inline.
                                holder.rootView.post(new UiActionTask(previewGroup, 0, layoutParams2));
                            }
                        }
                    }
                }
                return;
            }
            case 1:
                ((Viewfinder) obj2).stop();
                return;
            case 2: {
                Viewfinder viewfinder2 = (Viewfinder) obj2;
                // show(false) runs while holding the viewfinder's monitor.
                synchronized (viewfinder2) {
                    viewfinder2.show(false);
                }
                return;
            }
            case 3: {
                Viewfinder viewfinder3 = (Viewfinder) obj2;
                Log.d(viewfinder3.tag, "hide: preview listener " + viewfinder3.listener);
                // The viewfinder is stopped before the follow-up task is posted. No task is posted
                // when there is no root view.
                viewfinder3.stop();
                View view = viewfinder3.manager.rootView;
                if (view != null) {
                    view.post(new DispatchTask(0, viewfinder3));
                }
                return;
            }
            case 4:
                ((Viewfinder) obj2).show(true);
                return;
            case 5:
                // Only non-null bitmaps that are not yet recycled get recycled. The default branch
                // does the same for any other action value.
                if (((Bitmap) obj2) != null && !((Bitmap) obj2).isRecycled()) {
                    ((Bitmap) obj2).recycle();
                    return;
                }
                return;
            default: {
                Bitmap bitmap = (Bitmap) obj2;
                if (!(bitmap == null || bitmap.isRecycled())) {
                    bitmap.recycle();
                }
                return;
            }
        }
    }
}
