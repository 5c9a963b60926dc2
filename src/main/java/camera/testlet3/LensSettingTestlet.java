/*
 * Applies one lens or exposure setting to the inherited preview and runs it, chosen by mode. The
 * aperture, OIS and AE modes change request parameters and set intervalMs for the duration of
 * super.executeImpl, resetting it to 0 afterwards. The hall-data and hall-direction modes read
 * lens or sysfs values back into detail. Aperture, hall-direction and AE modes need a repeating
 * request on the controller and return -3 without it.
 */
package camera.testlet3;

import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.util.Log;
import android.view.ViewGroup;

import app.camera.CameraController;
import app.camera.constants.SamsungCaptureResultKeys;
import app.camera.firmware.InfoFileReader;
import app.camera.firmware.SensorCalReader;
import app.listener.TestletListener;
import camera.testlet.PreviewTestlet;

/**
 * The Class LensSettingTestlet.
 */
public final class LensSettingTestlet extends PreviewTestlet
{

    /** The Constant MODE_APERTURE. */
    private static final int MODE_APERTURE = 3;

    /** The Constant MODE_HALL_MOTOR_DIRECTION. */
    private static final int MODE_HALL_MOTOR_DIRECTION = 2;

    /** The Constant MODE_NORMALIZED_HALL_DATA. */
    private static final int MODE_NORMALIZED_HALL_DATA = 1;

    /** The Constant MODE_FRONT_CAMERA_OIS_STATUS. */
    private static final int MODE_FRONT_CAMERA_OIS_STATUS = 0;

    /** The mode. */
    public final int mode;

    /**
     * Instantiates a new lens setting testlet.
     *
     * @param cameraContext the camera context
     * @param container the container
     * @param listener the listener
     * @param statusIntent the status intent
     * @param mode the mode
     */
    public LensSettingTestlet(final CameraController cameraContext, final ViewGroup container,
            final TestletListener listener, final Intent statusIntent, final int mode) {

        super(cameraContext, container, listener, statusIntent);
        this.mode = mode;
    }

    
    /* (non-Javadoc)
     * @see camera.testlet.PreviewTestlet#executeImpl()
     */
    @Override
    public final int executeImpl() throws InterruptedException {

        switch (mode) {
            case MODE_APERTURE:
                if (!cameraContext.repeating) {

                    setResultCode(-3);
                    return -3;
                }

                final String aperturePrm = statusIntent.getStringExtra("arg4");
                // arg4 is parsed as a float, and a missing or non-numeric value throws instead of
                // returning a code. It must match an advertised aperture within 0.001 to be
                // applied; for example "1.5" matches 1.5f.
                final float apertureValue = Float.parseFloat(aperturePrm);
                final float[] allowedApertureValues = cameraContext.characteristics.get(
                        CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES);

                if (allowedApertureValues != null) {

                    intervalMs = 400;

                    for (final float allowedVal : allowedApertureValues) {

                        if (Math.abs(apertureValue - allowedVal) < 1e-3) {

                            setAperture(apertureValue);
                            // On a preview failure intervalMs is cleared before returning, so a
                            // later run of this testlet starts without the delay.
                            if (super.executeImpl() < 0) {
                                intervalMs = 0;

                                setResultCode(-2);
                                return -2;
                            }

                            // detail reports the aperture value from the capture result, not the
                            // requested string.
                            detail = lastResult.get(CaptureResult.LENS_APERTURE).toString();
                            setResultCode(2);
                            return 2;
                        }
                    }
                } else {
                    Log.e(tag, "executeImpl aperture is null");
                }

                // Reached when no advertised aperture matches or the camera reports no aperture
                // list.
                intervalMs = 0;
                setResultCode(-2);
                return -2;
            case MODE_FRONT_CAMERA_OIS_STATUS:
                intervalMs = 300;

                putIntParam(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, 0); // disable

                if (super.executeImpl() < 0) {

                    intervalMs = 0;

                    setResultCode(-2);
                    return -2;
                }

                intervalMs = 0;
                setResultCode(2);
                return 2;

            case MODE_NORMALIZED_HALL_DATA: {

                if (super.executeImpl() < 0) {

                    setResultCode(-1);
                    return -1;
                }

                // Element 0 of the currentLensInfoKey array gives the resolution (element 0 + 1)
                // and element 3 the current position; a result without that key throws.
                final int mOpticalAxis = ((int[]) lastResult.get(SamsungCaptureResultKeys.currentLensInfoKey))[0];
                final int mCurrentLensPos = ((int[]) lastResult.get(SamsungCaptureResultKeys.currentLensInfoKey))[3];

                Log.d(tag, "resolution = " + mOpticalAxis);

                final int resolution = mOpticalAxis + 1;

                // Positions are rescaled to a 512 scale for resolutions below 4096. Example:
                // element 0 = 1023 gives resolution 1024, and position 600 becomes 600 * 512 /
                // 1024 = 300. This is the inverse of the scaling LensChartTestlet applies before
                // moving the lens.
                if (resolution / 1024 < 4) {
                    detail = "" + mCurrentLensPos * 512 / resolution;

                } else {

                    Log.d(tag, "skip to adjust current position");
                    detail = "" + mCurrentLensPos;
                }

                setResultDetail(detail, 2);

                return 2;
            }
            case MODE_HALL_MOTOR_DIRECTION:
                if (!cameraContext.repeating) {

                    setResultCode(-3);
                    return -3;
                }

                intervalMs = 600;

                if (super.executeImpl() < 0) {

                    intervalMs = 0;

                    setResultCode(-2);
                    return -2;
                }

                intervalMs = 0;

                // The sysfs file is read only after the preview run. valid means its valid entry
                // is exactly "1"; then detail is the reported aperture and the hall value joined
                // by a comma, otherwise it is empty. The outcome is stored with setResult rather
                // than setResultCode, and the method returns 2 or -2.
                final InfoFileReader sCalReader = new SensorCalReader(
                        "/sys/class/camera/rear/rear_aperture_halltest", 3);
                Log.d(tag, "executeImpl: " + sCalReader.describe());

                final boolean valid = "1".equals(sCalReader.getValue("valid"));

                detail = valid ? lastResult.get(CaptureResult.LENS_APERTURE).toString() + "," + sCalReader.getValue("hallvalue") : "";
                setResult(detail);

                if (valid) {

                    return 2;
                }
                return -2;

            default:

                if (cameraContext.repeating) {

                    // This local mode shadows the field and holds arg4 as the AE choice; a
                    // non-numeric value leaves i at -1, which falls into the -2 default.
                    String mode = statusIntent.getStringExtra("arg4");
                    int i = -1;
                    try {
                        i = Integer.parseInt(mode);
                    } catch (final NumberFormatException e) {
                        Log.e(tag, e.toString());
                    }

                    switch (i) {
                        // Choices 0 and 1 run auto-exposure, unlocked and locked respectively.
                        case 0:
                            setAeMode(CaptureRequest.CONTROL_AE_MODE_ON);
                            putParam(CaptureRequest.CONTROL_AE_LOCK, false);
                            break;
                        case 1:
                            setAeMode(CaptureRequest.CONTROL_AE_MODE_ON);
                            putParam(CaptureRequest.CONTROL_AE_LOCK, true);
                            break;
                        // Choice 2 runs one preview first to read the exposure time and
                        // sensitivity in effect, then switches AE off with those values so
                        // exposure stays fixed at them.
                        case 2:

                            if (super.executeImpl() < 0) {

                                setResultCode(-2);
                                return -2;
                            }

                            setExposureTime((long) lastResult.get(CaptureResult.SENSOR_EXPOSURE_TIME));
                            sensitivity = (int) lastResult.get(CaptureResult.SENSOR_SENSITIVITY);
                            setAeMode(CaptureRequest.CONTROL_AE_MODE_OFF);
                            break;
                        default:
                            setResultCode(-2);
                            return -2;
                    }

                    // Each accepted choice then runs the preview once more with the new AE
                    // settings.
                    intervalMs = 300;

                    if (super.executeImpl() < 0) {

                        intervalMs = 0;
                        setResultCode(-2);
                        return -2;
                    }

                    intervalMs = 0;
                    setResultCode(2);
                    return 2;
                } else {

                    setResultCode(-3);
                    return -3;
                }
        }
    }
}
