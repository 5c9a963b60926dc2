package app.camera.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Chart guide the DNG capture menu draws over its preview (buttons GUIDE 1 and GUIDE 2): a cross
 * through the centre of the preview and a centred frame to line the chart up with. The preview
 * starts at top and is width x height pixels; small (the GUIDE 2 button) halves the frame.
 */
public final class CrosshairDrawable implements CanvasPainter {
    public final int top;
    public final int width;
    public final int height;
    public final boolean small;

    public CrosshairDrawable(int top, int width, int height, boolean small) {
        this.top = top;
        this.width = width;
        this.height = height;
        this.small = small;
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(-65281);
        float centerX = width / 2.0f;
        float centerY = top + height / 2.0f;
        canvas.drawLine(centerX, top, centerX, top + height, paint);
        canvas.drawLine(0.0f, centerY, width, centerY, paint);
        // The frame covers 80% of the preview, or 40% for the small guide.
        float scale = small ? 0.2f : 0.4f;
        canvas.drawRect(centerX - width * scale, centerY - height * scale,
                centerX + width * scale, centerY + height * scale, paint);
    }
}
