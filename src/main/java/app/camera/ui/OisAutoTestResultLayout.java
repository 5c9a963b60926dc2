/*
 * A ConstraintLayout that inflates the OIS auto test result layout into itself on construction and
 * appends text rows to its row_container. getLocalizedName builds a camera label from the
 * characters of a short code string.
 */
package app.camera.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sec.android.app.camera.R;

import app.log.LogHelper;

public final class OisAutoTestResultLayout extends ConstraintLayout {
    public String[] titles;
    public String[] values;

    public OisAutoTestResultLayout(Context context) {
        super(context);
        addView(getView());
    }

    /**
     * Reads the characters at index 1 and 2. A null string or one shorter than three characters
     * throws, which is logged and turns into an empty string.
     */
    public static String getLocalizedName(Context context, String str) {
        try {
            return context.getString(R.string.ois_camera_name, LogHelper.describe(str.charAt(1)), Character.valueOf(str.charAt(2)));
        } catch (Throwable th) {
            Log.e("GARLEVEL/OisAutoTestResultLayout", "getName " + th);
            return "";
        }
    }

    /**
     * Each row is a full-width (-1), wrap-height (-2) TextView at 20 sp (unit 2). The tag is
     * stored on the view so it can be looked up by tag, and row_container must exist in the
     * inflated layout.
     */
    public final void addRow(String tag, String text) {
        TextView textView = new TextView(getInternalContext());
        textView.setTag(tag);
        textView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        textView.setTextSize(2, 20.0f);
        textView.setTextColor(Color.BLACK);
        textView.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        textView.setText(text);
        ((ViewGroup) findViewById(R.id.row_container)).addView(textView);
    }
    public Context getInternalContext() {
        return getContext();
    }

    public View getView() {
        // Inflated with attachToRoot false, so the constructor's addView is what attaches it.
        return ((LayoutInflater) getInternalContext().getSystemService("layout_inflater")).inflate(R.layout.ois_auto_test_result, this, false);
    }
}
