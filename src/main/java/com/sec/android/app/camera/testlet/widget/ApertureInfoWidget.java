/*
 * Shows exposure values and a test counter as text in an inflated panel that starts hidden and is
 * added to the given parent. The setters only store values in fields, and nothing on screen
 * changes until update() rewrites both text views from those fields. Callers therefore set values
 * and then call update(); show() and hide() only change visibility.
 */
package com.sec.android.app.camera.testlet.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sec.factory.camera.R;

public class ApertureInfoWidget {
    TextView mInfoVIew;
    View mView;
    /**
     * These starting values are what update() prints if no setter has run, and mTv is printed as
     * the raw long with no unit conversion.
     */
    long mTv = 100000000;
    int mIso = 100;
    float mEv = 0.0f;
    float mFnum = 1.0f;
    int mMaxCount = 10;
    int mCount = 0;
    TextView mCountView;

    public ApertureInfoWidget(Context context, ViewGroup rootView, OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);


        // The parent is passed so the inflated root gets matching layout params, but with
        // attachToRoot false the panel is attached only by the addView call below.
        mView = inflater.inflate(R.layout.tcwidget_apterture_info_view,
                rootView,
                false);

        mInfoVIew = (TextView) mView.findViewById(R.id.apertureInfo);
        mCountView = (TextView) mView.findViewById(R.id.apertureInfoCount);

        mView.setVisibility(View.INVISIBLE);

        rootView.addView(mView);
    }

    public void hide() {
        mView.setVisibility(View.INVISIBLE);
    }

    public void setCurrentCount(int count) {
        mCount = count;
    }

    public void setEv(float ev) {
        mEv = ev;
    }

    public void setFnum(float fNum) {
        mFnum = fNum;
    }

    public void setIso(int iso) {
        mIso = iso;
    }

    public void setMaxCount(int count) {
        mMaxCount = count;
    }

    public void setShutterTime(long shutterTime) {
        mTv = shutterTime;
    }

    public void setTitle(String text) {
        ((TextView) mView.findViewById(R.id.tableTitle)).setText(text);
    }

    public void show() {
        mView.setVisibility(View.VISIBLE);
    }

    public void update() {
        // With the starting values this prints "SS 100000000", "ISO 100" and "EV 0.0 F 1.0" on
        // three CRLF-separated lines, and the counter reads "Test Count : 0 / 10".
        mInfoVIew.setText("SS " + mTv + "\r\n" + "ISO " + mIso + "\r\n" + "EV " + mEv + " F " + mFnum);
        mCountView.setText("Test Count : " + mCount + " / " + mMaxCount);
    }
}
