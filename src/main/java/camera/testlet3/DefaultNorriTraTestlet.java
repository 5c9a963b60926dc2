package camera.testlet3;

import android.content.Intent;
import android.view.ViewGroup;

import app.camera.CameraController;
import app.listener.TestletListener;

/**
 * Adds nothing to NorriTraTestlet; the mode is passed straight to the parent constructor.
 */
public final class DefaultNorriTraTestlet extends NorriTraTestlet {
    public DefaultNorriTraTestlet(CameraController cameraController, ViewGroup viewGroup, TestletListener testletListener, Intent intent, int i) {
        super(cameraController, viewGroup, testletListener, intent, i);
    }
}
