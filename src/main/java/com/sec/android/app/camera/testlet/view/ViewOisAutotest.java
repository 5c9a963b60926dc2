/*
 * Builds the OIS auto-test result screen at run time inside a layout inflated from XML. Results
 * are collected first through addFWCheckResult, addOisDiff, setThreshold and setResult. show then
 * appends one block per diff entry, a row of retest and exit buttons, and the overall result text.
 * init must run before show and showAlert, because it adds the title and creates the dialog.
 * uninit clears the lists and every added view so a new run starts empty. show only appends, so
 * calling it twice without uninit duplicates the content.
 */
package com.sec.android.app.camera.testlet.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sec.factory.camera.R;

import java.util.ArrayList;

public class ViewOisAutotest extends TestCaseView {
    /**
     * These ids go to the two buttons made in show, so the shared click listener can tell them
     * apart by getId.
     */
    public static final int RETEST_BUTTON_ID = 1;
    public static final int EXIT_BUTTON_ID = 2;
    /**
     * Starts empty, which keeps show from adding a result line until setResult is called; uninit
     * does not reset it.
     */
    private String mResultString;
    /**
     * Cal data check outcome per diff entry, shown as a blue Pass or a red Fail.
     */
    private ArrayList<Boolean> mFWCheckResult;
    private ArrayList<Pair<String, String>> mOisDiff;
    private String mInputThreshold;
    private LinearLayout mLayout;
    private AlertDialog mAlertDialog;
    private View.OnClickListener mClickListener;
    private View mView;

    public ViewOisAutotest(Context context, ViewGroup parent, View.OnClickListener clickListener) {
        super(context, parent);
        mResultString = "";
        mFWCheckResult = new ArrayList<Boolean>();
        mOisDiff = new ArrayList<Pair<String, String>>();
        mClickListener = clickListener;

        mView = LayoutInflater.from(context).inflate(R.layout.tcwidget_ois_autotest_view, parent, false);
        mLayout = (LinearLayout) mView.findViewById(R.id.ois_autotest_view_layout);

        parent.addView(mView);
    }

    @Override
    public void show() {
        // One block per diff entry, titled MAIN1, MAIN2 and so on from the 0-based index.
        for (int i = 0; i < mOisDiff.size(); ++i) {
            int pos = 0;
            TextView tv;
            LinearLayout ll = null;
            tv = new TextView(mContext);
            tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            tv.setPadding(pos, convertDpToPixel(20), pos, pos);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            tv.setTypeface(null, Typeface.BOLD);
            tv.setTextColor(Color.BLACK);
            tv.setText("MAIN" + (i + 1));

            // The cal data row is added only when check results exist. mFWCheckResult.get(i) then
            // throws IndexOutOfBoundsException if there are fewer results than diff entries.
            if (mFWCheckResult.size() > 0) {
                ll = new LinearLayout(mContext);
                ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                ll.setPadding(pos, convertDpToPixel(20), pos, pos);
                ll.setOrientation(LinearLayout.HORIZONTAL);

                TextView tv1 = new TextView(mContext);
                tv1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                tv1.setTextColor(Color.BLACK);
                tv1.setText("Cal Data Check : ");

                TextView tv2 = new TextView(mContext);
                tv2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                if (mFWCheckResult.get(i).booleanValue() == true) {
                    tv2.setTextColor(Color.BLUE);
                    tv2.setText("Pass");
                } else {
                    tv2.setTextColor(Color.RED);
                    tv2.setText("Fail");
                }

                ll.addView(tv1);
                ll.addView(tv2);
            }

            TextView tv3 = new TextView(mContext);
            tv3.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            tv3.setPadding(pos, convertDpToPixel(30), pos, pos);
            tv3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tv3.setTextColor(Color.BLACK);
            // The same threshold string appears in every block, and it prints "null" if
            // setThreshold was never called.
            tv3.setText("THD : " + mInputThreshold);

            TextView tv4 = new TextView(mContext);
            tv4.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            tv4.setPadding(pos, convertDpToPixel(30), pos, pos);
            tv4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tv4.setTextColor(Color.BLACK);
            tv4.setText("X Diff : " + mOisDiff.get(i).first);

            TextView tv5 = new TextView(mContext);
            tv5.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // Top padding here is 15 raw pixels, not converted from dp like the others.
            tv5.setPadding(pos, 15, pos, pos);
            tv5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tv5.setTextColor(Color.BLACK);
            tv5.setText("Y Diff : " + mOisDiff.get(i).second);

            // A 2-pixel gray line separating each block from the next.
            View v = new View(mContext);
            v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2));
            v.setPadding(pos, convertDpToPixel(30), pos, pos);
            v.setBackgroundColor(0xffA9A9A9);

            // Order in the layout: title, optional cal data row, threshold, X diff, Y diff,
            // divider.
            mLayout.addView(tv);
            if (ll != null) {
                mLayout.addView(ll);
            }
            mLayout.addView(tv3);
            mLayout.addView(tv4);
            mLayout.addView(tv5);
            mLayout.addView(v);
        }

        LinearLayout btn_ll = new LinearLayout(mContext);
        btn_ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
        btn_ll.setPadding(0, convertDpToPixel(20), 0, 0);
        btn_ll.setGravity(Gravity.CENTER_HORIZONTAL);
        btn_ll.setOrientation(LinearLayout.HORIZONTAL);

        // Both buttons have match-parent width and weight 1 in the horizontal row, so they split
        // it evenly.
        Button second_retestButton = new Button(mContext);
        LinearLayout.LayoutParams shutterButtonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                convertDpToPixel(70), 1);
        shutterButtonParams.setMargins(10, 10, 10, 10);
        second_retestButton.setLayoutParams(shutterButtonParams);
        second_retestButton.setId(RETEST_BUTTON_ID);
        second_retestButton.setOnClickListener(mClickListener);
        second_retestButton.setTypeface(null, Typeface.BOLD);
        second_retestButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        second_retestButton.setTextColor(Color.BLACK);
        second_retestButton.setText(R.string.retest);

        Button exitButton = new Button(mContext);
        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                convertDpToPixel(70), 1);
        shutterButtonParams.setMargins(10, 10, 10, 10);
        // Reuses the retest button's LayoutParams object, so both buttons share one instance and
        // any change to it affects both.
        exitButton.setLayoutParams(shutterButtonParams);
        exitButton.setId(EXIT_BUTTON_ID);
        exitButton.setOnClickListener(mClickListener);
        exitButton.setTypeface(null, Typeface.BOLD);
        exitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        exitButton.setTextColor(Color.BLACK);
        exitButton.setText(R.string.exit);

        btn_ll.addView(second_retestButton);
        btn_ll.addView(exitButton);
        mLayout.addView(btn_ll);

        // PASS in any letter case shows blue; any other non-empty text shows red.
        if (mResultString != null && mResultString.length() > 0) {
            TextView tv_retry = new TextView(mContext);
            tv_retry.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            tv_retry.setGravity(Gravity.CENTER);
            tv_retry.setPadding(0, convertDpToPixel(50), 0, 0);
            tv_retry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            tv_retry.setTypeface(null, Typeface.BOLD);
            if ("PASS".equalsIgnoreCase(mResultString)) {
                tv_retry.setTextColor(Color.BLUE);
            } else {
                tv_retry.setTextColor(Color.RED);
            }
            tv_retry.setText(mResultString);
            mLayout.addView(tv_retry);
        }

        mView.setVisibility(View.VISIBLE);

    }

    /**
     * Adds the title as the first child and builds the "Do not move & Re-test" dialog without
     * showing it; showAlert and hideAlert depend on this having run.
     */
    public void init() {
        TextView tv = new TextView(mContext);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, convertDpToPixel(20), 0, 0);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setTextColor(Color.BLACK);
        tv.setText(R.string.ois_autotest_title);
        mLayout.addView(tv);

        AlertDialog.Builder msgBox = new AlertDialog.Builder(mContext);
        msgBox.setTitle("Ois AutoTest");
        msgBox.setMessage("Do not move & Re-test");

        mAlertDialog = msgBox.create();
    }

    /**
     * Clears the collected data and every child of mLayout, including the title from init, so init
     * must run again if the title is wanted on the next show.
     */
    public void uninit() {
        mFWCheckResult.clear();
        mOisDiff.clear();

        mLayout.removeAllViews();
    }

    public void hide() {
        mView.setVisibility(View.INVISIBLE);
    }

    /**
     * Scales by densityDpi / 160 and truncates: 20 dp is 60 px at 480 dpi, and 52 px at 420 dpi
     * (20 x 2.625 = 52.5).
     */
    public int convertDpToPixel(int dp) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int dpi = metrics.densityDpi;
        int pixel = (int) (dp * (dpi / 160f));
        return pixel;
    }

    /**
     * Stores "PASS" or "FAIL"; the text appears only on the next show.
     */
    public void setResult(boolean isPass) {
        if (isPass) {
            mResultString = "PASS";
        } else {
            mResultString = "FAIL";
        }
    }

    public void addFWCheckResult(boolean isPass) {
        mFWCheckResult.add(isPass);
    }

    public void addOisDiff(String xDiff, String yDiff) {
        mOisDiff.add(Pair.create(xDiff, yDiff));
    }

    public void setThreshold(String threshold) {
        mInputThreshold = threshold;
    }

    public void showAlert() {
        mAlertDialog.show();
    }

    /**
     * Calls hide only when the dialog is showing, so calling this with no dialog up does nothing.
     */
    public void hideAlert() {
        if (mAlertDialog.isShowing()) {
            mAlertDialog.hide();
        }
    }
}
