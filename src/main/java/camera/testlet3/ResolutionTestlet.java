/*
 * Runs the base camera test at a still size read from the arg4 intent extra, which has the form
 * id_width_height.
 */
package camera.testlet3;

import android.content.Intent;
import android.util.Size;
import android.view.ViewGroup;

import app.camera.CameraController;
import app.listener.TestletListener;

public final class ResolutionTestlet extends CameraBaseTestlet {
    public Size size;

    public ResolutionTestlet(
            CameraController controller,
            ViewGroup vg,
            TestletListener listener,
            Intent statusIntent) {
        super(controller, vg, listener, statusIntent);
    }

    @Override
    public final void onBeforeExecute() {
        // Uses the size parsed in executeImpl; until that parse, it is null.
        setStillSize(this.size);
    }
                 
    @Override
    public final int executeImpl() throws InterruptedException {
        // This check sees arg4 before it is cut down to the id below.
        if (closeCameraIfRequested((String) arg4)) {
            return 3;
        }
        int length;
        String[] cameraIdValArray = this.statusIntent.getStringExtra("arg4").split("_");
        arg4 = cameraIdValArray[0];
        int validSize = cameraIdValArray.length;
        // Needs at least three parts, e.g. "0_4032_3024" gives id "0" and 4032 by 3024. "0_4032"
        // fails with -2, and non-numeric sizes throw NumberFormatException.
        if (validSize > 2) {
            this.size = new Size(Integer.parseInt(cameraIdValArray[1]), Integer.parseInt(cameraIdValArray[2]));
            length = super.executeImpl();
        } else {
            setResultCode(-2);
            length = -2;
        }
        return length;
    }
}
