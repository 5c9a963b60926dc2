/*
 * Enumerates the device's cameras; each constant resolves its camera code from CameraIdManager
 * with a short key when the enum loads. The two flash entries reuse the keys of Rear1 and Front1,
 * and every label starts empty.
 */
package app.calibration;

import app.camera2.CameraIdManager;

public enum CameraId {
    Rear1(CameraIdManager.INSTANCE.getCameraId("R1")),
    Rear2(CameraIdManager.INSTANCE.getCameraId("R2")),
    Rear3(CameraIdManager.INSTANCE.getCameraId("R3")),
    Rear4(CameraIdManager.INSTANCE.getCameraId("R4")),
    Front1(CameraIdManager.INSTANCE.getCameraId("F1")),
    Front2(CameraIdManager.INSTANCE.getCameraId("F2")),
    Front3(CameraIdManager.INSTANCE.getCameraId("F3")),
    Upper(CameraIdManager.INSTANCE.getCameraId("U1")),
    Rear1Flash(CameraIdManager.INSTANCE.getCameraId("R1")),
    Front1Flash(CameraIdManager.INSTANCE.getCameraId("F1"));

    public final String cameraCode;

    /**
     * Unlike cameraCode this can be reassigned, and a change is seen by every user of the
     * constant.
     */
    public String label;


    CameraId(String cameraCode) {
        this.cameraCode = cameraCode;
        this.label = "";
    }


}
