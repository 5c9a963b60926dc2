package app.camera.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sec.android.app.camera.R;

/**
 * Secret-menu panel: one radio button per item, an action button (chooser_action_button) and,
 * in mode 1, text inputs. Mode 0 is the calibration type chooser. Mode 1 is the camera chooser of
 * the EEP dump (file_name_input) and of the frame test (shutter_input, iso_input, frame numbers,
 * file_name_input). The action button reports to the listener given here. The panel is added to
 * the container INVISIBLE.
 */
public final class ItemChooserView {
    public final View view;
    public RadioGroup radioGroup;
    public String logTag = "GARLEVEL/ItemChooserView";

    public ItemChooserView(ViewGroup container, View.OnClickListener listener, int mode) {
        view = LayoutInflater.from(container.getContext())
                .inflate(mode == 0 ? R.layout.item_chooser : R.layout.item_chooser_input, container, false);
        radioGroup = (RadioGroup) view.findViewById(R.id.cal_type_group);
        view.findViewById(R.id.chooser_action_button).setOnClickListener(listener);
        view.setVisibility(View.INVISIBLE);
        container.addView(view);
    }

    /**
     * Adds a radio button labelled label; listener receives its clicks.
     */
    public final void addButton(String label, View.OnClickListener listener) {
        Log.d(logTag, "addButton " + label);
        RadioButton button = new RadioButton(view.getContext());
        button.setText(label);
        button.setOnClickListener(listener);
        radioGroup.addView(button);
    }

    public final void enableControls() {
        setEnabled(view, true);
    }

    public final void disableControls() {
        setEnabled(view, false);
    }

    public final void beginProcessing() {
        disableControls();
    }

    public final void endProcessing() {
        enableControls();
    }

    /**
     * The comma-separated frame numbers, in input order; "3, 5" gives {3, 5} and an empty input an
     * empty array. A non-number throws NumberFormatException.
     */
    public final Integer[] getFrameNumbers() {
        String text = ((EditText) view.findViewById(R.id.frame_numbers_input)).getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return new Integer[0];
        }
        String[] parts = text.split(",");
        Integer[] numbers = new Integer[parts.length];
        for (int i = 0; i < parts.length; i++) {
            numbers[i] = Integer.parseInt(parts[i].trim());
        }
        return numbers;
    }

    private static void setEnabled(View target, boolean enabled) {
        target.setEnabled(enabled);
        if (target instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) target;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabled(group.getChildAt(i), enabled);
            }
        }
    }
}
