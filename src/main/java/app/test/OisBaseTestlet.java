/*
 * Switches OIS power through the ois_power sysfs node and tracks the state in powerOnStatus. That
 * field is static, so the state is shared across all instances and subclasses, and it changes only
 * when a write succeeds. keepingPowerOn is only logged here, and subclasses decide what it means.
 */
package app.test;

import app.camera.CameraController;
import app.camera.sysfs.FactoryUtil;
import app.listener.TestletListener;
import camera.testlet.BaseTestlet;

import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

public abstract class OisBaseTestlet extends BaseTestlet {
    public static boolean powerOnStatus = false;
    public boolean keepingPowerOn = false;

    public OisBaseTestlet(CameraController controller, ViewGroup view, TestletListener listener, Intent intent) {
        super(controller, view, listener, intent);
        this.tag = "GARLEVEL/OisBaseTestlet";
    }

    public final boolean controlOisPower(boolean turnOn) {
        Log.i(this.tag, "controlOisPower: " + (turnOn ? "on" : "off") + ", mIsKeepingPowerOn=" + this.keepingPowerOn + ", mPowerOnStatus=" + powerOnStatus);
        // Writes "1" or "0". On failure the static status keeps its previous value and false is
        // returned.
        boolean result = FactoryUtil.writeSysfsTestValue("/sys/class/camera/ois/ois_power", turnOn ? "1" : "0");
        if (!result) {
           Log.e(this.tag, "ois power " + (turnOn ? "on" : "off") + " failed!");
        } else {
           powerOnStatus = turnOn;
        }

        return result;
    }

    public final void turnOffOisPower() {
        Log.d(this.tag, "turnOffOisPower: mIsKeepingPowerOn=" + this.keepingPowerOn + ", mPowerOnStatus=" + powerOnStatus);
        // Writes nothing when the shared status already says off, so a failed earlier power-on
        // does not cause an extra write.
        if (powerOnStatus) {
           this.controlOisPower(false);
        }

    }
}
