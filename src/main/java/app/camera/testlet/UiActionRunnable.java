/*
 * Carries out one UI change on a CaptureController, chosen by actionType when the object is built.
 * The changes are toggling the file name view, hiding or showing the QR overlays with the
 * previews, and loading a saved capture into the preview panel. It touches views, so it has to run
 * on the UI thread.
 */
package app.camera.testlet;

import com.sec.android.app.camera.R;

import app.camera.ui.LayoutListener;
import app.camera.ui.ImagePreviewPanel;

import app.camera.sysfs.CameraUtils;

import app.camera.PreviewManager;

import dispatch.CallbackDispatcher;

import camera.testlet.BaseTestlet;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

public final class UiActionRunnable implements Runnable {

    public final CaptureController owner;
    /**
     * 0 to 3 select the matching case; any other value takes the default branch.
     */
    public final int actionType;

    public UiActionRunnable(CaptureController captureController, int i) {
        this.actionType = i;
        this.owner = captureController;
    }

    @Override
    public final void run() {
        switch (this.actionType) {
            case 0:
                CaptureController captureController = this.owner;
                ViewGroup viewGroup = captureController.container;
                // 0 is View.VISIBLE and 4 is View.INVISIBLE. The view is added whenever it becomes
                // visible and removed whenever it is hidden, so it is never added to the container
                // twice.
                if (captureController.fileName.getVisibility() != 0) {
                    captureController.fileName.setVisibility(0);
                    viewGroup.addView(captureController.fileName);
                    return;
                }
                captureController.fileName.setVisibility(4);
                viewGroup.removeView(captureController.fileName);
                return;
            case 1:
                // Hides the guide view, the shared dispatcher and the preview panel, checking each
                // one for null, then runs the action on all previews.
                CaptureController captureController2 = this.owner;
                CallbackDispatcher callbackDispatcher = captureController2.textHolder;
                if (callbackDispatcher != null) {
                    ((View) callbackDispatcher.primaryView).setVisibility(4);
                }
                CallbackDispatcher callbackDispatcher2 = BaseTestlet.sharedState;
                if (callbackDispatcher2 != null) {
                    callbackDispatcher2.hide();
                }
                ImagePreviewPanel imagePreviewPanel = captureController2.previewLayout;
                if (imagePreviewPanel != null) {
                    imagePreviewPanel.hideView();
                }
                PreviewManager previewManager = PreviewManager.instance;
                if (previewManager != null) {
                    previewManager.runOnAll();
                    return;
                }
                return;
            case 2:
                CaptureController captureController3 = this.owner;
                try {
                    // The camera type comes from the open device's id. Types starting with "R"
                    // show the image file directly; all others decode it into a bitmap and show it
                    // as the front image.
                    String cameraName = captureController3.cameraManager.getCameraType(captureController3.getCameraDevice().getId());
                    StringBuilder sb = new StringBuilder();
                    sb.append(CameraUtils.buildStoragePath("/log/fimage"));
                    ImagePreviewPanel imagePreviewPanel2 = captureController3.previewLayout;
                    sb.append(File.separator);
                    sb.append("camera_qrtest.jpg");
                    String sb2 = sb.toString();
                    if (!cameraName.startsWith("R")) {
                        imagePreviewPanel2.showFrontBitmap(ImagePreviewPanel.decodeFile(sb2));
                    } else {
                        imagePreviewPanel2.showFile(sb2);
                    }
                    // Set only after the image has been shown; any exception is logged and leaves
                    // retryCount unchanged.
                    captureController3.retryCount = 1;
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 3:
                CaptureController captureController4 = this.owner;
                // Hides and removes the file name only when it is not already invisible, keeping
                // removals matched with the adds in case 0.
                if (captureController4.fileName.getVisibility() != 4) {
                    captureController4.fileName.setVisibility(4);
                    captureController4.container.removeView(captureController4.fileName);
                    return;
                }
                return;
            // Needs a non-null textHolder. Unlike case 1, it is not checked here. Makes the
            // controller the dispatcher's callback and resumes all previews.
            default:
                CaptureController captureController5 = this.owner;
                CallbackDispatcher callbackDispatcher3 = captureController5.textHolder;
                ((TextView) callbackDispatcher3.secondaryView).setText(captureController5.deviceCode);
                View findViewById = ((View) callbackDispatcher3.primaryView).findViewById(R.id.qr_guide_box);
                findViewById.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(0, findViewById));
                ((View) callbackDispatcher3.primaryView).setVisibility(0);
                CallbackDispatcher callbackDispatcher4 = BaseTestlet.sharedState;
                if (callbackDispatcher4 != null) {
                    callbackDispatcher4.show();
                    BaseTestlet.sharedState.refresh();
                    BaseTestlet.sharedState.setCallback(captureController5);
                }
                PreviewManager previewManager2 = PreviewManager.instance;
                if (previewManager2 != null) {
                    previewManager2.resumeAll();
                    return;
                }
                return;
        }
    }
}
