/*
 * Reads one line from a camera sysfs file and reports it. The camera id comes from the open camera
 * device when cameraOpened is set, otherwise from the launching intent's "arg4" extra.
 * cameraManager builds the path from that id and fileName. Failures return -2 and success returns
 * 2, or -3 and 3 when extendedErrors is set. The line read becomes both the result extra and
 * detail.
 */
package camera.testlet;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import app.camera.CameraController;
import app.camera.sysfs.FactoryUtil;
import app.listener.TestletListener;
import app.log.LogHelper;

/**
 * Testlet that reads a sysfs value for the camera and reports it as the result.
 */
public class SysfsReadTestlet extends BaseTestlet {

    public boolean cameraOpened = false;
    public final String fileName;
    public boolean extendedErrors = false;

    public boolean isRetryEnabled() {
        return false;
    }

    public SysfsReadTestlet(CameraController cameraContext,
                            ViewGroup parent,
                            TestletListener callback,
                            Intent intent, String fileName) {
        super(cameraContext, parent, callback, intent);
        tag = "GARLEVEL/ReadSysFsTestlet";
        this.fileName = fileName;
    }

    @Override
    public int executeImpl() {
        // With isRetryEnabled returning false the method returns here. If it returns true,
        // facingVal stays empty below and the run fails at that check instead.
        if (cameraOpened
                && getCameraDevice() == null) {
            Log.e(tag, "executeImpl: camera not opened");
            if (!isRetryEnabled()) {
                setResultCode(extendedErrors ? -3 : -2);
                return extendedErrors ? -3 : -2;
            }
        }

        String facingVal = "";
        String devFile = "";

        if (cameraOpened) {
            if (null != getCameraDevice()) {
                facingVal = getCameraDevice().getId();
            }
        } else {
            facingVal = statusIntent.getStringExtra("arg4");
        }

        if (TextUtils.isEmpty(facingVal)) {
            setResultCode(extendedErrors ? -3 : -2);
            return extendedErrors ? -3 : -2;
        }

        devFile = cameraManager.getSysfsPath(facingVal, fileName);
        detail = FactoryUtil.readLine(devFile);
        LogHelper.appendAndLog(new StringBuilder("Sysfs result : "), detail, tag);
        // An empty line counts as failure; in that case no result string is stored.
        if (TextUtils.isEmpty(detail)) {
            setResultCode(extendedErrors ? -3 : -2);
            return extendedErrors ? -3 : -2;
        } else {
            setResult(detail);
        }
        return extendedErrors ? 3 : 2;
    }
}
