/*
 * Reads the OIS noise standard deviation from sysfs for the camera named by arg4 and reports it as
 * the result detail. A value of "0" skips opening a camera and instead powers OIS on and off
 * around the read. Any other value first opens that camera through a reused
 * PreviewAtCommandTestlet. Success (3) needs a non-empty reading. Empty input, an unknown or
 * non-OIS camera, or a missing reading give -3, and a failed camera open returns -1.
 */
package camera.testlet3;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import app.camera.CameraController;
import app.camera2.DeviceTotalInfo;
import app.log.LogHelper;
import app.camera.sysfs.FactoryUtil;
import app.test.OisBaseTestlet;
import camera.testlet.PreviewAtCommandTestlet;
import app.listener.TestletListener;

public final class OisNoiseTestlet extends OisBaseTestlet {

    /**
     * Created on first use and then reused across runs; only its camera id is replaced each time.
     */
    public PreviewAtCommandTestlet cameraTestlet;

    public OisNoiseTestlet(CameraController cameraController, ViewGroup viewGroup, TestletListener testletListener, Intent intent) {
        super(cameraController, viewGroup, testletListener, intent);
    }

    @Override
    public final int executeImpl() throws InterruptedException {
        String string = statusIntent.getStringExtra("arg4");
        if (TextUtils.isEmpty(string)) {
            Log.i(this.tag, "executeImpl no arg4 parameter input");
            this.setResultCode(-3);
            return -3;
        } else {
            // "0" reads the OIS noise data without opening a camera
            if (!"0".equals(string)) {
                String cameraId = this.cameraManager.getCameraId(string);
                Log.d(this.tag, "executeImpl: test camera : " + string + ", id : " + cameraId);
                if (TextUtils.isEmpty(cameraId)) {
                    this.setResultCode(-3);
                    return -3;
                }

                if (!DeviceTotalInfo.isOisSupported(cameraId)) {
                    Log.e(this.tag, "executeImpl ois unsupported camera - " + cameraId + ", " + DeviceTotalInfo.isBaseCamera(cameraId));
                    this.setResultCode(-3);
                    return -3;
                }
                if (this.cameraTestlet == null) {
                    this.cameraTestlet = new PreviewAtCommandTestlet(this.cameraContext, this.container, this.listener, this.statusIntent, 0);
                }

                this.cameraTestlet.setCameraId(cameraId);
                int execute = this.cameraTestlet.execute2();
                // Only -1 is treated as an open failure; any other code goes on to read the noise
                // data.
                if (execute == -1) {
                    this.waitForResume(30);
                    this.cameraContext.close2();
                    Log.e(this.tag, "executeImpl failed to open camera " + string);
                    this.setResultCode(execute);
                    return execute;
                }
            } else {
                Log.i(this.tag, "executeImpl read Ois Noise data without opening camera");
            }

            // When a camera was opened, OIS is taken as powered already; otherwise
            // controlOisPower(true) must succeed before any read.
            boolean cameraOpened = !"0".equals(string);
            boolean oisReady;
            if (!cameraOpened) {
                Log.i(this.tag, "readOisNoiseData power on OIS without opening a camera");
                oisReady = this.controlOisPower(true);
            } else {
                oisReady = cameraOpened;
            }

            String noiseData = null;
            if (oisReady) {
                String readValue = null;
                try {
                    readValue = FactoryUtil.readLine("/sys/class/camera/ois/ois_noise_stdev");
                } catch (Exception e) {
                    Log.e(this.tag, "readOisNoiseData " + e);
                } finally {
                    // Power-off runs in finally, so it also follows a failed read. If power-off
                    // fails, a value that was read successfully is dropped, which turns the result
                    // into -3.
                    if (!cameraOpened) {
                        Log.i(this.tag, "readOisNoiseData power off OIS without opening a camera");
                        boolean poweredOff = this.controlOisPower(false);
                        if (!poweredOff && !TextUtils.isEmpty(readValue)) {
                            Log.e(this.tag, "readOisNoiseData: " + readValue + " but reset null(power off failed)");
                            readValue = null;
                        }
                    }
                }
                noiseData = readValue;

                LogHelper.log("readOisNoiseData: ", noiseData, this.tag);
            }

            this.detail = noiseData;
            // The wait and close also run in the "0" case, where no camera was opened here.
            this.waitForResume(30);
            this.cameraContext.close2();
            int result;
            // Any non-empty text passes, whatever its value.
            if (TextUtils.isEmpty(this.detail)) {
                result = -3;
            } else {
                result = 3;
            }

            this.setResultDetail(this.detail, result);
            return result;
        }
    }
}
