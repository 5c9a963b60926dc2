/*
 * Measures stripe (line) noise on one camera in two passes, "ln2test" then "ln4test". Each pass
 * opens a preview with fixed manual exposure, captures a frame, runs IpStripeNoise on the capture
 * allocation and compares its x and z peaks against a limit. The passes share mResultValues and
 * mResultIndex, so the first pass fills slots 0–1 and the second fills slots 2–3. A failing frame
 * is saved as a JPEG and handed to the media scanner before the camera is closed.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.net.Uri;
import android.renderscript.Float4;
import android.renderscript.RenderScript;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Range;
import android.view.ViewGroup;

import com.sec.android.app.engine.Utils;
import com.sec.android.app.engine.ipl.IpStripeNoise;

import java.io.File;
import java.util.Locale;

public class LnModeTestlet extends Testlet {
    public String MODE_LN2TEST = "ln2test";
    public String MODE_LN4TEST = "ln4test";

    String mCameraId = "0";
    /**
     * Either peak value above 2.5 fails the pass; a value of exactly 2.5 still passes.
     */
    final float LINE_NOISE_THRESOLD_SPEC = 2.5f;
    /**
     * Holds two values per pass, vertical (x) then horizontal (z), so its size of 4 matches the
     * two passes run.
     */
    float[] mResultValues;
    int mResultIndex;
    protected int mResult;

    public LnModeTestlet(Camera camera, ViewGroup parentViewGroup, TestletListener listener, Intent incommingIntent) {
        super(camera, parentViewGroup, listener, incommingIntent);
        mResultValues = new float[4];
        mResultIndex = 0;
        TAG = "GARLEVEL/LnModeTestlet";
    }

    public void setCameraId(String cameraId) {
        mCameraId = cameraId;
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        // Resetting here makes every run write from slot 0, so a second run cannot index past the
        // four-slot array.
        mResultIndex = 0;
        if (testSingleLn(mCameraId, MODE_LN2TEST) < 0) {
            putResult(-1, "2,"
                    + String.format(Locale.US, "%2.2f,%2.2f", mResultValues[0], mResultValues[1]));
            return -3;
        }
        // This pass runs only when the first passed, so its values land in slots 2 and 3.
        if (testSingleLn(mCameraId, MODE_LN4TEST) < 0) {
            putResult(-1, "4,"
                    + String.format(Locale.US, "%2.2f,%2.2f,%2.2f,%2.2f", mResultValues[0], mResultValues[1],
                    mResultValues[2],
                    mResultValues[3]));
            return -3;
        }

        // On success all four peaks are reported, for example "1.20,0.85,1.10,0.90".
        putResult(1, String.format(Locale.US, "%2.2f,%2.2f,%2.2f,%2.2f", mResultValues[0],
                mResultValues[1], mResultValues[2],
                mResultValues[3]));
        Log.d(TAG, "executeImpl: passed");
        return 3;
    }

    protected int testSingleLn(String cameraId, String mode) throws InterruptedException {

        PreviewBaseAtcmdTestlet tl = new PreviewBaseAtcmdTestlet(mCamera, mParentViewGroup,
                mTestletListener,
                mIncommingIntent);

        tl.setCameraId(cameraId);
        tl.setOperationMode(mode);
        tl.setCaptureMode(5);

        PreviewTestlet tl2 = tl.mPreviewTl;

        // Auto exposure and focus are set to 0 and ISO, shutter and frame-rate range are fixed, so
        // both modes are measured under the same exposure.
        tl2.setAe(0);
        tl2.setFocus(0);
        tl2.setIso(3200);
        tl2.setShutterSpeed(1000000L);
        tl2.setFpsRanges(new Range<Integer>(10, 24));

        if (tl.execute() < 0) {
            return -3;
        }

        lock(300);

        // capture

        CaptureAllocationTestlet calTl = new CaptureAllocationTestlet(mCamera, mParentViewGroup, mTestletListener,
                mIncommingIntent);

        if (calTl.execute() < 0) {
            return -1;
        }

        RenderScript rs = RenderScript.create(mContext);
        IpStripeNoise ln = new IpStripeNoise(rs, null);
        // Reads the frame that CaptureAllocationTestlet just stored in mCamera, so the capture
        // must finish first.
        ln.executeImpl(mCamera.getCaptureAllocation(), null);
        Float4 result = ln.getMaxValuePosition();
        rs.destroy();

        // x and z are logged as the vertical and horizontal peaks; y and w are not used.
        mResultValues[mResultIndex] = result.x;
        mResultIndex++;
        mResultValues[mResultIndex] = result.z;
        mResultIndex++;

        // check if result is over thresold
        if (result.x > LINE_NOISE_THRESOLD_SPEC || result.z > LINE_NOISE_THRESOLD_SPEC) {
            Log.d(TAG, "testSingleLn: failed value : ver " + result.x + " hor " + result.z);
            // Saving reads mCamera's capture allocation, so it must run before the camera is
            // closed.
            saveLnResultAsJpeg(cameraId);
            mCamera.close();
            return -1;
        }

        mCamera.close();
        Log.d(TAG, "testSingleLn: successed : ver " + result.x + " hor " + result.z);

        return 1;
    }

    private void saveLnResultAsJpeg(String cameraId) {
        Log.d(TAG, "testSingleLn: save image E");
        File file = new File(DIRECTORY_CAMERA_SDCARD_ATCMD + File.separator);
        if (!file.isDirectory()) {
            file.mkdirs();
        }

        // Builds a name like the camera name plus "_NOISESELF_20240101133005.jpg", where kk is the
        // hour as 1–24.
        String filePath = DIRECTORY_CAMERA_SDCARD_ATCMD + File.separator + Camera.getCameraName(cameraId) +
                "_NOISESELF_" +
                DateFormat.format("yyyyMMddkkmmss", System.currentTimeMillis()).toString() + ".jpg";
        RenderScript rs = RenderScript.create(mContext);
        Utils.saveAllocationAsJpeg(rs, mCamera.getCaptureAllocation(), filePath);
        rs.destroy();

        Log.d(TAG, "testSingleLn: save image X : " + filePath);

        // The scan broadcast adds the saved file to the media store so it can be found without a
        // rescan.
        Intent fileScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath));
        mContext.sendBroadcast(fileScanIntent);
    }
}
