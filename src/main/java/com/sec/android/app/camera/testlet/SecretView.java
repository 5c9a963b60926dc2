/*
 * Wraps an initially invisible vertical container that is inflated from a layout, attached to the
 * parent view group and filled with large text buttons; show and hide only toggle its visibility.
 */
package com.sec.android.app.camera.testlet;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sec.factory.camera.R;

class SecretView {
    View.OnClickListener mOnClickListener;

    View mView;
    LinearLayout mEmptyLayout;

    public SecretView(Context c, ViewGroup parentViewGroup, View.OnClickListener l) {

        // attachToRoot is false, so the parent supplies the layout params without attaching; the
        // addView call below does the attaching.
        mView = LayoutInflater.from(c).inflate(R.layout.tcwidget_empty_linear, parentViewGroup, false);
        mEmptyLayout = (LinearLayout) mView.findViewById(R.id.emptyLinear);
        mView.setVisibility(View.INVISIBLE);
        parentViewGroup.addView(mView);

        this.mOnClickListener = l;
    }

    public void addButton(String btnLabel, View.OnClickListener onClickListener){
        Button btn = new Button(mView.getContext());
        // Padding is in pixels and text size in scaled pixels; buttons stack in the order
        // addButton is called.
        btn.setPadding(0, 50, 0, 50);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

        btn.setText(btnLabel);
        btn.setOnClickListener(onClickListener);

        mEmptyLayout.addView(btn);
    }

    public void hide() {
        mView.setVisibility(View.INVISIBLE);
    }

    public void show() {
        mView.setVisibility(View.VISIBLE);
    }
}
