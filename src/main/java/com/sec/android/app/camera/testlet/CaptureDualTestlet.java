/*
 * Captures a two-request burst and pairs each returned image with the capture hint (100 or 101) of
 * the result it belongs to. executeImpl resets the shared counters and registers an image
 * listener. It then submits the burst from a separate thread, while the calling thread waits in
 * lock(). The image listener stores images and the capture callback stores result timestamps and
 * hints. Both call pairImage(), which pushes the two images once both images and both results are
 * in, and then unlocks.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;

import java.util.ArrayList;

public class CaptureDualTestlet extends CaptureTestlet {
    public static int OFF = CameraMetadata.AE_ANTIBANDING_MODE_OFF;
    public static int AUTO = CameraMetadata.CONTROL_AF_MODE_AUTO;
    public static int CAF = CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
    public static int TRIGGER_CANCEL = 10002;

    String mCameraId = "21";
    private int mResult;

    /**
     * Index 0 holds the first completed result and index 1 the second; a zero in mTimestamp[0]
     * means no result has arrived yet.
     */
    long mTimestamp[] = {0, 0};
    int mHint[] = {0, 0};
    Image mImage[] = new Image[2];
    int mImageCount = 0;

    int mAe = -1;
    int mAf = -1;

    CaptureDualTestlet(Camera camera, ViewGroup viewGroup, TestletListener listener, Intent intent) {
        super(camera, viewGroup, listener, intent);
        TAG = "GARLEVEL/CaptureDualTestlet";
    }

    @Override
    public void setHdr(int hdrMode) {

    }

    @Override
    public void setAe(int ae) {

    }

    public void setAf(int af) {
        mAf = af;
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        // These fields outlive each run, so they are reset here; otherwise a stale timestamp or
        // count would skip or mispair the next burst.
        mImageCount = 0;
        mResult = 0;
        mTimestamp[0] = 0;
        mTimestamp[1] = 0;
        ImageReader.OnImageAvailableListener listener = new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Log.d(TAG, "OnImageAvailableListener : " + mImageCount);
                // Images are stored in arrival order, which need not match the order of the
                // results.
                mImage[mImageCount] = reader.acquireNextImage();

                mImageCount++;
                if (mImageCount == 2) {
                    pairImage();
                }
            }
        };

        mCamera.setOnImageAvailableListener(listener);

        Thread t = new Thread(() -> {
            CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                    Integer integer = result.get(SemCaptureResult.CONTROL_CAPTURE_HINT);
                    Log.d(TAG, "onCaptureCompleted : " + integer);
                    // A result without the capture hint is recorded with hint -1.
                    if(integer == null) {
                        integer = -1;
                    }

                    if (mTimestamp[0] == 0) {
                        mTimestamp[0] = result.get(CaptureResult.SENSOR_TIMESTAMP);
                        mHint[0] = integer;
                    } else {
                        mTimestamp[1] = result.get(CaptureResult.SENSOR_TIMESTAMP);
                        mHint[1] = integer;

                        pairImage();
                    }
                    super.onCaptureCompleted(session, request, result);
                }
            };

            CaptureRequest.Builder builder = mCamera.getCaptureRequestBuilder();
            ArrayList<CaptureRequest> captureRequestList = new ArrayList<>();

            //set common param
            if (mAf >= 0) {
                builder.set(CaptureRequest.CONTROL_AF_MODE, mAf);
            }

            int front = 100;
            int rear = 101;

            // The same builder makes both requests. The second build changes only the capture
            // hint, so both requests share the AF mode, shooting mode and JPEG orientation.
            builder.set(SemCaptureRequest.CONTROL_CAPTURE_HINT, front);
            builder.set(SemCaptureRequest.CONTROL_SHOOTING_MODE, 21);
            Display display = mCamera.getActivity().getWindowManager().getDefaultDisplay();
            int rotation = display.getRotation();
            builder.set(CaptureRequest.JPEG_ORIENTATION, getOrientation(rotation));

            captureRequestList.add(builder.build());

            builder.set(SemCaptureRequest.CONTROL_CAPTURE_HINT, rear);
            builder.set(SemCaptureRequest.CONTROL_SHOOTING_MODE, 21);
            captureRequestList.add(builder.build());

            Log.d(TAG, "call captureBurst ");
            // A burst that is not submitted gets no callback, so its failure unlocks instead.
            if (!mCamera.captureBurst(captureRequestList, captureCallback)) {
                mResult = -1;
                unlock();
            }
        });
        t.start();
        // Returns 1 once pairImage() unlocks, and -1 when the burst was not submitted.
        lock();
        if (mResult < 0) {
            putResult(-1);
            return -1;
        }

        mCamera.playSound(2);
        putResult(1);
        return 1;
    }

    /**
     * Called from both the image listener and the capture callback. It acts only when two images
     * are held and the second timestamp is set, so whichever of the two arrives last does the
     * pairing.
     */
    final void pairImage() {
        if (mImageCount == 2) {
            if (mTimestamp[1] > 0) {
                // If image 0 matches the first result's sensor timestamp, the hints are applied in
                // order; otherwise the images arrived swapped, and each image takes the other
                // slot's hint.
                if (mImage[0].getTimestamp() == mTimestamp[0]) {
                    mCamera.pushImage(mImage[0], mHint[0]);
                    mCamera.pushImage(mImage[1], mHint[1]);
                } else {
                    mCamera.pushImage(mImage[0], mHint[1]);
                    mCamera.pushImage(mImage[1], mHint[0]);
                }
                unlock();
            }
        }
    }
}
