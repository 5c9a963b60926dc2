/*
 * Preview-only variant of the capture test. getCameraIds and getCameraOrder yield nothing, so
 * executeImpl goes straight to executeTests, which previews each camera from previewCameraIds that
 * resolves to a base camera. Labels, camera ids and capture modes come from TitleStyle entries,
 * and each camera is always reopened. The tester passes a camera with volume up and can fail the
 * last camera with a quick double volume-down press; TestletTask runs the double-press timeout and
 * shows or hides the result panel. Layout sizes from the first preview are kept in static fields
 * shared by all instances.
 */
package app.calibration;

import camera.testlet.FactoryCameraTestlet;
import app.camera.CameraController;
import app.camera.UiActionTask;
import app.camera.service.CaptureMode;
import app.camera.sysfs.FactoryUtil;
import app.camera2.CameraCodes;
import app.camera2.CameraIdManager;
import app.listener.TestletListener;
import app.factory.test.ActionRunnable;
import app.log.LogHelper;

import android.content.Intent;
import android.hardware.camera2.CaptureRequest;
import android.util.Log;
import android.util.Size;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sec.android.app.camera.feature.Feature;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * Preview test
 */

public final class PreviewTestlet extends CaptureTestlet {

    /**
     * Ids tried in order by getPreviewCameraOrder; each must resolve through CameraIdManager and
     * be a base camera.
     */
    public static final String[] previewCameraIds = {
        "RP1",
        "RP2",
        "RH1",
        "RH2",
        "RH3",
        "RH4",
        "RH5",
        "RH6",
        "RD1",
        "FE1",
        "FE2",
        "FE3",
        "FE4",
    };
    /**
     * Measured once from the first preview view and kept across instances; the area values derive
     * from it and the display height. For example, display height 2400 and preview height 1600
     * give top 1600, middle and bottom 400, and end 2000.
     */
    public static Size basePreviewSize = null;
    public static int previewAreaTop = 0;
    public static int previewAreaMiddle = 0;
    public static int previewAreaBottom = 0;
    public static int previewAreaEnd = 0;
    /**
     * Bottom padding applied to the result panel's button container by TestletTask action 1.
     */
    public int paddingBottom;
    public ListIterator cameraIterator;
    public boolean hasPendingRetry;
    /**
     * Time of the first volume-down press, or 0 when no double press is pending.
     */
    public long lastVolumeDownTime;
    /**
     * Background thread running TestletTask action 0, which clears lastVolumeDownTime after 500
     * ms.
     */
    public Thread clickThread;

    public PreviewTestlet(CameraController cameraMgr, ViewGroup container,
                          TestletListener actionListener, Intent status) {
        super(cameraMgr, container, actionListener, status);
    }

    @Override
    public final String[] getCameraIds() {
        return new String[0];
    }

    @Override
    public final String[] getPreviewCameraIds() {
        return previewCameraIds;

    }

    @Override
    public final void attachListener(View.OnClickListener l) {
        runOnUi(new UiActionTask(this, 21, l));
    }

    /**
     * Previews each camera and waits for a verdict; the result panel is shown only for the last
     * camera and hidden before the others. An empty list fails the test with -1. Unlike the base
     * class, every camera is closed with FactoryCameraTestlet after its verdict, and an interrupt
     * there is passed to the caller.
     */
    @Override
    public final int executeTests() throws InterruptedException {
        ArrayList<String> cameraCodes = getPreviewCameraOrder();
        runOnUi(new ActionRunnable(15));

        cameraIterator = cameraCodes.listIterator();

        if (cameraIterator == null || cameraCodes.size() == 0) {
            Log.e(tag, "executePreviewTest no test cameras");
            result = -1;
            setResultCode(result);
            return result;
        }

        while (cameraIterator.hasNext()) {
            String cameraCode = (String) cameraIterator.next();
            LogHelper.log("executePreviewTest camera id : ", cameraCode, tag);
            hasPendingRetry = false;
            showCameraInfo(cameraCode);
            prepareCamera(cameraCode);
            if (captureSettings.execute2() < 0) {
                setResultCode(-1);
                return -1;
            }
            runOnUi(new ActionRunnable(12));
            restartRequired = true;
            runOnUi(new ActionRunnable(16));
            if (!cameraIterator.hasNext()) {
                runOnUi(new TestletTask(this, 1));
            } else {
                runOnUi(new TestletTask(this, 2));
            }
            if (restartRequired) {
                closeLockedCamera();
            }
            hideView();
            FactoryCameraTestlet t = new FactoryCameraTestlet(cameraContext, container, null, statusIntent, 0);
            try {
                t.execute2();
            } catch (InterruptedException e) {
                throw e;
            }

            if (result < 0) {
                setResultCode(result);
                return result;
            }
        }

        return 1;
    }

    /**
     * Always reopens, with no check for an already open matching session. Focus distance is reset
     * to 0 for every camera, and a label containing "TOF" also sets shutterSpeed to 1.
     */
    @Override
    public final void prepareCamera(String vstId) throws InterruptedException {
        Log.d(tag, "prepare [E]");

        if (Feature.FEATURE_SUPPORT_SPLIT_PREVIEW) {
            cameraContext.updatePreview(TitleStyle.valueOf(vstId).cameraCode, TitleStyle.valueOf(vstId).previewId);
        }

        String camId = TitleStyle.valueOf(vstId).cameraCode;
        cameraSetup.setCameraId(camId);
        cameraSetup.execute2();
        CaptureMode captureMode = TitleStyle.valueOf(vstId).captureMode;
        previewSetup.captureMode = captureMode;
        previewSetup.focusDistance = 0;
        if (TitleStyle.valueOf(vstId).label.contains("TOF")) {
            previewSetup.shutterSpeed = 1;
        }
        previewSetup.execute2();

        // Measured only while still null; if the preview view is missing, the measurement is tried
        // again on the next camera.
        if (basePreviewSize == null) {
            if (cameraContext.getPreviewView() == null) {
                Log.e(tag, "initBasePreviewSize preview is null");
            } else {
                basePreviewSize = new Size(cameraContext.getPreviewView().getWidth(),
                                    cameraContext.getPreviewView().getHeight());
                Log.i(tag, "initBasePreviewSize " + basePreviewSize.getWidth() + "x" + basePreviewSize.getHeight());

                int height = FactoryUtil.getDisplaySize(cameraContext.getContext()).y;
                height /= 2;
                previewAreaTop = height + basePreviewSize.getHeight() / 4;
                previewAreaMiddle = basePreviewSize.getHeight() / 4;
                previewAreaBottom = basePreviewSize.getHeight() / 4;
                previewAreaEnd = basePreviewSize.getHeight() + basePreviewSize.getHeight() / 4;
            }
        }

        // executeTests clears hasPendingRetry before each call, so this branch runs only if the
        // flag was set to true in between.
        if (hasPendingRetry) {
            showCameraInfo(vstId);
            hasPendingRetry = false;
        }

        // IR-LED cameras preview with the flash in torch mode and irLedOn set. captureSettings
        // keeps both from the camera before, so other cameras turn them off.
        if (cameraManager.isCharacteristicsValid(TitleStyle.valueOf(vstId).cameraCode)) {
            Log.e(tag, "prepare IRLED supported");
            captureSettings.putParam(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            captureSettings.irLedOn = true;
        } else {
            captureSettings.putParam(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            captureSettings.irLedOn = false;
        }

        Log.d(tag, "prepare [X]");
    }

    @Override
    public final ArrayList getCameraOrder(){
        ArrayList tmpCameraOrder = new ArrayList();
        return tmpCameraOrder;
    }

    /**
     * Unlike the base version, there is no focus-distance filter and no label recording, and ids
     * resolve through CameraIdManager.INSTANCE rather than cameraManager.
     */
    @Override
    public final ArrayList getPreviewCameraOrder() {
        ArrayList list = new ArrayList();
        for ( String vstId : previewCameraIds ) {
            String cameraId = CameraIdManager.INSTANCE.getCameraId(vstId);
            if (cameraId != null && mediaHelper.isBaseCamera(cameraId)) {
                list.add(CameraCodes.expandAbbreviations(cameraId));
            }
        }
        Log.d(tag, "prepareCameraInfoForVstPreviewTest: testOrder : " + list);
        return list;
    }

    /**
     * Does nothing; showCameraInfo here reads labels from TitleStyle.
     */
    @Override
    public final void setCameraInfo(String key, String cameraId) {
    }

    /**
     * Status is the upper-cased TitleStyle label and a newline, displayed through UI action 22.
     */
    @Override
    public final void showCameraInfo(String cameraCode) {

        statusText = TitleStyle.valueOf(cameraCode).label.toUpperCase()+ "\n";
        runOnUi(new UiActionTask(this, 22, cameraCode));
        
    }

    /**
     * Always short, so no camera is filtered out by focus distance.
     */
    @Override
    public final boolean isFocusDistanceShort(String id) {
        return true;
    }

    // Volume up passes the test, a second volume-down press within 500 ms fails it.
    @Override
    public final boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // The first volume-down press records its time and starts a thread that clears it after
        // 500 ms; a second press interrupts that thread and compares the times. For example,
        // presses at 1000 and 1300 ms differ by 300 and fail the camera, but only when it is the
        // last one. A second press after the thread has reset the time starts a new cycle instead.
        // A key-up of either key resets the time, and handled key-downs return true.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                Log.i(tag, "onKeyDown volume down " + lastVolumeDownTime);
                if ( event.getAction() == KeyEvent.ACTION_DOWN ) {
                    if (lastVolumeDownTime == 0) {
                        lastVolumeDownTime = System.currentTimeMillis();
                        clickThread = new Thread(new TestletTask(this, 0));
                        clickThread.start();
                    } else {
                        if ( clickThread != null ) {
                            clickThread.interrupt();
                            clickThread = null; 
                        }
                        long timeGap = System.currentTimeMillis() - lastVolumeDownTime;
                        if (timeGap < 500) {
                            Log.i(tag, "onKeyDown click Fail");
                            if (cameraIterator != null && !cameraIterator.hasNext()) {
                                restartRequired = false;
                                result = -1;
                                resumeTest();
                            } else {
                                Log.e(tag, "onKeyDown no test cameras");
                            }
                        } else {
                            Log.d(tag, "onKeyDown reset click");
                        }
                        lastVolumeDownTime = 0;
                    }
                    return true;
                } else {
                    lastVolumeDownTime = 0;
                }
                break;
            }
            // Volume up passes at any camera, not only the last.
            case KeyEvent.KEYCODE_VOLUME_UP: {
                if ( event.getAction() == KeyEvent.ACTION_DOWN ) {
                    Log.i(tag, "onKeyDown volume up");
                    restartRequired = false;
                    result = 1;
                    resumeTest();
                    return true;
                } else {
                    lastVolumeDownTime = 0;
                }
                break;
            }
        }

        return false;
    }

}
