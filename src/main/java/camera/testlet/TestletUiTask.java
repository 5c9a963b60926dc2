/*
 * UI-thread runnable whose action decides what it does with value. Action 0 puts the testlet's
 * statusText on errorView and rotates it by value degrees. Action 1 sets the result_text size to
 * value in sp. Any other action shows a non-cancelable error dialog titled by resource id value,
 * with the testlet's errorMessage as its message.
 */
package camera.testlet;

import com.sec.android.app.camera.R;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

public final class TestletUiTask implements Runnable {
    public final int action;
    public final BaseTestlet testlet;
    public final int value;

    /**
     * Action 1 with value 15 sets the result text to 15sp.
     */
    public TestletUiTask(BaseTestlet testlet) {
        this.action = 1;
        this.testlet = testlet;
        this.value = 15;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                BaseTestlet testlet = this.testlet;
                TextView textView = testlet.errorView;
                if (textView != null) {
                    textView.setText(testlet.statusText);
                    textView.setRotation(this.value);
                    textView.bringToFront();
                    return;
                }
                return;
            case 1:
                // Text size unit 2 is TypedValue.COMPLEX_UNIT_SP.
                ViewGroup viewGroup = this.testlet.container;
                ((TextView) viewGroup.findViewById(R.id.result_text)).setTextSize(2, this.value);
                return;
            default:
                BaseTestlet testlet2 = this.testlet;
                int i = this.value;
                AlertDialog.Builder builder = new AlertDialog.Builder(testlet2.cameraContext.getContext());
                builder.setTitle(i);
                builder.setMessage(testlet2.errorMessage);
                builder.setPositiveButton(R.string.ok, new ErrorDialogClickListener(testlet2));
                builder.setCancelable(false);
                AlertDialog create = builder.create();
                // Stored on the testlet so that showErrorDialog can see a dialog is showing and
                // dismiss it.
                testlet2.errorDialog = create;
                create.show();
                return;
        }
    }

    public TestletUiTask(BaseTestlet testlet, int value, int action) {
        this.action = action;
        this.testlet = testlet;
        this.value = value;
    }
}
