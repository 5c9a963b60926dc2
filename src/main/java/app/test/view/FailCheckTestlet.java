/*
 * Runs a nested FactoryCameraTestlet. If it returns a negative value, the test records -1 in
 * checkResult and sets failMessage to "FAIL". It then posts a UI task, waits through
 * waitForResume(1000) and reports checkResult. factoryTestlet must be assigned before execution,
 * and on success checkResult keeps its earlier value, which is 0 by default.
 */
package app.test.view;

import app.camera.CameraController;
import app.camera.DispatchTask;
import app.camera.ui.FocusIndicator;

import app.listener.TestletListener;

import camera.testlet.BaseTestlet;
import camera.testlet.FactoryCameraTestlet;

import android.content.Intent;
import android.view.ViewGroup;

public final class FailCheckTestlet extends BaseTestlet {

    public int checkResult;
    public FocusIndicator focusIndicator;
    public FactoryCameraTestlet factoryTestlet;
    public String failMessage;

    public FailCheckTestlet(CameraController cameraController, ViewGroup viewGroup, TestletListener testletListener, Intent intent) {
        super(cameraController, viewGroup, testletListener, intent);
    }

    @Override
    public final int executeImpl() throws InterruptedException {
        try {
            if (this.factoryTestlet.execute2() < 0) {
                this.checkResult = -1;
                this.failMessage = "FAIL";
            }
        } catch (InterruptedException interruptedException) {
            // The interruption is logged and rethrown, so the caller still sees it and no result
            // code is set.
            interruptedException.printStackTrace();
            throw interruptedException;
        }
        runOnUi(new DispatchTask(10, this));
        waitForResume(1000);
        setResultCode(this.checkResult);
        return this.checkResult;
    }
}
