package camera.testlet;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.util.Log;

import app.camera.CameraController;

/**
 * Device callback of an OpenTestlet, called on the controller's handler thread. The opened device
 * and its characteristics go into the controller. Every outcome sets openResult before it wakes
 * the waiting test thread.
 */
public final class DeviceStateCallback extends CameraDevice.StateCallback {
    public final OpenTestlet testlet;

    public DeviceStateCallback(OpenTestlet testlet) {
        this.testlet = testlet;
    }

    @Override
    public final void onOpened(CameraDevice cameraDevice) {
        OpenTestlet testlet = this.testlet;
        CameraController controller = testlet.cameraContext;
        Log.i(testlet.tag, "onOpened " + cameraDevice.getId());
        controller.cameraDevice = cameraDevice;
        try {
            controller.characteristics = controller.cameraManager.getCameraCharacteristics(cameraDevice.getId());
            testlet.openResult = 1;
        } catch (CameraAccessException e) {
            Log.e(testlet.tag, "onOpened: " + e);
            testlet.openResult = -1;
        }
        testlet.resumeTest();
    }

    @Override
    public final void onDisconnected(CameraDevice cameraDevice) {
        Log.e(testlet.tag, "onDisconnected " + cameraDevice.getId());
        closeDevice(cameraDevice);
    }

    @Override
    public final void onError(CameraDevice cameraDevice, int error) {
        Log.e(testlet.tag, "onError " + cameraDevice.getId() + " : " + error);
        closeDevice(cameraDevice);
    }

    /**
     * The controller drops the device only when it is the one it holds.
     */
    public final void closeDevice(CameraDevice cameraDevice) {
        CameraController controller = testlet.cameraContext;
        cameraDevice.close();
        if (controller.cameraDevice == cameraDevice) {
            controller.cameraDevice = null;
        }
        testlet.openResult = -1;
        testlet.resumeTest();
    }
}
