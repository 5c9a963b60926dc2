/*
 * Declares executeImpl final while passing all four constructor arguments unchanged to
 * NorritraAlignTestlet, so this type keeps the parent's tag and capture-and-align behaviour, and
 * subclasses cannot change it.
 */
package camera.testlet3;

import android.content.Intent;
import android.view.ViewGroup;

import app.camera.CameraController;
import app.listener.TestletListener;

/**
 * Runs exactly the NorritraAlignTestlet flow under its own type.
 */
public final class CenterTestlet extends NorritraAlignTestlet {
    public CenterTestlet(
            CameraController controller,
            ViewGroup container,
            TestletListener listener,
            Intent intent) {
        super(controller, container, listener, intent);
    }

    @Override
    public final int executeImpl() throws InterruptedException {
        return super.executeImpl();
    }
}
