/*
 * Runs one UI step for a CaptureTestlet, chosen by the action code fixed at construction: 0 hides
 * the test panel, 1 shows the captured image, 2 recolours and 3 hides the focus indicator, and 4
 * or any other code refreshes the result panel. Actions 0, 1 and 4 and the default first clear
 * BaseTestlet.sharedState when it exists. Actions 0 and 1 end by calling runOnAll on the
 * PreviewManager instance when there is one.
 */
package app.calibration;

import com.sec.android.app.camera.R;

import app.camera.PreviewManager;

import app.camera.sysfs.FactoryUtil;

import app.camera.ui.FocusIndicator;
import app.camera.ui.ImagePreviewPanel;

import camera.testlet.BaseTestlet;

import dispatch.CallbackDispatcher;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public final class CaptureUiTask implements Runnable {

    public final int action;
    public final CaptureTestlet target;

    public CaptureUiTask(CaptureTestlet target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        // Action 4 and the default do the same work, so an unknown code still refreshes the result
        // panel.
        switch (action) {
            case 0: {
                CallbackDispatcher sharedState = BaseTestlet.sharedState;
                if (sharedState != null) {
                    sharedState.clear();
                }

                ImagePreviewPanel view = target.testPanel;
                if (view != null) {
                    view.hideView();
                }

                PreviewManager previewManager = PreviewManager.instance;
                if (previewManager != null) {
                    previewManager.runOnAll();
                }
                break;
            }

            case 1: {
                CaptureTestlet v = target;
                // Hands action 3 to runOnUi so the focus indicator is hidden along with showing
                // the image.
                v.runOnUi(new CaptureUiTask(v, 3));
                CallbackDispatcher sharedState = BaseTestlet.sharedState;
                if (sharedState != null) {
                    sharedState.clear();
                }

                // Height over width; above 1 means the root view is taller than wide, e.g. 2400 /
                // 1080 ≈ 2.22.
                float ratio = (float) v.testPanel.rootView.getHeight() / v.testPanel.rootView.getWidth();
                // Only in that tall layout with device orientation 0 does the image get top and
                // bottom margins of a tenth of the root height each, e.g. 240 px for a 2400 px
                // root.
                if (ratio > 1.0f && FactoryUtil.getDeviceOrientation(v.cameraContext.getContext()) == 0) {
                    ImagePreviewPanel paramView = v.testPanel;
                    int marginTop = paramView.rootView.getHeight() / 10;
                    int marginBottom = v.testPanel.rootView.getHeight() / 10;

                    View imageView = paramView.rootView.findViewById(R.id.image);
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();

                    lp.topMargin = marginTop;
                    lp.bottomMargin = marginBottom;
                    paramView.rootView.findViewById(R.id.image).setLayoutParams(lp);
                }

                Log.i(v.tag, "Last file name = " + v.saveDir + "/" + v.imageName);
                String cameraId = v.getCameraDevice().getId();
                // Camera types starting with R are shown straight from the saved path; other types
                // are decoded to a bitmap first and passed to showFrontBitmap. Both read the
                // saveDir/imageName path written by the capture.
                if (v.cameraManager.getCameraType(cameraId).startsWith("R")) {
                    v.testPanel.showFile(v.saveDir + "/" + v.imageName);
                } else {
                    ImagePreviewPanel view = v.testPanel;
                    StringBuilder sb2 = new StringBuilder();
                    sb2 = sb2.append(v.saveDir).append("/").append(v.imageName);
                    String arg = sb2.toString();
                    view.showFrontBitmap(ImagePreviewPanel.decodeFile(arg));
                }

                PreviewManager previewManager = PreviewManager.instance;
                if (previewManager != null) {
                    previewManager.runOnAll();
                }
                break;
            }

            case 2: {
                FocusIndicator focustIndicator = target.imagePanel;
                Log.d("GARLEVEL/FocusIndicator", "drawFocusing");
                focustIndicator.setColor(-1);
                break;
            }

            case 3:
                target.imagePanel.hide();
                break;

            case 4: {
                CallbackDispatcher sharedState = BaseTestlet.sharedState;
                if (sharedState != null) {
                    sharedState.clear();
                }

                target.resultPanel.refresh();
                break;
            }

            default: {
                CallbackDispatcher sharedState = BaseTestlet.sharedState;
                if (sharedState != null) {
                    sharedState.clear();
                }

                target.resultPanel.refresh();
                break;
            }
        }
    }
}
