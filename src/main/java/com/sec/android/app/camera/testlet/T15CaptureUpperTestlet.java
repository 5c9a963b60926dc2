/*
 * Runs the shared capture flow on one camera only, the UW1 camera: the capture list holds just its
 * name, and its title comes from its type code.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.view.ViewGroup;

import java.util.ArrayList;

public class T15CaptureUpperTestlet extends T15CaptureTestlet {
    public T15CaptureUpperTestlet(Camera camera, ViewGroup viewGroup, TestletListener listener, Intent incommingIntent) {
		super(camera, viewGroup, listener, incommingIntent);
	}

    @Override
    protected ArrayList<String> prepareCameraInfoForCaptureTest() {
		ArrayList<String> testOrder = new ArrayList<>();
        String id = mCameraIdInfo.getId("UW1");
        String cameraName = Camera.getCameraName(id);
        testOrder.add(cameraName);
        CameraInfo.valueOf(cameraName).setTitle(convertCameraTypeToTitle(id));
		return testOrder;
	}
}
