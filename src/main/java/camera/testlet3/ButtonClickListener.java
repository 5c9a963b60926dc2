/*
 * Handles clicks for two testlet screens, picked by the kind given at construction. Kind 0 resumes
 * a waiting ButtonTestlet. Any other kind flips the EEPROM reload system property for a
 * DngCaptureMenuTestlet and relabels the clicked button.
 */
package camera.testlet3;

import com.sec.android.app.camera.R;

import app.test.view.ButtonTestlet;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import app.camera.sysfs.CameraUtils;
import app.fentato.DngCaptureMenuTestlet;
import camera.testlet.BaseTestlet;

public final class ButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final BaseTestlet owner;

    public ButtonClickListener(BaseTestlet baseTestlet, int i) {
        this.kind = i;
        this.owner = baseTestlet;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ((ButtonTestlet) this.owner).resumeTest();
                return;
            default:
                // The owner must be a DngCaptureMenuTestlet on this path, or the cast throws
                // ClassCastException.
                DngCaptureMenuTestlet dngCaptureMenuTestlet = (DngCaptureMenuTestlet) this.owner;
                dngCaptureMenuTestlet.getClass();
                // toggle the EEPROM reload flag and show its new state
                CameraUtils.setEepromReload(!"1".equals(CameraUtils.getEepromReloadProp()));
                Button button = (Button) view;
                Context context = dngCaptureMenuTestlet.cameraContext.getContext();
                int i = R.string.reload_on;
                // The property is read again after the write, so the label shows the value
                // actually stored rather than the one requested.
                if (!"1".equals(CameraUtils.getEepromReloadProp())) {
                    i = R.string.reload_off;
                }
                button.setText(context.getString(i));
                return;
        }
    }
}
