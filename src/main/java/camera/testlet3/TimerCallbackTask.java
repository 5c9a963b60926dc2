/*
 * A single TimerTask that dispatches on type: 0 polls the CdrTestlet result, 1 marks a
 * CaptureTestlet's camera as opened, and any other value adjusts the exposure of an
 * ExposureTestlet.
 */
package camera.testlet3;

import app.calibration.CaptureTestlet;
import cameratest.ExposureTestlet;
import camera.testlet.BaseTestlet;

import java.util.TimerTask;

public final class TimerCallbackTask extends TimerTask {
    public final int type;
    public final BaseTestlet owner;

    public TimerCallbackTask(BaseTestlet owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                // The lock is this task's own monitor, not the CdrTestlet's.
                synchronized (this) {
                    ((CdrTestlet) this.owner).readCdrResult();
                }
                return;
            case 1:
                ((CaptureTestlet) this.owner).cameraOpened = true;
                return;
            default:
                // Runs under the testlet's lock2 and only until AE is targeted; a failed
                // adjustment sets previewState to -2 and resumes the waiting test.
                synchronized (((ExposureTestlet) this.owner).lock2) {
                    if (!((ExposureTestlet) this.owner).aeTargeted) {
                        if (!ExposureTestlet.adjustExposure((ExposureTestlet) this.owner)) {
                            ((ExposureTestlet) this.owner).previewState = -2;
                            ((ExposureTestlet) this.owner).resumeTest();
                        }
                    }
                }
                return;
        }
    }
}
