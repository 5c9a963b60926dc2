/*
 * Builds a JpegCaptureAtCommandTestlet with burstSize 1. That gives it the single-capture inner
 * testlet (or the dual testlet on an auxiliary camera) with no burst setup; only the log tag is
 * different.
 */
package camera.testlet;

import android.content.Intent;
import android.view.ViewGroup;

import app.camera.CameraController;
import app.listener.TestletListener;

public final class DngCaptureAtCommandTestlet extends JpegCaptureAtCommandTestlet {
    public DngCaptureAtCommandTestlet(CameraController context, ViewGroup root, TestletListener listener, Intent intent) {
        super(context, root, listener, intent, 1);
        tag = "GARLEVEL/DngCaptureAtCommandTestlet";
    }
}
