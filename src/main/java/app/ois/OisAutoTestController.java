/*
 * Runs the OIS auto test as a repeating loop and reports its result code. Each pass posts an
 * alignment prompt, runs the test, posts per-camera result rows, fills in the pass or fail text,
 * posts the status display, then calls waitForResume. Progress comes from clicks: restart clears
 * running3 and calls resumeTest, which ends the loop, while recalibrate clears the results and
 * resumes for another pass. The runnables read the shared fields of views: context holds the
 * distance text and previewCamera holds the status text.
 */
package app.ois;

import com.sec.android.app.camera.R;
import app.camera.CameraController;

import app.camera.MultiCameraManager;

import app.test.OisAutoTestTestlet;

import app.test.OisBaseTestlet;

import app.listener.TestletListener;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * The test base class drives executeImpl and key events, and the result buttons deliver clicks to
 * this class.
 */
public final class OisAutoTestController extends OisAutoTestTestlet implements View.OnClickListener {
    public MultiCameraManager views;
    public boolean running3;
    /**
     * Holds 1 after a passing run and -1 after a failing one; executeImpl sets it at the end of
     * each pass.
     */
    public int result;

    public OisAutoTestController(final CameraController controller, ViewGroup stub, TestletListener listener, Intent intent) {
        super(controller, stub, listener, intent);
    }

    @Override
    public final void stopTest() {
        // While OIS data is still being read, power is left on and keepOisOn is set instead.
        if (readingOisData) {
            Log.i(tag, "stopTest: skip power off during ois test");
            keepOisOn = true;
        } else {
            turnOffOisPower();
        }
        super.stopTest();
    }

    @Override
    public final int executeImpl() throws InterruptedException {
        running3 = true;
        while (running3) {
            runOnUi(new OisTestRunnable(this, 1));
            runAutoTest(this.autoTestPath);
            Log.d(tag, "displayResult: setResult");
            // Shown as the distance in every camera result row built by type 2.
            views.context = "150";
            runOnUi(new OisTestRunnable(this, 2));
            // With threshold "0", previewCamera is not set here, so type 3 shows whatever text it
            // already holds, or hides the status if it is empty.
            if ("0".equals(this.threshold)) {
                Log.e(tag, "displayResult: hide test result when threshold is 0");
            } else {
                Log.i(tag, "displayResult: show " + autoTestPassed);
                views.previewCamera = ((View) views.holder).getContext().getString(autoTestPassed ? R.string.global_pass : R.string.global_fail);
            }
            this.result = autoTestPassed ? 1 : -1;
            runOnUi(new OisTestRunnable(this, 3));
            // The next pass starts only after resumeTest has been called by a click handler.
            waitForResume(0);
        }
        setResultCode(this.result);
        return this.result;
    }

    /**
     * The on click event handler.
     * @param view - the view.
     */
    @Override
    public final void onClick(View view)
    {
        // Restart ends the loop after the current wait, while recalibrate clears the results and
        // starts another pass.
        switch (view.getId()) {
            case R.id.restart:
                this.running3 = false;
                resumeTest();
                break;

            case R.id.recalibrate:
                this.runOnUi(new OisTestRunnable(this, 0));
                break;
        }

    }

    /**
     * Key handler.
     * @param keyCode - the key code
     * @param event - the event
     * @return true if event was handled, false otherwise.
     */
    @Override
    public final boolean handleKeyEvent(int keyCode, KeyEvent event)
    {
        // Home and Back are consumed only while OIS power is on. Any other key, or any key with
        // power off, returns false so it is passed on.
        if (!(keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) || !OisBaseTestlet.powerOnStatus) { return false; }
        Log.i(this.tag, "onKeyDown pass keyCode " + keyCode + " during Ois Auto Test");
        return true;
    }
}
