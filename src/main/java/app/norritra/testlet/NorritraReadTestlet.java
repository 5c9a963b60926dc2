package app.norritra.testlet;

import app.camera.CameraController;

import android.content.Intent;
import android.view.ViewGroup;

import app.listener.TestletListener;

/**
 * Adds nothing to NorritraTestlet and only forwards all constructor arguments, including flag.
 */
public final class NorritraReadTestlet extends NorritraTestlet {
    public NorritraReadTestlet(CameraController controller, ViewGroup container, TestletListener listener, Intent intent, boolean flag) {
        super(controller, container, listener, intent, flag);
    }
}
