// Stand-in for the phone's camera HAL vendor tags: the vendor characteristics and result keys, by the
// names and types that the phone's framework declares, so that keys the app builds by name match them.
package phone;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.util.Size;

final class PhoneKeys {
    static final CameraCharacteristics.Key<String[]> SENSOR_NAME =
            new CameraCharacteristics.Key<>("samsung.android.sensor.info.sensorName", String[].class);
    static final CameraCharacteristics.Key<Integer> PHYSICAL_TYPE =
            new CameraCharacteristics.Key<>("samsung.android.sensor.info.physicalType", primitive(int.class));
    static final CameraCharacteristics.Key<String[]> PHYSICAL_DEVICES =
            new CameraCharacteristics.Key<>("samsung.android.logicalMultiCamera.physicalDevices", String[].class);
    static final CameraCharacteristics.Key<int[]> AVAILABLE_FEATURES =
            new CameraCharacteristics.Key<>("samsung.android.control.availableFeatures", int[].class);
    static final CameraCharacteristics.Key<int[]> LIVE_HDR_MODES =
            new CameraCharacteristics.Key<>("samsung.android.control.liveHdrAvailableModes", int[].class);
    static final CameraCharacteristics.Key<int[]> PICTURE_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availablePictureStreamConfigurations", int[].class);
    static final CameraCharacteristics.Key<int[]> DEPTH_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.depth.availableDepthStreamConfigurations", int[].class);
    static final CameraCharacteristics.Key<Size> MULTI_CALIBRATION_CAPTURE_SIZE =
            new CameraCharacteristics.Key<>("samsung.android.scaler.multiCalibrationCaptureSize", Size.class);
    static final CameraCharacteristics.Key<Rect> FULL_ACTIVE_ARRAY_SIZE =
            new CameraCharacteristics.Key<>("samsung.android.sensor.info.fullActiveArraySize", Rect.class);
    static final CameraCharacteristics.Key<byte[]> INTRINSIC_CALIBRATION =
            new CameraCharacteristics.Key<>("samsung.android.sensor.info.intrinsicCalibration", byte[].class);

    static final CaptureResult.Key<Integer> BRIGHTNESS_VALUE =
            new CaptureResult.Key<>("samsung.android.control.brightnessValue", primitive(int.class));
    static final CaptureResult.Key<Integer> SINGLE_LUMINANCE =
            new CaptureResult.Key<>("samsung.android.sensor.singleLuminance", primitive(int.class));
    static final CaptureResult.Key<int[]> CURRENT_LENS_INFO =
            new CaptureResult.Key<>("samsung.android.lens.info.currentInfo", int[].class);
    static final CaptureResult.Key<int[]> AF_CALIBRATION_RESULT =
            new CaptureResult.Key<>("samsung.android.control.afCalibrationResult", int[].class);

    static final CaptureRequest.Key<Integer> AF_CALIBRATION_TRIGGER =
            new CaptureRequest.Key<>("samsung.android.control.afCalibrationTrigger", primitive(int.class));
    static final CaptureRequest.Key<Integer> FOCUS_LENS_POS =
            new CaptureRequest.Key<>("samsung.android.lens.focusLensPos", primitive(int.class));

    @SuppressWarnings("unchecked")
    private static <T> Class<T> primitive(Class<?> type) {
        return (Class<T>) type;
    }

    private PhoneKeys() {
    }
}
