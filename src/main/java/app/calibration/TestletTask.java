/*
 * Runnable whose action picks one of three jobs for a PreviewTestlet. Action 0 runs on the key
 * handler's own thread, sleeps 500 ms and clears a pending first volume-down press, so a later
 * press starts a new cycle. Action 1 sets the result panel's bottom padding to the owner's
 * paddingBottom and shows the panel; any other action hides it. executeTests posts actions 1 and 2
 * through runOnUi.
 */
package app.calibration;

import android.util.Log;
import android.widget.LinearLayout;

import app.camera.ui.ButtonPanel;

public final class TestletTask implements Runnable {
    public final int action;
    public final PreviewTestlet owner;

    public TestletTask(PreviewTestlet testlet, int taskType) {
        action = taskType;
        owner = testlet;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                PreviewTestlet testlet = owner;
                try {
                    Thread.sleep(500);
                    if (testlet.lastVolumeDownTime > 0) {
                        Log.d(testlet.tag, "onKeyDown reset double click");
                        testlet.lastVolumeDownTime = 0;
                        return;
                    }
                    return;
                } catch (Exception e) {
                    Log.e(testlet.tag, "onKeyDown sleep " + e);
                    if (testlet.clickThread != null) {
                        testlet.clickThread.interrupt();
                        testlet.clickThread = null;
                    }
                    return;
                }
            case 1:
                ButtonPanel buttonPanel = owner.resultPanel;
                int padding = owner.paddingBottom;
                LinearLayout linearLayout = (LinearLayout) buttonPanel.buttonContainer;
                if (linearLayout != null) {
                    linearLayout.setPadding(
                            linearLayout.getPaddingLeft(),
                            buttonPanel.buttonContainer.getPaddingTop(),
                            buttonPanel.buttonContainer.getPaddingRight(),
                            padding);
                }
                owner.resultPanel.show();
                return;
            default:
                owner.resultPanel.hide();
        }
    }
}
