/*
 * Runs a manual check of each rear camera with the aperture at its minimum f-number, and then a
 * vibration stage. For each camera it opens the device, builds a session and starts the preview
 * through three helper testlets, then waits for the operator to press PASS or FAIL. The rear
 * cameras are R1, then R2 and R3 when camera id info lists them. onClick stores the verdict in
 * mResult and releases the waiting executeImpl, so every lock() in executeImpl depends on a button
 * press to continue. A FAIL at any step ends the run with -1.
 */
package com.sec.android.app.camera.testlet;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;

import com.sec.android.app.camera.testlet.widget.GeneralButtons;
import com.sec.factory.camera.R;

public class T15WindowTestlet extends Testlet implements View.OnClickListener {
    protected static final String DIRECTORY_CAMERA_SDCARD =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera";

    /**
     * Created on the UI thread by initViews, so it is only safe to use from posted UI actions
     * after executeImpl has started.
     */
    GeneralButtons mButtons;
    /**
     * Verdict of the latest button press: 1 for PASS, -1 for FAIL; executeImpl reads it after each
     * lock().
     */
    protected int mResult;
    String mCameraId = "0";

    OpenTestlet mOpenTl;
    CreateSessionTestlet mCreateSessionTl;
    PreviewTestlet mPreviewTl;

    public T15WindowTestlet(Camera camera, ViewGroup parentViewGroup, TestletListener testletListener, Intent incommingIntent) {
        super(camera, parentViewGroup, testletListener, incommingIntent);
        TAG = "FACAM/T15WindowTestlet";
        // Only the open step reports to the caller's listener; the session and preview helpers get
        // null so their results are not forwarded.
        mOpenTl = new OpenTestlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);
        mCreateSessionTl = new CreateSessionTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
        mPreviewTl = new PreviewTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
    }

    @Override
    public void hidePreview() {
        runOnUiThread(() -> mPreviewView.setVisibility(View.INVISIBLE));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both buttons set mResult before unlock(), so the resumed executeImpl always sees the new
        // verdict.
        switch (id) {
            case R.id.generalButton1:
                mResult = 1;
                unlock();
                break;
            case R.id.generalButton2:
                mResult = -1;
                unlock();
        }
    }

    public void setCameraId(String camId) {
        // Only the open helper is retargeted; the session and preview helpers work on whatever
        // device mCamera then holds.
        mOpenTl.setCameraId(camId);
    }

    @Override
    public void showPreview() {
        runOnUiThread(() -> mPreviewView.setVisibility(View.VISIBLE));
    }

    protected void deinitViews() {
        runOnUiThread(() -> mButtons.hide());
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        // Fetched before the try so the catch block can stop a vibration that started before an
        // interrupt.
        Vibrator vibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);

        try {
            initViews(this);

            setTitle("REAR");
            // Mode 1 is set again before each later session because the same helper instance is
            // reused for every camera.
            mCreateSessionTl.setMode(1);
            mOpenTl.execute();
            mCreateSessionTl.execute();
            // Set once, before the first preview; the R2 and R3 runs reuse the same preview helper
            // without setting it again.
            mPreviewTl.setApertureMinFnum();
            if (mPreviewTl.execute() < 0) {
                putResult(-1);
                return -1;
            }
            showPreview();
            lock();
            hidePreview();
            // A FAIL press stops the sequence here, so the R2, R3 and vibration stages never run.
            if (mResult < 0) {
                putResult(mResult);
                return mResult;
            }

            if (mCameraIdInfo.getId("R2") != null) {
                // Buttons stay hidden while the next camera is opened, so a press cannot release
                // the coming lock() before its preview is up.
                runOnUiThread(() -> mButtons.hide());

                setTitle("REAR2");
                mOpenTl.setCameraId(mCameraIdInfo.getId("R2"));
                mOpenTl.execute();
                mCreateSessionTl.setMode(1);
                mCreateSessionTl.execute();
                if (mPreviewTl.execute() < 0) {
                    putResult(-1);
                    return -1;
                }
                showPreview();
                runOnUiThread(() -> mButtons.show());

                lock();
                hidePreview();
                if (mResult < 0) {
                    putResult(mResult);
                    return mResult;
                }
            }

            if (mCameraIdInfo.getId("R3") != null) {
                runOnUiThread(() -> mButtons.hide());

                setTitle("REAR3");
                mOpenTl.setCameraId(mCameraIdInfo.getId("R3"));
                mOpenTl.execute();
                mCreateSessionTl.setMode(1);
                mCreateSessionTl.execute();
                if (mPreviewTl.execute() < 0) {
                    putResult(-1);
                    return -1;
                }
                showPreview();
                runOnUiThread(() -> mButtons.show());

                lock();
                if (mResult < 0) {
                    putResult(mResult);
                    return mResult;
                }
            }

            setTitle("Motor Testing...");
            runOnUiThread(() -> mButtons.setCenterText("CAMERA TEST Result:\nPASS"));
            runOnUiThread(() -> {
                mButtons.hide();
                hidePreview();
            });
            // Pattern {0, 5000} with repeat index 0 starts at once, vibrates for 5000 ms and loops
            // until cancel(), so it runs until after the final button press.
            if ((vibrator != null) && vibrator.hasVibrator())
                vibrator.vibrate(new long[]{0, 5000}, 0);

            // The camera is closed before the final wait, so the last lock() happens with no
            // device open.
            mCamera.close();
            sleep(2000);
            runOnUiThread(() -> mButtons.show());
            // The verdict of this last press becomes the overall result.
            lock();
            if (vibrator != null)
                vibrator.cancel();
            deinitViews();

            putResult(mResult);
            return mResult;
        } catch (InterruptedException e) {
            // Vibration is stopped before the interrupt is passed on, so the motor does not keep
            // running after the test is aborted.
            if (vibrator != null)
                vibrator.cancel();
            throw new InterruptedException();
        }
    }

    protected void initViews(View.OnClickListener listener) {
        runOnUiThread(() -> {
            mButtons = new GeneralButtons(getContext(), mParentViewGroup, listener);
            mButtons.setLayout(GeneralButtons.ButtonsLayout.Bottom2);
            mButtons.setText("PASS", "FAIL", "");
            mButtons.show();
        });
    }
}
