/*
 * Handles the OK button of the error dialog built by TestletUiTask. It clears the static
 * errorDialogShown flag, then lets the testlet decide through onDialogDismissed whether to end the
 * test.
 */
package camera.testlet;

import android.content.DialogInterface;
import android.util.Log;

public final class ErrorDialogClickListener implements DialogInterface.OnClickListener {
    public final BaseTestlet testlet;

    public ErrorDialogClickListener(BaseTestlet testlet) {
        this.testlet = testlet;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BaseTestlet testlet = this.testlet;
        BaseTestlet.errorDialogShown = false;
        testlet.onDialogDismissed();
        Log.v(testlet.tag, "button clicked error dialog...");
    }
}
