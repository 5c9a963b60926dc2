/*
 * Shows a radio-button chooser of calibration types and runs the one the user picks, reporting 4
 * on success and -4 on failure. The constructor fills calTypes from product and feature flags.
 * executeImpl posts UI tasks that set up and enable the chooser, then blocks in waitForResume and
 * reports whatever result holds at that point. onClick reacts to the action button: it locks the
 * chooser, dispatches through runSelectedAction to one of the abstract hooks, stores the outcome
 * in result, posts a toast task and re-enables the controls.
 */
package app.fentato;

import com.sec.android.app.camera.R;

import app.camera2.CalibrationInfoSource;
import app.camera.CameraController;
import app.camera.UiActionTask;
import app.camera.sysfs.CameraUtils;
import camera.testlet.BaseTestlet;
import app.camera.ui.ItemChooserView;
import app.listener.TestletListener;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sec.android.app.camera.feature.Feature;

import java.util.ArrayList;

public abstract class ChooseCalTypeMenu extends BaseTestlet implements View.OnClickListener {
    /**
     * Localized labels of the offered calibration types. runSelectedAction matches the checked
     * button's text against the same string resources, so every label must come from one of them.
     */
    public final ArrayList calTypes;
    public ItemChooserView panel;
    /**
     * Shared between onClick, which writes it, and both executeImpl and MenuActionTask, which read
     * it; MenuActionTask treats any value above zero as success.
     */
    public int result;
    public String label;

    public ChooseCalTypeMenu(CameraController cameraController, ViewGroup viewGroup, TestletListener deviceUtil, Intent intent) {
        super(cameraController, viewGroup, deviceUtil, intent);
        calTypes = new ArrayList<>();
        // result starts at -4, the value onClick stores on failure, so resuming without any click
        // reports -4.
        result = -4;
        label = "";
        tag = "GARLEVEL/ChooseCalTypeMenuTestlet";
        // Non-VST products get tilt only when the "norritra" feature check returns 1, UDC only
        // when norriTraEnabled is set, and AT always; with neither flag set, the list holds AT
        // alone. VST products get VST and crosstalk.
        if (!Feature.isVstProduct()) {
            if (Feature.isFeatureSupported(cameraContext.getContext(), "norritra") == 1)
                calTypes.add(cameraContext.getContext().getString(R.string.cal_type_tilt));

            if (CalibrationInfoSource.norriTraEnabled) {
                calTypes.add(cameraContext.getContext().getString(R.string.cal_type_udc));
            }

            calTypes.add(cameraContext.getContext().getString(R.string.cal_type_at));
        } else {
            calTypes.add(cameraContext.getContext().getString(R.string.cal_type_vst));
            calTypes.add(cameraContext.getContext().getString(R.string.cal_type_xtalk));
        }
    }

    @Override
    public final int executeImpl() throws InterruptedException {
        // When the activity is paused, no chooser is shown and -1 is reported at once.
        if (CameraUtils.isActivityPaused(cameraContext.getContext())) {
            setResultCode(-1);
            return -1;
        } else {
            // The chooser is first set up by the UiActionTask and then enabled by MenuActionTask
            // mode 1, both posted in that order.
            runOnUi(new UiActionTask(this, 11, this));
            runOnUi(new MenuActionTask(this, 1));
            waitForResume(0);
            // Reads result only after waitForResume returns, so a resume with no completed action
            // reports the initial -4.
            setResultCode(result);
        }

        return result;
    }

    @Override
    public final void onClick(View view) {
        // Clicks on any other view are ignored.
        if (view.getId() == R.id.chooser_action_button) {
            // The radio group and the button are disabled before the action runs, so the selection
            // cannot change while the chosen calibration is running.
            ItemChooserView chooser = panel;
            ((RadioGroup) chooser.radioGroup).setEnabled(false);
            ((View) chooser.view).findViewById(R.id.chooser_action_button).setEnabled(false);
            try {
                // An exception is treated the same as a false return: both store -4.
                result = runSelectedAction() ? 4 : -4;
            } catch (Exception e) {
                Log.e(tag, e.toString());
                result = -4;
            }
            // Posts the success or failure toast, which reads the result just stored, then
            // re-enables the chooser controls.
            runOnUi(new MenuActionTask(this, 2));
            panel.enableControls();
        }
    }

    public final boolean runSelectedAction() {
        CameraController controller = cameraContext;
        try {
            ItemChooserView chooser = panel;
            // When no button is checked, the id is -1 and findViewById returns null. The text
            // lookup then throws, and the catch below turns that into false.
            int checkedId = ((RadioGroup) chooser.radioGroup).getCheckedRadioButtonId();
            String calType = ((RadioButton) ((View) chooser.view).findViewById(checkedId)).getText().toString();
            Log.i(tag, "doAction " + calType);
            // Dispatch on the label of the checked radio button
            if (controller.getContext().getString(R.string.cal_type_tilt).equals(calType)) {
                return runNorriTra();
            }
            if (controller.getContext().getString(R.string.cal_type_udc).equals(calType)) {
                return runOtherCal();
            }
            if (controller.getContext().getString(R.string.cal_type_at).equals(calType)) {
                return runDefaultCal();
            }
            // The VST label returns false without running anything; only the crosstalk label
            // reaches runVstCal.
            if (controller.getContext().getString(R.string.cal_type_vst).equals(calType)) {
                return false;
            }
            if (controller.getContext().getString(R.string.cal_type_xtalk).equals(calType)) {
                return runVstCal();
            }
        } catch (Exception e) {
            Log.e(tag, e.toString());
        }
        // Reached for a label that matches no calibration type, or after a logged exception.
        return false;
    }

    /**
     * The hooks return true on success. An InterruptedException thrown by one of them is caught in
     * runSelectedAction like any other exception.
     */
    public abstract boolean runNorriTra() throws InterruptedException;

    public abstract boolean runOtherCal() throws InterruptedException;

    public abstract boolean runDefaultCal() throws InterruptedException;

    public abstract boolean runVstCal();
}
