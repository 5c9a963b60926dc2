/*
 * Shows a captured picture in an inflated overlay with pass and fail buttons, and sends every
 * click to one listener the caller supplies. The constructor calls initialize(), which inflates
 * the default button layout and adds it to the parent while it is still invisible. The show
 * overloads decode a file, a Bitmap or a camera Image, subsample it toward 1920x1080 and turn it
 * 90 degrees, or mirror and turn it for front-camera shots, and then make the overlay visible.
 * hide() and show() only toggle the root view, so every method that touches mImageView depends on
 * an earlier initialize that inflated a layout.
 */
package com.sec.android.app.camera.testlet.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.Image;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.factory.camera.R;

import java.nio.ByteBuffer;

public class ImageViewer {
    /**
     * Selects which layout initialize inflates and which buttons it wires up; Hide inflates
     * nothing and only hides the buttons that already exist.
     */
    public enum ImageViewerLayout {
        Top1Bottom1,
        Center123,
        Bottom12,
        Hide,
    }

    Context mContext = null;
    ViewGroup mParentView = null;
    /**
     * Root of the inflated viewer layout; each initialize call with a style other than Hide
     * replaces it and adds the new view to mParentView.
     */
    View mImageView = null;
    OnClickListener mOnClickListener = null;

    Button mButtonGood = null;
    Button mButtonNotGood = null;
    /**
     * Set only by the Center123 style and otherwise left null, which is why hideButtons and
     * showButtons check each button for null.
     */
    Button mButtonRetest = null;

    public ImageViewer(Context context, ViewGroup parentView, OnClickListener listener) {
        mContext = context;
        mParentView = parentView;
        mOnClickListener = listener;

        initialize();
    }

    public int getHeight(){
        return mImageView.getHeight();
    }

    /**
     * Returns the power-of-two factor BitmapFactory uses to shrink the decode. It keeps doubling
     * while both scaled sides still exceed the bounds, so it stops as soon as either side fits.
     * For example, a 4000x3000 image with ws 1920 and hs 1080 tries 2 (2000x1500, both too big)
     * and then 4 (1000x750), so it returns 4. options must already hold outWidth and outHeight
     * from a bounds-only decode.
     */
    public int getInSampleSize(BitmapFactory.Options options, int ws, int hs) {
        final int heightOfImage = options.outHeight;
        final int widthOfImage = options.outWidth;
        int inSampleSize = 1;

        if (heightOfImage > hs || widthOfImage > ws) {
            while ((heightOfImage / inSampleSize) > hs && (widthOfImage / inSampleSize) > ws) {
                inSampleSize *= 2;
            }
        }
        Log.d("GARLEVEL", "getInSampleSize: " + inSampleSize);
        return inSampleSize;
    }

    public int getWidth(){
        return mImageView.getWidth();
    }

    /**
     * Builds a new bitmap through the rotation matrix, so a 90-degree turn swaps width and height;
     * the final true turns on filtering while transforming.
     */
    public Bitmap rotateImage(Bitmap bitmap, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public Bitmap flipImage(Bitmap bitmap){
        Matrix matrix  = new Matrix();
        // Mirrors left to right first and then rotates 90 degrees, giving the same turn that
        // back-camera shots get plus a horizontal flip applied before it.
        matrix.setScale(-1,1);
        matrix.postRotate(90);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public void setButtonTextColor(int colorGood, int colorNotGood) {
        mButtonGood.setTextColor(colorGood);
        mButtonNotGood.setTextColor(colorNotGood);
    }

    public void setTitle(String title) {
        TextView textViewTitle = (TextView) mImageView.findViewById(R.id.imageVIewTitle);
        textViewTitle.setText(title);
    }

    public void setViewerMargin(int marginPixel){
        // The cast requires the image view's parent to be a FrameLayout; setting the params again
        // triggers a re-layout with the new top and bottom margins.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mImageView.findViewById(R.id.imageView).getLayoutParams();
        layoutParams.topMargin = marginPixel;
        layoutParams.bottomMargin = marginPixel;
        mImageView.findViewById(R.id.imageView).setLayoutParams(layoutParams);
    }

    public void hideButtons() {
        if (mButtonGood != null)
            mButtonGood.setVisibility(View.INVISIBLE);
        if (mButtonNotGood != null)
            mButtonNotGood.setVisibility(View.INVISIBLE);
        if (mButtonRetest != null)
            mButtonRetest.setVisibility(View.INVISIBLE);
    }

    public void showButtons() {
        if (mButtonGood != null)
            mButtonGood.setVisibility(View.VISIBLE);
        if (mButtonNotGood != null)
            mButtonNotGood.setVisibility(View.VISIBLE);
        if (mButtonRetest != null)
            mButtonRetest.setVisibility(View.VISIBLE);
    }

    /**
     * Default style that the constructor uses.
     */
    public void initialize() {
        initialize(ImageViewerLayout.Bottom12);
    }

    public void initialize(ImageViewerLayout imageViewerStyle) {
        switch (imageViewerStyle) {
            case Top1Bottom1:
                mImageView = LayoutInflater.from(mContext).inflate(R.layout.tcwidget_image_viewer_topbottom_button, mParentView, false);
                // Starts invisible, so the picture appears only once one of the show methods runs.
                mImageView.setVisibility(View.INVISIBLE);
                mButtonGood = (Button) mImageView.findViewById(R.id.buttonImageGood);
                mButtonNotGood = (Button) mImageView.findViewById(R.id.buttonImageNotGood);
                mParentView.addView(mImageView);
                showButtons();
                break;
            case Bottom12:
                mImageView = LayoutInflater.from(mContext).inflate(R.layout.tcwidget_image_viewer, mParentView, false);
                mImageView.setVisibility(View.INVISIBLE);
                mButtonGood = (Button) mImageView.findViewById(R.id.buttonImageGood);
                mButtonNotGood = (Button) mImageView.findViewById(R.id.buttonImageNotGood);
                mParentView.addView(mImageView);
                showButtons();
                break;
            case Center123:
                mImageView = LayoutInflater.from(mContext).inflate(R.layout.tcwidget_image_viewer_center_button, mParentView, false);
                mImageView.setVisibility(View.INVISIBLE);
                mButtonGood = (Button) mImageView.findViewById(R.id.buttonImageGood);
                mButtonNotGood = (Button) mImageView.findViewById(R.id.buttonImageNotGood);
                mButtonRetest = (Button) mImageView.findViewById(R.id.buttonImageRetest);
                mButtonRetest.setOnClickListener(mOnClickListener);
                mParentView.addView(mImageView);
                showButtons();
                break;
            // Leaves mImageView and the listeners unchanged and only hides whichever buttons
            // exist.
            case Hide:
                hideButtons();
                return;
            default:
                return;
        }

        // The Good and Not Good buttons and the image itself all report to the one listener, so
        // that listener has to tell clicks apart by view id.
        mButtonGood.setOnClickListener(mOnClickListener);
        mButtonNotGood.setOnClickListener(mOnClickListener);
        mImageView.findViewById(R.id.buttonImageNotGood).setOnClickListener(mOnClickListener);
        mImageView.findViewById(R.id.imageView).setOnClickListener(mOnClickListener);
    }

    public void hide() {
        mImageView.setVisibility(View.INVISIBLE);
    }

    public void show(String imgPath) {
        Bitmap newBitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();

        // The first pass, with inJustDecodeBounds set, only fills outWidth and outHeight without
        // allocating pixels, which gives getInSampleSize the full size. The flag is cleared before
        // the second pass, because while it is set no bitmap is returned.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);

        options.inSampleSize = getInSampleSize(options, 1920, 1080);
        options.inJustDecodeBounds = false;

        newBitmap = BitmapFactory.decodeFile(imgPath, options);
        // Back-camera pictures are turned 90 degrees for the viewer; show(Bitmap) applies the same
        // rotation.
        newBitmap = rotateImage(newBitmap, 90);
        ((ImageView) mImageView.findViewById(R.id.imageView)).setImageBitmap(newBitmap);
        show();
    }

    public void show(Bitmap bitmap) {
        bitmap = rotateImage(bitmap, 90);
        ((ImageView) mImageView.findViewById(R.id.imageView)).setImageBitmap(bitmap);
        show();
    }

    public void show(Image image) {
        // Only the first plane is read, and BitmapFactory decodes only encoded data, so this plane
        // is expected to hold a compressed stream such as JPEG.
        ByteBuffer byteBuffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[byteBuffer.remaining()];
        Bitmap newBitmap;

        // The bytes are copied out before close(), because the plane's buffer must not be used
        // after the Image is closed; closing it here returns the Image to its producer.
        byteBuffer.get(bytes);
        image.close();

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inSampleSize = getInSampleSize(options, 1920, 1080);
        options.inJustDecodeBounds = false;

        newBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        newBitmap = rotateImage(newBitmap, 90);

        ((ImageView) mImageView.findViewById(R.id.imageView)).setImageBitmap(newBitmap);
        show();
    }

    public void show() {
        mImageView.setVisibility(View.VISIBLE);
    }

    public void showFront(String imgPath){
        Bitmap newBitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        options.inSampleSize = getInSampleSize(options, 1920, 1080);
        options.inJustDecodeBounds = false;
        newBitmap = BitmapFactory.decodeFile(imgPath, options);
        // Front-camera pictures get the mirror-and-rotate transform instead of a plain rotation;
        // showFront(Image) does the same.
        newBitmap = flipImage(newBitmap);
        ((ImageView) mImageView.findViewById(R.id.imageView)).setImageBitmap(newBitmap);
        show();
    }

    public void showFront(Image image){
        ByteBuffer byteBuffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[byteBuffer.remaining()];
        Bitmap newBitmap;

        byteBuffer.get(bytes);
        image.close();

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inSampleSize = getInSampleSize(options, 1920, 1080);
        options.inJustDecodeBounds = false;

        newBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        newBitmap = flipImage(newBitmap);
        ((ImageView) mImageView.findViewById(R.id.imageView)).setImageBitmap(newBitmap);
        show();
    }
}
