package app.camera.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * type selects both the behaviour and the class target is cast to. Only type 0 (target a View) is
 * built; any other type does nothing.
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final Object target;
    public final int type;

    public LayoutListener(int i, Object obj) {
        type = i;
        target = obj;
    }

    @Override
    public final void onGlobalLayout() {
        Object obj = target;
        switch (type) {
            case 0:
                // One-shot: the listener removes itself first, then sets the height to the current
                // width, so 540 px wide gives 540 px high.
                View view = (View) obj;
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.MarginLayoutParams marginLayoutParams = (androidx.constraintlayout.widget.ConstraintLayout.LayoutParams) view.getLayoutParams();
                marginLayoutParams.height = view.getWidth();
                view.setLayoutParams(marginLayoutParams);
                return;
        }
    }
}
