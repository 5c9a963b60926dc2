/*
 * Button panel that the firmware activity fills at runtime and uses to show each report in a
 * dialog.
 */
package com.sec.android.app.camera.firmware;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sec.factory.camera.R;

public class FirmwareLayout extends LinearLayout {


    public FirmwareLayout(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    public void addButton(String text, int id, OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setId(id);
        button.setOnClickListener(listener);
        // Unit 1 is TypedValue.COMPLEX_UNIT_SP, so the text is 20sp; -1 and -2 below are
        // MATCH_PARENT width and WRAP_CONTENT height.
        button.setTextSize(1, 20.0f);
        button.setLayoutParams(new LayoutParams(-1, -2));
        addView(button);
    }

    public void disableButton(int id){
        // Looks up from the root view, so the button must already have been added or findViewById
        // returns null.
        getRootView().findViewById(id).setEnabled(false);
    }

    public void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(message);

        // A null listener lets the OK button just dismiss the dialog.
        builder.setPositiveButton(getContext().getString(R.string.ok), null);
        builder.show();
    }
}
