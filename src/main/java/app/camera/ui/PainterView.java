/*
 * A View whose drawing is delegated to a swappable CanvasPainter and whose size can be forced to
 * its parent's measured size.
 */
package app.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

public final class PainterView extends View {
    public CanvasPainter painter;

    public ViewGroup parentGroup;

    @Override
    public final void onDraw(Canvas canvas) {
        CanvasPainter painter = this.painter;
        if (painter != null) {
            painter.draw(canvas);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the normal measurement with the parent's last measured size whenever a parent
        // was captured.
        if (parentGroup != null) {
            setMeasuredDimension(parentGroup.getMeasuredWidth(), parentGroup.getMeasuredHeight());
        }
    }

    public PainterView(Context context) {
        super(context);
    }
    /**
     * The parent is captured at call time, so call this after the view is added; before that,
     * parentGroup is null and normal measuring applies. invalidate schedules a redraw with the new
     * painter.
     */
    public void setOnDraw(CanvasPainter onDraw) {
        parentGroup = (getParent() instanceof ViewGroup) ? (ViewGroup) getParent() : null;
        painter = onDraw;
        invalidate();
    }
}
