/*
 * Runs the shared capture flow only on the RT1 and RT2 rear base cameras whose minimum focus
 * distance is below 2.0, and captures automatically. Images are saved under
 * DIRECTORY_CAMERA_SDCARD_ATCMD, named from the camera type code and a module id read from sysfs.
 * Its preview list is empty, so the base executeImpl runs only its capture loop.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;

import com.sec.android.app.camera.CameraId;
import com.sec.android.app.camera.util.Utils;

import java.io.IOException;
import java.util.ArrayList;

public class T15CaptureTeleTestlet extends T15CaptureTestlet {
	public T15CaptureTeleTestlet(Camera camera, ViewGroup viewGroup, TestletListener listener, Intent incommingIntent) {
        super(camera, viewGroup, listener, incommingIntent);
		TAG = "FACAM/T15CaptureTeleTestlet";
		mFilepath = T15CaptureTestlet.DIRECTORY_CAMERA_SDCARD_ATCMD;
		// Auto capture changes the base waits: lock(1000) before each capture and lock(500)
		// between failed AE/AF attempts, instead of lock(0).
		setAutoCapture(true);
	}

    @Override
    protected ArrayList<String> prepareCameraInfoForCaptureTest() {
		ArrayList<String> testOrder = new ArrayList<>();
		String[] cameraInfo = new String[]{ "RT1", "RT2" };

        for (String cameraID : cameraInfo) {
            String id = CameraId.getInstance().getId(cameraID);
            if (id == null) {
                continue;
            }
            if (!mDeviceTotalInfo.isBaseCamera(id)) {
                continue;
            }
            String name = Camera.getCameraName(id);
            float minimumFocusDistance = mDeviceTotalInfo.getMinimumFocusDistance(id);
            // Unlike the base list, there is no lower bound, so a distance of 0 or below also
            // qualifies.
            if (minimumFocusDistance < 2.0F) {
                // add test list for loop
                testOrder.add(name);
                CameraInfo.valueOf(name).setTitle(convertCameraTypeToTitle(id));
                Log.d(TAG, "prepareCameraInfoForCaptureTest: add " + name + "minimum focus distance " + minimumFocusDistance);
            }
        }
        return testOrder;
    }

    @Override
    protected ArrayList<String> prepareCameraInfoForPreviewTest() {
        return new ArrayList<>();
    }

    @Override
	protected void setImageFilename() {
        String id = mCamera.getDevice().getId();
		try {
            // e.g. order "R2" reads /sys/class/camera/rear/rear2_moduleid
            String moduleVersionDevice = mCameraIdInfo.getOrder(id);
            // Every '1' is removed, so order "R1" becomes "rear" and "R3" becomes "rear3".
            moduleVersionDevice = moduleVersionDevice.replace("R", "rear").replace("1","");
			String moduleVersionPath = "/sys/class/camera/rear/" + moduleVersionDevice + "_moduleid";
			String moduleVersion = Utils.readLine(moduleVersionPath);
            // A missing or empty value, or one with any character other than a letter, digit or
            // underscore, becomes UNDEFINED; an IOException during the read gives the same name.
            if (moduleVersion == null || moduleVersion.isEmpty() || moduleVersion.matches(".*[^a-zA-Z0-9_].*")) {
                moduleVersion = "UNDEFINED";
            }
            Log.d (TAG, "setImageFilename: moduleId is " + moduleVersion);
            mFilename = mCameraIdInfo.getTypeCode(id) + "_Resolution_" + moduleVersion + ".jpg";
		} catch (IOException e) {
			e.printStackTrace();
            mFilename = mCameraIdInfo.getTypeCode(id) + "_Resolution_UNDEFINED.jpg";
		}
    }

    @Override
    protected int capture() throws InterruptedException {
		// Focus setting 0 and lens focus distance 0.0f go into the preview before it is rerun, so
		// AE/AF below starts from them.
		mPreviewTl.setFocus(0);
		mPreviewTl.setLensFocusDistance (0.0f);
		mPreviewTl.execute();

        int resultVal = 0;
        lock(100);
		// Up to three AE/AF attempts: a failure draws red and waits, a success draws green and
		// ends the loop; resultVal keeps the last result, so three failures return -1 with no
		// capture.
		for (int i = 0; i < 3; i++) {
            resultVal = executeAeAf();
			if (resultVal == -1) {
				drawFocus(Color.RED);
                lock(mIsAutoCapture ? 500 : 0);
                continue;
			}

			drawFocus(Color.GREEN);
            break;
		}

        if (resultVal == -1) {
            return -1;
        }

		mCaptureTl.execute();

		// The name depends on the open camera's id, so it is set after the capture and before the
		// save.
		setImageFilename();
		Camera.CapturedImage capturedImage = mCamera.popImage();
		saveAndCloseImageAsFile(capturedImage.image, mFilepath, mFilename);
        Log.d(TAG, "capture: image "+ (capturedImage.image != null ? capturedImage.image : " null"));

		clearFocus();
		return 1;
	}
}
