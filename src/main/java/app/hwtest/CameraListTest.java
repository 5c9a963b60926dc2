/*
 * Opens each rear camera through the multi-camera base and reports which ones fail. executeImpl
 * gathers each rear id's camera type into cameraNames, puts the comma-joined list in the arg4
 * extra and runs the base execution. It maps a positive result to 4 and anything else to -4.
 * createTestlet builds one preview child per camera id, and postTest joins the arg4 values of
 * failing children into resultName, which executeImpl passes to setResultDetail.
 */
package app.hwtest;

import com.sec.android.app.camera.R;

import camera.testlet.BaseTestlet;
import camera.testlet.MultiCameraOpenTestlet;
import camera.testlet.PreviewAtCommandTestlet;
import camera.testlet.TestletCompletionListener;
import app.camera.CameraController;
import app.camera.DispatchTask;
import app.camera.MultiCameraManager;
import app.camera.ViewUpdateTask;
import app.camera.service.CaptureMode;
import app.camera2.CameraIdManager;
import app.camera2.DeviceTotalInfo;
import app.listener.TestletListener;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CameraListTest extends MultiCameraOpenTestlet {
    /**
     * Camera types in rear-id order, filled by CameraNameCollector in executeImpl and shown by
     * prepareTest joined with ", ".
     */
    public ArrayList cameraNames;
    /**
     * The arg4 values of the failed children, joined by "_"; the result detail.
     */
    public String resultName;

    public CameraListTest(CameraController cameraController, ViewGroup viewGroup, TestletListener listener, Intent intent) {
        super(cameraController, viewGroup, listener, intent);
    }

    @Override
    public final boolean postTest() {
        if (interruptRequested) {
            Log.e(tag, "postTest failed: interrupted");
            return false;
        }

        StringBuilder failedTests = new StringBuilder();
        for (BaseTestlet testlet : (CopyOnWriteArrayList<BaseTestlet>) testlets) {
            // A child with no stored code gets -100 and so counts as failed. Example: codes 4, -4
            // and none, with arg4 A, B and C, give "B_C".
            int resultCode = (Integer) resultCodes.getOrDefault(testlet, -100);
            if (resultCode >= 0) continue;
            if (failedTests.length() > 0) {
                failedTests.append("_");
            }
            failedTests.append(testlet.statusIntent.getStringExtra("arg4"));
        }

        this.resultName = failedTests.toString();

        // Cameras are released only when the MultiCameraManager singleton exists.
        MultiCameraManager manager = MultiCameraManager.instance;
        if (manager != null) {
            manager.releaseAllCameras();
        }

        return true;
    }

    @Override
    public final boolean prepareTest() {
        if (!super.prepareTest()) return false;

        int infoColor = Color.BLUE;
        // The label is the camera_list string followed by the names, so types X and Y give that
        // string plus "X, Y", drawn in blue through showStatusError.
        String label = cameraContext.getContext().getString(R.string.camera_list) + TextUtils.join(", ", cameraNames);
        showStatusError(label, infoColor, 0);

        runOnUi(new DispatchTask(8, this));

        return true;
    }

    @Override
    public final BaseTestlet createTestlet(CameraController cameraController, String cameraId) {
        // Each child reports completion back to this testlet through the listener and carries its
        // own arg4, taken from argumentMap for cameraId.
        TestletCompletionListener listener = new TestletCompletionListener(this, this, 0);
        String argValue = (String) argumentMap.get(cameraId);
        Intent targetIntent = copyIntentWithExtra("arg4", argValue);
        PreviewAtCommandTestlet testlet = new PreviewAtCommandTestlet(cameraController, this.container, listener, targetIntent, 0);

        testlet.setCameraId(testlet.cameraManager.getCameraId(cameraId));
        CameraIdManager idManager = this.cameraManager;
        String cameraType = idManager.getCameraType(cameraId);
        // A TOF type uses DEPTH. Otherwise a non-empty type whose second character is 'P' uses
        // RAW_ONLY, and everything else, an empty or null type included, uses YUV.
        CaptureMode captureMode = idManager.isTOFCamera(cameraType)
                ? CaptureMode.DEPTH
                : !TextUtils.isEmpty(cameraType) && cameraType.charAt(1) == 'P'
                ? CaptureMode.RAW_ONLY
                : CaptureMode.YUV;

        testlet.captureMode = captureMode;
        testlet.subTestlet.focusDistance = 0;
        testlet.isRecording = true;
        return testlet;
    }

    @Override
    public final int executeImpl() throws InterruptedException {
        // The getClass call serves only to throw NullPointerException if mediaHelper is null.
        BaseTestlet.mediaHelper.getClass();

        DeviceTotalInfo.rearIds.stream().forEach(new CameraNameCollector(this));

        String joinedNames = TextUtils.join(",", cameraNames);
        statusIntent = copyIntentWithExtra("arg4", joinedNames);
        int multiResult = super.executeImpl();
        int statusCode;
        // Only a positive base result counts as a pass; 0 maps to -4 like a failure.
        if (multiResult > 0) {
            statusCode = 4;
            int pass = 1;
            runOnUi(new ViewUpdateTask(this, statusCode, pass));
        } else {
            statusCode = -4;
            int pass = 1;
            runOnUi(new ViewUpdateTask(this, statusCode, pass));
        }
        // The UI update is posted before stopTest, and the result detail is set after it from
        // resultName.
        stopTest();
        setResultDetail(resultName, statusCode);
        return statusCode;
    }
}
