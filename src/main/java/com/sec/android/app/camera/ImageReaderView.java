/*
 * Draws up to three camera frames as bitmaps, rotated, optionally mirrored and centered, and
 * measures itself to the image aspect ratio. setFrame converts an ImageFrame at a per-port scale
 * and parks the replaced bitmap in previousBitmaps. onDraw draws the new bitmap before recycling
 * the parked one. releaseBitmaps, also reached through close, recycles and empties both maps.
 */
package com.sec.android.app.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import app.camera4.ImageFrame;

import java.util.HashMap;

public class ImageReaderView extends View implements AutoCloseable {

    /**
     * Current bitmap per port id; onDraw draws only ids 1 to 3.
     */
    public HashMap<Integer, Bitmap> bitmaps = new HashMap<>();
    /**
     * Optional destination rect per port; without one, onDraw derives a full-width rect from the
     * bitmap aspect.
     */
    public HashMap<Integer, Rect> frameRects = new HashMap<>();
    public HashMap<Integer, Bitmap> previousBitmaps = new HashMap<>();
    /**
     * Degrees; setRotation keeps this in 0..359, but direct writes skip that wrapping.
     */
    public int rotation = 90;
    public boolean flipped = false;

    public int imageWidth = 0, imageHeight = 0;
    /**
     * Per-port downscale that setFrame indexes by port id, so ids must lie in 0..3.
     */
    public float[] scales = { 0.0625f, 0.0625f, 0.0625f, 0.0625f };

    public ImageReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both recyclers skip null values and already recycled bitmaps, so the null entries setFrame
     * parks on a port's first frame are harmless.
     */
    public static void recycleRetired(Integer i, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static void recycleCurrent(Integer i, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public void close() {
        releaseBitmaps();
    }

    public final void releaseBitmaps() {
        Log.i("GARLEVEL/ImageReaderView", "releaseBitmaps");
        previousBitmaps.forEach(ImageReaderView::recycleRetired);
        previousBitmaps.clear();
        bitmaps.forEach(ImageReaderView::recycleCurrent);
        bitmaps.clear();
    }

    public void setImageSize(int width, int height) {
        if(width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }

        imageWidth = width;
        imageHeight = height;

        requestLayout();
    }

    public void setScale(int portId, float scale) {
        scales[portId] = scale;
    }

    public void setFrame(int id, ImageFrame msg) {
        Bitmap oldBitmap = bitmaps.get(id);
        // The new bitmap is stored before the old one is parked; on a port's first frame the
        // parked value is null.
        bitmaps.put(id, ImageFrame.toBitmap(msg, scales[id]));
        previousBitmaps.put(id, oldBitmap);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 1; i <= 3; i++) {
            final Bitmap bitmap = bitmaps.get(i);
            Rect frameRect = frameRects.get(i);
            if (bitmap == null) {
                continue;
            }

            if (frameRect == null) {
                if (rotation == 0 || rotation == 180) {
                    // Spans the view width, with the height taken from the bitmap aspect and the
                    // sides swapped for 90 or 270. Example: width 1080 with a 640x480 bitmap at 90
                    // gives 1080x1440.
                    frameRect = new Rect(0, 0, getWidth(), getWidth() * bitmap.getHeight() / bitmap.getWidth());
                } else {
                    frameRect = new Rect(0, 0, getWidth(), getWidth() * bitmap.getWidth() / bitmap.getHeight());
                }
            }


            RectF dstRectF = new RectF(frameRect);
            final Matrix matrix = new Matrix();
            // Rotating the rect by the opposite angle lets the later canvas.rotate bring it back
            // on screen. At 90, 1080x1440 maps to left 0, top -1080, right 1440, bottom 0.
            matrix.setRotate((360 - rotation) % 360, 0, 0);
            matrix.mapRect(dstRectF);

            float offsetX = 0;
            float offsetY = 0;

            // Only the center gravities shift the frame; any other gravity leaves the offsets at
            // 0.
            switch (getForegroundGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) {
                case Gravity.CENTER_HORIZONTAL:
                    offsetX = (getWidth() - dstRectF.width() * (dstRectF.width() < 0 ? -1 : 1)) / 2;
                    break;
            }

            switch (getForegroundGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.CENTER_VERTICAL:
                    offsetY = (getHeight() - dstRectF.height() * (dstRectF.height() < 0 ? -1 : 1)) / 2;
                    break;
            }

            if (flipped) {
                canvas.scale(-1f, 1f, getWidth() / 2, bitmap.getHeight() / 2);
            }
            canvas.rotate(rotation);

            // At 90 or 270 the canvas axes are swapped after rotating, so the offsets are applied
            // in swapped order.
            if (rotation == 0 || rotation == 180) {
                canvas.translate(offsetX, offsetY);
            } else {
                canvas.translate(offsetY, offsetX);
            }
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), dstRectF, new Paint());

            // memory clear
            Bitmap previousBitmap = previousBitmaps.get(i);
            // The parked bitmap is recycled only after its replacement is drawn, and only if it is
            // not the bitmap now on screen.
            if (previousBitmap != null && previousBitmap != bitmap) {
                if (!previousBitmap.isRecycled()) {
                    previousBitmap.recycle();
                }
                previousBitmaps.remove(i);
            }

            // The transforms are undone in reverse order so each port starts from the untouched
            // canvas.
            if (rotation == 0 || rotation == 180) {
                canvas.translate(-offsetX, -offsetY);
            } else {
                canvas.translate(-offsetY, -offsetX);
            }
            canvas.rotate(-rotation);
            if (flipped) {
                canvas.scale(-1f, 1f, getWidth() / 2, bitmap.getHeight() / 2);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (imageWidth != 0 && imageHeight != 0) {
            // Fits the image aspect inside the given bounds with integer math. Example: a 640x480
            // image in 1080x2000 bounds gives 1080x810.
            if (viewWidth < viewHeight * imageWidth / imageHeight) {
                setMeasuredDimension(viewWidth, viewWidth * imageHeight / imageWidth);
            } else {
                setMeasuredDimension(viewHeight * imageWidth / imageHeight, viewHeight);
            }
        } else {
            setMeasuredDimension(viewWidth, viewHeight);
        }
    }

    public void setFlipOn(boolean on) {
        this.flipped = on;
    }

    public void setRotation(int rotation) {
        Log.d("GARLEVEL/ImageReaderView", "setRotation: " + rotation);
        if(rotation < 0) {
            // Wraps negative angles: -90 becomes 270, and -360 becomes 360 before the second
            // modulo brings it to 0.
            this.rotation = rotation % 360 + 360;
            this.rotation %= 360;
        } else {
            this.rotation = rotation % 360;
        }
    }

}
