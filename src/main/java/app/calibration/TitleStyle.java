package app.calibration;

import app.camera.service.CaptureMode;
import app.camera2.CameraIdManager;

/**
 * The cameras of the VST preview test (PreviewTestlet.previewCameraIds), named as
 * CameraCodes.expandAbbreviations gives them. Each holds its camera id (looked up once when the
 * enum class loads), the split preview it is shown in, which also places its title
 * (UiActionTask case 22), the session mode and the label shown as title.
 */
public enum TitleStyle {
    RearP1("RP1", 0, CaptureMode.STILL, "PassThru Left"),
    RearP2("RP2", 1, CaptureMode.STILL, "PassThru Right"),
    RearH1("RH1", 0, CaptureMode.STILL, "HeT Top Left"),
    RearH2("RH2", 1, CaptureMode.STILL, "HeT Top Right"),
    RearH3("RH3", 0, CaptureMode.STILL, "HeT Middle Left"),
    RearH4("RH4", 1, CaptureMode.STILL, "HeT Middle Right"),
    RearH5("RH5", 0, CaptureMode.STILL, "HeT Bottom Left"),
    RearH6("RH6", 1, CaptureMode.STILL, "HeT Bottom Right"),
    RearD1("RD1", 0, CaptureMode.DEPTH, "dTOF"),
    FrontE1("FE1", 0, CaptureMode.STILL, "ET Top Left"),
    FrontE2("FE2", 1, CaptureMode.STILL, "ET Top Right"),
    FrontE3("FE3", 0, CaptureMode.STILL, "ET Bottom Left"),
    FrontE4("FE4", 1, CaptureMode.STILL, "ET Bottom Right");

    public final String cameraCode;
    /**
     * 0 for the first split preview, 1 for the second.
     */
    public final int previewId;
    public final CaptureMode captureMode;
    public final String label;

    TitleStyle(String typeCode, int previewId, CaptureMode captureMode, String label) {
        this.cameraCode = CameraIdManager.INSTANCE.getCameraId(typeCode);
        this.previewId = previewId;
        this.captureMode = captureMode;
        this.label = label;
    }
}
