/*
 * Runs the capture test in auto-capture mode on a single camera, whose id comes from looking up
 * "RM1", and saves into the AT-command sdcard directory. Before each capture it runs a preview and
 * returns -1 when the brightness-derived EV is negative; otherwise the parent capture runs. The
 * preview-test camera list is empty. The image file name combines the camera's type code with a
 * module id read from sysfs.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.sec.android.app.camera.util.Utils;

import java.io.IOException;
import java.util.ArrayList;

public class T15CaptureMacroTestlet extends T15CaptureTestlet {
    public T15CaptureMacroTestlet(Camera camera, ViewGroup viewGroup, TestletListener listener, Intent incommingIntent) {
        super(camera, viewGroup, listener, incommingIntent);
        mFilepath = DIRECTORY_CAMERA_SDCARD_ATCMD;
        setAutoCapture(true);
    }

    @Override
    protected int capture() throws InterruptedException {
        mPreviewTl.execute();
        // EV is brightness value / 256 + 5; for example, -1536 gives -1, which stops the capture.
        float mEV = mPreviewTl.getCaptureResult().get(SemCaptureResult.CONTROL_BRIGHTNESS_VALUE) / (float) 256 + 5;
        Log.d(TAG, "capture: BRIGHTNESS_VALUE is " + mEV);

        if(mEV < 0) {
            return -1;
        }

        return super.capture();
    }

    @Override
    protected ArrayList<String> prepareCameraInfoForCaptureTest() {
        ArrayList<String> cameraInfos = new ArrayList<>();
        //prepare camera id for capture test
        String newCameraId = mCameraIdInfo.getId("RM1");
        cameraInfos.add(Camera.getCameraName(newCameraId));
        CameraInfo.valueOf(Camera.getCameraName(newCameraId)).setTitle(convertCameraTypeToTitle(newCameraId));
        return cameraInfos;
    }

    @Override
    protected ArrayList<String> prepareCameraInfoForPreviewTest() {
        ArrayList<String> cameraInfos = new ArrayList<>();
        return cameraInfos;
    }

    @Override
    protected void setImageFilename() {
        String cameraId = mCamera.getDevice().getId();
        try {
            String camDirPath = "/sys/class/camera/rear/";
            // The order code has R replaced by "rear" and every 1 removed, e.g. R1 gives "rear",
            // so the file read is /sys/class/camera/rear/rear_moduleid.
            camDirPath += mCameraIdInfo.getOrder(cameraId).
                    replace("R", "rear").
                    replace("1", "");
            String moduleId = Utils.readLine(camDirPath + "_moduleid");
            // Any id that is empty or holds a character other than letters, digits or underscore
            // is replaced, which keeps the file name well-formed.
            if (moduleId == null ||
                    moduleId.isEmpty() ||
                    moduleId.matches(".*[^a-zA-Z0-9_].*")) {
                moduleId = "UNDEFINED";
            }
            Log.d(TAG, "setImageFilename: moduleId is " + moduleId);
            mFilename = mCameraIdInfo.getTypeCode(cameraId) + "_Resolution_" + moduleId + ".jpg";

        } catch (IOException e) {
            e.printStackTrace();
            mFilename = mCameraIdInfo.getTypeCode(cameraId) + "_Resolution_UNDEFINED.jpg";
        }
    }
}
