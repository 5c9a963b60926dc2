/*
 * Runs one of two lens checks selected by mode. Mode 0 makes sure the camera is usable, replaying
 * a stored lens code through LensCodeTestlet when no camera is open. It then finds the actuator
 * resolution from the controller or from a preview result, rescales the requested position from
 * arg4 and drives the lens there with autofocus off. Other modes open the default rear camera with
 * fixed manual exposure, capture one frame into the controller's render allocation and judge
 * sharpness from RenderScript block statistics. Each path records its outcome through
 * setResultCode or setResultDetail and returns a positive code on success and a negative one
 * otherwise.
 */
package camera.testlet3;

import app.camera2.CameraIdManager;
import android.content.Intent;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.text.TextUtils;
import android.util.Log;
import android.util.Range;
import android.view.ViewGroup;

import java.util.Locale;

import app.camera.CameraController;
import app.camera.DispatchTask;
import app.camera.constants.SamsungCaptureResultKeys;
import app.camera.constants.SemCaptureKeys;
import app.camera.service.CaptureMode;
import app.camera.sysfs.CameraUtils;
import app.image.BlockStatsCalculator;
import app.listener.TestletListener;
import app.log.LogHelper;
import camera.testlet.BaseTestlet;
import camera.testlet.CaptureAllocationTestlet;
import camera.testlet.PreviewAtCommandTestlet;
import camera.testlet.PreviewTestlet;

/**
 * The Class LensChartTestlet.
 */
public final class LensChartTestlet extends BaseTestlet
{

    /**
     * Fixed in the constructor; it selects the executeImpl branch and, through defaultMode,
     * whether the UI dispatch step runs.
     */
    public final int mode;

    /** The Constant MODE_LOAD_CHART. */
    private static final int MODE_LOAD_CHART = 1;

    /** The Constant MODE_CALIBRATION_TOOL. */
    private static final int MODE_CALIBRATION_TOOL = 0;

    /** Set for every mode except MODE_LOAD_CHART. */
    public boolean defaultMode;
    
    /**
     * Instantiates a new lens chart testlet.
     *
     * @param cameraContext the camera context
     * @param container the container
     * @param listener the listener
     * @param statusIntent the status intent
     * @param mode the mode
     */
    public LensChartTestlet(final CameraController cameraContext, final ViewGroup container, final TestletListener listener,
            final Intent statusIntent, final int mode) {

        super(cameraContext, container, listener, statusIntent);
        this.mode = mode;

        // Every mode other than MODE_LOAD_CHART, MODE_CALIBRATION_TOOL included, sets defaultMode
        // and replaces the inherited tag; MODE_LOAD_CHART leaves both as inherited.
        switch (mode) {
            case MODE_LOAD_CHART:
                break;
            default:
                defaultMode = true;
                tag = "FACAM/Ncamtest500XTestlet";
                break;
        }
    }

    
    /* (non-Javadoc)
     * @see camera.testlet.BaseTestlet#executeImpl()
     */
    @Override
    public final int executeImpl() throws InterruptedException {

        switch (mode) {
            case MODE_CALIBRATION_TOOL: {

                CameraDevice sCamera = getCameraDevice();
                TestletListener sListener = listener;
                ViewGroup sContainer = container;
                CameraController sCameraContext = cameraContext;

                String mLensCode;

                // Without an open camera, a factory binary fails at once with -2; otherwise the
                // value stored under the CameraType preference is replayed, and an empty stored
                // value also fails with -2.
                if (sCamera == null) {

                    Log.e(tag, "executeImpl: camera not opened");

                    if (CameraUtils.isFactoryBinary()) {

                        setResultCode(-2);
                        return -2;
                    } else {
                        mLensCode = android.support.v4.media.session.CameraTestUtils.getPreference(cameraContext.getContext(), "CameraType", "");
                        if (TextUtils.isEmpty(mLensCode)) {

                            Log.e(tag, "001X has not done before");

                            setResultCode(-2);
                            return -2;
                        }

                        Log.e(tag, "001X has done before");

                        Intent mStatus = copyIntentWithExtra("arg4", mLensCode);

                        final LensCodeTestlet sOisTestlet =
                                new LensCodeTestlet(sCameraContext, sContainer, sListener, mStatus);

                        sOisTestlet.skipLensCode = true;

                        // A negative result from the replayed lens code aborts with -2; on success
                        // execution continues into the normal path below even though sCamera was
                        // null.
                        if (sOisTestlet.execute2() < 0) {
                            setResultCode(-2);
                            return -2;
                        }
                    }
                }
                // Outside a factory binary the requested arg4 value is saved under the LensCode
                // preference before any lens movement, so it is stored even if the move later
                // fails.
                if (!CameraUtils.isFactoryBinary()) {
                    android.support.v4.media.session.CameraTestUtils.putPreference(cameraContext.getContext(), "LensCode", statusIntent.getStringExtra("arg4"));
                }

                Intent mStatus = statusIntent;

                PreviewTestlet mPreviewTestlet =
                        new PreviewTestlet(sCameraContext, sContainer, sListener, mStatus);

                // -1 means the controller holds no resolution yet; only then is a preview run, and
                // element 0 of the lens info array from its last result is used. If the preview
                // fails, returns no result or lacks the key, the value stays -1 and the check
                // below returns -2.
                int sActuatorStatus = sCameraContext.captureCallbacks.lensResolution;

                if (sActuatorStatus == -1 && mPreviewTestlet.execute2() >= 0) {

                    CaptureResult sCaptureResult = mPreviewTestlet.lastResult;
                    if (sCaptureResult == null) {
                        Log.e(tag, "no capture result");

                    } else {

                        CaptureResult.Key sKey = SamsungCaptureResultKeys.currentLensInfoKey;
                        int[] sActuatorInfo = (int[]) SamsungCaptureResultKeys.getCaptureResultValue(sCaptureResult, sKey);

                        if (sActuatorInfo != null) {

                            sActuatorStatus = sActuatorInfo[0];

                        } else {
                            Log.e(tag, "no lens info: " + sKey);
                        }
                    }
                }

                if (sActuatorStatus < 0) {
                    setResultCode(-2);
                    return -2;
                }

                // arg4 must hold a decimal integer; surrounding spaces are trimmed, but a missing
                // or non-numeric value throws out of executeImpl instead of producing a result
                // code.
                int mStartPosition = Integer.parseInt(statusIntent.getStringExtra("arg4").trim());

                // The same PreviewTestlet instance is reused, so AF off and the position parameter
                // both apply to its second execute2 run.
                mPreviewTestlet.setAfMode(CaptureRequest.CONTROL_AF_MODE_OFF);

                int mNormalizedData = mStartPosition;

                if (defaultMode) {
                    // resolution is sActuatorStatus + 1, and scaling applies only when resolution
                    // / 1024 < 4 in integer division, so below 4096. Example: status 1023 gives
                    // 1024, and start position 100 becomes 100 * 1024 / 512 = 200; status 4095
                    // gives 4096 / 1024 = 4, so the position passes unchanged.
                    // LensSettingTestlet's hall-data mode applies the inverse, position * 512 /
                    // resolution.
                    if ((sActuatorStatus + 1) / 1024 < 4) {
                        Log.d(tag, "normalize a data : " + mStartPosition);

                        mNormalizedData = mStartPosition * (sActuatorStatus + 1) / 512;
                    }
                }

                Log.d(tag, LogHelper.builder("executeImpl: normalized Data ", mNormalizedData, " resolution ")
                        .append(sActuatorStatus + 1).toString());

                mPreviewTestlet.putIntParam(SemCaptureKeys.focusLensPos, mNormalizedData);

                // Only a result above zero counts as success here; zero from execute2 is reported
                // as -2.
                if (mPreviewTestlet.execute2() > 0) {
                    setResultCode(2);
                    return 2;

                } else {
                    setResultCode(-2);
                    return -2;
                }
            }

            case MODE_LOAD_CHART:
            default: {
                String mCameraID = cameraManager.getDefaultRearId();

                int mCounter = 0;
                int mStatus = -1;

                int mRetryLimit = 3;

                Intent sCaptureIntent = statusIntent;
                CameraController sCaptureCameraContext = cameraContext;
                ViewGroup sCaptureContainer = container;
                TestletListener sCaptureListener = listener;

                PreviewAtCommandTestlet mCaptureTestlet = new PreviewAtCommandTestlet(sCaptureCameraContext, sCaptureContainer, sCaptureListener,
                        sCaptureIntent, 0);
                // Preview and still sizes both come from LogHelper.getSize(3), and exposure time,
                // sensitivity 800, AF off and a fixed 60 to 60 fps range are set so each chart
                // capture runs under the same settings.
                mCaptureTestlet.setPreviewSize(LogHelper.getSize(3));

                mCaptureTestlet.setStillSize(LogHelper.getSize(3));
                mCaptureTestlet.setCameraId(mCameraID);
                mCaptureTestlet.extraArg = "ssmtest";
                mCaptureTestlet.captureMode = CaptureMode.VISION_INSPECTION;
                mCaptureTestlet.previewTestlet.setAeMode(CaptureRequest.CONTROL_AE_MODE_OFF);
                mCaptureTestlet.previewTestlet.setAfMode(CaptureRequest.CONTROL_AF_MODE_OFF);
                mCaptureTestlet.previewTestlet.sensitivity = 800;
                mCaptureTestlet.previewTestlet.setExposureTime(240000L);
                Range<Integer> mFPSRange2 = new Range<Integer>(60, 60);
                mCaptureTestlet.previewTestlet.putParam(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, mFPSRange2);

                // A negative result from this setup skips everything below and ends in the -3
                // failure at the end of the method.
                mStatus = mCaptureTestlet.execute2();
                if (mStatus >= 0) {

                    waitForResume(300);
                    
                    // Only MODE_LOAD_CHART leaves defaultMode false, so only it posts DispatchTask
                    // 5 to the UI thread and waits again before capturing.
                    if (!defaultMode) {

                        runOnUi(new DispatchTask(5, this));

                        waitForResume(0);
                    }

                    Intent sCriteriaIntent = statusIntent;
                    CameraController sCriteriaCamController = cameraContext;
                    ViewGroup sCriteriaContainer = container;
                    TestletListener sCriteriaListener = listener;

                    CaptureAllocationTestlet mCaptureAllocation = new CaptureAllocationTestlet(sCriteriaCamController, sCriteriaContainer, sCriteriaListener,
                            sCriteriaIntent);
                    mCaptureAllocation.captureIntent = 1;

                    mStatus = mCaptureAllocation.execute2();
                    // retry while the capture reports failure code -10101
                    while (mCounter < mRetryLimit) {

                        // The loop always makes three passes, and each pass re-runs the capture
                        // only while the status is still -10101. That allows at most three extra
                        // attempts, and any other status, success or failure, is kept as is.
                        if (mStatus == -10101) {
                            mStatus = mCaptureAllocation.execute2(); 
                        }
                        mCounter++;
                    }

                    // The frame is judged only when the capture succeeded and the controller holds
                    // a render allocation; a fresh RenderScript context is created for
                    // BlockStatsCalculator and destroyed on each branch.
                    if (mStatus >= 0 && cameraContext.renderAllocation != null) {

                        RenderScript sRS = RenderScript.create(cameraContext.getContext());
                        BlockStatsCalculator sBlockLoader = new BlockStatsCalculator(sRS); 
                        Allocation sSrcAlloc = cameraContext.renderAllocation;

                        if (sSrcAlloc == null) {
                            Log.d(tag, "CaptureAllocation : NULL");
                            sRS.destroy();
                        } else {
                            sBlockLoader.calculate(sSrcAlloc);

                            // The x and z components of gradient and the x and y components of
                            // blockStats are copied into locals before the RenderScript context is
                            // destroyed.
                            float mVGrad = sBlockLoader.gradient.x;
                            float mHGrad = sBlockLoader.gradient.z;
                            float mBlockStd = sBlockLoader.blockStats.x;
                            float mBlockStd_H = sBlockLoader.blockStats.y;
                            sRS.destroy();

                            // detail holds the four values with two decimals, for example
                            // "1.25,0.80,2.10,1.95", and is set before the decision so pass and
                            // fail report the same values.
                            detail = String.format(Locale.US, "%3.2f,%3.2f,%3.2f,%3.2f", mVGrad, mHGrad, mBlockStd, mBlockStd_H);

                            // The camera is closed before the thresholds are checked, so it is
                            // closed whether the chart passes or fails once statistics exist.
                            cameraContext.close2();
                            
                            // Either gradient above 5.0 fails. Otherwise the block check fails
                            // only when the second value is above 2 and either the first is above
                            // 2.6 or the second above 60. Example: 3.0 and 1.5 pass because 1.5 is
                            // not above 2; 3.0 and 3.0 fail; 2.0 and 3.0 pass.
                            if (mVGrad > 5.0f || mHGrad > 5.0f) {

                                Log.d(tag, "testSingle: failed  : ver " + mVGrad + " hor " + mHGrad);

                            } else if ((mBlockStd > 2.6 || mBlockStd_H > 60.f) && mBlockStd_H > 2.f) {

                                Log.d(tag, "testSingle: failed : block stddev " + mBlockStd + " " + mBlockStd_H);

                            } else {

                                Log.d(tag, "testSingle: passed : block stddev " + mBlockStd);
                                Log.d(tag, "testSingle: passed : ver " + mVGrad + " hor " + mHGrad);
                                setResultDetail(detail, 1);
                                Log.d(tag, "executeImpl: passed");
                                return 3;
                            }
                        }
                    }
                }

                // Every failure path of this branch ends here; detail holds the formatted
                // statistics only when they were computed in this run.
                setResultDetail(detail, -1);
                return -3;
            }
        }
    }
}
