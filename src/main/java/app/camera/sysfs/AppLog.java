/*
 * Static logging helpers that send messages to Android logcat and, on factory builds, also append
 * every non-debug message to a shared log file. debug, error and info each choose a level code and
 * call writeLog, which writes through the stream held in CameraLogger.fileStream. enabledLevels
 * index 3 gates debug entirely, and index 2 gates only the logcat output of info; indexes 0 and 1
 * are not read here.
 */
package app.camera.sysfs;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public abstract class AppLog implements AutoCloseable {

    public static final boolean[] enabledLevels = {true, true, true, true};

    public static void debug(String tag, String message) {
        if (enabledLevels[3]) {
            writeLog(tag, message, "D0", true);
        }
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
        writeLog(tag, message, "E0", false);
    }

    public static void info(String tag, String message) {
        if (enabledLevels[2]) {
            Log.i(tag, message);
        }
        // The file write happens even when info's logcat output is switched off.
        writeLog(tag, message, "I0", false);
    }

    /**
     * local true also sends the message to logcat at debug priority; only debug passes true.
     */
    public static void writeLog(String tag, String message, String level, boolean local) {
        if (local) {
            Log.d(tag, message);
        }
        // Debug-level messages are not written to the log file
        if (level.charAt(0) != 'D' && CameraUtils.isFactoryBinary()) {
            try {
                if (CameraLogger.fileStream == null) {
                    // The stream is opened on first use in append mode and kept in a static field,
                    // so later calls reuse it. If opening fails it stays null and the next call
                    // tries again.
                    CameraLogger.fileStream = new FileOutputStream(CameraLogger.mainLogPath, true);
                }
                // A line reads like "MM-dd HH:mm:ss.SSS tag<TAB>I0/message", with the time from
                // CameraLogger's shared format.
                String logString = CameraLogger.dateFormat.format(Calendar.getInstance().getTime())
                        + " " + tag + "\t" + level + "/" + message + "\n";
                CameraLogger.fileStream.write(logString.getBytes());
                CameraLogger.fileStream.flush();
            } catch (FileNotFoundException e) {
                // Failures are only printed, and the message is dropped from the file.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
