/*
 * Shows a focus indicator image that starts hidden and is added to the given parent. Each draw
 * method tints the image with a colour filter and makes it visible: white while focusing, green on
 * success, red on failure, or any colour given to setColor. drawNone hides it.
 */
package com.sec.android.app.camera.testlet.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sec.factory.camera.R;

public class FocusIndicator {
    View mView;


    public FocusIndicator(Context context, ViewGroup rootView) {
        LayoutInflater inflater = LayoutInflater.from(context);

        mView = inflater.inflate(R.layout.tcwidget_focus_indicator,
                rootView,
                false);

        mView.setVisibility(View.INVISIBLE);

        rootView.addView(mView);
    }

    /**
     * The image is looked up by id on every call, and the tint is applied before the container
     * becomes visible.
     */
    public void drawFailed() {
        ((ImageView)mView.findViewById(R.id.focusIndicatorView)).setColorFilter(Color.RED);
        mView.setVisibility(View.VISIBLE);
    }

    public void drawFocusing() {
        ((ImageView)mView.findViewById(R.id.focusIndicatorView)).setColorFilter(Color.WHITE);
        mView.setVisibility(View.VISIBLE);
    }

    public void drawNone() {
        // This only hides the container, so the last tint stays on the image until another draw
        // call replaces it.
        mView.setVisibility(View.INVISIBLE);
    }

    public void drawSuccessed() {
        ((ImageView)mView.findViewById(R.id.focusIndicatorView)).setColorFilter(Color.GREEN);
        mView.setVisibility(View.VISIBLE);
    }

    public void setColor(int color) {
        ((ImageView)mView.findViewById(R.id.focusIndicatorView)).setColorFilter(color);
        mView.setVisibility(View.VISIBLE);
    }
}
