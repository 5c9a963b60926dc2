/*
 * Wraps a capture button layout that starts hidden and is added to the given parent. The click
 * listener passed at construction goes to the image button and can be replaced later with
 * setOnClickListener. Callers switch the icon between capture, recording start and recording stop,
 * toggle enabling, and set a caption. show() and hide() log and change only the container's
 * visibility, so the button keeps its enabled state while hidden.
 */
package com.sec.android.app.camera.testlet.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sec.factory.camera.R;

public class CaptureButton {
    private static final String TAG = "GARLEVEL/CaptureButton";

    ImageButton mButton;
    View mView;

    public CaptureButton(Context context, ViewGroup rootView, OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // The parent supplies the layout params, but the view is not attached until
        // rootView.addView below.
        mView = inflater.inflate(R.layout.tcwidget_capture_button,
                rootView,
                false);
        mView.setVisibility(View.INVISIBLE);

        mButton = (ImageButton) mView.findViewById(R.id.captureButton);
        mButton.setOnClickListener(listener);

        rootView.addView(mView);

    }

    public void disable() {
        mButton.setEnabled(false);
    }

    public void enable() {
        mButton.setEnabled(true);
    }

    /**
     * This looks up the same view that mButton holds, so it behaves like enable() for true and
     * disable() for false.
     */
    public void enableCapture(boolean status) {
        mView.findViewById(R.id.captureButton).setEnabled(status);
    }

    public void hide() {
        Log.d(TAG, "hide ");
        mView.setVisibility(View.INVISIBLE);
    }

    public void setImageResourceCapture() {
        mButton.setImageResource(R.drawable.capture);
    }

    public void setImageResourceRecordingStart() {
        mButton.setImageResource(R.drawable.recording_start);
    }

    public void setImageResourceRecordingStop() {
        mButton.setImageResource(R.drawable.recording_stop);
    }

    public void setOnClickListener(OnClickListener listener) {
        mButton.setOnClickListener(listener);
    }

    public void setTitle(String text) {
        TextView title = (TextView) mView.findViewById(R.id.captureText);
        title.setText(text);
        // Each call enables the caption as well as setting its text.
        title.setEnabled(true);
    }

    public void show() {
        Log.d(TAG, "show");
        mView.setVisibility(View.VISIBLE);
    }
}
