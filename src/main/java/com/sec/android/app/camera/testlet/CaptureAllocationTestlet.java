/*
 * Takes one still capture whose output arrives in a RenderScript Allocation, then waits for that
 * buffer. executeImpl registers a buffer listener and a capture callback, builds the request and
 * submits it, then waits in lock(). The buffer listener calls ioReceive() and then unlock(). A
 * failed or aborted capture records status -1 and also unlocks. Values given to the setters reach
 * the request only if they are set before executeImpl runs. The result is 1 on success, -1 when
 * the request is not submitted, and -10101 when the capture failed or was aborted.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.renderscript.Allocation;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Surface;
import android.view.ViewGroup;

public class CaptureAllocationTestlet extends Testlet {
    CaptureResult mCaptureResult;

    public static int OFF = CameraMetadata.AE_ANTIBANDING_MODE_OFF;
    public static int AUTO = CameraMetadata.CONTROL_AF_MODE_AUTO;
    public static int CAF = CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
    public static int TRIGGER_CANCEL = 10002;

    String mCameraId = "0";
    private int mResult;

    /**
     * A value of -1 means no override; executeImpl applies mAe and mAf only when they are >= 0.
     */
    int mFocusMode = -1;
    int mHdr = -1;
    int mAe = -1;
    int mAf = -1;
    private int mCaptureIntent = CaptureRequest.CONTROL_CAPTURE_INTENT_STILL_CAPTURE;

    /**
     * Maps a display rotation to a degree offset that getOrientation adds to the sensor
     * orientation.
     */
    protected static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    CaptureAllocationTestlet(Camera camera, ViewGroup viewGroup, TestletListener listener, Intent intent) {
        super(camera, viewGroup, listener, intent);
        TAG = "GARLEVEL/CaptureAllocationTestlet";
    }

    public void setAperture() {

    }

    public void setHdr(int hdrMode) {

    }

    public void setAe(int ae) {
        mAe = ae;
    }

    public void setAf(int af) {
        mAf = af;
    }



    /**
     * The aperture, AE and exposure values of this result are copied into the next request; null
     * skips that copy.
     */
    public void setRefferenceResult(CaptureResult result) {
        mCaptureResult = result;
    }

    public void setStillIntent(int stillIntent) {
        mCaptureIntent = stillIntent;
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        // A one-element array lets the anonymous callbacks write a status that this method reads
        // after lock() returns; -1 marks a failed or aborted capture.
        int mCaptureStatus []= {0};

        Allocation.OnBufferAvailableListener allocationListener = new Allocation.OnBufferAvailableListener(){
            @Override
            public void onBufferAvailable(Allocation allocation) {
                Log.d(TAG, "onBufferAvailable: ");

                // ioReceive() takes in the newest buffer before unlock() releases the waiting
                // thread.
                allocation.ioReceive();
                unlock();
            }
        };

        mCamera.setOnBufferAvailable(allocationListener);
        CaptureRequest.Builder builder = mCamera.getCaptureRequestBuilder();

        builder.set(CaptureRequest.CONTROL_CAPTURE_INTENT,mCaptureIntent);

        Display display = mCamera.getActivity().getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        builder.set(CaptureRequest.JPEG_ORIENTATION, getOrientation(rotation));


        // Reuses the reference result's aperture, AE mode, AE lock, compensation, exposure time
        // and ISO, so the capture can repeat earlier settings.
        if(mCaptureResult!=null) {
            builder.set(CaptureRequest.LENS_APERTURE,mCaptureResult.get(CaptureResult.LENS_APERTURE));
            builder.set(CaptureRequest.CONTROL_AE_MODE, mCaptureResult.get(CaptureResult.CONTROL_AE_MODE));
            builder.set(CaptureRequest.CONTROL_AE_LOCK, mCaptureResult.get(CaptureResult.CONTROL_AE_LOCK));
            builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, mCaptureResult.get(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION));
            builder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, mCaptureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME));
            builder.set(CaptureRequest.SENSOR_SENSITIVITY, mCaptureResult.get(CaptureResult.SENSOR_SENSITIVITY));
        }


        // This runs after the reference copy, so an explicit AE mode replaces the copied one.
        if(mAe>=0) {
            builder.set(CaptureRequest.CONTROL_AE_MODE, mAe);
        }


        if(mAf>=0) {
            builder.set(CaptureRequest.CONTROL_AF_MODE, mAf);
        }


        CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
            @Override
            public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                super.onCaptureCompleted(session, request, result);
                Log.d(TAG, "onCaptureCompleted: captured");

            }

            @Override
            public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
                super.onCaptureFailed(session, request, failure);
                Log.d(TAG, "onCaptureFailed: " + failure.getReason());
                mCaptureStatus[0] = -1;
                unlock();
            }

            @Override
            public void onCaptureSequenceAborted(CameraCaptureSession session, int sequenceId) {
                super.onCaptureSequenceAborted(session, sequenceId);
                Log.d(TAG, "onCaptureSequenceAborted: ");
                mCaptureStatus[0] = -1;
                unlock();
            }

        };

        Log.d(TAG, "executeImpl: ae mode "+builder.get(CaptureRequest.CONTROL_AE_MODE));
        Log.d(TAG, "executeImpl: exposure time"+builder.get(CaptureRequest.SENSOR_EXPOSURE_TIME));
        Log.d(TAG, "executeImpl: iso " + builder.get(CaptureRequest.SENSOR_SENSITIVITY));
        Log.d(TAG, "executeImpl: intent " + builder.get(CaptureRequest.CONTROL_CAPTURE_INTENT));

        // A request that was not submitted gets no callback, so this returns -1 at once instead of
        // waiting.
        if(!mCamera.capture(builder.build(), captureCallback)) {
            putResult(-1);
            return -1;
        }
        lock();
        // A status of -1 can only come from onCaptureFailed or onCaptureSequenceAborted, so -10101
        // tells a failed capture apart from one that was never submitted.
        if(mCaptureStatus[0] == -1) {
            putResult(-1);
            return -10101;
        }

        if(mIsSoundEnabled) mCamera.playSound(2);
        putResult(1);
        return 1;
    }

    /**
     * Sums the rotation offset, the sensor orientation and 270, modulo 360. For example,
     * ROTATION_0 (90) with a sensor orientation of 90 gives (90+90+270)%360 = 90.
     */
    protected int getOrientation(int rotation) {
        int SensorOrientation = mCamera.getCharacteristics().get(CameraCharacteristics.SENSOR_ORIENTATION);
        return (ORIENTATIONS.get(rotation) + SensorOrientation + 270) % 360;

    }
}
