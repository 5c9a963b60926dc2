/*
 * Provides a reusable panel of up to three buttons and a centre label, arranged by a ButtonsLayout
 * choice. The constructor wires the one click listener to all three buttons and then detaches them
 * from their default layout, so no button shows until setLayout places them into the top, bottom
 * or middle rows. Captions come from setText, or from the BOTTOM_PASS_FAIL layout itself. show()
 * and hide() only toggle the panel's visibility.
 */
package com.sec.android.app.camera.testlet.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.sec.factory.camera.R;

public class GeneralButtons {
    View mView;
    Button mButton1;
    Button mButton2;
    Button mButton3;
    TextView mTitleText;
    TextView mCenterText;

    public GeneralButtons(Context context, ViewGroup rootView, OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);


        mView = inflater.inflate(R.layout.tcwidget_general_buttons,
                rootView,
                false);

        mButton1 = (Button) mView.findViewById(R.id.generalButton1);
        mButton1.setOnClickListener(listener);

        mButton2 = (Button) mView.findViewById(R.id.generalButton2);
        mButton2.setOnClickListener(listener);

        mButton3 = (Button) mView.findViewById(R.id.generalButton3);
        mButton3.setOnClickListener(listener);

        mCenterText = (TextView) mView.findViewById(R.id.generalText);

        // The buttons are detached here so setLayout can add them to another row, because
        // ViewGroup.addView rejects a child that already has a parent.
        LinearLayout buttonLayout = (LinearLayout) mView.findViewById(R.id.generalButtonsLayout);
        buttonLayout.removeView(mButton1);
        buttonLayout.removeView(mButton2);
        buttonLayout.removeView(mButton3);

        rootView.addView(mView);
    }


    public void hide() {
        mView.setVisibility(View.INVISIBLE);
    }

    /**
     * The text is always blue, but the label is visible only after a Bottom2 or BOTTOM_PASS_FAIL
     * layout.
     */
    public void setCenterText(String text) {
        mCenterText.setText(text);
        mCenterText.setTextColor(Color.BLUE);
    }

    /**
     * Call this once per instance: buttons are added to rows here and never removed, so a second
     * call would try to add views that already have a parent.
     */
    public void setLayout(ButtonsLayout type) {
        LinearLayout top = (LinearLayout) mView.findViewById(R.id.gbLayoutTop);
        LinearLayout bottom = (LinearLayout) mView.findViewById(R.id.gbLayoutBottom);
        LinearLayout midTop = (LinearLayout) mView.findViewById(R.id.gbLayoutMidTop);
        LinearLayout midBottom = (LinearLayout) mView.findViewById(R.id.gbLayoutMidBottom);

        // This is the LayoutParams object held by button 1. Passing it to the other buttons makes
        // them share it, so weight 1 splits a row evenly; with Top2, for example, each button gets
        // half the width.
        LinearLayout.LayoutParams params = (LayoutParams) mButton1.getLayoutParams();

        // The centre label is hidden for every arrangement except Bottom2 and BOTTOM_PASS_FAIL,
        // which clear it and show it again.
        mCenterText.setVisibility(View.INVISIBLE);

        params.weight = 1;
        switch (type) {
            case Top1Bottom1:
                top.addView(mButton1);
                bottom.addView(mButton2);
                mButton1.setLayoutParams(params);
                mButton2.setLayoutParams(params);
                break;
            case Top2:
                top.addView(mButton1);
                top.addView(mButton2);
                mButton1.setLayoutParams(params);
                mButton2.setLayoutParams(params);
                break;
            case Bottom2:
                bottom.addView(mButton1);
                bottom.addView(mButton2);
                mButton1.setLayoutParams(params);
                mButton2.setLayoutParams(params);
                // Bottom2 colours the pair blue and red but keeps their current captions, while
                // BOTTOM_PASS_FAIL also sets "PASS", "FAIL" and an empty third caption.
                mButton1.setTextColor(Color.BLUE);
                mButton2.setTextColor(Color.RED);
                mCenterText.setText("");
                mCenterText.setVisibility(View.VISIBLE);
                break;
            case BOTTOM_PASS_FAIL:
                bottom.addView(mButton1);
                bottom.addView(mButton2);
                mButton1.setLayoutParams(params);
                mButton2.setLayoutParams(params);
                mButton1.setTextColor(Color.BLUE);
                mButton2.setTextColor(Color.RED);
                setText("PASS", "FAIL", "");
                mCenterText.setText("");
                mCenterText.setVisibility(View.VISIBLE);
                break;
            // Button 1 sits alone in the middle top row, and buttons 2 and 3 share the middle
            // bottom row.
            case Center12:
                midTop.addView(mButton1);
                midBottom.addView(mButton2);
                midBottom.addView(mButton3);
                mButton1.setLayoutParams(params);
                mButton2.setLayoutParams(params);
                mButton3.setLayoutParams(params);
                break;
            // CAPTURE15 and Bottom1 place the same way: button 1 alone across the bottom row, with
            // buttons 2 and 3 left detached.
            case CAPTURE15:
                bottom.addView(mButton1);
                mButton1.setLayoutParams(params);
                break;
            case Bottom1:
                bottom.addView(mButton1);
                mButton1.setLayoutParams(params);
                break;
            // With weight 0 and a wrap-content width, the button stops stretching and the right
            // gravity puts it in the top-right corner. setWidth(100) then fixes its width at 100
            // pixels.
            case RIGHTTOP1:
                top.addView(mButton1);
                top.setGravity(Gravity.RIGHT);
                params.width = LayoutParams.WRAP_CONTENT ;
                params.weight = 0;
                mButton1.setLayoutParams(params);
                mButton1.setWidth(100);
                break;
            case RIGHTTOP_MEGA:
                top.addView(mButton1);
                top.setGravity(Gravity.RIGHT);
                params.width = LayoutParams.WRAP_CONTENT ;
                params.weight = 0;
                mButton1.setLayoutParams(params);
                mButton1.setWidth(100);
                // Alpha 0 hides the button without disabling it, so it still takes touches. The
                // three newlines make it several lines tall, giving a larger unseen touch area in
                // the corner.
                mButton1.setAlpha(0);
                mButton1.setText("\n\n\n");
                break;
            default:
                break;
        }

    }

    /**
     * Captions can be set before or after setLayout, since the same Button objects are moved
     * between rows.
     */
    public void setText(String text1, String text2, String text3) {
        mButton1.setText(text1);
        mButton2.setText(text2);
        mButton3.setText(text3);
    }


    public void show() {

        mView.setVisibility(View.VISIBLE);
    }


    public enum ButtonsLayout {
        Top1Bottom1,
        Top2,
        Bottom2,
        BOTTOM_PASS_FAIL,
        Center12,
        Bottom1,
        CAPTURE15,
        RIGHTTOP1,
        RIGHTTOP_MEGA,
    }

}
