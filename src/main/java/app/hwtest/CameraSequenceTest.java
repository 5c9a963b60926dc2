/*
 * Walks the depth cameras on both sides and shows a running pass/fail line for each one. For the R
 * prefix and then the F prefix it probes types D1, D2 and so on until the id lookup returns null,
 * and previews each valid camera in DEPTH mode. When that preview passes, it runs a
 * capture-allocation check followed by a FactoryCameraTestlet. Each outcome is appended to one
 * text that highlightResult redraws; the test then waits until general_button1 resumes it and
 * returns the last sub-testlet result.
 */
package app.hwtest;

import com.sec.android.app.camera.R;

import text.StringUtils;
import app.listener.TestletListener;
import app.camera.CameraController;
import app.camera.DispatchTask;
import app.camera.service.CaptureMode;
import app.camera2.CameraIdManager;
import app.camera2.DeviceTotalInfo;
import camera.testlet.BaseTestlet;
import camera.testlet.CaptureAllocationTestlet;
import camera.testlet.FactoryCameraTestlet;
import camera.testlet.PreviewAtCommandTestlet;
import camera.testlet.UiUpdateTask;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public final class CameraSequenceTest extends BaseTestlet implements View.OnClickListener {

    public CameraSequenceTest(CameraController cameraController, ViewGroup viewGroup, TestletListener listener, Intent intent) {
        super(cameraController, viewGroup, listener, intent);
    }

    /**
     * Colours only the first occurrence of the global_pass string, so in a text with two passes
     * only the first is highlighted. Text with no pass string goes to showStatusError with colour
     * 0 instead.
     */
    public final void highlightResult(String resultText) {
        final int textColor;
        CameraController cameraController = this.cameraContext;
        String mHzText = cameraController.getContext().getString(R.string.global_pass);
        int hzIndex = resultText.indexOf(mHzText);
        if (hzIndex < 0) {
            textColor = 0;
            showStatusError(resultText, textColor, 0);
            return;
        }
        SpannableStringBuilder spannableResult = new SpannableStringBuilder(resultText);
        int highlightColor = cameraController.getContext().getColor(R.color.pass_highlight);
        int hzEnd = hzIndex + mHzText.length();
        // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at the edges of the span is not
        // coloured.
        spannableResult.setSpan(new ForegroundColorSpan(highlightColor), hzIndex, hzEnd, 33);
        runOnUi(new UiUpdateTask(this, spannableResult));
    }

    @Override
    public final int executeImpl() throws InterruptedException {

        this.running = false;
        ViewGroup parentView = this.container;
        // -1 is Color.WHITE, and the title colour -16777216 below is Color.BLACK.
        parentView.setBackgroundColor(-1);
        CameraController cameraController = this.cameraContext;
        String mTitle = cameraController.getContext().getString(R.string.tof_hw_test_title);
        int titleColor = -16777216;
        showStatusError(mTitle, titleColor, 0);
        StringBuilder resultTextBuilder = new StringBuilder();
        // 3 is returned unchanged when no depth camera is found on either side.
        int result = 3;
        int retryCount;

        for (String mRF : new String[]{"R", "F"}) {
            // Numbering restarts at 1 for each prefix, so each side is first probed with D1.
            retryCount = 1;
            String mCameraType = StringUtils.concat(mRF, "D1");
            // The scan stops at the first missing type. If D1 and D3 exist but D2 does not, D3 is
            // never tested.
            while (cameraManager.getCameraId(mCameraType) != null) {
                CameraIdManager cameraMgr = cameraManager;
                String mCameraId2 = cameraMgr.getCameraId(mCameraType);
                if (cameraMgr.isCharacteristicsValid(mCameraId2)) {
                    TestletListener listener = this.listener;
                    Intent mIntent = this.statusIntent;
                    PreviewAtCommandTestlet mSDAF = new PreviewAtCommandTestlet(
                            this.cameraContext, this.container, listener, mIntent, 0);
                    mSDAF.setCameraId(cameraMgr.getCameraId(mCameraType));
                    mSDAF.captureMode = CaptureMode.DEPTH;
                    result = mSDAF.execute2();
                    String sdafPassMarker = "/";
                    // A failed depth preview records a fail and skips the capture and factory
                    // steps for this camera; result keeps the negative code.
                    if (result < 0) {
                        int failResId = R.string.global_fail;
                        resultTextBuilder.append(mCameraType + " : " + this.cameraContext.getContext().getString(failResId));
                        highlightResult(resultTextBuilder.toString());
                        resultTextBuilder.append(sdafPassMarker);
                        retryCount++;
                        mCameraType = mRF + "D" + retryCount;
                        continue;
                    }
                    DispatchTask mPhotoTask = new DispatchTask(7, this);
                    runOnUi(mPhotoTask);
                    Intent mIntent2 = this.statusIntent;
                    CameraController cameraContext = this.cameraContext;
                    CaptureAllocationTestlet mPhoto = new CaptureAllocationTestlet(
                            cameraContext, this.container, this.listener, mIntent2, 30);
                    mPhoto.running = false;
                    mPhoto.captureIntent = 10;
                    result = mPhoto.execute2();
                    // A pass here needs a result above 0, so a result of exactly 0 is reported as
                    // a fail.
                    int photoResId = result > 0 ? R.string.global_pass : R.string.global_fail;
                    resultTextBuilder.append(mCameraType + " : " + this.cameraContext.getContext().getString(photoResId));
                    highlightResult(resultTextBuilder.toString());
                    resultTextBuilder.append(sdafPassMarker);
                    Log.i(this.tag, "executeImpl: " + mTitle);
                    Intent mIntent4 = this.statusIntent;
                    // The factory testlet runs with a null listener, and its result does not
                    // change result.
                    new FactoryCameraTestlet(this.cameraContext, this.container, null, mIntent4, 0).execute2();
                    retryCount++;
                    mCameraType = mRF + "D" + retryCount;
                } else {
                    // Types without valid characteristics are skipped and leave no entry in the
                    // text.
                    mCameraType = mRF + "D" + (++retryCount);
                }
            }
        }
        // Blocks until onClick calls resumeTest. result is then whatever the last executed
        // sub-testlet returned, pass or fail.
        waitForResume(0);
        setResultCode(result);
        return result;
    }

    @Override
    public final void onClick(View v) {
        // Only general_button1 resumes the test; clicks on other views are ignored.
        if (v.getId() != R.id.general_button1) {
            return;
        }
        Log.d(this.tag, "onClick generalButton1");
        resumeTest();
    }
}
