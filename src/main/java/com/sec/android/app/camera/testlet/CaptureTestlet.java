/*
 * Takes one still capture, builds the request from settings given before the run, and waits for
 * both the image data and the capture result. executeImpl picks how many events to wait for from
 * the session mode. It registers an image listener that pushes each image, and a capture callback
 * that keeps the completed result. Both listeners increment one shared counter, and whichever
 * listener finds the counter at its limit calls unlock(). The caller waits in lock() and then
 * returns 1; it returns -1 if the request is not submitted. getCaptureResult exposes the last
 * completed result.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Surface;
import android.view.ViewGroup;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;

public class CaptureTestlet extends Testlet {
    CaptureResult mCaptureResult;
    /**
     * Set by the capture callback and returned by getCaptureResult; it stays null until a capture
     * completes.
     */
    CaptureResult mCompletedCaptureResult;

    public static int OFF = CameraMetadata.AE_ANTIBANDING_MODE_OFF;
    public static int AUTO = CameraMetadata.CONTROL_AF_MODE_AUTO;
    public static int CAF = CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
    public static int TRIGGER_CANCEL = 10002;

    String mCameraId = "0";
    private int mResult;

    int mFocusMode = -1;
    int mHdr = -1;
    int mAe = -1;
    int mAf = -1;
    /**
     * A value of -1 means "leave unset"; the stream type and flash mode are applied only when >=
     * 0.
     */
    int mSensorStreamType = -1;
    int mFlashMode = -1;

    /**
     * Counts image and result events across both listeners. The waiting thread is released when an
     * event finds the count equal to mMaxCountForData.
     */
    int mDataReached = 0;
    int mMaxCountForData = 0;

    Rect mCropRegion = null;

    protected static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    CaptureTestlet(Camera camera, ViewGroup viewGroup, TestletListener listener, Intent intent) {
        super(camera, viewGroup, listener, intent);
        TAG = "GARLEVEL/CaptureTestlet";
    }

    public void setAperture() {

    }

    public CaptureResult getCaptureResult() {
        return mCompletedCaptureResult;
    }

    public void setHdr(int hdrMode) {

    }

    public void setAe(int ae) {
        mAe = ae;
    }

    public void setAf(int af) {
        mAf = af;
    }

    public void setCropRegion(Rect rect) {
        mCropRegion = rect;
    }

    public void setFlashMode(int flashMode) {
        mFlashMode = flashMode;
    }

    public void setRefferenceResult(CaptureResult result) {
        mCaptureResult = result;
    }
    public void setSensorStreamType(int mode){
        mSensorStreamType = mode;
    }
    @Override
    protected int executeImpl() throws InterruptedException {
        mDataReached = 0;

        // Session modes 6 and 7 deliver one more image before the capture is done
        if(mCamera.getSessionMode() == 6
        || mCamera.getSessionMode() == 7) {
            mMaxCountForData = 2;
        } else {
            mMaxCountForData = 1;
        }
        ImageReader.OnImageAvailableListener listener = new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Image image;

                // RAW_SENSOR output is taken through getSecondImage() and other formats through
                // getImage(); each image is pushed with hint -1.
                if(reader.getImageFormat() == ImageFormat.RAW_SENSOR){
                    image = mCamera.getSecondImage();
                }else{
                    image = mCamera.getImage();
                }
                mCamera.pushImage(image, -1);

                // The check comes before the increment. With a limit of 1, the first event raises
                // the count to 1 and the second event unlocks. With a limit of 2, the third event
                // unlocks.
                if(mDataReached == mMaxCountForData){
                    unlock();
                }
                mDataReached++;

            }
        };

        CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
            @Override
            public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult mCompletedCaptureResult) {
                super.onCaptureCompleted(session, request, mCompletedCaptureResult);
                Log.d(TAG, "onCaptureCompleted: captured");

                // The parameter shadows the field, so the qualified name is needed to store the
                // result on the testlet.
                CaptureTestlet.this.mCompletedCaptureResult = mCompletedCaptureResult;

                if(mDataReached == mMaxCountForData){
                    unlock();
                }

                mDataReached++;

            }
        };

        mCamera.setOnImageAvailableListener(listener);


        android.hardware.camera2.CaptureRequest.Builder builder = mCamera.getCaptureRequestBuilder();

        Display display = mCamera.getActivity().getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        builder.set(CaptureRequest.JPEG_ORIENTATION, getOrientation(rotation));


        // Copies the reference result's aperture, AE mode, AE lock, compensation, exposure time
        // and ISO into this request.
        if (mCaptureResult != null) {
            builder.set(CaptureRequest.LENS_APERTURE, mCaptureResult.get(CaptureResult.LENS_APERTURE));
            builder.set(CaptureRequest.CONTROL_AE_MODE, mCaptureResult.get(CaptureResult.CONTROL_AE_MODE));
            builder.set(CaptureRequest.CONTROL_AE_LOCK, mCaptureResult.get(CaptureResult.CONTROL_AE_LOCK));
            builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, mCaptureResult.get(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION));
            builder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, mCaptureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME));
            builder.set(CaptureRequest.SENSOR_SENSITIVITY, mCaptureResult.get(CaptureResult.SENSOR_SENSITIVITY));
        }

        // These overrides are applied after the reference copy, so explicit AE or AF values
        // replace the copied ones.
        if (mAe >= 0) {
            builder.set(CaptureRequest.CONTROL_AE_MODE, mAe);
        }

        if (mAf >= 0) {
            builder.set(CaptureRequest.CONTROL_AF_MODE, mAf);
        }

        if(mSensorStreamType >= 0) {
            builder.set(SemCaptureRequest.SENSOR_STREAM_TYPE,mSensorStreamType);
        }

        // A null crop region leaves the builder's existing crop setting untouched.
        if(mCropRegion!= null){
            builder.set(CaptureRequest.SCALER_CROP_REGION,mCropRegion);
        }

        if(mFlashMode >= 0){
            builder.set(CaptureRequest.FLASH_MODE, mFlashMode);
        }

        if (!mCamera.capture(builder.build(), captureCallback)) {
            putResult(-1);
            return -1;
        }

        // This returns only after the listeners have seen one more event than mMaxCountForData.
        lock();

        if (mIsSoundEnabled) mCamera.playSound(2);
        putResult(1);
        return 1;
    }

    /**
     * For example, ROTATION_90 (offset 0) with a sensor orientation of 90 gives (0+90+270)%360 =
     * 0.
     */
    protected int getOrientation(int rotation) {
        int SensorOrientation = mCamera.getCharacteristics().get(CameraCharacteristics.SENSOR_ORIENTATION);
        return (ORIENTATIONS.get(rotation) + SensorOrientation + 270) % 360;

    }
}
