/*
 * Supplies the erase actions behind each calibration choice of ChooseCalTypeMenu. These are a
 * batch AT erase testlet, a second calibration testlet, a presence check on cal files, and
 * deletion of one file under the camera efs folder. Each action reports a boolean, and for the
 * testlets that boolean comes from a positive execute2 result.
 */
package app.fentato;

import app.camera.CameraController;
import app.camera.sysfs.FactoryUtil;

import camera.testlet2.AtCalBatchTestlet;
import camera.testlet3.UdcCalTestlet;

import com.sec.android.app.camera.processor.norritra.NorritraManager;

import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

public final class CalEraseMenu extends ChooseCalTypeMenu {
    public CalEraseMenu(CameraController cameraController, ViewGroup viewGroup, DngCaptureMenuTestlet dngCaptureMenuTestlet, Intent intent) {
        super(cameraController, viewGroup, dngCaptureMenuTestlet, intent);
    }

    @Override
    public final boolean runDefaultCal() throws InterruptedException {
        // The erase command is passed as the "arg4" extra of the intent given to the batch
        // testlet, and lastArg4 is set to the same value below.
        Intent iCopyIntentWithExtra = copyIntentWithExtra("arg4", "AT_CAL_ERASE");
        AtCalBatchTestlet atCalBatchTestlet = new AtCalBatchTestlet(this.cameraContext, this.container, this.listener, iCopyIntentWithExtra, 0);
        atCalBatchTestlet.tag = "GARLEVEL/ATCalEraseTestlet";
        atCalBatchTestlet.lastArg4 = "AT_CAL_ERASE";
        // Any result above zero counts as success, so zero and negative codes give false.
        return atCalBatchTestlet.execute2() > 0;
    }

    /**
     * True only when the cal1 files exist, plus the cal2 files when more than one cal camera is
     * reported. The count defaults to 1 without a NorritraManager instance. For example, a count
     * of 2 with cal2 missing gives false.
     */
    @Override
    public final boolean runNorriTra() {
        int calCameraCount = 1;
        if (NorritraManager.instance != null) {
            calCameraCount = NorritraManager.getCalCameraCount(this.cameraContext.getContext());
        }
        boolean cal1Present = NorritraManager.areCalFilesPresent(this.cameraContext.getContext(), "cal1");
        return calCameraCount > 1 && !NorritraManager.areCalFilesPresent(this.cameraContext.getContext(), "cal2") ? false : cal1Present;
    }

    @Override
    public final boolean runOtherCal() throws InterruptedException {
        // Uses statusIntent with no added extra and mode 1, and success again means a positive
        // result.
        return new UdcCalTestlet(this.cameraContext, this.container, this.listener, this.statusIntent, 1).execute2() > 0;
    }

    @Override
    public final boolean runVstCal() {
        // A failed delete is logged and returns false, so the caller sees the erase as failed.
        if (!FactoryUtil.deleteFile("/mnt/vendor/efs/camera/", "itof_xtalk_cal_data.bin")) {
            Log.e(this.tag, "Fail to delete cal file!");
            return false;
        }
        return true;
    }
}
