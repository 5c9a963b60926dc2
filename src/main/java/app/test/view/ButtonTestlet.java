/*
 * Holds a test run until the user presses Quit or Continue, then reports that choice as the result
 * code. executeImpl posts a UI task and blocks in waitForResume. onClick stores -1 or 1 in
 * buttonResult and calls resumeTest to wake the waiting test, so buttonResult is the value the two
 * sides share.
 */
package app.test.view;

import com.sec.android.app.camera.R;
import app.camera.CameraController;
import app.camera.DispatchTask;
import app.camera.ui.FocusIndicator;

import app.listener.TestletListener;

import camera.testlet.BaseTestlet;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

public final class ButtonTestlet extends BaseTestlet implements View.OnClickListener {

    public int buttonResult;
    public FocusIndicator focusIndicator;

    public ButtonTestlet(CameraController cameraController, ViewGroup viewGroup, TestletListener testletListener, Intent intent) {
        super(cameraController, viewGroup, testletListener, intent);
    }

    @Override
    public final int executeImpl() throws InterruptedException {
        runOnUi(new DispatchTask(9, this));
        waitForResume(0);
        // If the test resumes without a click, buttonResult keeps its earlier value, such as the 1
        // that DualPreTestlet presets.
        setResultCode(this.buttonResult);
        return this.buttonResult;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnQuit:
                this.buttonResult = -1;
                resumeTest();
                return;
            case R.id.btnContinue:
                this.buttonResult = 1;
                resumeTest();
                return;
            // Clicks on other views are ignored, and the test stays blocked.
            default:
                return;
        }
    }
}
