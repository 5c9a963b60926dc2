// Stand-in for the phone's camera service behind CameraManager.openCamera: the device is opened as by
// Robolectric's camera manager, but onOpened comes after the time the service takes to power up and open
// a camera module (about 100 ms), not at once.
// Extends Robolectric's ShadowCameraManager, which keeps the cameras and their characteristics.
package phone;

import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraManager;

import java.util.concurrent.Executor;

@Implements(CameraManager.class)
public class PhoneCameraManager extends ShadowCameraManager {
    static final long OPEN_MS = 100;

    @Override
    protected CameraDevice openCameraDeviceUserAsync(String cameraId, CameraDevice.StateCallback callback, Executor executor, int uid, int oomScoreOffset) {
        Handler service = new Handler(Looper.getMainLooper());
        return super.openCameraDeviceUserAsync(cameraId, callback, r -> service.postDelayed(() -> executor.execute(r), OPEN_MS), uid, oomScoreOffset);
    }
}
