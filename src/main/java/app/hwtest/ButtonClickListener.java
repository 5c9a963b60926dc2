/*
 * Dispatches a button click to one of several testlets by the action code fixed at construction,
 * casting target and data to the types that code expects. Codes 2 to 5 hide the
 * DngCaptureMenuTestlet menu, hand it the chosen sub-testlet and start it. Code 0 toggles the
 * open/close label of a VisionCameraTest button by switching the camera's flash. Code 1, code 6
 * and any other value only log or record a selected name.
 */
package app.hwtest;

import com.sec.android.app.camera.R;

import camera.testlet.BaseTestlet;
import app.camera.CameraController;
import app.fentato.ChooseCalTypeMenu;
import app.fentato.DngCaptureMenuTestlet;
import app.fentato.CalEraseMenu;
import app.fentato.SensorCaptureTestlet;
import app.fentato.EmptyCalWriteTestlet;
import app.fentato.ExposureCaptureTestlet;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * The action, target and data must agree. Action 3, for example, needs a DngCaptureMenuTestlet
 * target and CalEraseMenu data; any other pairing fails with ClassCastException when the button is
 * clicked, not when the listener is built.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final BaseTestlet target;
    public final Object data;
    public final int action;

    public ButtonClickListener(BaseTestlet dest, Object obj, int action) {
        this.action = action;
        this.target = dest;
        this.data = obj;
    }

    @Override
    public final void onClick(View view) {
        // No case falls through: each one ends in return, and the default comes last.
        switch (this.action) {
            case 6:
                // Action 6 only records the camera type on the SensorCaptureTestlet and logs it;
                // nothing is started here.
                SensorCaptureTestlet target = (SensorCaptureTestlet) this.target;
                String type = (String) this.data;
                target.cameraType = (String) type;
                Log.i((String) target.tag, "Camera " + (String) type + " selected");
                return;
            case 3:
                DngCaptureMenuTestlet target2 = (DngCaptureMenuTestlet) this.target;
                View view6 = (View) target2.menuViews.holder;
                // 4 is View.INVISIBLE, so the menu keeps its layout space while the sub-testlet
                // runs on screen.
                view6.setVisibility(4);
                CalEraseMenu data4 = (CalEraseMenu) this.data;
                // The sub-testlet is stored on the menu before startTest, so the menu already
                // holds it when the test begins.
                target2.calEraseTestlet = (CalEraseMenu) data4;
                data4.startTest();
                // Cases 2 to 5 set retryCount to 1 after starting the chosen sub-testlet.
                target2.retryCount = 1;
                return;
            case 2:
                DngCaptureMenuTestlet target3 = (DngCaptureMenuTestlet) this.target;
                View view4 = (View) target3.menuViews.holder;
                view4.setVisibility(4);
                ExposureCaptureTestlet data3 = (ExposureCaptureTestlet) this.data;
                target3.detailTestlet = data3;
                data3.startTest();
                target3.retryCount = 1;
                return;
            case 4:
                DngCaptureMenuTestlet target4 = (DngCaptureMenuTestlet) this.target;
                View view5 = (View) target4.menuViews.holder;
                view5.setVisibility(4);
                SensorCaptureTestlet data5 = (SensorCaptureTestlet) this.data;
                target4.captureTestlet = data5;
                data5.startTest();
                target4.retryCount = 1;
                return;
            case 5:
                DngCaptureMenuTestlet target5 = (DngCaptureMenuTestlet) this.target;
                View view7 = (View) target5.menuViews.holder;
                view7.setVisibility(4);
                EmptyCalWriteTestlet data6 = (EmptyCalWriteTestlet) this.data;
                target5.auxTestlet = data6;
                data6.startTest();
                target5.retryCount = 1;
                return;
            case 0:
                VisionCameraTest target6 = (VisionCameraTest) this.target;
                // A click on a view that is not a Button returns without any change.
                if (view instanceof Button) {
                    TextView mButton = (Button) view;
                    String mText = String.valueOf(mButton.getText());
                    CameraController cameraContext = target6.cameraContext;
                    // mOpen and mClose come from string resources, so the endsWith check follows
                    // the device locale.
                    String mOpen = cameraContext.getContext().getString(R.string.open);
                    // The label swaps only when CameraTestUtils.setFlash returns true. String.replace changes every
                    // occurrence, not just the trailing one that endsWith checked.
                    if (mText.endsWith(mOpen)) {
                        Object obj3 = this.data;
                        String obj4 = (String) obj3;
                        if (android.support.v4.media.session.CameraTestUtils.setFlash(
                                obj4,
                                true
                        )) {
                            String mClose = cameraContext.getContext().getString(R.string.close);
                            mText = mText.replace(mOpen, mClose);
                        }
                    } else {
                        // A label that does not end with the open string is treated as showing
                        // close: setFlash(name, false) is tried and, if it returns true, close is
                        // replaced by open. A label holding neither string is left as it is.
                        String name = (String) this.data;
                        if (android.support.v4.media.session.CameraTestUtils.setFlash(
                                name,
                                false
                        )) {
                            String mClose = cameraContext.getContext().getString(R.string.close);
                            mText = mText.replace(mClose, mOpen);
                        }
                    }
                    // setText runs even when setFlash returned false, writing back the unchanged
                    // label.
                    mButton.setText(mText);
                    return;
                }
                return;
            case 1:
                ChooseCalTypeMenu target7 = (ChooseCalTypeMenu) this.target;
                String type7 = (String) this.data;
                // Action 1 only logs; no ChooseCalTypeMenu state is changed.
                Log.i((String) target7.tag, "Cal Type " + (String) type7 + " selected");
                return;
            default:
                // Every action not listed above, negative values included, treats the target as an
                // ExposureCaptureTestlet and stores data as its baseName.
                ExposureCaptureTestlet target8 = (ExposureCaptureTestlet) this.target;
                String type8 = (String) this.data;
                target8.baseName = (String) type8;
                Log.i((String) target8.tag, "Camera " + target8.baseName + " selected");
        }
    }
}
