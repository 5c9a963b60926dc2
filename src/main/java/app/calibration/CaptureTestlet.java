/*
 * Runs a factory camera check that walks through several camera lists. For each camera it opens
 * the device, applies AE and flash settings, then captures or previews and waits until the tester
 * judges the result with an on-screen button. executeImpl drives three passes in order:
 * burst-capture cameras from getExtraCameraIds, capture cameras from getCameraOrder, and preview
 * cameras from executeTests. Each pass shares the restartRequired, result and timer fields with
 * onClick. A pass sets restartRequired, closeLockedCamera waits while it is set, and a button
 * press records result, clears the flag and resumes the test. Subclasses reuse this loop by
 * overriding the camera lists, camera preparation and listener setup.
 */
package app.calibration;

import com.sec.android.app.camera.R;
import app.camera.CameraController;
import app.camera.UiActionTask;
import app.camera.ViewUpdateTask;
import app.camera.service.CaptureMode;
import app.camera.service.StoragePaths;
import app.camera.ui.ButtonPanel;
import app.camera.ui.FocusIndicator;
import app.camera.ui.ImagePreviewPanel;
import app.camera2.CalibrationInfoSource;
import app.camera2.CameraCodes;
import app.camera2.CameraIdManager;
import app.capture.CaptureFrame;
import app.listener.TestletListener;
import app.factory.test.ActionRunnable;
import camera.testlet.AeAfTestlet;
import camera.testlet.BaseTestlet;
import camera.testlet.CreateSessionTestlet;
import camera.testlet.FactoryCameraTestlet;
import camera.testlet.OpenTestlet;
import camera.testlet3.TimerCallbackTask;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.camera2.CaptureRequest;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;

/**
 * Capture test base class
 */

public class CaptureTestlet extends BaseTestlet implements View.OnClickListener {
    /**
     * Name of the last saved JPEG; generateFileName rebuilds it right before each save in
     * captureImage.
     */
    public String imageName = null;
    public String saveDir = StoragePaths.cameraDir;
    /**
     * When true, the AE/AF retry and the steps before each capture pass 500 or 1000 to
     * waitForResume instead of 0.
     */
    public boolean slowMode = false;
    public ImagePreviewPanel testPanel;
    public ButtonPanel resultPanel;
    /**
     * One-shot timer started for each judged camera; startTimer replaces it, and stopTimer or any
     * pass/fail button cancels it.
     */
    public Timer timer;
    /**
     * closeLockedCamera closes the camera only while this is true and clears it first, so a
     * repeated call does not close twice.
     */
    public boolean cameraOpened = false;
    public FocusIndicator imagePanel;
    /**
     * Set before each wait for a verdict; closeLockedCamera waits only while it is still true, and
     * every handled button press clears it.
     */
    public boolean restartRequired = false;
    /**
     * Executed by captureImage after AE/AF to take the picture; its extraRequestSettings mirror
     * the AE and flash values given to captureSettings.
     */
    public final camera.testlet.CaptureTestlet aeController;
    /**
     * Holds the request parameters for AE, AF, flash and aperture; each execute2 call applies
     * them, and a negative return ends the current pass.
     */
    public final camera.testlet.PreviewTestlet captureSettings;
    /**
     * Tester's verdict from onClick, 1 for pass and -1 for fail; it keeps its value between
     * cameras and stays 0 until a button sets it.
     */
    public int result;
    /**
     * Runs the AE/AF sequence for executeAeAf, with afMode and aeLockSupported set before each
     * run.
     */
    public final AeAfTestlet captureTask;
    /**
     * Opens the camera whose id was given to setCameraId before execute2.
     */
    public final OpenTestlet cameraSetup;
    /**
     * Builds the capture session for the captureMode assigned just before execute2.
     */
    public final CreateSessionTestlet previewSetup;

    public CaptureTestlet(CameraController cameraMgr, ViewGroup container,
                          TestletListener actionListener, Intent status) {
        super(cameraMgr, container, actionListener, status);
        tag = "FACAM/T15CaptureTestlet";

        // Only cameraSetup receives the listener; the other helpers get null in its place or none
        // at all, and all of them share cameraContext and the container.
        cameraSetup = new OpenTestlet(cameraContext, this.container, listener, status);
        previewSetup = new CreateSessionTestlet(cameraContext, this.container, status);
        aeController = new camera.testlet.CaptureTestlet(cameraContext, this.container, null, status);
        captureSettings = new camera.testlet.PreviewTestlet(cameraContext, this.container, null, status);
        captureTask = new AeAfTestlet(cameraContext, this.container, null, status);
    }

    /**
     * A minimum focus distance below 2 counts as short: 1.5 and 0 both return true, while 2.0
     * returns false. prepareCameraInfo and getPreviewCameraOrder use this to split cameras between
     * the capture and preview passes.
     */
    public boolean isFocusDistanceShort(String id) {
        float minFocusDistance = mediaHelper.getMinFocusDistance(id);
        return (minFocusDistance < (float) 2);
    }

    public final void setStatusColor(final int color) {
        runOnUi(new ViewUpdateTask(this, color, 4));
    }

    /**
     * Tries AE/AF up to three times, turning the status red and waiting after each -1, and returns
     * -1 if all three fail. Otherwise it takes the picture with aeController, saves the popped
     * frame under a fresh timestamp name in saveDir and returns 1.
     */
    public int captureImage() throws InterruptedException {
        int captureResult = 0;
        for (int i = 0; i < 3; ++i) {
            captureResult = executeAeAf();
            if (captureResult != -1) {
                break;
            }
            setStatusColor(Color.RED);
            waitForResume(slowMode ? 500 : 0);
        }
        // Any result other than -1, such as 0, counts as success here, so the capture goes ahead.
        if (captureResult == -1) {
            return -1;
        }

        aeController.execute2();
        generateFileName();
        final CaptureFrame image = cameraContext.popImage();
        saveImage(image.image, saveDir, imageName, true);
        Log.d(tag, "capture: image " + ((image.image != null) ? image.image : " null"));
        runOnUi(new CaptureUiTask(this, 3));
        return 1;
    }

    /**
     * Called after each burst-capture camera in executeImpl. Returning -1, as this default does,
     * fails that pass, so a subclass that lists extra cameras has to return something else for
     * them to pass.
     */
    public int runAfterCapture() throws InterruptedException {
        return -1;
    }

    /**
     * Returns 1 when AE/AF is not needed or succeeds; otherwise it returns the result of the first
     * AE/AF run.
     */
    public final int executeAeAf() throws InterruptedException {
        Log.d(tag, "executeAeAf [E] " + cameraContext.sessionChecker);
        int res = -1;
        if (CalibrationInfoSource.supportsAeAf(cameraContext.characteristics)) {
            runOnUi(new CaptureUiTask(this, 2));
            // Before each run afMode selects the sequence, and aeLockSupported is true only when
            // the current session is BURST_CAPTURE.
            captureTask.afMode = 1;
            captureTask.aeLockSupported = CaptureMode.BURST_CAPTURE == cameraContext.sessionChecker;
            res = captureTask.execute2();
            if (res == 1) {
                setStatusColor(Color.GREEN);
            } else {
                // On failure the helper runs once more with a different afMode value before the
                // status turns red; the result of that second run is not returned.
                captureTask.afMode = 10002;
                captureTask.execute2();
                setStatusColor(Color.RED);
            }
        } else {
            // Without AE/AF support, the sequence still runs when the requested AE mode is
            // always-flash. A missing AE mode maps to -1, which never matches that constant, so
            // like any other mode it skips the sequence and returns 1.
            Integer mode = (Integer)captureSettings.requestParams.get(CaptureRequest.CONTROL_AE_MODE);
            if ((mode != null ? mode : -1) == CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH) {
                res = captureTask.execute2();
                if (res == 1) {
                    setStatusColor(Color.GREEN);
                } else {
                    setStatusColor(Color.RED);
                }
            } else {
                res = 1;
                Log.d(tag, "AF is not supported");
            }
        }
        Log.d(tag, "executeAeAf [X] " + res);
        return res;
    }

    /**
     * Registers l through a UI task with action 20; PreviewTestlet overrides this to use action
     * 21.
     */
    public void attachListener(View.OnClickListener l) {
        runOnUi(new UiActionTask(this, 20, l));
    }

    /**
     * Preview pass for cameras with a short minimum focus distance. Each is shown, opened with its
     * flash settings and previewed; then the loop waits for the tester's verdict and stops on the
     * first negative result. While the verdict is pending, the next camera is already opened, so
     * the following configureFlash call can find it open and prepareCamera can skip reopening it.
     */
    public int executeTests() throws InterruptedException{
        ArrayList<String> cameraList = getPreviewCameraOrder();
        int i = 0;
        for (String cameraCode : cameraList) {
            showCameraInfo(cameraCode);
            configureFlash(cameraCode);
            int res = captureSettings.execute2();
            if (res < 0) {
                setResultCode(-1);
                return -1;
            }
            runOnUi(new ActionRunnable(12));
            restartRequired = true;
            runOnUi(new CaptureUiTask(this, 5));
            // i runs one step ahead of the loop, so the last camera has no next camera to open.
            if (i < cameraList.size() - 1) {
                prepareCamera(cameraList.get(++i));
            }
            if (restartRequired) {
                closeLockedCamera();
            }
            // result is set by onClick during the wait in closeLockedCamera; a -1 there ends the
            // pass with that code.
            if (result < 0) {
                setResultCode(result);
                return result;
            }
        }
        return 1;
    }

    /**
     * Empty by default, so the first pass of executeImpl runs zero times.
     */
    public String[] getExtraCameraIds() {
        return new String[0];
    }
    /**
     * Short ids that prepareCameraInfo resolves through cameraManager.getCameraId; ids that do not
     * resolve to a camera are dropped.
     */
    public String[] getCameraIds() {
        return new String[] {
                "RW1",
                "RB1",
                "RB2",
                "RS1",
                "RS2",
                "RT1",
                "RT2",
                "RW2",
                "RP1",
                "RP2",
                "FW1",
                "FW2",
                "FS1",
                "FT1",
                "FB1",
                "FP1",
                "FP2",
        };
    }

    public String[] getPreviewCameraIds() {
        return new String[] {
                "RT1",
                "RT2",
                "RM1",
        };
    }

    /**
     * Names containing "Flash" get a BINNING session and all others STILL; executeImpl closes the
     * context after each BINNING camera.
     */
    public CaptureMode getCaptureMode(String cameraCode) {
        CaptureMode captureMode = CaptureMode.STILL;
        if (cameraCode.contains("Flash")) {
            captureMode = CaptureMode.BINNING;
        }
        return captureMode;
    }


    
    /**
     * Hides the test views through UI action 13; closeLockedCamera and PreviewTestlet call it
     * before running FactoryCameraTestlet.
     */
    @Override
    public final void hideView() {
        runOnUi(new ActionRunnable(13));
    }

    /**
     * Opens the named camera and its session only when needed, then resets AF to continuous
     * picture.
     */
    public void prepareCamera(String cameraCode) throws InterruptedException {
        Log.d(tag, "prepare [E]");
        // The camera is already open with a matching session
        if (getCameraDevice() != null &&
            CameraId.valueOf(cameraCode).cameraCode.equals(getCameraDevice().getId()) &&
            cameraContext.sessionChecker != CaptureMode.BURST_CAPTURE &&
            cameraContext.sessionChecker == getCaptureMode(cameraCode)) {
            return;
        }
        // Otherwise the camera is opened again, even if it is the right device with a different or
        // burst session, and a new session is built in the mode from getCaptureMode.
        String camId = CameraId.valueOf(cameraCode).cameraCode;
        cameraSetup.setCameraId(camId);
        cameraSetup.execute2();
        CaptureMode captureMode = getCaptureMode(cameraCode);
        previewSetup.captureMode = captureMode;
        previewSetup.execute2();
        captureSettings.setAfMode(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        Log.d(tag, "prepare [X]");
    }

    /**
     * Unlike prepareCamera, this always reopens and builds a BURST_CAPTURE session. Because
     * prepareCamera never reuses a burst session, the first camera after the burst pass is always
     * reopened.
     */
    public final void prepareBurstCapture(String cameraCode) throws InterruptedException {
        Log.d(tag, "prepareBurstCapture [E]");
        String camId = CameraId.valueOf(cameraCode).cameraCode;
        cameraSetup.setCameraId(camId);
        cameraSetup.execute2();
        CaptureMode captureMode = CaptureMode.BURST_CAPTURE;
        previewSetup.captureMode = captureMode;
        previewSetup.execute2();
        captureSettings.setAfMode(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        Log.d(tag, "prepareBurstCapture [X]");
    }

    /**
     * Builds the ordered display names for the capture pass. Each id must resolve to a base
     * camera, and a camera with 0 < minimum focus distance < 2 is skipped, so 1.2 is skipped while
     * 0 or 3.0 is kept. For "RW1" with a flash, a "Flash" name is added ahead of the plain name.
     * Cameras whose facing code is not "R" and that have a flash get one after it. Each name's
     * label is recorded with setCameraInfo for showCameraInfo.
     */
    public final ArrayList prepareCameraInfo(String[] ids) {
        ArrayList list = new ArrayList();
        for (String fwkId : ids) {
            String cameraId = cameraManager.getCameraId(fwkId);

            if (cameraId != null && mediaHelper.isBaseCamera(cameraId)) {
                String cameraName = CameraCodes.expandAbbreviations(cameraId);
                if (0 < mediaHelper.getMinFocusDistance(cameraId) && isFocusDistanceShort(cameraId)) {
                    float minFocusDistance = mediaHelper.getMinFocusDistance(cameraId);
                    String tagStr = tag;
                    String message = "prepareCameraInfo: skip " + cameraName + " minimum focus distance " + minFocusDistance;
                    Log.d(tagStr, message);
                } else {
                    if ("RW1".equals(fwkId)) {
                    if (mediaHelper.hasFlash(cameraId)) {
                        list.add(cameraName + "Flash");
                        setCameraInfo(cameraName + "Flash", cameraId);
                    }
                }

                    list.add(cameraName);
                    setCameraInfo(cameraName, cameraId);

                    if (!"R".equals(CameraIdManager.getFacingCode(cameraManager.getInfo(fwkId))) && mediaHelper.hasFlash(cameraId)) {
                        list.add(cameraName + "Flash");
                        setCameraInfo(cameraName + "Flash", cameraId);
                    }
                }
            }
        }

        Log.d(tag, "prepareCameraInfo: testOrder : " + list);
        return list;
    }

    /**
     * Capture order for the second pass of executeImpl; PreviewTestlet overrides it with an empty
     * list.
     */
    public ArrayList getCameraOrder() {
        return prepareCameraInfo(getCameraIds());
    }

    /**
     * Uses the opposite filter to prepareCameraInfo: only base cameras with a short minimum focus
     * distance, including 0, are kept, each with its label recorded.
     */
    public ArrayList getPreviewCameraOrder() {
        ArrayList list = new ArrayList();
        for (String id : getPreviewCameraIds()) {
            String fwCameraId = cameraManager.getCameraId(id);
            if (fwCameraId != null && mediaHelper.isBaseCamera(fwCameraId)) {
                if (isFocusDistanceShort(fwCameraId)) {
                    String cameraName = CameraCodes.expandAbbreviations(fwCameraId);
                    list.add(cameraName);
                    setCameraInfo(cameraName, fwCameraId);
                    float minFocusDistance = mediaHelper.getMinFocusDistance(fwCameraId);
                    String tagStr = tag;
                    String message = "prepareCameraInfoForPreviewTest: add " + cameraName +
                        " minimum focus distance " + minFocusDistance;
                    Log.d(tagStr, message);
                }
            }
        }
        Log.d(tag, "prepareCameraInfoForPreviewTest: testOrder : " + list);
        return list;
    }

    /**
     * Must run for a key before showCameraInfo reads that key's label.
     */
    public void setCameraInfo(String key, String cameraId) {
        CameraId.valueOf(key).label = formatName(cameraId);
    }

    /**
     * Android DateFormat's kk gives the hour as 1 to 24, and the name resolves to the second, so
     * two captures in the same second get the same name.
     */
    public void generateFileName() {
        imageName = DateFormat.format("yyyy-MM-dd_kk_mm_ss", System.currentTimeMillis()) + ".jpg";
    }

    /**
     * Status text is the label, a newline, "HDR AUTO " when HDR is supported, then FLASH ON or
     * FLASH OFF only when the camera has a flash, chosen by whether the name contains "Flash". For
     * example, an HDR camera with a flash and a "Flash" name shows its label followed by "HDR AUTO
     * FLASH ON".
     */
    public void showCameraInfo(String cameraCode) {
        final StringBuilder sb = new StringBuilder();
        sb.append(CameraId.valueOf(cameraCode).label).append("\n");

        sb.append(mediaHelper.hasHdr(CameraId.valueOf(cameraCode).cameraCode) ? "HDR AUTO " : "");
        setStatusText(mediaHelper.hasFlash(CameraId.valueOf(cameraCode).cameraCode) ? sb.append(cameraCode.contains("Flash") ? "FLASH ON" : "FLASH OFF").toString() : sb.toString(), 0);
    }

    /**
     * Closes the camera only if cameraOpened is set, clearing it first, by hiding the views and
     * running FactoryCameraTestlet; an interrupt during that close is printed, not passed on.
     * Afterwards it waits for resume, but only while restartRequired is still true.
     */
    public final void closeLockedCamera() throws InterruptedException {
        if (cameraOpened) {
            cameraOpened = false;
            Log.d(tag, "lockOrClose : Close Camera");
            hideView();
            FactoryCameraTestlet t = new FactoryCameraTestlet(cameraContext, container, null, statusIntent, 0);
            try {
                t.execute2();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (restartRequired) {
            waitForResume(0);
        }
    }
    
    /**
     * Opens the camera, then picks AE and flash. A name with "Flash" and "Rear" uses always-flash
     * AE, any other "Flash" name uses AE on with the flash in torch mode, and the rest use AE on.
     * Each value goes into both captureSettings and aeController so preview and capture agree;
     * flash mode is not turned off here, which executeImpl does after each camera.
     */
    public final void configureFlash(String cameraCode) throws InterruptedException {
        prepareCamera(cameraCode);
        if (cameraCode.contains("Flash")) {
            if (cameraCode.contains("Rear")) {
                captureSettings.setAeMode(CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                CaptureRequest.Key<Integer> key = CaptureRequest.CONTROL_AE_MODE;
                if (key != null) {
                    aeController.extraRequestSettings.put(key, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                }
            } else {
                captureSettings.setAeMode(CaptureRequest.CONTROL_AE_MODE_ON);
                CaptureRequest.Key<Integer> key = CaptureRequest.CONTROL_AE_MODE;
                if (key != null) {
                    aeController.extraRequestSettings.put(key, CaptureRequest.CONTROL_AE_MODE_ON);
                }
                CaptureRequest.Key<Integer> flashKey = CaptureRequest.FLASH_MODE;
                captureSettings.putParam(flashKey, CaptureRequest.FLASH_MODE_TORCH);
                if (flashKey != null) {
                    aeController.extraRequestSettings.put(flashKey, CaptureRequest.FLASH_MODE_TORCH);
                }
            }
        } else {
            captureSettings.setAeMode(CaptureRequest.CONTROL_AE_MODE_ON);
            CaptureRequest.Key<Integer> key = CaptureRequest.CONTROL_AE_MODE;
            if (key != null) {
                aeController.extraRequestSettings.put(key, CaptureRequest.CONTROL_AE_MODE_ON);
            }
        }
        // Aperture index 0 applies only to the exact names "Rear1", "Rear2" and "Rear3"; every
        // other name, including their "Flash" forms, gets 1.
        captureSettings.setApertureIndex(
                "Rear1".equals(cameraCode) ||
                        "Rear2".equals(cameraCode) ||
                        "Rear3".equals(cameraCode) ? 0 : 1);
    }

    /**
     * Schedules one TimerCallbackTask 60 000 ms ahead, cancelling any earlier timer first so only
     * one is pending.
     */
    public final void startTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        TimerCallbackTask timerTask = new TimerCallbackTask(this, 1);
        timer.schedule(timerTask, 60 * 1000);
        Log.d(tag, "timer started");
    }

    /**
     * Does nothing when no timer is running.
     */
    public final void stopTimer() {
        if(timer == null) {
            return;
        }
        Log.d(tag, "timer stopped");
        timer.cancel();
        timer = null;
    }

    /**
     * Runs the three passes in order and stops at the first one that fails, returning its negative
     * code. If all pass, it shows UI task 0, closes the camera context and returns result.
     */
    @Override
    public final int executeImpl() throws InterruptedException {
        attachListener(this);

        int res = 1;
        ArrayList extraCameraList = prepareCameraInfo(getExtraCameraIds());
        Iterator camIt = extraCameraList.iterator();
        int i = 0;
        // Burst pass: each camera is opened for burst capture, previewed and handed to
        // runAfterCapture; then the next camera is opened before the wait for a verdict.
        while (camIt.hasNext()) {
            String cameraCode = (String) camIt.next();
            showCameraInfo(cameraCode);
            prepareBurstCapture(cameraCode);
            if (captureSettings.execute2() < 0) {
                setResultCode(-1);
                res = -1;
                break;
            }
            runOnUi(new ActionRunnable(12));
            waitForResume(slowMode ? 1000 : 0);
            if (runAfterCapture() == -1) {
                setResultCode(-1);
                res = -1;
                break;
            }
            if (i < extraCameraList.size() - 1) {
                prepareBurstCapture((String) extraCameraList.get(++i));
            }
            if (restartRequired) {
                closeLockedCamera();
            }
            if (result < 0) {
                setResultCode(result);
                res = result;
                break;
            }
        }
        Log.d(tag, "clear views");
        if (res < 0) {
            return res;
        }
        // Capture pass over getCameraOrder.
        ArrayList cameraList = getCameraOrder();
        Iterator camIt2 = cameraList.iterator();
        int j = 0;
        while (camIt2.hasNext()) {
            String cameraCode = (String) camIt2.next();
            showCameraInfo(cameraCode);
            configureFlash(cameraCode);
            if (captureSettings.execute2() < 0) {
                setResultCode(-1);
                res = -1;
                break;
            }
            runOnUi(new ActionRunnable(12));
            // Cameras that are primary, whose facing code is not "R" and whose name lacks "Flash"
            // are judged on the live preview alone: no picture is taken, and only the timer and
            // the verdict UI start.
            if (!"R".equals(CameraIdManager.getFacingCode(cameraManager.getInfo(CameraId.valueOf(cameraCode).cameraCode))) &&
                    CalibrationInfoSource.isPrimaryCamera(cameraContext.characteristics) &&
                    !cameraCode.contains("Flash")) {
                startTimer();
                restartRequired = true;
                runOnUi(new CaptureUiTask(this, 4));
            } else {
                // All other cameras wait, take a picture with captureImage and show it for
                // judging; a failed capture ends the pass.
                waitForResume(slowMode ? 1000 : 0);
                if (captureImage() < 0) {
                    setResultCode(-1);
                    res = -1;
                    break;
                }
                startTimer();
                runOnUi(new ActionRunnable(14));
                restartRequired = true;
                runOnUi(new CaptureUiTask(this, 1));
            }
            // Turns the flash off in both request sets and applies it, so torch or flash from this
            // camera does not carry over to the next; a failure here also stops the timer.
            CaptureRequest.Key<Integer> flashKey = CaptureRequest.FLASH_MODE;
            captureSettings.putParam(flashKey, CaptureRequest.FLASH_MODE_OFF);
            if (flashKey != null) {
                aeController.extraRequestSettings.put(flashKey, CaptureRequest.FLASH_MODE_OFF);
            }
            if (captureSettings.execute2() < 0) {
                stopTimer();
                setResultCode(-1);
                res = -1;
                break;
            }
            // Closes the context after a BINNING session, which getCaptureMode gives to "Flash"
            // names.
            if (CaptureMode.BINNING == cameraContext.sessionChecker) {
                cameraContext.close2();
            }
            // Opens the next camera before waiting for the verdict, so its configureFlash call can
            // reuse the open device.
            if (j < cameraList.size() - 1) {
                prepareCamera((String) cameraList.get(++j));
            }
            if (restartRequired) {
                closeLockedCamera();
            }
            if (result < 0) {
                setResultCode(result);
                res = result;
                break;
            }
        }
        Log.d(tag, "clear views");
        if (res < 0) {
            return res;
        }

        // Preview pass.
        res = executeTests();
        Log.d(tag, "clear views");
        if (res < 0) {
            return res;
        }

        runOnUi(new CaptureUiTask(this, 0));

        // The final code is result, the last button verdict, which stays 0 if no button ever set
        // it.
        cameraContext.close2();
        setResultCode(result);
        return result;
    }

    /**
     * The two pass buttons set result to 1 and the two fail buttons set it to -1. Each also clears
     * restartRequired, stops the timer, hides its panel and resumes the waiting test thread. The
     * capture button only clears restartRequired and resumes, leaving result unchanged.
     */
    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftBtn:
                Log.d(tag, "onClick buttonImageGood");
                restartRequired = false;
                result = 1;
                stopTimer();
                testPanel.hideView();
                resumeTest();
                break;
            case R.id.rightBtn:
                Log.d(tag, "onClick buttonImageNotGood");
                restartRequired = false;
                result = -1;
                stopTimer();
                testPanel.hideView();
                resumeTest();
                break;
            case R.id.general_button1:
                restartRequired = false;
                result = 1;
                stopTimer();
                resultPanel.hide();
                resumeTest();
                break;
            case R.id.general_button2:
                restartRequired = false;
                result = -1;
                stopTimer();
                resultPanel.hide();
                resumeTest();
                break;
            case R.id.capture_button:
                restartRequired = false;
                resumeTest();
                break;
            default:
                break;
        }
    }
}
