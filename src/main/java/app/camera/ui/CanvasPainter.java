/*
 * Callback that paints onto a Canvas; PainterView calls it from its onDraw.
 */
package app.camera.ui;

import android.graphics.Canvas;

public interface CanvasPainter {
    void draw(Canvas canvas);
}
