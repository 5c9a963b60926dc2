/*
 * Runs one fixed preview action on the second argument, chosen by the action number. Action 0 adds
 * top and bottom margins to the preview group on a portrait display. Actions 1 to 4 stop, hide or
 * show a Viewfinder, and action 3 also posts a DispatchTask. Action 5 and every other value
 * recycle a Bitmap that is not already recycled.
 */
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
 * action picks the behaviour, and ignored is never read. target is a Viewfinder for actions 0 to 4
 * and a Bitmap for 5 and any other value.
 */
public final class PreviewActionConsumer implements BiConsumer {
    public final int action;

    public PreviewActionConsumer(int action) {
        this.action = action;
    }

    @Override
    public final void accept(Object ignored, Object target) {
        switch (this.action) {
            case 0: {
                Viewfinder viewfinder = (Viewfinder) target;
                PreviewManager holder = viewfinder.manager;
                View rootView = holder.rootView;
                if (rootView != null) {
                    Context context = rootView.getContext();
                    Point displaySize = FactoryUtil.getDisplaySize(context);
                    // A ratio above 1 means the display is taller than it is wide. For a 1080 x
                    // 2400 display the ratio is about 2.22, and verticalMargin is 2400 / 10 = 240
                    // pixels.
                    float aspectRatio = ((float) displaySize.y) / ((float) displaySize.x);
                    // Portrait display: add vertical margins of a tenth of the display height
                    if (aspectRatio > 1.0f && FactoryUtil.getDeviceOrientation(context) == 0) {
                        View previewGroup = holder.previewGroup;
                        int verticalMargin = displaySize.y / 10;
                        if (previewGroup != null) {
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) previewGroup.getLayoutParams();
                            // The left and right margins keep their current values, and only top
                            // and bottom take the new margin.
                            Rect rect = new Rect(layoutParams.leftMargin, verticalMargin, layoutParams.rightMargin, verticalMargin);
                            // rootView is checked again before the params are changed and the task
                            // is posted.
                            if (holder.rootView != null) {
                                FrameLayout.LayoutParams updatedParams = (FrameLayout.LayoutParams) previewGroup.getLayoutParams();
                                String logPrefix = "setMargin: rect=";
                                updatedParams.leftMargin = rect.left;
                                updatedParams.topMargin = rect.top;
                                updatedParams.rightMargin = rect.right;
                                updatedParams.bottomMargin = rect.bottom;
                                Log.d(viewfinder.tag, logPrefix + rect + " for " + previewGroup);
                                // The updated params and the preview group go to a UiActionTask
                                // posted on the root view's message queue.
                                holder.rootView.post(new UiActionTask(previewGroup, 0, updatedParams));
                            }
                        }
                    }
                }
                return;
            }
            case 1:
                ((Viewfinder) target).stop();
                return;
            case 2: {
                Viewfinder viewfinder = (Viewfinder) target;
                // Holding the viewfinder's monitor makes this hide wait for any other code that
                // holds the same lock.
                synchronized (viewfinder) {
                    viewfinder.show(false);
                }
                return;
            }
            case 3: {
                Viewfinder viewfinder = (Viewfinder) target;
                Log.d(viewfinder.tag, "hide: preview listener " + viewfinder.listener);
                viewfinder.stop();
                View rootView = viewfinder.manager.rootView;
                // When no root view exists, the viewfinder is still stopped but no DispatchTask is
                // posted.
                if (rootView != null) {
                    rootView.post(new DispatchTask(0, viewfinder));
                }
                return;
            }
            case 4:
                ((Viewfinder) target).show(true);
                return;
            case 5:
                // Action 5 and the default case do the same thing. A null or already recycled
                // bitmap is skipped, so recycle runs at most once per bitmap.
                if (((Bitmap) target) != null && !((Bitmap) target).isRecycled()) {
                    ((Bitmap) target).recycle();
                    return;
                }
                return;
            default: {
                Bitmap bitmap = (Bitmap) target;
                if (!(bitmap == null || bitmap.isRecycled())) {
                    bitmap.recycle();
                }
                return;
            }
        }
    }
}
