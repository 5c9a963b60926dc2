/*
 * Inflates a preview overlay layout, makes it visible and attaches it to the given parent at
 * construction; hide and show then only toggle its visibility.
 */
package com.sec.android.app.camera.testlet.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sec.factory.camera.R;

public class QrPreviewOverlay {
    View mView = null;

    public QrPreviewOverlay(Context contenxt, ViewGroup parentView) {
        mView = LayoutInflater.from(contenxt).inflate(R.layout.tcwidget_qr_preview_overlay, parentView, false);
        show();
        parentView.addView(mView);
    }

    public void hide(){
        mView.setVisibility(View.INVISIBLE);
    }

    public void show(){
        mView.setVisibility(View.VISIBLE);
    }
}
