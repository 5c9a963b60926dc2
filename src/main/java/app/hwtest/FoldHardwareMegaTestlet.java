/*
 * Hardware check for fold devices: it picks facing "F" when the main display is in use or the
 * device is not a fold type, and "U" otherwise, then runs the parent's per-camera sub tests for
 * that facing.
 */
package app.hwtest;

import android.content.Intent;
import android.view.ViewGroup;

import app.camera.CameraController;
import app.camera.sysfs.FoldUtil;

import com.sec.android.app.camera.feature.Feature;

import app.listener.TestletListener;

public final class FoldHardwareMegaTestlet extends HardwareMegaTestlet {
    public FoldHardwareMegaTestlet(CameraController cameraController, ViewGroup viewGroup, TestletListener testletListener, Intent intent) {
        super(cameraController, viewGroup, testletListener, intent);
    }

    @Override // app.hwtest.HardwareMegaTestlet
    public final int executeImpl() throws InterruptedException {
        if (FoldUtil.isMainLcd(this.cameraContext.getContext()) || !Feature.isDeviceTypeFold()) {
            this.facing = "F";
        } else {
            this.facing = "U";
        }
        return super.executeImpl();
    }
}
