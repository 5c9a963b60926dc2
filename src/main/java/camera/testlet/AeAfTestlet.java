/*
 * Runs one autofocus and auto-exposure check on the camera preview and reports whether focus
 * locked. executeImpl resets the per-run flags, applies the requested AF mode and optional AF
 * region to both the preview and capture builders, and releases any AE lock. It then calls
 * cancelFocus, continuousAf or singleAf depending on afMode. singleAf starts the repeating preview
 * with an AfAeCaptureCallback, fires the AF and AE precapture triggers in one capture, then blocks
 * in waitForResume until the callback calls resumeTest or 3500 ms pass. The callback writes
 * afResult, focusPending, waitForAe and the AE-lock flags on this object, and executeImpl returns
 * afResult as the test result.
 */
package camera.testlet;

import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Log;
import android.util.SizeF;
import android.view.ViewGroup;

import app.camera.CameraController;
import app.camera2.CalibrationInfoSource;
import app.listener.TestletListener;
import app.camera.constants.SemCaptureKeys;

public final class AeAfTestlet extends BaseTestlet {

    /**
     * -1 and 10002 leave the builders' AF mode alone. 4 runs continuousAf, 10002 runs
     * cancelFocus, any other value singleAf.
     */
    public int afMode = -1;
    /**
     * Cleared by the callback once AF locks. singleAf only waits while it is true, and executeImpl
     * sets it back to true before and after each run.
     */
    public boolean waitForAe = true;
    /**
     * Set when focus has settled, or up front when the device has no autofocus. It tells singleAf
     * to restart the repeating request without the callback after its wait.
     */
    public boolean focusPending = false;
    /**
     * 1 when AF ends in FOCUSED_LOCKED or when the device has no autofocus; otherwise it stays -1,
     * including when the wait times out.
     */
    public int afResult = -1;
    /**
     * While false, lockAe returns at once and the callback skips its AE-lock step.
     */
    public boolean aeLockSupported = false;
    public boolean aeLocked = false;
    /**
     * Set by the callback when it first asks for AE lock; aeLocked follows once a result reports
     * AE state LOCKED.
     */
    public boolean aeLockRequested = false;
    /**
     * 1 treats afPoint as the region's top-left corner and afRegionSize as its size, both in
     * active-array pixels. Any other value treats both as fractions, as worked through in
     * setAfRegion.
     */
    public int regionMode = 0;
    public PointF afPoint = null;
    public SizeF afRegionSize = null;

    public AeAfTestlet(CameraController cameraController, ViewGroup userBoardLayout, TestletListener testletCallbackListener, Intent intent) {
        super(cameraController, userBoardLayout, testletCallbackListener, intent);
        tag = "GARLEVEL/AeAfTestlet";
    }

    /**
     * Returns false as soon as a request fails to start, otherwise true. The focus outcome itself
     * is left in afResult by the callback.
     */
    public final boolean singleAf() throws InterruptedException {
        Log.d(tag, "singleAf: " + afMode);
        CameraController cameraController = cameraContext;
        CaptureRequest.Builder builder = cameraController.previewRequestBuilder;
        // Without autofocus there is no focus to wait for, so the result is preset to success and
        // focusPending is set; the callback then only waits for AE to settle.
        if (!CalibrationInfoSource.supportsAutoFocus(cameraController.characteristics)) {
            focusPending = true;
            afResult = 1;
        }
        // The callback attached here watches each result and is what wakes waitForResume below.
        if (!cameraController.startRepeating(builder.build(), new AfAeCaptureCallback(this))) {
            return false;
        }
        if (CalibrationInfoSource.supportsAutoFocus(cameraController.characteristics)) {
            Log.i(tag, "start af trigger");
            SemCaptureKeys.setKeyValue(builder, null, CaptureRequest.CONTROL_AF_TRIGGER, 1);
        }
        // 1 is the START value of the precapture trigger. It goes into the same one-off capture as
        // the AF trigger, so both start on one frame.
        SemCaptureKeys.setKeyValue(builder, null, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, 1);
        if (!cameraController.capture(builder.build(), null)) {
            return false;
        }
        // Both triggers go back to 0 (IDLE) on the shared builder so that later builds, including
        // the restart below and the callback's restarts, do not trigger again.
        SemCaptureKeys.setKeyValue(builder, null, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, 0);
        SemCaptureKeys.setKeyValue(builder, null, CaptureRequest.CONTROL_AF_TRIGGER, 0);
        if (waitForAe) {
            // Blocks until the callback calls resumeTest or 3500 ms pass. A stop through stopTest
            // makes this throw InterruptedException out of the method.
            waitForResume(3500);
            // Restarting the repeating request with a null callback stops further results reaching
            // the AfAeCaptureCallback.
            if ((focusPending || (aeLockRequested && !aeLocked)) && !cameraController.startRepeating(builder.build(), null)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Used for AF mode 4 (CONTINUOUS_PICTURE). It starts the preview without a callback, sends one
     * AF trigger and returns without waiting for a focus result.
     */
    public final boolean continuousAf() {
        Log.d(tag, "continuousAf: " + afMode);
        CameraController cameraController = cameraContext;
        CaptureRequest.Builder builder = cameraController.previewRequestBuilder;
        if (!cameraController.startRepeating(builder.build(), null)) {
            return false;
        }
        Log.i(tag, "start af trigger");
        SemCaptureKeys.setKeyValue(builder, null, CaptureRequest.CONTROL_AF_TRIGGER, 1);
        if (!cameraController.capture(builder.build(), null)) {
            return false;
        }
        SemCaptureKeys.setKeyValue(builder, null, CaptureRequest.CONTROL_AF_TRIGGER, 0);
        return true;
    }

    /**
     * Releases AE lock and sends precapture trigger 2 (CANCEL) in a single capture, then resets
     * the trigger to IDLE on the builder.
     */
    public final boolean cancelFocus() {
        Log.d(tag, "focus mode cancel");
        CameraController cameraController = cameraContext;
        CaptureRequest.Builder builder = cameraController.previewRequestBuilder;
        lockAe(false);
        SemCaptureKeys.setKeyValue(builder, null, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, 2);
        if (!cameraController.capture(builder.build(), null)) {
            return false;
        }
        SemCaptureKeys.setKeyValue(builder, null, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, 0);
        return true;
    }

    /**
     * True only for AE states 2 (CONVERGED) and 4 (FLASH_REQUIRED), the two states that count as
     * settled exposure here.
     */
    public final boolean isAeStateGood(int aeState) {
        if (aeState == 2 || aeState == 4) {
            Log.d(tag, "isAeStateGood " + aeState);
            return true;
        }
        return false;
    }

    /**
     * Writes the same value to the preview and capture builders. The running request is unaffected
     * until a builder is built and sent again.
     */
    public final void lockAe(boolean lock) {
        if (!aeLockSupported) {
            return;
        }
        Log.i(tag, "lockAe " + lock);
        CameraController cameraController = cameraContext;
        CaptureRequest.Builder builder = cameraController.previewRequestBuilder;
        CaptureRequest.Key<Boolean> key = CaptureRequest.CONTROL_AE_LOCK;

        SemCaptureKeys.setKeyValue(builder, null, key, lock);
        SemCaptureKeys.setKeyValue(cameraController.captureRequestBuilder, null, key, lock);
    }

    /**
     * Builds one AF metering rectangle from afPoint, afRegionSize and regionMode, keeps it inside
     * the sensor active array and writes it to both builders. It returns early if the camera is
     * not open or the device supports no AF region.
     */
    public final void setAfRegion() {
        int regionHeight;
        int regionWidth;
        int regionLeft;
        int regionTop;
        if (getCameraDevice() == null) {
            Log.e(tag, "Camera not opened");
            return;
        }
        CameraController cameraController = cameraContext;
        // Zero means the device accepts no AF metering region, so both builders are left
        // unchanged.
        if (cameraController.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF).intValue() == 0) {
            Log.e(tag, "Supported AF regions: 0");
            return;
        }

        Rect activeArray = cameraController.characteristics != null ? (Rect) cameraController.characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE) : null;
        Log.i(tag, "setAfRegion: sensorArraySize " + activeArray);
        int longSide = Math.max(activeArray.width(), activeArray.height());
        // Absolute mode: the values are truncated to whole pixels and used as they are.
        if (regionMode == 1) {
            regionWidth = (int) afRegionSize.getWidth();
            regionHeight = (int) afRegionSize.getHeight();
            PointF point = afPoint;
            regionLeft = (int) point.x;
            regionTop = (int) point.y;
        } else {
            regionWidth = (int) (afRegionSize.getWidth() * longSide);
            regionHeight = (int) (afRegionSize.getHeight() * longSide);
            regionLeft = ((int) (activeArray.width() * afPoint.x)) - (regionWidth / 2);
            regionTop = ((int) (activeArray.height() * afPoint.y)) - (regionHeight / 2);
        }
        Log.i(tag, "setAfRegion: regionLeft " + regionLeft + ", regionTop " + regionTop);
        // Negative corners are clamped to 0 without changing the size, so a region near the left
        // or top edge moves inward instead of shrinking.
        if (regionLeft < 0) {
            regionLeft = 0;
        }
        if (regionTop < 0) {
            regionTop = 0;
        }
        int regionRight = regionLeft + regionWidth;
        // A region reaching the right edge is shortened to end at width-1. For example, left 3760
        // and width 400 on a 4000-wide array give width 239 and a right edge of 3999; the bottom
        // edge is handled the same way below.
        if (regionRight >= activeArray.width()) {
            regionWidth = (activeArray.width() - regionLeft) - 1;
            Log.i(tag, "setAfRegion: regionRight " + (regionLeft + regionWidth) + ", regionWidth " + regionWidth);
        }
        int regionBottom = regionTop + regionHeight;
        if (regionBottom >= activeArray.height()) {
            regionHeight = (activeArray.height() - regionTop) - 1;
            Log.i(tag, "setAfRegion: regionBottom " + (regionTop + regionHeight) + ", regionHeight " + regionHeight);
        }
        MeteringRectangle[] captureRegions = new MeteringRectangle[1];
        MeteringRectangle[] previewRegions = new MeteringRectangle[1];
        Rect region = new Rect(regionLeft, regionTop, regionWidth + regionLeft, regionHeight + regionTop);
        Log.i(tag, "setAfRegion: " + region);
        // 1000 is MeteringRectangle.METERING_WEIGHT_MAX.
        previewRegions[0] = new MeteringRectangle(region, 1000);
        CaptureRequest.Builder builder = cameraController.previewRequestBuilder;
        CaptureRequest.Key key = CaptureRequest.CONTROL_AF_REGIONS;

        // Both builders receive the same rectangle object.
        captureRegions[0] = previewRegions[0];
        SemCaptureKeys.setKeyValue(builder, null, key, previewRegions);
        SemCaptureKeys.setKeyValue(cameraController.captureRequestBuilder, null, key, captureRegions);
    }

    @Override
    public final int executeImpl() throws InterruptedException {
        CameraController cameraController = cameraContext;
        try {
            // Per-run flags are reset first so values left by an earlier run do not affect this
            // one.
            waitForAe = true;
            focusPending = false;
            aeLocked = false;
            aeLockRequested = false;
            afResult = -1;

            int currentAfMode = afMode;
            if (currentAfMode >= 0 && currentAfMode != 10002) {
                CaptureRequest.Builder builder = cameraController.previewRequestBuilder;
                CaptureRequest.Key<Integer> key = CaptureRequest.CONTROL_AF_MODE;

                // The mode goes to both builders so preview frames and still captures use the same
                // AF mode.
                SemCaptureKeys.setKeyValue(builder, null, key, currentAfMode);
                SemCaptureKeys.setKeyValue(cameraController.captureRequestBuilder, null, key, afMode);
            }

            // The region is applied only when a point was given. afRegionSize must then be set
            // too, since setAfRegion reads it unconditionally.
            if (afPoint != null) {
                setAfRegion();
            }

            // Starts from unlocked AE; the callback locks it again once exposure settles.
            lockAe(false);
            int triggerMode = afMode;
            if (triggerMode != 4) {
                // Cancel reports 1 or -1 from its own request results and does not consult
                // afResult.
                if (triggerMode == 10002) {
                    boolean success = cancelFocus();
                    int resultCode = success ? 1 : -1;
                    setResultCode(resultCode);
                    return resultCode;
                }
                if (!singleAf()) {
                    setResultCode(-1);
                    return -1;
                }
            } else if (!continuousAf()) {
                setResultCode(-1);
                return -1;
            }
        } catch (NullPointerException e) {
            // A missing characteristic, point, size or builder surfaces as a NullPointerException
            // and is reported as failure -1.
            Log.e(tag, e.toString());
            setResultCode(-1);
            return -1;
        }
        // Reset so the next run waits in singleAf again; afResult becomes both the result detail
        // and the return value.
        waitForAe = true;
        setResultDetail("", afResult);
        return afResult;
    }
}
