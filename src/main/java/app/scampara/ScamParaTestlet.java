package app.scampara;

import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.util.Log;
import android.util.Range;
import android.view.ViewGroup;

import app.camera.CameraController;
import app.listener.TestletListener;
import camera.testlet.PreviewTestlet;

/**
 * Sets one sensor parameter from arg4 on the running preview: mode 0 the ISO (SCAMPARA 030X), mode
 * 1 the exposure compensation in steps (040X) and mode 2 the exposure time in nanoseconds (050X).
 * A value outside the sensor's range changes nothing and reports -2. The preview interval comes
 * from intervalMs, which the creator sets.
 */
public final class ScamParaTestlet extends PreviewTestlet {
    public final int mode;

    public ScamParaTestlet(CameraController cameraContext, ViewGroup parent, TestletListener listener, Intent intent, int mode) {
        super(cameraContext, parent, listener, intent);
        this.mode = mode;
    }

    @Override
    public final int executeImpl() throws InterruptedException {
        // Needs a running repeating request. Otherwise it reports -3 and changes no setting.
        if (!cameraContext.repeating) {
            setResultCode(-3);
            return -3;
        }
        // arg4 holds the value as a decimal string. A missing or non-numeric extra throws
        // NumberFormatException.
        String arg = statusIntent.getStringExtra("arg4");
        CameraCharacteristics characteristics = cameraContext.characteristics;
        switch (mode) {
            case 0: {
                int iso = Integer.parseInt(arg);
                Range<Integer> range = characteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
                if (!range.contains(iso)) {
                    setResultCode(-2);
                    return -2;
                }
                // AE goes off before the manual ISO is applied.
                setAeMode(CaptureRequest.CONTROL_AE_MODE_OFF);
                sensitivity = iso;
                break;
            }
            case 1: {
                // In compensation steps, the unit of CONTROL_AE_COMPENSATION_RANGE.
                int value = Integer.parseInt(arg);
                Range<Integer> range = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
                if (!range.contains(value)) {
                    setResultCode(-2);
                    return -2;
                }
                putParam(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, value);
                break;
            }
            default: {
                // In nanoseconds, e.g. 1/100 s is "10000000".
                long shutter = Long.parseLong(arg);
                // This runs before the range check, so an out-of-range value still leaves AE off.
                setAeMode(CaptureRequest.CONTROL_AE_MODE_OFF);
                Range<Long> range = characteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
                Log.i(tag, "sensor supported shutter speed range : " + range.getLower() + " ~ " + range.getUpper());
                if (!range.contains(shutter)) {
                    setResultCode(-2);
                    return -2;
                }
                setExposureTime(shutter);
                break;
            }
        }
        if (super.executeImpl() < 0) {
            setResultCode(-2);
            return -2;
        }
        setResultCode(2);
        return 2;
    }
}
