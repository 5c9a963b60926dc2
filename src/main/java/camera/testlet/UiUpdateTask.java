/*
 * UI runnable with two actions chosen by the constructor. Action 0 shows a styled string on the
 * result_text view in the testlet's container. Action 1 passes an id and a Serializable item to
 * the ResultCallback held in the CalibrationInfoSource's handle. The rotation field holds the view
 * rotation for action 0 and the callback id for action 1.
 */
package camera.testlet;

import com.sec.android.app.camera.R;

import android.text.SpannableStringBuilder;
import android.widget.TextView;

import callback.ResultCallback;
import app.camera2.CalibrationInfoSource;

import java.io.Serializable;

public final class UiUpdateTask implements Runnable {
    public final int action;
    public final Object target;
    public final int rotation;
    public final Object text;

    public UiUpdateTask(CalibrationInfoSource target, int id, Serializable item) {
        this.action = 1;
        this.target = target;
        this.rotation = id;
        this.text = item;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                BaseTestlet testlet = (BaseTestlet) this.target;
                TextView textView = (TextView) testlet.container.findViewById(R.id.result_text);
                textView.setText((SpannableStringBuilder) this.text);
                textView.setRotation(this.rotation);
                return;
            default:
                // The handle must hold a ResultCallback for this cast to succeed.
                ResultCallback resultCallback = (ResultCallback) ((CalibrationInfoSource) this.target).handle;

                resultCallback.onResult(this.rotation, this.text);
                return;
        }
    }

    public UiUpdateTask(BaseTestlet testlet, SpannableStringBuilder str) {
        this.action = 0;
        this.target = testlet;
        this.text = str;
        // Action 0 built here always uses rotation 0.
        this.rotation = 0;
    }
}
