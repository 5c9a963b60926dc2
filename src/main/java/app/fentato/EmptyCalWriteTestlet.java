/*
 * Each run hook adds an arg4 extra naming the operation to a copy of the launch intent:
 * writeEmptyAtCal, writeEmptyNorritra(n) or writeEmptyUdcCal. It then runs the matching child
 * testlet and turns its result into a boolean. The VST hook runs nothing.
 */
package app.fentato;

import app.camera.CameraController;

import app.norritra.testlet.NorritraDataTestlet;

import camera.testlet2.AtCalBatchTestlet;

import camera.testlet3.UdcCalTestlet;

import com.sec.android.app.camera.processor.norritra.NorritraManager;

import app.listener.TestletListener;

import android.content.Intent;
import android.view.ViewGroup;

public final class EmptyCalWriteTestlet extends ChooseCalTypeMenu {

    @Override
    public boolean runDefaultCal() throws InterruptedException {
        Intent extraIntent = copyIntentWithExtra("arg4", "writeEmptyAtCal");
        AtCalBatchTestlet testlet = new AtCalBatchTestlet(cameraContext, container, listener, extraIntent, 1);
        // Hex identity hash in the tag tells apart log lines from separate instances; lastArg4
        // mirrors the extra just set.
        testlet.tag = "GARLEVEL/ATCalInitDataTestlet:" + Integer.toHexString(System.identityHashCode(testlet));
        testlet.lastArg4 = "writeEmptyAtCal";
        // Needs a strictly positive result, so 0 counts as failure here, unlike the Norritra loop,
        // which fails only on negatives.
        return testlet.execute2() > 0;
    }

    @Override
    public boolean runNorriTra() throws InterruptedException {
        // One camera is assumed when no NorritraManager instance exists.
        int calCount = 1;
        if (NorritraManager.instance != null) {
            calCount = NorritraManager.getCalCameraCount(cameraContext.getContext());
        }
        boolean result = true;
        // Camera indices run 1 to calCount inclusive, e.g. a count of 2 gives
        // writeEmptyNorritra(1) and writeEmptyNorritra(2). A failure clears result but later
        // cameras still run.
        for (int i = 1; i <= calCount; i++) {
            Intent extraIntent = copyIntentWithExtra("arg4", "writeEmptyNorritra(" + i + ")");
            NorritraDataTestlet testlet = new NorritraDataTestlet(cameraContext, container, listener, extraIntent, 0);
            if (testlet.execute2() < 0) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public boolean runOtherCal() throws InterruptedException {
        Intent extraIntent = copyIntentWithExtra("arg4", "writeEmptyUdcCal");
        UdcCalTestlet testlet = new UdcCalTestlet(cameraContext, container, listener, extraIntent, 0);
        return testlet.execute2() > 0;
    }

    @Override
    public boolean runVstCal() {
        // Always reports false without running anything.
        return false;
    }

    public EmptyCalWriteTestlet(CameraController controller, ViewGroup group, TestletListener listener, Intent intent) {
        super(controller, group, listener, intent);
    }
}
