/*
 * Runs a guided capture pass over each qualifying camera of one facing, one camera after another.
 * executeImpl tries ids built from the facing letter and a counter ("R1", "R2", …) until a lookup
 * fails. For each usable camera it sets HDR and flash, opens a preview, and blocks on lock() until
 * the capture button or the aperture button releases it. After the capture, the inherited
 * showCapturedImage blocks again until the operator gives a verdict, which is stored in mResult.
 * setFlashEnable switches flash AE on or off and records the state, which decides whether a
 * warning toast appears.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureResult;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sec.android.app.camera.testlet.widget.GeneralButtons;
import com.sec.android.app.camera.testlet.widget.ImageViewer;
import com.sec.factory.camera.R;

public class HardwareMegaTestlet extends JpegCaptureBaseTestlet implements View.OnClickListener, SIOPObserver{
    GeneralButtons mButtons;
    /**
     * Set by the aperture button and cleared by executeImpl after each sweep; it is only acted on
     * while the first camera waits.
     */
    boolean mIsApertureTest = false;
    /**
     * Becomes false after setFlashEnable(false) on a camera with flash; from then on every button
     * press other than the aperture button shows a toast before normal handling.
     */
    boolean mIsFlashEnable = true;
    /**
     * Letter put in front of the camera counter for id lookups and titles, so "R" gives "R1", "R2"
     * and so on.
     */
    private String mFacing = "R";
    private String mCamId = "";
    public HardwareMegaTestlet(Camera camera, ViewGroup parentViewGroup, TestletListener listener, Intent incommingIntent) {
        super(camera, parentViewGroup, listener, incommingIntent);
        TAG = "GARLEVEL/HardwareMegaTestlet";
        mButtons = new GeneralButtons(mContext, mParentViewGroup, this);
        mButtons.hide();
        // The buttons stay hidden until executeImpl has a camera configured and its title set.
        mButtons.setLayout(GeneralButtons.ButtonsLayout.RIGHTTOP_MEGA);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Releasing the center key counts as a capture-button press, but only while the capture
        // layout is visible.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                && keyEvent.getAction() == KeyEvent.ACTION_UP
                && mContext.findViewById(R.id.capturemainlayout).getVisibility() == View.VISIBLE) {
            View view = mContext.findViewById(R.id.captureButton);
            onClick(view);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.generalButton1:
                Log.d(TAG, "onClick generalButton1");
                // The sweep needs at least two apertures; with fewer, the click does nothing and
                // the wait is not released.
                if(mCamera.getCharacteristics() == null) break;
                float[] aperture = mCamera.getCharacteristics().get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES);
                if ((aperture != null) && (aperture.length >= 2)) {
                    mIsApertureTest = true;
                    unlock();
                }
                break;
            default:
                // Shows the warning but still passes the click on, so capture and verdict buttons
                // keep working with flash off.
                if (!mIsFlashEnable) {
                    Toast.makeText(getContext(), "Unable to turn on the flash. Try again when your device has cooled down", Toast.LENGTH_SHORT).show();
                }
                super.onClick(view);
                break;
        }
    }

    public void setFacing(String facing) {
        mFacing = facing;
    }

    @Override
    public void setFlashEnable(boolean enable) {
        // A camera without flash ignores the request, so mIsFlashEnable is left unchanged.
        if (mDeviceTotalInfo.hasFlash(mCamId)) {
            setAe(enable ? 3 : 0);
            mIsFlashEnable = enable;
        }
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        int index = 1;

        // With the Hide layout, tapping the image counts as a pass in the base onClick. With
        // saving off, the captured image is popped and shown directly rather than read from a
        // file.
        setImageViewLayoutType(ImageViewer.ImageViewerLayout.Hide);
        setEnabledSaveImage(false);

        String facing = mFacing + index;
        // The first index with no id ends the run, so if R1 and R2 exist but R3 does not, R4 is
        // never tried.
        while (mCameraIdInfo.getId(facing) != null) {
            Log.d(TAG, "executeImpl: ");
            // Skips cameras that are not base cameras, type codes whose second character is 'D',
            // and type codes of four or more characters; reading index 1 requires the type code to
            // have at least two characters.
            if (mDeviceTotalInfo.isBaseCamera(mCameraIdInfo.getId(facing))
                    && mCameraIdInfo.getTypeCode(facing).toCharArray()[1] != 'D'
                    && mCameraIdInfo.getTypeCode(facing).length() < 4) {
                mCamId = mCameraIdInfo.getId(facing);
                // Facing "R", index 1, with HDR and flash gives "REAR HDR AUTO FLASH ON"; facing
                // "F", index 2, with neither gives "FRONT2 AP ".
                String title = mFacing
                        .replace("R", "REAR")
                        .replace("F", "FRONT")
                        + (index > 1 ? index : "")
                        + ("F".equals(mFacing) ? " AP" : "")
                        + " ";
                setCameraId(mCamId);

                if (mDeviceTotalInfo.hasHdr(mCamId)) {
                    setHdr(2);
                    title += "HDR AUTO ";
                }
                if (mDeviceTotalInfo.hasFlash(mCamId)) {
                    setAe(3);
                    title += "FLASH ON";
                } else {
                    setAe(1);
                }
                setTitle(title);
                runOnUiThread(() -> mButtons.show());
                initialIze();

                // The session mode follows flash support, in the same way as the AE value chosen
                // above.
                mCreateSessionTl
                        .setMode(mDeviceTotalInfo.hasFlash(mCamId)? 8 : 1);

                if (mOpenTl.execute() < 0 || mCreateSessionTl.execute() < 0) {
                    putResult(-1);
                    return -1;
                }

                mPreviewTl.setFocus(4);
                mPreviewTl.setApertureIndex(0);

                if (mPreviewTl.execute() < 0) {
                    putResult(-1);
                    return -1;
                }
                showPreview();

                mReadToCapture = true;
                // Blocks until the capture button (which clears mReadToCapture) or the aperture
                // button calls unlock().
                lock();

                // The aperture test may be requested again while waiting on the lock
                while(index == 1 && mIsApertureTest){
                    testAperture();
                    mIsApertureTest = false;
                    lock();
                }

                if (capture() == -1) {
                    putResult(-1);
                    return -1;
                }

                runOnUiThread(() -> mButtons.hide());

                showCapturedImage();
                // mResult is overwritten by each camera's verdict, so the value returned at the
                // end is the verdict for the last camera judged.
                facing = mFacing + ++index;
            } else {
                facing = mFacing + ++index;
                continue;
            }
        }
        // If no id qualified, mResult keeps whatever value it held before.
        putResult(mResult);
        return mResult;
    }

    /**
     * Freezes exposure time and ISO at the values from one auto preview frame, then steps the
     * aperture with AE set to 0 and a wait time of 300. With two apertures, indices 1 and 0 are
     * run three times each, giving six preview runs that each log LENS_APERTURE.
     */
    protected void testAperture(){
        runOnUiThread(() -> mButtons.hide());
        try {
            runOnUiThread(() -> mCaptureButton.disable());
            mPreviewTl.execute();
            // These are read from the auto frame before setAe(0), so the manual exposure matches
            // what auto exposure had chosen.
            mPreviewTl.setShutterSpeed((Long) mPreviewTl.getCaptureResult().get(CaptureResult.SENSOR_EXPOSURE_TIME));
            mPreviewTl.setIso((Integer) mPreviewTl.getCaptureResult().get(CaptureResult.SENSOR_SENSITIVITY));
            mPreviewTl.setWaitTime(300);
            mPreviewTl.setAe(0);

            float[] availableAperture = mCamera.getCharacteristics().get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES);
            int maxApertureIndex = availableAperture.length;
            Log.d(TAG, "testAperture: " + maxApertureIndex);

            for(int loop = 0 ; loop < 3 ; loop++) {
                for (int apertureIndex = maxApertureIndex; apertureIndex > 0; apertureIndex--) {
                    mPreviewTl.setApertureIndex(apertureIndex - 1);
                    mPreviewTl.execute();
                    Log.d(TAG, "APERTURE : " + mPreviewTl.getCaptureResult().get(CaptureResult.LENS_APERTURE));
                }
            }
            // Restores AE 3 and a zero wait time whatever AE was set before the sweep, then
            // re-enables the capture button.
            mPreviewTl.setAe(3);
            mPreviewTl.execute();
            mPreviewTl.setWaitTime(0);
            runOnUiThread(() -> mCaptureButton.enable());
        } catch (InterruptedException e) {
            e.printStackTrace();
            mPreviewTl.setAe(3);
            mPreviewTl.setWaitTime(0);
            runOnUiThread(() -> mCaptureButton.enable());
            Thread.currentThread().interrupt();
        }
        runOnUiThread(() -> mButtons.show());
    }
}
