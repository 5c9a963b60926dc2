/*
 * A plain View that hands its drawing to a pluggable callback, so callers can paint on this
 * overlay's canvas without subclassing it. With no callback set it draws nothing. Setting a
 * callback invalidates the view, so the new function runs on the next draw pass.
 */
package com.sec.android.app.camera.testlet.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class EmptyOverlay extends View {

    DrawingFunction mDrawingFunction;
    View mView;

    public EmptyOverlay(Context context) {
        super(context);
    }

    public EmptyOverlay(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyOverlay(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawingFunction(DrawingFunction function) {
        mDrawingFunction = function;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (mDrawingFunction != null) {
            mDrawingFunction.onDraw(canvas);
        }

    }

    public interface DrawingFunction {
        public void onDraw(Canvas canvas);
    }

}
