/*
 * Builds and drives a preview overlay for a captured picture. setButtonMode inflates one of
 * several layouts into the container, with up to three buttons wired to the shared click listener,
 * and adds it hidden. Pictures arrive as camera Image objects, .jpg file paths or ready bitmaps,
 * and the static decoders downsample them in two passes through calculateInSampleSize. showBitmap
 * and showFrontBitmap rotate the bitmap by getDisplayRotation, place it in the image view and
 * reveal the root view. A layout must already have been inflated and attached to a window before
 * any show, hide or rotation call.
 */
package app.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.camera2.CameraCharacteristics;
import android.media.Image;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sec.android.app.camera.R;

import java.util.LinkedHashMap;

import app.camera.sysfs.FactoryUtil;
import app.camera2.CalibrationInfoSource;
import app.camera2.DeviceTotalInfo;
import app.log.LogHelper;
import text.StringUtils;

/**
 * Shows a captured image together with its action buttons inside a parent container.
 */
public final class ImagePreviewPanel {
    public final ViewGroup container;
    public final View.OnClickListener clickListener;
    /**
     * Assigned by the inflating cases of setButtonMode; the show and hide methods use it without a
     * null check.
     */
    public View rootView;
    public Button firstButton;
    public Button secondButton;
    public Button thirdButton;
    /**
     * Last angle from getDisplayRotation, stored by each show method before it draws.
     */
    public int displayRotation;

    public ImagePreviewPanel(ViewGroup container, View.OnClickListener clickListener) {
        this.container = container;
        this.clickListener = clickListener;
        setButtonMode(3);
    }

    /**
     * Starts from a feature-dependent default, replaces it with the calibrated sensor orientation
     * when that lookup works, and then adjusts it for the screen and container rotation.
     */
    public final int getDisplayRotation() {
        LinkedHashMap infoMap = DeviceTotalInfo.characteristicsMap;
        int rotation;
        // Fallback angle kept if the calibration lookup below throws: 0 when the VST feature is on
        // and AR glass is not, 90 otherwise.
        boolean hasBareGlass = com.sec.android.app.camera.feature.Feature.isVstProduct()
                && !com.sec.android.app.camera.feature.Feature.isArGlassProduct();
        rotation = hasBareGlass ? 0 : 90;
        try {
            // Sensor orientation of the camera id the resolver returns for "R1"; any throwable is
            // logged and leaves the fallback in place.
            rotation = CalibrationInfoSource.getOrientation(
                    (CameraCharacteristics) DeviceTotalInfo.characteristicsMap.get(DeviceTotalInfo.resolver.getCameraId("R1")), 1);
        } catch (Throwable t) {
            Log.e("GARLEVEL/DeviceTotalInfo", t.toString());
        }
        // Combines the sensor angle with the screen rotation in degrees, then subtracts the
        // container's view rotation truncated to int. getDisplay() returns null until rootView is
        // attached to a window.
        return FactoryUtil.computeRotation(1, rotation,
                FactoryUtil.orientationToDegrees(rootView.getDisplay().getRotation())) - (int) container.getRotation();
    }

    /**
     * Returns null for formats other than JPEG and code 33 and leaves the image open in that case;
     * otherwise it copies the bytes and closes the image, so callers must not use it afterwards.
     */
    public static Bitmap decodeImage(Image image) {
        if (image.getFormat() != ImageFormat.JPEG && image.getFormat() != 33) {
            return null;
        }
        byte[] data = FactoryUtil.readImageBytes(image);
        image.close();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateInSampleSize(options,
                LogHelper.getSize(4));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Only paths ending in lowercase ".jpg" are decoded; ".JPG" or ".jpeg" give null, and showFile
     * then shows the placeholder.
     */
    public static Bitmap decodeFile(String path) {
        if (!path.endsWith(".jpg")) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options,
                LogHelper.getSize(4));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, Size resolution) {
        int destWidth = resolution.getWidth();
        int destHeight = resolution.getHeight();
        int srcHeight = options.outHeight;
        int srcWidth = options.outWidth;
        int inSampleSize = 1;
        // A source within the target on both sides keeps 1. The loop doubles only while both
        // divided sides still exceed the target, so it stops as soon as either side fits:
        // 4000x3000 against 1000x750 goes 1, 2, 4, since 4000/4 = 1000 is no longer greater. With
        // 2000x500 against 1000x750 the loop test fails at once and 1 is returned.
        if (srcHeight > destHeight || srcWidth > destWidth) {
            while (srcHeight / inSampleSize > destHeight
                    && srcWidth / inSampleSize > destWidth) {
                inSampleSize *= 2;
            }
        }
        Log.d("GARLEVEL/ImageViewer", "getInSampleSize: " + inSampleSize);
        return inSampleSize;
    }

    /**
     * INVISIBLE rather than GONE, so the panel stays in the container and keeps its layout space.
     */
    public final void hideView() {
        rootView.setVisibility(View.INVISIBLE);
    }

    /**
     * Each button is null-checked because the modes assign different numbers of buttons.
     */
    public final void hideButtons() {
        if (firstButton != null) {
            firstButton.setVisibility(View.INVISIBLE);
        }
        if (secondButton != null) {
            secondButton.setVisibility(View.INVISIBLE);
        }
        if (thirdButton != null) {
            thirdButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Picks the layout by the ordinal StringUtils.toOrdinal gives for buttonMode. Ordinal 3 only
     * hides buttons, and any ordinal outside 0 to 5 returns with nothing changed. A button field
     * that a case does not assign keeps its earlier value; after ordinal 1 then 0, the old
     * thirdButton is made visible again below.
     */
    public final void setButtonMode(int buttonMode) {
        Context context = container.getContext();
        switch (StringUtils.toOrdinal(buttonMode)) {
            case 0:
                rootView =
                        LayoutInflater.from(context).inflate(R.layout.image_preview_case0, container, false);
                firstButton = rootView.findViewById(R.id.leftBtn);
                secondButton = rootView.findViewById(R.id.rightBtn);
                break;
            case 1:
                rootView =
                        LayoutInflater.from(context).inflate(R.layout.image_preview_case1, container, false);
                firstButton = rootView.findViewById(R.id.leftBtn);
                secondButton = rootView.findViewById(R.id.rightBtn);
                thirdButton = rootView.findViewById(R.id.rightBtn2);
                // The third button is wired here because the shared wiring after the switch covers
                // only the first two.
                thirdButton.setOnClickListener(clickListener);
                break;
            case 2:
                rootView =
                        LayoutInflater.from(context).inflate(R.layout.image_preview_case2, container, false);
                firstButton = rootView.findViewById(R.id.leftBtn);
                secondButton = rootView.findViewById(R.id.rightBtn);
                break;
            case 3:
                hideButtons();
                return;
            case 4:
                rootView =
                        LayoutInflater.from(context).inflate(R.layout.image_preview_case4, container, false);
                firstButton = rootView.findViewById(R.id.leftBtn);
                // Single-button variant of the case-4 layout: the first button reads OK, and the
                // other two are GONE so they take no space and are not stored in the fields.
                firstButton.setText(R.string.ok);
                rootView.findViewById(R.id.rightBtn).setVisibility(View.GONE);
                rootView.findViewById(R.id.rightBtn2).setVisibility(View.GONE);
                break;
            // Same layout as ordinal 4, but all three buttons are kept and wired.
            case 5:
                rootView =
                        LayoutInflater.from(context).inflate(R.layout.image_preview_case4, container, false);
                firstButton = rootView.findViewById(R.id.leftBtn);
                secondButton = rootView.findViewById(R.id.rightBtn);
                thirdButton = rootView.findViewById(R.id.rightBtn2);
                thirdButton.setOnClickListener(clickListener);
                break;
            default:
                return;
        }
        // Added hidden; the panel appears only once showView or a show method runs.
        rootView.setVisibility(View.INVISIBLE);
        container.addView(rootView);
        if (firstButton != null) {
            firstButton.setVisibility(View.VISIBLE);
        }
        if (secondButton != null) {
            secondButton.setVisibility(View.VISIBLE);
        }
        if (thirdButton != null) {
            thirdButton.setVisibility(View.VISIBLE);
        }
        // Every inflating case assigns firstButton, and this call depends on that.
        firstButton.setOnClickListener(clickListener);
        if (secondButton != null) {
            secondButton.setOnClickListener(clickListener);
        }
        // Taps on the image go to the same listener as the buttons.
        rootView.findViewById(R.id.image).setOnClickListener(clickListener);
    }

    /**
     * Rotation is recomputed on every call, so a change in screen or container rotation since the
     * last call is picked up.
     */
    public final void showBitmap(Bitmap rawBitmap) {
        android.widget.ImageView imageView = rootView.findViewById(R.id.image);
        displayRotation = getDisplayRotation();
        Bitmap drawingBitmap = null;
        if (rawBitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(displayRotation);
            // With filtering on, createBitmap builds a new rotated copy. A null input leaves
            // drawingBitmap null, and the no_image placeholder is shown instead.
            drawingBitmap = Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.getWidth(),
                    rawBitmap.getHeight(), matrix, true);
        }
        if (drawingBitmap == null) {
            Log.e("GARLEVEL/ImageViewer", "show: drawingBitmap null");
            imageView.setImageResource(R.mipmap.no_image);
        } else {
            imageView.setImageBitmap(drawingBitmap);
        }
        showView();
    }

    /**
     * A path not ending in ".jpg" shows the placeholder, because decodeFile returns null for it.
     */
    public final void showFile(String path) {
        showBitmap(decodeFile(path));
    }

    public final void showView() {
        rootView.setVisibility(View.VISIBLE);
    }

    public final void showFrontBitmap(Bitmap rawBitmap) {
        android.widget.ImageView imageView = rootView.findViewById(R.id.image);
        displayRotation = getDisplayRotation();
        Bitmap drawingBitmap = null;
        if (!com.sec.android.app.camera.feature.Feature.FEATURE_SUPPORT_FRONT_FLIP) {
            if (rawBitmap != null) {
                Matrix matrix = new Matrix();
                matrix.postRotate(displayRotation);
                drawingBitmap = Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.getWidth(),
                        rawBitmap.getHeight(), matrix, true);
            }
        } else if (rawBitmap != null) {
            Matrix matrix = new Matrix();
            // setScale followed by postRotate mirrors left to right first and then rotates the
            // mirrored picture, so the flip is about the image's own vertical axis rather than the
            // rotated one.
            matrix.setScale(-1.0f, 1.0f);
            matrix.postRotate(displayRotation);
            drawingBitmap = Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.getWidth(),
                    rawBitmap.getHeight(), matrix, true);
        }
        if (drawingBitmap == null) {
            Log.e("GARLEVEL/ImageViewer", "showFront: drawingBitmap null");
            imageView.setImageResource(R.mipmap.no_image);
        } else {
            imageView.setImageBitmap(drawingBitmap);
        }
        showView();
    }
}
