/*
 * Configures and starts the repeating preview request, then waits for the first frame that
 * completes after an optional delay. Setters store values whose defaults (-1, -100000 or null)
 * mean "leave unset". executeImpl copies each set value into the preview builder and, when one
 * exists, into the capture builder. The capture callback and executeImpl share mNeedLock, mResult,
 * mStartTime and mCaptureResult: the callback records the first accepted frame, swaps the
 * repeating request for a copy without a callback and unlocks the waiting thread. With force pass
 * on, the request starts without a callback and the method returns at once.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Range;
import android.view.ViewGroup;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;

public class PreviewTestlet extends Testlet {

    String mCameraId = "0";
    int mAe = -1;
    int mHdr = -1;
    int mFocus = -1;
    float mAperture = -1;
    int mShootingmode = -1;
    /**
     * When true, executeImpl starts the preview and returns without waiting for a frame.
     */
    boolean mIsForcePass = false;
    int mIso = -1;
    long mShutterSpeed = -1;
    /**
     * The default is far below the -1000 threshold that executeImpl checks, so any value above
     * -1000 is applied, including 0 and negatives such as -2.
     */
    int mEvLevel = -100000;  //Ev Compensation
    int mLensPositionCode = -1;
    int mOisMode = -1;
    /**
     * Cleared by the callback before it unlocks, so if the first frame completes before
     * executeImpl reaches lock(), the wait is skipped. executeImpl sets it back to true at the end
     * of a run.
     */
    boolean mNeedLock = true;
    /**
     * -1 leaves AE lock untouched; 1 and 0 become true and false on the request.
     */
    int mAeLockState = -1;
    int mSensorStreamType = -1;
    int mFlashMode = -1;
    Range<Integer> mFpsMinMaxRange = null;
    /**
     * Milliseconds after the repeat starts before a completed frame counts; 0 accepts the first
     * frame.
     */
    int mWaitTime = 0;
    Rect mCropRegion = null;
    float mLensFocusDistance = -1.0f;
    /**
     * Result of the last accepted frame, returned by getCaptureResult.
     */
    CaptureResult mCaptureResult;
    private long mStartTime;
    /**
     * Private and starts at 0; an accepted frame sets it to 1 and repeated failures set it to -1.
     */
    private int mResult;

    PreviewTestlet(Camera camera, ViewGroup parent, TestletListener listener, Intent intent) {
        super(camera, parent, listener, intent);
        TAG = "GARLEVEL/PreviewTestlet";
    }

    public void enableForcePass(boolean b) {
        mIsForcePass = b;
    }

    public int getAeMode() {
        return mAe;
    }

    public CaptureResult getCaptureResult() {
        return mCaptureResult;
    }

    public int getFlashMode() {
        return mFlashMode;
    }

    public void setFlashMode(int mFlashMode) {
        this.mFlashMode = mFlashMode;
    }

    public int setAe(int ae) {
        mAe = ae;
        return 0;
    }

    /**
     * Stored as 1 or 0 so that -1 can still mean unset.
     */
    public void setAeLock(boolean state) {
        if (state) {
            mAeLockState = 1;
        } else {
            mAeLockState = 0;
        }
    }

    public float setAperture(float value) {

        mAperture = value;
        return mAperture;
    }

    /**
     * Picks an entry from the device's available apertures. With no characteristics it returns
     * 0.0f and leaves the field alone. An index at or past the table length keeps the previous
     * aperture: with [1.5, 2.4], index 1 gives 2.4, while index 5 returns whatever was set before.
     */
    public float setApertureIndex(int index) {
        float[] apertureTable;

        if (mCamera.getCharacteristics() == null) {
            return 0.0f;
        }

        apertureTable = mCamera.getCharacteristics()
                .get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES);
        if (apertureTable.length > index) {
            mAperture = apertureTable[index];
        }
        return mAperture;
    }

    /**
     * Scans the available apertures for the smallest f-number, starting from 1000: [2.4, 1.5]
     * gives 1.5, and an empty table stores 1000. A null table leaves mAperture unchanged.
     */
    public float setApertureMinFnum() {
        float[] apertureTable;
        float minAperture = 1000;

        if (mCamera.getCharacteristics() == null) {
            return 0.0f;
        }

        apertureTable = mCamera.getCharacteristics().get(
                CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES);
        if (apertureTable != null) {
            for (float v : apertureTable) {
                if (minAperture > v) {
                    minAperture = v;
                }
            }
            mAperture = minAperture;
        }

        return mAperture;
    }

    public void setCropRegion(Rect crop) {
        mCropRegion = crop;
    }

    public void setEvLevel(int value) {
        mEvLevel = value;
    }

    public int setFocus(int focus) {
        mFocus = focus;
        return 0;
    }

    public int setFpsRanges(Range<Integer> fpsMinMaxRange) {
        mFpsMinMaxRange = fpsMinMaxRange;
        return 0;
    }

    public int setHdr(int sceneMode) {
        mHdr = sceneMode;
        return 0;
    }

    public void setIso(int value) {
        mIso = value;
    }

    public void setLensFocusDistance(float value) {
        mLensFocusDistance = value;
    }

    public void setLensPositionCode(int value) {
        mLensPositionCode = value;
    }

    public void setOisMode(int mode) {
        mOisMode = mode;
    }

    public void setSensorStreamType(int type) {
        mSensorStreamType = type;
    }

    public void setShootingMode(int state) {
        mShootingmode = state;
    }

    public void setShutterSpeed(long value) {
        mShutterSpeed = value;
    }

    public void setWaitTime(int waitTime) {
        mWaitTime = waitTime;
    }

    @Override
    protected int executeImpl() throws InterruptedException {

        float customData[] = {1.5f, 2.4f};

        // The capture builder may be null, and each setting below checks for that.
        CaptureRequest.Builder mPreviewBuilder = mCamera.getPreviewRequestBuilder();

        CaptureRequest.Builder mCaptureBuilder = mCamera.getCaptureRequestBuilder();

        if (mPreviewBuilder == null) {
            putResult(-1);
            return -1;
        }

        // A new callback is created for each run, so its failure counter starts at 0 every time.
        CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
            int mFailedCount = 0;

            @Override
            public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                    @NonNull CaptureRequest request,
                    @NonNull TotalCaptureResult mCaptureResult) {
                // Accepts a frame only once mWaitTime has passed since mStartTime; with mWaitTime
                // 500, frames in the first 500 ms are ignored. Moving mStartTime a second ahead
                // keeps frames arriving in that second from passing the check again.
                if (mStartTime + mWaitTime < System.currentTimeMillis()) {
                    mStartTime = System.currentTimeMillis() + 1000;

                    mCamera.setIsRepeating(true);
                    Log.d(TAG, "onCaptureCompleted request id " + mCaptureResult.getSequenceId()
                            + " : " + mWaitTime);
                    mNeedLock = false;
                    PreviewTestlet.this.mCaptureResult = mCaptureResult;
                    mResult = 1;

                    // Re-issues the same preview without a callback so later frames stop reaching
                    // this code. A failed repeat reports -1 through putResult.
                    if (!mCamera.repeat(mPreviewBuilder.build(), null)) {
                        putResult(-1);
                    }

                    mFailedCount = 0;
                    unlock();
                }
                super.onCaptureCompleted(session, request, mCaptureResult);
            }

            @Override
            public void onCaptureFailed(CameraCaptureSession session,
                    CaptureRequest request, CaptureFailure failure) {
                Log.d(TAG, "onCaptureFailed: " + failure.getReason());
                // The post-increment compares the old count, so the 12th failure in a row (count
                // 11) sets -1 and releases the wait; an accepted frame resets the count.
                if (mFailedCount++ > 10) {
                    // Too many capture failures
                    mResult = -1;
                    mCamera.setIsRepeating(false);
                    unlock();
                }
                super.onCaptureFailed(session, request, failure);
            }
        };

        if (mAperture >= 0) {
            mPreviewBuilder.set(CaptureRequest.LENS_APERTURE,
                    mAperture);
            if (mCaptureBuilder != null) {
                mCaptureBuilder.set(CaptureRequest.LENS_APERTURE,
                        mAperture);
            }
        }

        if (mAe >= 0) {
            mPreviewBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                    mAe);
            if (mCaptureBuilder != null) {
                mCaptureBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                        mAe);
            }
        }
        if (mFocus >= 0) {
            mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    mFocus);
            if (mCaptureBuilder != null) {
                mCaptureBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                        mFocus);
            }
        }
        if (mShootingmode >= 0) {
            mPreviewBuilder.set(SemCaptureRequest.CONTROL_SHOOTING_MODE, mShootingmode);
            if (mCaptureBuilder != null) {
                mCaptureBuilder.set(SemCaptureRequest.CONTROL_SHOOTING_MODE, mShootingmode);
            }
        }
        // An ISO above the device maximum is clamped to it, and the clamped value stays in mIso; a
        // maximum of 3200 turns 6400 into 3200. No lower bound is applied.
        if (mIso >= 0) {
            Range<Integer> sensitivityRange = mCamera.getCharacteristics()
                    .get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);

            if (mIso > sensitivityRange.getUpper()) {
                mIso = sensitivityRange.getUpper();
            }
            mPreviewBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, mIso);
            if (mCaptureBuilder != null) {
                mCaptureBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, mIso);
            }
        }
        if (mShutterSpeed >= 0) {
            mPreviewBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME,
                    mShutterSpeed);
            if (mCaptureBuilder != null) {
                mCaptureBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME,
                        mShutterSpeed);
            }
        }
        if (mEvLevel > -1000) {
            mPreviewBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, mEvLevel);
            if (mCaptureBuilder != null) {
                mCaptureBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, mEvLevel);
            }
        }
        // Lens position and focus distance go only on the preview builder.
        if (mLensPositionCode >= 0) {
            mPreviewBuilder.set(SemCaptureRequest.LENS_FOCUS_LENS_POS,
                    mLensPositionCode);
        }
        if (mLensFocusDistance >= 0) {
            mPreviewBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE,
                    mLensFocusDistance);
        }
        if (mOisMode >= 0) {
            mPreviewBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                    mOisMode);
            if (mCaptureBuilder != null) {
                mCaptureBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                        mOisMode);
            }
        }
        if (mAeLockState >= 0) {
            mPreviewBuilder.set(CaptureRequest.CONTROL_AE_LOCK,
                    mAeLockState == 1);
            if (mCaptureBuilder != null) {
                mCaptureBuilder.set(CaptureRequest.CONTROL_AE_LOCK,
                        mAeLockState == 1);
            }
        }
        if (mFpsMinMaxRange != null) {
            mPreviewBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, mFpsMinMaxRange);
            if (mCaptureBuilder != null) {
                mCaptureBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, mFpsMinMaxRange);
            }
        }
        if (mSensorStreamType >= 0) {
            mPreviewBuilder.set(SemCaptureRequest.SENSOR_STREAM_TYPE, mSensorStreamType);
            if (mCaptureBuilder != null) {
                mCaptureBuilder.set(SemCaptureRequest.SENSOR_STREAM_TYPE, mSensorStreamType);
            }
        }
        if (mCropRegion != null) {
            mPreviewBuilder.set(CaptureRequest.SCALER_CROP_REGION, mCropRegion);
            if (mCaptureBuilder != null) {
                mCaptureBuilder.set(CaptureRequest.SCALER_CROP_REGION, mCropRegion);
            }
        }

        if (mFlashMode >= 0) {
            mPreviewBuilder.set(CaptureRequest.FLASH_MODE, mFlashMode);
            if (mCaptureBuilder != null) {
                mCaptureBuilder.set(CaptureRequest.FLASH_MODE, mFlashMode);
            }
        }

        // Force pass starts the preview and returns mResult as it stands, without waiting: 0 on a
        // fresh instance unless a callback ran earlier.
        if (mIsForcePass) {
            mStartTime = System.currentTimeMillis();
            if (!mCamera.repeat(mPreviewBuilder.build(), null)) {
                putResult(-1);
                return -1;
            }
        } else {
            // Set before the repeat starts, so the callback can clear it if a frame arrives before
            // lock() is reached.
            mNeedLock = true;
            mStartTime = System.currentTimeMillis();
            if (!mCamera.repeat(mPreviewBuilder.build(), captureCallback)) {
                putResult(-1);
                return -1;
            }

            if (mNeedLock) {
                lock();
            }
        }

        // Restored after each run so that the next run waits by default.
        mNeedLock = true;
        putResult(mResult);
        return mResult;
    }
}
