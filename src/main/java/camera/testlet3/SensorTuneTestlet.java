/*
 * Reads a sysfs node through SysfsReadTestlet. Mode 1 reads "af_hall", may store the camera type
 * and lens code extras as preferences, and on retry replays LensCodeTestlet and LensChartTestlet
 * from those preferences before allowing another attempt. Any other int mode reads "phy_tune" with
 * extendedErrors set. Mode 2, which the sysfs-name constructor fixes, rounds a numeric detail to
 * one decimal.
 */
package camera.testlet3;

import camera.testlet2.CameraTestlet;
import app.camera2.CameraIdManager;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import app.camera.CameraController;
import app.camera.sysfs.CameraUtils;
import camera.testlet.BaseTestlet;
import camera.testlet.SysfsReadTestlet;
import app.listener.TestletListener;

public final class SensorTuneTestlet extends SysfsReadTestlet {
    /**
     * 1 selects the af_hall and preference path in the constructor and in isRetryEnabled; 2 turns
     * on rounding in executeImpl; other values keep the parent's behaviour.
     */
    public final int mode;

    public SensorTuneTestlet(
            CameraController controller,
            ViewGroup container,
            TestletListener listener,
            Intent intent,
            String sysfsName) {
        super(controller, container, listener, intent, sysfsName);
        this.mode = 2;
    }

    public SensorTuneTestlet(
            CameraController controller,
            ViewGroup container,
            TestletListener listener,
            Intent intent,
            int mode) {
        super(controller, container, listener, intent, mode == 1 ? "af_hall" : "phy_tune");
        this.mode = mode;
        if (mode != 1) {
            this.tag = "FACAM/Ncamtest305XTestlet";
            this.extendedErrors = true;
            return;
        }
        this.tag = "FACAM/Ncamtest5120Testlet";
        this.cameraOpened = true;
        String stringExtra = intent.getStringExtra("camera_type");
        // Preferences are written and extendedErrors set only when camera_type is non-empty and
        // maps to a non-empty type, and lens_code is non-empty; the raw extra is stored, not the
        // mapped type.
        if (!TextUtils.isEmpty(stringExtra)) {
            String modelName = this.cameraManager.getCameraType(stringExtra);
            if (!TextUtils.isEmpty(modelName)) {
                String stringExtra2 = intent.getStringExtra("lens_code");
                if (!TextUtils.isEmpty(stringExtra2)) {
                    String str2 = this.tag;
                    StringBuilder sb = new StringBuilder();
                    sb.append("ACT test: ");
                    sb.append(stringExtra);
                    sb.append(", ");
                    sb.append(stringExtra2);
                    Log.i(str2, sb.toString());
                    android.support.v4.media.session.CameraTestUtils.putPreference(this.cameraContext.getContext(), "CameraType", stringExtra);
                    android.support.v4.media.session.CameraTestUtils.putPreference(this.cameraContext.getContext(), "LensCode", stringExtra2);
                    this.extendedErrors = true;
                }
            }
        }
    }

    @Override
    public boolean isRetryEnabled() {
        int i = this.mode;
        if (i != 1) {
            return super.isRetryEnabled();
        }
        LensCodeTestlet lensCodeTestlet;
        TestletListener testletListener = this.listener;
        ViewGroup viewGroup = this.container;
        boolean z = false;
        // On a factory binary no replay happens and z stays false, so retry is refused.
        if (!CameraUtils.isFactoryBinary()) {
            CameraController cameraController = this.cameraContext;
            String cameraType = android.support.v4.media.session.CameraTestUtils.getPreference(cameraController.getContext(), "CameraType", "");
            if (!TextUtils.isEmpty(cameraType)) {
                Log.e(this.tag, "001X has done before");
                try {
                    // The stored camera type goes in as "arg4" with skipLensCode set; a negative
                    // result from this run leaves z false.
                    lensCodeTestlet = new LensCodeTestlet(cameraController, viewGroup, testletListener, copyIntentWithExtra("arg4", cameraType));
                    lensCodeTestlet.skipLensCode = true;
                    if (lensCodeTestlet.execute2() >= 0) {
                        String lensCode = android.support.v4.media.session.CameraTestUtils.getPreference(cameraController.getContext(), "LensCode", "");
                        if (!TextUtils.isEmpty(lensCode)) {
                            Log.e(this.tag, "Lens code has set before");
                            // A failing LensChartTestlet disables retry at once.
                            if (new LensChartTestlet(cameraController, viewGroup, testletListener, copyIntentWithExtra("arg4", lensCode), 0).execute2() < 0) {
                                return z;
                            }
                            // Runs only after a successful chart run, pausing before retry is
                            // allowed.
                            BaseTestlet.sleepMillis(500);
                        } else {
                            Log.e(this.tag, "Lens code has not set before");
                        }
                        // Retry is allowed once the lens-code replay succeeds, whether or not a
                        // lens code was stored.
                        z = true;
                    }
                } catch (Exception e) {
                    // Exceptions from either replay are printed and leave z false.
                    e.printStackTrace();
                }
            } else {
                Log.e(this.tag, "001X has not done before");
            }
        }
        return z;
    }

    @Override
    public int executeImpl() {
        int i = this.mode;
        if (i != 2) {
            return super.executeImpl();
        }
        int executeImpl = super.executeImpl();
        // For example, detail "12.345" becomes 123.45, which rounds to 123 and then 12.3. A
        // non-numeric detail is left unchanged and the parent's return value is set as the result
        // code.
        if (CameraUtils.isFloatString(this.detail)) {
            // Round to one decimal
            StringBuilder sb = new StringBuilder();
            sb.append(Math.round(Float.parseFloat(this.detail) * 10.0f) / 10.0f);
            sb.append("");
            this.detail = sb.toString();
            setResult(this.detail);
        } else {
            setResultCode(executeImpl);
        }
        return executeImpl;
    }
}
