/*
 * Shows a QR result as text and an image, with fail and retry buttons handled by one listener. The
 * view and both buttons start invisible. show reveals the view and showButtons reveals the
 * buttons, which stay unseen while the view itself is hidden.
 */
package com.sec.android.app.camera.testlet.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.factory.camera.R;

public class ViewQrResult extends TestCaseView {
    private final static String TAG = "GARLEVEL/ViewQrResult";
    View mView;
    Button mFailButton, mRetryButton;

    public ViewQrResult(Context context, ViewGroup parent, View.OnClickListener listener) {
        super(context, parent);
        mView = LayoutInflater.from(context).inflate(R.layout.tcwidget_qr_result_view, parent, false);
        mView.setVisibility(View.INVISIBLE);
        mFailButton = (Button) mView.findViewById(R.id.buttonQrFail);
        mRetryButton = (Button) mView.findViewById(R.id.buttonQrRetry);
        mFailButton.setVisibility(View.INVISIBLE);
        mRetryButton.setVisibility(View.INVISIBLE);
        mFailButton.setOnClickListener(listener);
        mRetryButton.setOnClickListener(listener);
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

    public void setQrText(String value) {
        // Looks the text view up by id on each call instead of caching it.
        TextView textView = (TextView) mView.findViewById(R.id.textQr);
        textView.setText(value);
    }

    /**
     * Rotates the ImageView, not the bitmap, 90 degrees clockwise each time an image is set.
     */
    public void setQrImage(Bitmap bitmap) {
        ImageView imageView = (ImageView) mView.findViewById(R.id.imageQr);
        imageView.setImageBitmap(bitmap);
        imageView.setRotation(90.0f);
    }

    public void showButtons() {
        mFailButton.setVisibility(View.VISIBLE);
        mRetryButton.setVisibility(View.VISIBLE);
    }

    public void hideButtons() {
        mFailButton.setVisibility(View.INVISIBLE);
        mRetryButton.setVisibility(View.INVISIBLE);
    }
}
