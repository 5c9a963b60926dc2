/*
 * Logs any uncaught exception from background result processing, then calls shutdown on the owning
 * calibrator's mBGThread. The throwable itself is neither logged nor rethrown.
 */
package app.norritra;

import com.sec.android.app.camera.processor.norritra.MultiCameraTiltCalibrator;
import app.camera.sysfs.AppLog;

public final class BackgroundExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Calibrator whose mBGThread is shut down when a failure reaches this handler.
     */
    public final MultiCameraTiltCalibrator owner;

    public BackgroundExceptionHandler(MultiCameraTiltCalibrator calibrator) {
        this.owner = calibrator;
    }

    @Override // java.lang.Thread.UncaughtExceptionHandler
    public final void uncaughtException(Thread thread, Throwable throwable) {
        MultiCameraTiltCalibrator calibrator = this.owner;
        AppLog.error("GARLEVEL/MultiCameraTiltCal", "catch exception from processing a background result");
        calibrator.mBGThread.shutdown();
    }
}
