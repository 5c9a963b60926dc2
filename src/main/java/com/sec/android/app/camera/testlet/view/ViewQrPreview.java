/*
 * Draws a QR-scan guide over the parent: an overlay dims everything outside a centered square and
 * outlines that square in a color that reflects the focus state. The drawFocus methods change the
 * color and invalidate the overlay so it redraws. show and hide do nothing, so the overlay stays
 * attached and drawn.
 */
package com.sec.android.app.camera.testlet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.sec.android.app.camera.testlet.widget.EmptyOverlay;

public class ViewQrPreview extends TestCaseView {
    private final static String TAG = "GARLEVEL/ViewQrPreview";
    EmptyOverlay mEmptyOverlay;
    int mFocusColor = Color.WHITE;
    float mActiveRegion = 0.7f;

    public ViewQrPreview(Context context, ViewGroup parent, View.OnClickListener listener) {
        super(context, parent);
        mEmptyOverlay = new EmptyOverlay(context);
        mEmptyOverlay.setDrawingFunction(new EmptyOverlay.DrawingFunction() {
            // One Paint is reused on every draw, and its fill color is reset at the start of each
            // onDraw.
            Paint paint = new Paint();
            @Override
            public void onDraw(Canvas canvas) {
                // Dim everything outside the square active region, then outline it in the focus color
                paint.setARGB(50, 0, 0, 0);
                paint.setStyle(Paint.Style.FILL);
                // The square's side is the canvas width times mActiveRegion, used for the height
                // too. At 1080x1920 and 0.7 the side is 756, giving a square from (162, 582) to
                // (918, 1338) with the four dim strips around it.
                int center = (int) (canvas.getWidth() * mActiveRegion);
                canvas.drawRect(0, 0, (canvas.getWidth() - center) / 2, canvas.getHeight(), paint);
                canvas.drawRect((canvas.getWidth() - center) / 2, 0, canvas.getWidth(), (canvas.getHeight() - center) / 2, paint);
                canvas.drawRect((canvas.getWidth() + center) / 2, (canvas.getHeight() - center) / 2, canvas.getWidth(), canvas.getHeight(), paint);
                canvas.drawRect((canvas.getWidth() - center) / 2, (canvas.getHeight() + center) / 2, (canvas.getWidth() + center) / 2, canvas.getHeight(), paint);

                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(mFocusColor);
                canvas.drawRect((canvas.getWidth() - center) / 2, (canvas.getHeight() - center) / 2, (canvas.getWidth() + center) / 2, (canvas.getHeight() + center) / 2, paint);
            }
        });
        parent.addView(mEmptyOverlay);
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    public void drawFocusing() {
        mFocusColor = Color.WHITE;
        mEmptyOverlay.invalidate();
    }

    public void drawFocused() {
        mFocusColor = Color.GREEN;
        mEmptyOverlay.invalidate();
    }

    public void drawFocusFailed() {
        mFocusColor = Color.RED;
        mEmptyOverlay.invalidate();
    }

    public void drawFocusNone() {
        // Transparent hides the outline while the dimmed frame still draws.
        mFocusColor = Color.TRANSPARENT;
        mEmptyOverlay.invalidate();
    }

    /**
     * Does not invalidate, so the new size shows on the next redraw.
     */
    public void setActiveRegion(float value) {
        mActiveRegion = value;
    }
}
