/*
 * Shows exposure readings and a test-count progress line for an aperture durability test, with
 * controls to switch aperture, start the test and enter a run count. The setters only store
 * values, and update must be called to write them into the two text views. One click listener
 * serves all three controls, so it must tell them apart by view id.
 */
package com.sec.android.app.camera.testlet.view;

import android.content.Context;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sec.factory.camera.R;

/**
 *
 *         class for camera durability
 */

public class ViewAperture extends TestCaseView {
    private final static String TAG = "GARLEVEL/ViewAperture";
    TextView mInfoView, mCountView;
    long mTv = 100000000;
    int mIso = 100;
    float mEv = 0;
    float mFnum = 1;
    int mMaxCount = 10;
    int mCount = 0;
    /**
     * Separate from the inherited mView; show, hide, the id lookups and hideIme all use this one.
     */
    View mView;
    EditText mEditApertureTestCount;

    ImageButton mApertureSwitchButton, mApertureTestButton;

    /**
     * Inflates without attaching and starts invisible before being added to the parent, so nothing
     * appears until show.
     */
    public ViewAperture(Context context, ViewGroup parent, View.OnClickListener listener) {
        super(context, parent);
        mView = LayoutInflater.from(context).inflate(R.layout.tcwidget_apterture_info_view, parent, false);
        mInfoView = (TextView) mView.findViewById(R.id.apertureInfo);
        mCountView = (TextView) mView.findViewById(R.id.apertureInfoCount);
        mApertureSwitchButton = (ImageButton) mView.findViewById(R.id.apertureSwitchButton);
        mApertureSwitchButton.setOnClickListener(listener);
        mApertureTestButton = (ImageButton) mView.findViewById(R.id.apertureTestButton);
        mApertureTestButton.setOnClickListener(listener);
        mEditApertureTestCount = (EditText) mView.findViewById(R.id.editApertureTestCount);
        mEditApertureTestCount.setOnClickListener(listener);
        mView.setVisibility(View.INVISIBLE);
        parent.addView(mView);

    }

    @Override
    public void show() {
        mView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        mView.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides only the three controls; the info and count text stay as they are.
     */
    public void hideDurabilityView() {
        mApertureSwitchButton.setVisibility(View.INVISIBLE);
        mApertureTestButton.setVisibility(View.INVISIBLE);
        mEditApertureTestCount.setVisibility(View.INVISIBLE);
    }


    public void showDurabilityView() {
        mApertureSwitchButton.setVisibility(View.VISIBLE);
        mApertureTestButton.setVisibility(View.VISIBLE);
        mEditApertureTestCount.setVisibility(View.VISIBLE);
    }

    public void setShutterTime(long tv) {
        mTv = tv;
    }

    public void setIso(int iso) {
        mIso = iso;
    }

    /**
     * Example: 0.66 gives Math.round(6.6) = 7, then 7 / 10 = 0.7; -0.25 gives Math.round(-2.5) =
     * -2, so -0.2.
     */
    public void setEv(float ev) {
        // Round to one decimal place
        mEv = (float) Math.round(ev * 10) / 10;
    }

    public void setFnum(float fnum) {
        mFnum = fnum;
    }

    public void setMaxCount(int count) {
        mMaxCount = count;
    }

    /**
     * Integer.parseInt throws NumberFormatException when the field is empty or not a plain
     * integer, so callers must handle that.
     */
    public int getEditCount() {
        String value = mEditApertureTestCount.getText().toString();
        return Integer.parseInt(value);
    }

    public void setTitle(String title) {
        TextView tv = (TextView) mView.findViewById(R.id.tableTitle);
        tv.setText(title);
    }

    /**
     * Adds rather than replaces, so each call stacks another watcher on the same count field.
     */
    public void setTextWatcher(TextWatcher aTextWatcher) {
        EditText editText = (EditText) mView.findViewById(R.id.editApertureTestCount);
        editText.addTextChangedListener(aTextWatcher);
    }

    public void setCurrentCount(int count) {
        mCount = count;
    }


    /**
     * With the defaults this shows "SS 100000000", "ISO 100", "EV 0.0" and "F 1.0" on four
     * CRLF-separated lines, plus "Test Count : 0 / 10".
     */
    public void update() {
        StringBuilder infoString = new StringBuilder()
            .append("SS ")
            .append(mTv)
            .append("\r\n")
            .append("ISO ")
            .append(mIso)
            .append("\r\n")
            .append("EV ")
            .append(mEv)
            .append("\r\n")
            .append("F ")
            .append(mFnum);
        mInfoView.setText(infoString.toString());
        mCountView.setText("Test Count : " + mCount + " / " + mMaxCount);
    }

    /**
     * Hides the soft keyboard for this view's window, then disables the count field so it takes no
     * further input.
     */
    public void hideIme() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
        View inputIMEView = mView.findViewById(R.id.editApertureTestCount);
        inputIMEView.setEnabled(false);
    }

}
