/*
 * Behaves exactly like DepthCalTestlet: it only forwards its constructor arguments and adds no
 * members, giving callers a separate type.
 */
package camera.testlet3;

import android.content.Intent;
import android.view.ViewGroup;

import app.listener.TestletListener;
import app.camera.CameraController;

public final class DepthCalTestletVariant extends DepthCalTestlet {
    public DepthCalTestletVariant(CameraController cameraContext, ViewGroup viewGroup, TestletListener testletListener, Intent intent) {
        super(cameraContext, viewGroup, testletListener, intent);
    }
}
