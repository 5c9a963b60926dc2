/*
 * Checks a 1280x720 still from camera "0" for line and block noise. Exposure is fixed before
 * capture: ISO 800, AE and AF off, 60 fps. After an optional wait for a manual capture button, a
 * capture runs. A RenderScript stripe-noise pass then measures the frame. The measured values are
 * formatted into mResultData, which executeImpl posts with 1 on pass or -1 on fail, returning 3 or
 * -3.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.hardware.camera2.CameraMetadata;
import android.renderscript.Float4;
import android.renderscript.RenderScript;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;

import com.sec.android.app.engine.ipl.IpStripeNoise;

import java.util.Locale;

public class Cametest0512Testlet extends Testlet {

    /**
     * Upper limit for both the vertical and horizontal line-noise values.
     */
    final float LINE_NOISE_THRESOLD_SPEC = 5.0f;
    protected int mResult;
    public String MODE_SSMTEST = "ssmtest";
    /**
     * When false, testSingle waits for the capture button before capturing.
     */
    boolean mIsAutoCapture = true;
    /**
     * Stays empty when testSingle fails before the noise analysis, so the failure is posted with
     * "".
     */
    private String mResultData = "";

    public Cametest0512Testlet(Camera camera, ViewGroup parentViewGroup, TestletListener testletListener, Intent intent) {
        super(camera, parentViewGroup, testletListener, intent);
        TAG = "FACAM/Cametest0512Testlet";
    }

    @Override
    public void hidePreview() {
        runOnUiThread(() -> mPreviewView.setVisibility(View.INVISIBLE));
    }

    public void setAutoCapture(boolean enable){
        mIsAutoCapture = enable;
    }

    @Override
    protected int executeImpl() throws InterruptedException {

        // Any negative testSingle value counts as failure; the posted code is -1 while the
        // returned code is -3.
        if( testSingle("0", MODE_SSMTEST)  < 0 ) {
            putResult(-1, mResultData);
            return -3;
        }

        putResult(1, mResultData);
        Log.d(TAG, "executeImpl: passed");
        return 3;
    }

    protected int testSingle(String cameraid, String mode) throws InterruptedException {

        PreviewBaseAtcmdTestlet tl = new PreviewBaseAtcmdTestlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);
        // Block-noise limits: first block value above 2.6 or second above 60 fails, only when the
        // second also exceeds 2.
        float sepcBls = 2.6f;
        float sepcStd = 60f;
        final float SENS_BLK_SPEC_DEV_MAX = 2f;

        // Preview and still sizes are set on the session sub-testlet before the combined testlet
        // executes.
        tl.mCreateSessionTl.setPreviewSize(new Size(1280, 720));
        tl.mCreateSessionTl.setStillSize(new Size(1280, 720));

        tl.setCameraId(cameraid);
        // Always "ssmtest", whatever mode is passed in.
        tl.setOperationMode(MODE_SSMTEST);
        tl.setCaptureMode(5);

        PreviewTestlet preview_tl = tl.mPreviewTl;
        // Exposure is fixed manually so every run captures under the same settings.
        preview_tl.setAe(CameraMetadata.CONTROL_AE_MODE_OFF);
        preview_tl.setFocus(CameraMetadata.CONTROL_AF_MODE_OFF);
        preview_tl.setIso(800);
        preview_tl.setShutterSpeed(240000L);
        preview_tl.setFpsRanges(new Range<>(60, 60));

        if( tl.execute() < 0 )
            return -3;

        lock(300);

        // With auto capture off, shows the capture button whose click calls unlock, then blocks in
        // lock() until that click.
        if( !mIsAutoCapture ) {
            mCaptureButton.show();
            mCaptureButton.setOnClickListener(view -> unlock());

            lock();
        }

        CaptureAllocationTestlet capture_tl = new CaptureAllocationTestlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);
        capture_tl.setStillIntent(1);
        // The still goes into the camera's capture allocation, which is read below.
        int result = capture_tl.execute();

        // retry the capture while it reports -10101
        for(int i = 0; i < 3; i++) {
            // Re-executes only while the result is still -10101, up to three more times: -10101,
            // -10101, 5 stops at 5 after two retries.
            if (result == -10101) {
                result = capture_tl.execute();
            }
        }
        if( result < 0 )
            return -1;


        if( mCamera.getCaptureAllocation() == null )
            return -1;

        // Every exit after this point destroys rs before returning.
        RenderScript rs = RenderScript.create(mContext);
        IpStripeNoise noise = new IpStripeNoise(rs, null);

        if( mCamera.getCaptureAllocation() == null ) {
            Log.d(TAG, "CaptureAllocation : NULL");
            rs.destroy();
            return -1;
        }
        noise.executeImpl(mCamera.getCaptureAllocation(), null);

        Float4 t = noise.getMaxValuePosition();
        // Locale.US keeps '.' as the decimal separator: values 1.5, 2.25, 0.8, 3.1 give
        // "1.50,2.25,0.80,3.10".
        mResultData = String.format (Locale.US,"%3.2f,%3.2f,%3.2f,%3.2f",t.x,t.z,noise.getBlockStd().x, noise.getBlockStd().y);

        // The camera is closed once the values are read, before the limits are checked, so it is
        // closed on pass or fail.
        mCamera.close();


        // Example: vertical 4.9 and horizontal 5.2 fails because 5.2 exceeds 5.0.
        if( (t.x > LINE_NOISE_THRESOLD_SPEC) || (t.z > LINE_NOISE_THRESOLD_SPEC) ) {
            Log.d(TAG, "testSingle: failed  : " + "ver " + t.x + " hor " + t.z);
            rs.destroy();
            return -1;
        }

        // Example: block values 3.0 and 1.5 pass because 1.5 is not above 2; 3.0 and 2.5 fail.
        if( ((noise.getBlockStd().x > sepcBls)
                || (noise.getBlockStd().y > sepcStd))
                && (noise.getBlockStd().y > SENS_BLK_SPEC_DEV_MAX) ) {
            Log.d(TAG, "testSingle: failed : block stddev  " + noise.getBlockStd().x + " " + noise.getBlockStd().y);
            rs.destroy();
            return -1;
        }

        Log.d(TAG, "testSingle: successed : block stddev  " + noise.getBlockStd().x);
        Log.d(TAG, "testSingle: successed : ver " + t.x + " hor " + t.z);
        rs.destroy();

        return 1;
    }
}
