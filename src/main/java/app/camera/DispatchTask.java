/*
 * Runs small camera-test and preview UI jobs as one Runnable, so a caller can post a single object
 * to a view or handler and pick the work by an integer. Each case reads or writes fields of its
 * target directly: preview views held by a PreviewManager, testlet views and result fields, or the
 * static CallbackDispatcher in BaseTestlet.sharedState, which several cases flush, clear or add
 * listeners to. Many cases change View visibility or inflate layouts, and Android allows that only
 * on the thread that created the views, so the task must run there. Nothing is kept between runs
 * except what the target holds.
 */
package app.camera;

import com.sec.android.app.camera.R;
import dispatch.CallbackDispatcher;
import app.log.LogHelper;
import callback.ResultCallback;

import app.camera.service.TestMenuItem;
import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FactoryUtil;
import app.camera.sysfs.AppLog;
import app.fentato.DngCaptureMenuTestlet;
import app.fentato.ExposureCaptureTestlet;
import app.camera.testlet.NorritraCaptureTestlet;
import app.camera.ui.FocusIndicator;
import app.camera.ui.PainterView;
import app.camera2.DeviceTotalInfo;
import app.constraint.ResourceHolder;
import app.hwtest.CameraListTest;
import app.hwtest.CameraSequenceTest;
import app.hwtest.HardwareMegaTestlet;
import app.test.view.ButtonTestlet;
import app.test.view.FailCheckTestlet;
import app.util.IntentDecoder;
import camera.testlet.BaseTestlet;
import camera.testlet.DeviceStateCallback;
import camera.testlet.FactoryCameraTestlet;
import camera.testlet.OpenTestlet;
import camera.testlet.TextStyleTask;
import camera.testlet3.ButtonClickListener;
import camera.testlet2.CameraTestlet;

import com.sec.android.app.camera.feature.Feature;
import com.sec.android.app.camera.processor.norritra.MultiCameraTiltCalibrator;
import com.sec.android.app.camera.widget.ImageReaderView;
import com.sec.android.app.camera.widget.PreviewView;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Runs one of many small jobs picked by taskId. target is cast to the type that case expects, so a
 * mismatched pair throws ClassCastException when run. Any id outside 0 to 15 does nothing.
 */
public final class DispatchTask implements Runnable {
    /**
     * Selects the case in run() and cannot change after construction.
     */
    public final int taskId;
    /**
     * Held as Object so one task class serves every case; for case 15 it must be a
     * View.OnClickListener.
     */
    public final Object target;


    public DispatchTask(int taskId, Object target) {
        this.taskId = taskId;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0:
                Viewfinder viewfinder = (Viewfinder) this.target;
                PreviewManager previewManager = viewfinder.manager;
                // PreviewManager keys its view maps by index + 1, so the default viewfinder (index
                // -1) is key 0 and split halves 0 and 1 are keys 1 and 2.
                PreviewView previewView = (PreviewView) previewManager.previewViews.get(viewfinder.index + 1);
                View view = (ImageReaderView) previewManager.imageReaderViews.get(viewfinder.index + 1);
                if (previewView != null) {
                    Log.d(previewView.logTag, "hide");
                    // 4 is View.INVISIBLE, so the preview keeps its layout space while hidden.
                    previewView.setVisibility(4);
                }
                View splitLeft = previewManager.splitLeft;
                if (splitLeft != null) {
                    // Without split preview (index -1) the left half and the image reader view
                    // become GONE (8) and give up their space; in a split half they become
                    // INVISIBLE (4).
                    splitLeft.setVisibility(viewfinder.index < 0 ? 8 : 4);
                }
                if (view != null) {
                    view.setVisibility(viewfinder.index < 0 ? 8 : 4);
                }
                View splitRight = previewManager.splitRight;
                if (splitRight != null) {
                    // The right half follows the same rule; both paths simply return.
                    splitRight.setVisibility(viewfinder.index >= 0 ? 4 : 8);
                    return;
                }
                return;
            case 1:
                ((ResultCallback) this.target).getClass();
                return;
            case 2:
                StringBuilder sb = new StringBuilder("getResultFromThread mode ");
                // Mode 2 selects the verification result and any other mode the calibration
                // result.
                MultiCameraTiltCalibrator multiCameraTiltCalibrator = (MultiCameraTiltCalibrator) this.target;
                LogHelper.logFormatted(sb, multiCameraTiltCalibrator.mProcessingMode, "GARLEVEL/MultiCameraTiltCal");
                byte[] verificationResult;
                // An exception while reading the result is logged and replaced by a
                // RuntimeException; the outer catch then uninitializes the calibrator and records
                // "none" for this command's error position before rethrowing.
                try {
                    try {
                        verificationResult = multiCameraTiltCalibrator.mProcessingMode == 2 ? multiCameraTiltCalibrator.getVerificationResult() : multiCameraTiltCalibrator.getCalibrationResult();
                    } catch (Exception e) {
                        AppLog.error("GARLEVEL/MultiCameraTiltCal", "getResultFromThread exception " + e);
                        e.printStackTrace();
                        throw new RuntimeException();
                    }
                } catch (Throwable th) {
                    multiCameraTiltCalibrator.uninit();
                    FactoryUtil.setNorritraError("none", MultiCameraTiltCalibrator.getErrorPosition(multiCameraTiltCalibrator.mCommand));
                    throw th;
                }
                // On the normal path the calibrator is uninitialized before its result is
                // recorded.
                multiCameraTiltCalibrator.uninit();
                if (verificationResult != null) {
                    // The result bytes are read as a little-endian int and stored as decimal text;
                    // a null result is stored as "none".
                    FactoryUtil.setNorritraError(Integer.toString(CameraUtils.readLittleEndianInt(verificationResult)), MultiCameraTiltCalibrator.getErrorPosition(multiCameraTiltCalibrator.mCommand));
                } else {
                    FactoryUtil.setNorritraError("none", MultiCameraTiltCalibrator.getErrorPosition(multiCameraTiltCalibrator.mCommand));
                }
                // Stops the calibrator's background thread once the result has been stored.
                multiCameraTiltCalibrator.mBGThread.quit();
                return;
            case 3:
                TestMenuItem hwMega = TestMenuItem.HW_MEGA;
                TestMenuItem hwFront = TestMenuItem.HW_FRONT;
                OpenTestlet openTestlet = (OpenTestlet) this.target;
                CameraController cameraController = openTestlet.cameraContext;
                // openState is 1 during the open attempt, and every exit path below sets it to 2.
                openTestlet.openState = 1;
                DeviceStateCallback deviceStateCallback = new DeviceStateCallback(openTestlet);
                String logTag = openTestlet.tag;
                StringBuilder openLog = new StringBuilder("openCamera: cameraId = ");
                LogHelper.logMessage(openLog, openTestlet.cameraId, logTag);
                try {
                    try {
                        // waitForOpen takes openCamera's return value; an IllegalArgumentException
                        // is logged and counted as a failed open.
                        openTestlet.waitForOpen = cameraController.openCamera(openTestlet.cameraId, deviceStateCallback);
                    } catch (IllegalArgumentException e2) {
                        Log.e(openTestlet.tag, "IllegalArgumentException " + e2);
                        openTestlet.waitForOpen = false;
                    }
                } catch (Throwable th2) {
                    Log.d(openTestlet.tag, "openCamera: state = " + openTestlet.waitForOpen);
                    if (openTestlet.waitForOpen) {
                        openTestlet.openState = 2;
                        throw th2;
                    }
                    // a failed open is reported as a test result instead of being rethrown
                    Intent statusIntent = openTestlet.statusIntent;
                    // The status intent is decoded into a menu item to tell whether this open
                    // belongs to the front or mega hardware test.
                    TestMenuItem menuItem = IntentDecoder.decodeWithTable(statusIntent, IntentDecoder.rules, cameraController.getContext());
                    // With the continue-on-open-failure feature and one of those two items, only
                    // -2 goes to the listener; the camera is not closed and the test is not
                    // stopped.
                    if (Feature.FEATURE_SUPPORT_CONTINUE_HW_TEST_WHEN_OPEN_FAILED && (menuItem == hwFront || menuItem == hwMega)) {
                        openTestlet.notifyListener(-2);
                        openTestlet.openState = 2;
                        return;
                    }
                    // Otherwise the open is recorded as failed (openResult -1, result code -2),
                    // closeWithoutClosingSession is called and the test stops.
                    openTestlet.openResult = -1;
                    openTestlet.setResultCode(-2);
                    openTestlet.notifyListener(-2);
                    cameraController.closeWithoutClosingSession();
                    openTestlet.stopTest();
                    openTestlet.openState = 2;
                    return;
                }
                // The same decision as in the catch path, for a normal return: true ends here, and
                // false is handled as a failed open.
                Log.d(openTestlet.tag, "openCamera: state = " + openTestlet.waitForOpen);
                if (openTestlet.waitForOpen) {
                    openTestlet.openState = 2;
                    return;
                }
                Intent statusIntent = openTestlet.statusIntent;
                TestMenuItem menuItem = IntentDecoder.decodeWithTable(statusIntent, IntentDecoder.rules, cameraController.getContext());
                if (Feature.FEATURE_SUPPORT_CONTINUE_HW_TEST_WHEN_OPEN_FAILED && (menuItem == hwFront || menuItem == hwMega)) {
                    openTestlet.notifyListener(-2);
                    openTestlet.openState = 2;
                    return;
                }
                openTestlet.openResult = -1;
                openTestlet.setResultCode(-2);
                openTestlet.notifyListener(-2);
                cameraController.closeWithoutClosingSession();
                openTestlet.stopTest();
                openTestlet.openState = 2;
                return;
            // 0 is View.VISIBLE; this shows the testlet UI inside the testlet container.
            case 4:
                ((BaseTestlet) this.target).container.findViewById(R.id.camera_ui_testlet).setVisibility(0);
                return;
            case 5:
                CameraTestlet cameraTestlet = (CameraTestlet) this.target;
                cameraTestlet.getClass();
                // The shared dispatcher is static and may be null, in which case nothing happens;
                // when present it is flushed first and this testlet's ButtonClickListener is added
                // after.
                CallbackDispatcher callbackDispatcher = BaseTestlet.sharedState;
                if (callbackDispatcher != null) {
                    callbackDispatcher.flush();
                    BaseTestlet.sharedState.add(new ButtonClickListener(cameraTestlet, 0));
                    return;
                }
                return;
            // Turns the error text red (-65536 as an ARGB int).
            case 6:
                ((HardwareMegaTestlet) this.target).errorView.setTextColor(-65536);
                return;
            case 7:
                CallbackDispatcher callbackDispatcher2 = BaseTestlet.sharedState;
                BaseTestlet sequenceTest = (CameraSequenceTest) this.target;
                // The dispatcher is cleared only if one exists, but the view is hidden either way.
                if (callbackDispatcher2 != null) {
                    sequenceTest.getClass();
                    callbackDispatcher2.clear();
                }
                sequenceTest.hideView();
                return;
            case 8:
                BaseTestlet listTest = (CameraListTest) this.target;
                // Shows the camera-not-available message before hiding the test view.
                listTest.setStatusText(listTest.cameraContext.getContext().getString(R.string.camera_not_available), 0);
                listTest.hideView();
                return;
            case 9:
                FocusIndicator focusIndicator = new FocusIndicator();
                ButtonTestlet buttonTestlet = (ButtonTestlet) this.target;
                ViewGroup viewGroup = buttonTestlet.container;
                // Inflated with attachToRoot false, so it can be filled while INVISIBLE and added
                // to the container explicitly below.
                View fwControlView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.af_control_view_for_fw, viewGroup, false);
                focusIndicator.indicatorView = fwControlView;
                // In this firmware-info view the field indicator stays hidden; case 10 leaves it
                // as inflated.
                fwControlView.findViewById(R.id.fieldIndicator).setVisibility(4);
                ((TextView) focusIndicator.indicatorView.findViewById(R.id.infoText)).setText(focusIndicator.indicatorView.getContext().getString(R.string.af_module_info, "FW"));
                View view4 = focusIndicator.indicatorView;
                // Both buttons report to the testlet itself, which acts as the click listener.
                view4.findViewById(R.id.btnContinue).setOnClickListener(buttonTestlet);
                View view5 = focusIndicator.indicatorView;
                view5.findViewById(R.id.btnQuit).setOnClickListener(buttonTestlet);
                View view6 = focusIndicator.indicatorView;
                view6.setVisibility(4);
                // Added while INVISIBLE and made VISIBLE only after the module text is set at the
                // end.
                viewGroup.addView(view6);
                buttonTestlet.focusIndicator = focusIndicator;
                String moduleInfoLabel = buttonTestlet.cameraContext.getContext().getString(R.string.module_info_label);
                StringBuilder sb3 = new StringBuilder();
                sb3.append(moduleInfoLabel);
                // Module info is read from sysinfo for the camera id the manager returns for "U1"
                // and appended after the label.
                sb3.append(DeviceTotalInfo.getSysInfo(buttonTestlet.cameraManager.getCameraId("U1"), 0, "module_info"));
                String moduleInfo = sb3.toString();
                LogHelper.logInfo("FwVerInfo: ", moduleInfo, buttonTestlet.tag);
                View view7 = buttonTestlet.focusIndicator.indicatorView;
                ((TextView) view7.findViewById(R.id.moduleInfo)).setText(moduleInfo);
                view7.setVisibility(0);
                return;
            case 10:
                FocusIndicator focusIndicator2 = new FocusIndicator();
                FailCheckTestlet failCheckTestlet = (FailCheckTestlet) this.target;
                ViewGroup viewGroup2 = failCheckTestlet.container;
                // Uses the same layout as case 9, labelled "ID" instead of "FW", and stays
                // INVISIBLE until the result text is filled.
                View idControlView = LayoutInflater.from(viewGroup2.getContext()).inflate(R.layout.af_control_view_for_fw, viewGroup2, false);
                focusIndicator2.indicatorView = idControlView;
                ((TextView) idControlView.findViewById(R.id.infoText)).setText(focusIndicator2.indicatorView.getContext().getString(R.string.af_module_info, "ID"));
                view = focusIndicator2.indicatorView;
                view.setVisibility(4);
                viewGroup2.addView(view);
                failCheckTestlet.focusIndicator = focusIndicator2;
                String failMessage = failCheckTestlet.failMessage;
                // "FAIL" shows red. Any other text shows blue (-16776961, 0xFF0000FF), and so does
                // a null failMessage, because "FAIL".equals(null) is false.
                int resultColor = "FAIL".equals(failMessage) ? -65536 : -16776961;
                ((TextView) focusIndicator2.indicatorView.findViewById(R.id.fieldResult)).setTextColor(resultColor);
                ((TextView) focusIndicator2.indicatorView.findViewById(R.id.fieldResult)).setText(failMessage);
                // Made VISIBLE here and again at the end, so the view shows even when the
                // module-id block below is skipped.
                focusIndicator2.indicatorView.setVisibility(0);
                // Runs only while checkResult > 0. An "UNDEFINED" module id turns the result into
                // FAIL, shows "NG" and sets checkResult to -1, so this block is skipped on later runs.
                if (failCheckTestlet.checkResult > 0) {
                    String cameraModuleId = DeviceTotalInfo.getCameraModuleId("U1");
                    if (cameraModuleId.equals("UNDEFINED")) {
                        failCheckTestlet.checkResult = -1;
                        failCheckTestlet.failMessage = "FAIL";
                        cameraModuleId = "NG";
                    }
                    // The label is followed by the module id, or by "NG" when the id was
                    // UNDEFINED.
                    String moduleIdText = failCheckTestlet.cameraContext.getContext().getString(R.string.module_id_label) + cameraModuleId;
                    LogHelper.logInfo("IdInfo: ", moduleIdText, failCheckTestlet.tag);
                    View view8 = failCheckTestlet.focusIndicator.indicatorView;
                    ((TextView) view8.findViewById(R.id.moduleInfo)).setText(moduleIdText);
                    view8.setVisibility(0);
                }
                FocusIndicator focusIndicator3 = failCheckTestlet.focusIndicator;
                // failMessage is read again here, so fieldLabel shows the result after a possible
                // FAIL change. fieldResult above keeps the value read earlier.
                String labelMessage = failCheckTestlet.failMessage;
                focusIndicator3.getClass();
                int labelColor = "FAIL".equals(labelMessage) ? -65536 : -16776961;
                View view9 = focusIndicator3.indicatorView;
                ((TextView) view9.findViewById(R.id.fieldLabel)).setTextColor(labelColor);
                ((TextView) view9.findViewById(R.id.fieldLabel)).setText(labelMessage);
                ((TextView) view9.findViewById(R.id.fieldLabel)).setVisibility(0);
                // Makes sure the view is visible after the label update, whichever path was taken
                // above.
                focusIndicator3.indicatorView.setVisibility(0);
                return;
            // Shows the capture menu holder (0 is View.VISIBLE).
            case 11:
                ((View) ((DngCaptureMenuTestlet) this.target).menuViews.holder).setVisibility(0);
                return;
            // Hides the exposure UI view but keeps its layout space (4 is View.INVISIBLE).
            case 12:
                ((View) ((ExposureCaptureTestlet) this.target).uiHelper.view).setVisibility(4);
                return;
            case 13:
                BaseTestlet factoryTestlet = (FactoryCameraTestlet) this.target;
                // -1 as an ARGB int is 0xFFFFFFFF, opaque white.
                factoryTestlet.container.setBackgroundColor(-1);
                String hwCheckResult = factoryTestlet.cameraContext.getContext().getString(R.string.camera_hw_check_result);
                // The text style change goes through runOnUi with red (-65536) and 25, while the
                // status text is set directly afterwards.
                factoryTestlet.runOnUi(new TextStyleTask(factoryTestlet, -65536, 25));
                factoryTestlet.setStatusText(hwCheckResult, 0);
                return;
            case 14:
                ResourceHolder resourceHolder = ((NorritraCaptureTestlet) this.target).infoBinding;
                ((TextView) resourceHolder.extra).setVisibility(0);
                View painterView = (PainterView) resourceHolder.primary;
                painterView.setVisibility(0);
                // invalidate makes the painter view redraw now that it is visible.
                painterView.invalidate();
                return;
            case 15:
                CallbackDispatcher callbackDispatcher3 = BaseTestlet.sharedState;
                if (callbackDispatcher3 != null) {
                    // Unlike case 5, the listener is added before the flush, and the target itself
                    // is that listener; with no shared dispatcher nothing runs.
                    callbackDispatcher3.add((View.OnClickListener) this.target);
                    BaseTestlet.sharedState.flush();
                    return;
                }
                return;
        }
    }
}
