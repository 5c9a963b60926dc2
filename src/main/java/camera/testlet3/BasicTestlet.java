/*
 * A final LensCodeTestlet that adds no behaviour of its own; its constructor passes all four
 * arguments unchanged to the parent.
 */
package camera.testlet3;

import android.content.Intent;
import android.view.ViewGroup;

import app.camera.CameraController;
import app.listener.TestletListener;

public final class BasicTestlet extends LensCodeTestlet {
    public BasicTestlet(CameraController cameraController, ViewGroup viewGroup, TestletListener testletListener, Intent intent) {
        super(cameraController, viewGroup, testletListener, intent);
    }
}
