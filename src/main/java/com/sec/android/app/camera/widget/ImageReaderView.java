/*
 * Draws up to three bitmaps, keyed by slot 1 to 3, each centred on the canvas and rotated or
 * mirrored according to its OrientationHelper. onMeasure takes its size from the helper and stores
 * a rotation in the helper, which onDraw then reads, so a measure pass must precede drawing for a
 * new orientation to apply. A slot's optional rect in rects fixes its drawing area. When a slot's
 * bitmap is replaced, the old one waits in previousBitmaps and is recycled after the next draw of
 * a different bitmap in that slot. close empties both bitmap maps.
 */
package com.sec.android.app.camera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.View;

import app.camera.PreviewActionConsumer;
import com.sec.android.app.camera.feature.Feature;
import app.camera.sysfs.FactoryUtil;

import orientation.OrientationHelper;

import java.util.HashMap;

public class ImageReaderView extends View implements AutoCloseable {
    public static final int INITIAL_STATE = 0;

    /**
     * Slot number to bitmap; onDraw reads only keys 1, 2 and 3.
     */
    public final HashMap<Integer, Bitmap> bitmaps = new HashMap<>();
    /**
     * Optional drawing rect per slot; without one, onDraw derives a rect from the canvas width and
     * the bitmap's aspect ratio.
     */
    public final HashMap<Integer, Rect> rects = new HashMap<>();
    /**
     * Bitmaps that were replaced, waiting to be recycled once a different bitmap has been drawn in
     * the same slot.
     */
    public final HashMap<Integer, Bitmap> previousBitmaps = new HashMap<>();

    public final float[] padding = new float[]{(float) 1 / 16, (float) 1 / 16, (float) 1 / 16, (float) 1 / 16};
    /**
     * The identity hash tells instances apart in the log.
     */
    public final String logTag = "GARLEVEL/ImageReaderView:" + Integer.toHexString(System.identityHashCode(this));
    public final OrientationHelper rotationHelper = new OrientationHelper(":" + Integer.toHexString(System.identityHashCode(this)));

    public ImageReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void close() {
        Log.i(logTag, "releaseBitmaps");

        // Previous bitmaps are handled before current ones. Both maps end up empty, so onDraw
        // draws nothing until new bitmaps are put in.
        previousBitmaps.forEach(new PreviewActionConsumer(5));
        previousBitmaps.clear();

        bitmaps.forEach(new PreviewActionConsumer(6));
        bitmaps.clear();
    }

    @Override
    public final void finalize() throws Throwable {
        super.finalize();

        if (Feature.FEATURE_SUPPORT_MEMORY_DEBUG) {
            Log.d(logTag, "finalize");
        }
    }

    public float getAspectRatio() {
        return rotationHelper.getAspectRatio();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        if (OrientationHelper.DEBUG) {
            canvas.drawColor(Color.BLUE);

            Log.d(logTag, "onDraw: canvas size=" + canvas.getWidth() + "x" + canvas.getHeight()
                    + ", view size=" + getWidth() + "x" + getHeight());
        }

        // Slots are read in order, and an empty slot is skipped. If slot 2 is empty, slot 3 is
        // still drawn.
        for (int slot = 1; slot <= 3; slot ++) {
            final Bitmap bitmap = bitmaps.get(slot);

            if (bitmap == null) {
                continue;
            }

            canvas.save();

            if (OrientationHelper.DEBUG) {
                Log.d(logTag, "onDraw: rotation=" + rotationHelper.rotation + ", view rotation=" + getRotation());

                Log.d(logTag, "onDraw: bitmap size=" + bitmap.getWidth() + "x" + bitmap.getHeight());
            }

            final Rect rect = rects.get(slot);
            // Width over height; for example, a 1920x1080 bitmap gives about 1.778.
            final float aspectRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
            // True for rotations of 0 or 180.
            final boolean portrait = (rotationHelper.rotation % 180) == 0;

            Rect canvasRect = rect;

            // Without a rect, the width is the canvas width. For a canvas 1080 wide and a
            // 1920x1080 bitmap, portrait gives a height of 1080/1.778 = 607, and rotation 90 or
            // 270 gives 1080*1.778 = 1920.
            if (canvasRect == null) {
                if (portrait) {
                    canvasRect = new Rect(0, 0, canvas.getWidth(),
                            (int) ((float) canvas.getWidth() / aspectRatio));
                } else {
                    canvasRect = new Rect(0, 0, canvas.getWidth(),
                            (int) ((float) canvas.getWidth() * aspectRatio));
                }
            }

            RectF rectBeforeRotate = new RectF(canvasRect);

            final Matrix matrix = new Matrix();

            // The rect is mapped by the inverse rotation so that canvas.rotate below lands it back
            // on canvasRect. For rotation 90, (0,0,W,H) becomes (0,-W,H,0), which is H wide and W
            // tall and matches the bitmap's aspect ratio, so the bitmap is not stretched.
            matrix.setRotate((360 - rotationHelper.rotation) % 360, 0, 0);
            matrix.mapRect(rectBeforeRotate);

            if (OrientationHelper.DEBUG) {
                Log.d(logTag, "onDraw: canvasRect=" + canvasRect + ", rectBeforeRotate=" + rectBeforeRotate);
            }

            // The mirror is about the canvas centre and is applied before the translation, so it
            // flips the final on-screen image.
            if (rotationHelper.flip) {
                if (rotationHelper.mirrorVertical) {
                    canvas.scale(1, -1, canvas.getWidth() / 2, canvas.getHeight() / 2);
                } else {
                    canvas.scale(-1, 1, canvas.getWidth() / 2, canvas.getHeight() / 2);
                }
            }

            // Centres canvasRect. With a 1080x1920 canvas and a 1080x607 rect, moveY is
            // (1920-607)/2 = 656 using integer division. A rect larger than the canvas gives a
            // negative offset, so the image overflows equally on both sides.
            final float moveX = (canvas.getWidth() - canvasRect.width()) / 2;
            final float moveY = (canvas.getHeight() - canvasRect.height()) / 2;

            canvas.translate(moveX, moveY);

            if (OrientationHelper.DEBUG) {
                Log.d(logTag, "onDraw: move " + moveX + "x" + moveY);
            }

            // The rotation turns about the current origin, which the translation has moved to the
            // rect's top-left corner.
            canvas.rotate(rotationHelper.rotation);
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rectBeforeRotate, new Paint());

            // Restores the state saved at the start of this slot, which drops this slot's mirror,
            // translation and rotation.
            canvas.restore();

            // The old bitmap is recycled only when it is a different object from the one just
            // drawn; if it is the same, it stays in the map untouched.
            final Bitmap previousBitmap = previousBitmaps.get(slot);

            if ((previousBitmap != null) && (previousBitmap != bitmap)) {
                if (!previousBitmap.isRecycled()) {
                    previousBitmap.recycle();
                }

                // Removed so it is not recycled again on the next draw.
                previousBitmaps.remove(slot);
            }
        }

        // Pairs with the save made before the slot loop.
        canvas.restore();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (OrientationHelper.DEBUG) {
            Log.d(logTag, "onMeasure E: display rotation=" + getDisplay().getRotation() + ", view rotation=" + getRotation());
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int displayRotation = getDisplay().getRotation();
        // The helper's size replaces the one super.onMeasure set.
        final Size size = rotationHelper.measure(displayRotation, widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(size.getWidth(), size.getHeight());

        if (OrientationHelper.DEBUG) {
            Log.d(logTag, "onMeasure X: measured size=" + getMeasuredWidth() + "x" + getMeasuredHeight());
        }

        // The inputs are 0 when flipped and 1 otherwise, the helper's base rotation, and the
        // display rotation converted to degrees.
        int targetRotation = FactoryUtil.computeRotation(rotationHelper.flip ? 0 : 1, rotationHelper.baseRotation,
                FactoryUtil.orientationToDegrees(getDisplay().getRotation()));

        // With the preview-matrix feature off and no vertical mirror, display rotation is ignored
        // and the base rotation is used as is.
        if (!Feature.FEATURE_SUPPORT_PREVIEW_MATRIX && !rotationHelper.mirrorVertical) {
            targetRotation = rotationHelper.baseRotation;
        }

        if (OrientationHelper.DEBUG) {
            Log.d(logTag, "computeRotation: target rotation=" + targetRotation);
        }

        // Stored for onDraw, which reads it on the next draw.
        rotationHelper.rotation = targetRotation;
    }

    /**
     * Mirroring in onDraw uses the new value at once, but the rotation only changes at the next
     * measure; nothing here triggers a redraw or a new layout.
     */
    public void setFlip(boolean flip) {
        rotationHelper.flip = flip;
    }
}
