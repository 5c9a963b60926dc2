/*
 * Runs on the UI thread to update a JpegCaptureAtCommandTestlet's focus indicator. Kind 0 hides
 * the indicator, kind 1 draws it in the focusing color and kind 2 in the success color, and any
 * other value draws the failure color, as the log lines name them.
 */
package camera.testlet;

import android.util.Log;

public final class FocusIndicatorRunnable implements Runnable {
    public final int kind;
    public final JpegCaptureAtCommandTestlet testlet;

    public FocusIndicatorRunnable(JpegCaptureAtCommandTestlet testlet, int i) {
        kind = i;
        this.testlet = testlet;
    }

    @Override
    public final void run() {
        int i = kind;
        JpegCaptureAtCommandTestlet testlet = this.testlet;
        switch (i) {
            case 0:
                testlet.focusIndicator.hide();
                return;
            case 1:
                Log.d("GARLEVEL/FocusIndicator", "drawFocusing");
                testlet.focusIndicator.drawColor(-1);
                return;
            case 2:
                Log.d("GARLEVEL/FocusIndicator", "drawSuccess");
                testlet.focusIndicator.drawColor(-16711936);
                return;
            // JpegCaptureAtCommandTestlet posts kind 3 after a failed focus attempt, and that
            // value lands here.
            default:
                Log.d("GARLEVEL/FocusIndicator", "drawFailed");
                testlet.focusIndicator.drawColor(-65536);
                return;
        }
    }
}
