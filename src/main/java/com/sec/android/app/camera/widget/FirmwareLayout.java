/*
 * A LinearLayout that callers fill with full-width buttons, each carrying a caller-chosen id and
 * click listener. It can also pop up a dialog showing a message with a single OK button.
 */
package com.sec.android.app.camera.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sec.android.app.camera.R;

public class FirmwareLayout extends LinearLayout {
    public FirmwareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Context getInternalContext() {
        return getContext();
    }

    public final void addButton(String name, int index, View.OnClickListener listener) {
        final Button button = new Button(getContext());
        button.setText(name);
        // The index becomes the view id, so one shared listener can tell buttons apart with getId.
        button.setId(index);
        button.setOnClickListener(listener);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        // Each button spans the layout's width and wraps its text height.
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        addView(button);
    }

    public final void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setMessage(message);
        // A null listener means pressing OK only dismisses the dialog.
        builder.setPositiveButton(getInternalContext().getString(R.string.popup_button_ok), null);
        builder.show();
    }
}
