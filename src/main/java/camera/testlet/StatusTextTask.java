package camera.testlet;

import android.widget.TextView;

/**
 * Shows text on the error view in the given colour and rotation, on top of its siblings. Does
 * nothing when the container had no error view.
 */
public final class StatusTextTask implements Runnable {
    public final BaseTestlet testlet;
    public final String text;
    public final int color;
    public final int rotation;

    public StatusTextTask(BaseTestlet testlet, String text, int color, int rotation) {
        this.testlet = testlet;
        this.text = text;
        this.color = color;
        this.rotation = rotation;
    }

    @Override
    public final void run() {
        TextView textView = testlet.errorView;
        if (textView != null) {
            textView.setText(text);
            textView.setTextColor(color);
            textView.setRotation(rotation);
            textView.bringToFront();
        }
    }
}
