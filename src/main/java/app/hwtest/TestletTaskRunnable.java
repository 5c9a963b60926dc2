/*
 * Carries one UI step for a FlashApertureSubTestlet, chosen by action. Actions 0 and 2 hide the
 * owner's status panel, action 1 hides the owner's image saver view and calls runOnAll on
 * PreviewManager.instance, and any other value shows the panel. A null panel or preview manager
 * skips that part.
 */
package app.hwtest;

import app.camera.PreviewManager;
import app.camera.ui.ButtonPanel;

public final class TestletTaskRunnable implements Runnable {
    public final int action;
    public final FlashApertureSubTestlet owner;

    public TestletTaskRunnable(FlashApertureSubTestlet flashApertureSubTestlet, int action) {
        this.action = action;
        this.owner = flashApertureSubTestlet;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // executeImpl posts 2 before an aperture sweep, 3 after it, 0 before the capture steps and
        // 1 at the end.
        switch (this.action) {
            case 0:
                ButtonPanel buttonPanel = this.owner.statusListener;
                if (buttonPanel != null) {
                    buttonPanel.hide();
                    break;
                }
                break;
            case 1:
                this.owner.imageSaver.hideView();
                PreviewManager previewManager = PreviewManager.instance;
                if (previewManager != null) {
                    previewManager.runOnAll();
                    break;
                }
                break;
            case 2:
                ButtonPanel buttonPanel2 = this.owner.statusListener;
                if (buttonPanel2 != null) {
                    buttonPanel2.hide();
                    break;
                }
                break;
            default:
                ButtonPanel buttonPanel3 = this.owner.statusListener;
                if (buttonPanel3 != null) {
                    buttonPanel3.show();
                    break;
                }
                break;
        }
    }
}
