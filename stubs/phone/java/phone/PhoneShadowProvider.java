// Stand-in for the phone's hardware as a whole: lists the shadows of the phone stand-in for every
// Robolectric run (META-INF/services/org.robolectric.internal.ShadowProvider). Priority 1 puts it before
// Robolectric's own provider, so these shadows and pickers win; reset() drops the phone's per-run state.
package phone;

import org.robolectric.internal.ShadowProvider;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import javax.annotation.Priority;

@Priority(1)
public class PhoneShadowProvider implements ShadowProvider {
    @Override
    public void reset(org.robolectric.internal.ClassTracker classTracker) {
        PhoneImageReader.forgetAll();
        PhoneTextureView.forgetAll();
        PhoneRenderScript.forgetAll();
        PhoneAllocation.forgetAll();
    }

    @Override
    public String[] getProvidedPackageNames() {
        // Lists no packages, so this provider has Robolectric instrument nothing more; the android
        // classes it shadows are already instrumented by Robolectric itself.
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Arrays.asList(
                shadow("android.hardware.camera2.CameraCharacteristics", "phone.PhoneCameraCharacteristics"),
                shadow("android.hardware.camera2.impl.CameraDeviceImpl", "phone.PhoneCameraDevice"),
                shadow("android.hardware.camera2.CameraManager", "phone.PhoneCameraManager"),
                shadow("android.hardware.camera2.impl.CameraCaptureSessionImpl", "phone.PhoneCaptureSession"),
                shadow("android.media.ImageReader", "phone.PhoneImageReader"),
                shadow("android.media.ImageReader.SurfaceImage", "phone.PhoneImageReader$PhoneSurfaceImage"),
                shadow("android.view.TextureView", "phone.PhoneTextureView"),
                shadow("android.view.SurfaceView", "phone.PhoneSurfaceView"),
                shadow("android.hardware.Camera", "phone.PhoneCamera"),
                shadow("android.media.MediaRecorder", "phone.PhoneMediaRecorder"),
                shadow("android.media.MediaCodec", "phone.PhoneMediaCodec"),
                shadow("android.hardware.camera2.DngCreator", "phone.PhoneDngCreator"),
                shadow("android.renderscript.RenderScript", "phone.PhoneRenderScript"),
                shadow("android.hardware.SensorManager", "phone.PhoneSensorManager"),
                shadow("android.graphics.YuvImage", "phone.PhoneYuvImage"),
                shadow("android.renderscript.Allocation", "phone.PhoneAllocation"),
                shadow("android.os.Environment", "phone.PhoneEnvironment"),
                shadow("android.app.Activity", "phone.PhoneActivity"),
                shadow("android.app.Instrumentation", "phone.PhoneInstrumentation"));
    }

    @Override
    public Map<String, String> getShadowPickerMap() {
        return Map.of(
                "android.media.ImageReader", "phone.PhoneImageReader$Picker",
                "android.media.ImageReader$SurfaceImage", "phone.PhoneImageReader$SurfaceImagePicker");
    }

    private static Map.Entry<String, String> shadow(String className, String shadowClassName) {
        return new AbstractMap.SimpleEntry<>(className, shadowClassName);
    }
}
