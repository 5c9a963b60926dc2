/*
 * Runs a hardware check across all cameras of one facing, one FlashApertureSubTestlet after
 * another. executeImpl, on its worker thread, builds the list, starts each sub test and blocks in
 * waitForResume. The sub test reports through onTestletExecuted, which stores its status in
 * results and resumes the thread. setFlashEnable and handleKey are forwarded to the running sub
 * test, and onDialogDismissed resumes the thread after an error dialog. The combined result is
 * negative if any stored status is negative.
 */
package app.hwtest;

import com.sec.android.app.camera.R;

import camera.testlet.BaseTestlet;
import camera.testlet.OpenTestlet;

import app.camera.CameraController;
import app.camera.DispatchTask;
import app.camera.sysfs.CameraUtils;
import app.camera2.CameraIdManager;
import app.camera2.DeviceTotalInfo;

import callback.FlashControl;
import app.listener.TestletListener;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.sec.android.app.camera.feature.Feature;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class HardwareMegaTestlet extends BaseTestlet implements TestletListener, FlashControl {
    /**
     * Sub tests in run order, filled by executeImpl.
     */
    public final CopyOnWriteArrayList subTestlets = new CopyOnWriteArrayList();
    /**
     * Status for each sub test, keyed by the sub test object; executeImpl reads a missing entry as
     * -1.
     */
    public final ConcurrentHashMap results = new ConcurrentHashMap();
    /**
     * Sub test now running; while it is null, reports are ignored and forwarded calls do nothing.
     */
    public BaseTestlet currentTestlet = null;
    /**
     * Flash choice passed to each sub test as it starts; on by default.
     */
    public boolean flashEnabled = true;
    /**
     * Facing letter used to form camera names such as "R1" and "R2"; a subclass may change it
     * before calling executeImpl.
     */
    public String facing = "R";

    public HardwareMegaTestlet(CameraController cameraController, ViewGroup viewGroup, TestletListener testletListener, Intent intent) {
        super(cameraController, viewGroup, testletListener, intent);
        this.tag = "GARLEVEL/HardwareMegaTestlet";
    }

    /**
     * Takes effect at once on the running sub test and is remembered for the sub tests started
     * later.
     */
    @Override // callback.FlashControl
    public final void setFlashEnable(boolean enabled) {
        Log.i(this.tag, "setFlashEnable " + enabled);
        BaseTestlet baseTestlet = this.currentTestlet;
        if (baseTestlet != null) {
            ((FlashControl) baseTestlet).setFlashEnable(enabled);
        }
        this.flashEnabled = enabled;
    }

    /**
     * A report from a sub test other than the current one is logged but still stored. Only the
     * first status stored for each sub test resumes executeImpl, so a repeated report cannot wake
     * the thread twice; -100 is the read default, so a stored -100 counts as not yet sent.
     */
    @Override
    public final synchronized void onTestletExecuted(BaseTestlet baseTestlet, int status) {
        Log.i(this.tag, "onTestletExecuted: " + baseTestlet.tag + ", status: " + status);
        BaseTestlet baseTestlet2 = this.currentTestlet;
        if (baseTestlet2 == null) {
            Log.w(this.tag, "onTestletExecuted: current test is null");
            return;
        }
        if (baseTestlet2 != baseTestlet) {
            Log.e(this.tag, "onTestletExecuted: test result of " + baseTestlet.tag);
        }
        ConcurrentHashMap concurrentHashMap = this.results;
        if (concurrentHashMap.containsKey(baseTestlet) && ((Integer) concurrentHashMap.getOrDefault(baseTestlet, -100)).intValue() != -100) {
            Log.e(this.tag, "onTestletExecuted: test result is already sent");
        } else {
            concurrentHashMap.put(baseTestlet, Integer.valueOf(status));
            resumeTest();
        }
    }

    @Override // camera.testlet.BaseTestlet
    public final boolean handleKey(KeyEvent keyEvent) {
        BaseTestlet baseTestlet = this.currentTestlet;
        return baseTestlet != null && baseTestlet.handleKey(keyEvent);
    }

    @Override // camera.testlet.BaseTestlet
    public int executeImpl() throws InterruptedException {
        int result = 1;
        String strConcat = this.facing + "1";
        int i = 1;
        // Collect one sub test per valid camera of the current facing
        while (true) {
            CameraIdManager cameraIdManager = this.cameraManager;
            // Names are probed in order (R1, R2 and so on) until the manager has no id for one, so
            // a gap in numbering ends the search.
            if (cameraIdManager.getCameraId(strConcat) != null) {
                DeviceTotalInfo deviceTotalInfo = this.mediaHelper;
                String validCameraId = cameraIdManager.getCameraId(strConcat);
                deviceTotalInfo.getClass();
                // Only base cameras whose type string is under four characters and whose second
                // character is not 'D' get a sub test; names that are skipped still advance the
                // index.
                if (DeviceTotalInfo.isBaseCamera(validCameraId) && cameraIdManager.getCameraType(strConcat).toCharArray()[1] != 'D' && cameraIdManager.getCameraType(strConcat).length() < 4) {
                    // Each sub test gets a copy of the intent with arg4 set to the camera name,
                    // this object as its listener, and its own OpenTestlet; its facing ends up as
                    // this object's facing.
                    FlashApertureSubTestlet flashApertureSubTestlet = new FlashApertureSubTestlet(this.cameraContext, this.container, this, copyIntentWithExtra("arg4", strConcat));
                    flashApertureSubTestlet.apertureRequested = false;
                    flashApertureSubTestlet.flashEnabled = true;
                    flashApertureSubTestlet.facing = "R";
                    flashApertureSubTestlet.tag = "GARLEVEL/HardwareMegaSubTestlet";
                    flashApertureSubTestlet.lastName = flashApertureSubTestlet.cameraManager.getCameraId(flashApertureSubTestlet.statusIntent.getStringExtra("arg4"));
                    flashApertureSubTestlet.burstController = new OpenTestlet(flashApertureSubTestlet.cameraContext, flashApertureSubTestlet.container, flashApertureSubTestlet, flashApertureSubTestlet.statusIntent);
                    flashApertureSubTestlet.facing = this.facing;
                    this.subTestlets.add(flashApertureSubTestlet);
                }
                strConcat = this.facing + (i + 1);
                i++;
            } else {
                break;
            }
        }
        int i2 = 0;
        CopyOnWriteArrayList copyOnWriteArrayList = this.subTestlets;
        ConcurrentHashMap concurrentHashMap = this.results;
        // Runs the sub tests one at a time: each one is started, and then this thread waits until
        // onTestletExecuted or a dialog dismissal resumes it.
        while (i2 < copyOnWriteArrayList.size()) {
            BaseTestlet baseTestlet = (BaseTestlet) copyOnWriteArrayList.get(i2);
            this.currentTestlet = baseTestlet;
            ((FlashControl) baseTestlet).setFlashEnable(this.flashEnabled);
            this.currentTestlet.startTest();
            waitForResume(0);
            // A sub test with no stored status reads as -1, which stops the loop in every case.
            int intValue = ((Integer) concurrentHashMap.getOrDefault(this.currentTestlet, -1)).intValue();
            if (intValue < 0) {
                // Without the continue feature, the first failure stops the run.
                if (!Feature.FEATURE_SUPPORT_CONTINUE_HW_TEST_WHEN_OPEN_FAILED) {
                    break;
                }
                // With the continue feature, a failure other than -1 shows an error dialog when
                // none is shown and the activity is not paused, waits for onDialogDismissed, then
                // stops the failed sub test unless it is the last. Example: statuses 0, -4, 0 run
                // all three sub tests and give -1.
                if (intValue != -1 && !errorDialogShown && !CameraUtils.isActivityPaused(this.cameraContext.getContext())) {
                    runOnUi(new DispatchTask(6, this));
                    showErrorDialog(R.string.warning_msg, R.string.camera_error, 1, false, null);
                    waitForResume(0);
                    if (i2 < copyOnWriteArrayList.size() - 1) {
                        this.currentTestlet.stopTest();
                    }
                }
            }
            if (intValue == -1 || CameraUtils.isActivityPaused(this.cameraContext.getContext())) {
                break;
            }
            i2++;
        }
        // Any negative stored status makes the result -1; if all are non-negative, the result
        // stays 1.
        for (Integer value : (Collection<Integer>) concurrentHashMap.values()) {
            if (value.intValue() < 0) {
                result = -1;
                break;
            }
        }
        // Without the continue feature, a stored -2 is returned as -2 and other failures as -1.
        if (!Feature.FEATURE_SUPPORT_CONTINUE_HW_TEST_WHEN_OPEN_FAILED && result < 0) {
            if (concurrentHashMap.containsValue(-2)) {
                setResultCode(-2);
                return -2;
            }
            setResultCode(-1);
            return -1;
        }
        setResultCode(result);
        return result;
    }

    @Override
    public final void onDialogDismissed() {
        Log.i(this.tag, "onDialogDismissed");
        Dialog dialog = this.errorDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        resumeTest();
    }
}
