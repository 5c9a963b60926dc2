/*
 * Sets the testlet's errorView text color and its text size in sp, and does nothing when the
 * testlet has no errorView.
 */
package camera.testlet;

import android.util.TypedValue;

public final class TextStyleTask implements Runnable {
    public final BaseTestlet testlet;
    public final int color;
    public final int textSize;

    public TextStyleTask(BaseTestlet testlet, int color, int textSize) {
        this.testlet = testlet;
        this.color = color;
        this.textSize = textSize;
    }

    @Override
    public final void run() {
        if (testlet.errorView != null) {
            testlet.errorView.setTextColor(color);
            testlet.errorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }
}
