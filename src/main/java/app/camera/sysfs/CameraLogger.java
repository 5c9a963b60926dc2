/*
 * Appends one audit line per read or write of a camera calibration file to a separate access log,
 * but only on factory builds. It also holds the log paths, the date format and the lazily opened
 * main-log stream that AppLog writes through. logCalFileAccess checks the path, matches it against
 * calibrationFileNames and checks the mode, writing a logcat error for each rejected case. It then
 * opens the access log in append mode for that one call, records the target's size and
 * modification time, and closes the log again.
 */
package app.camera.sysfs;

import android.text.TextUtils;
import android.util.Log;

import app.camera.service.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A helper class to write camera log files.
 *
 */
public abstract class CameraLogger {

    // Log file paths
    public static final String mainLogPath = StoragePaths.logDir + "/camera_czr.log";
    public static final String errorLogPath = StoragePaths.logDir + "/camera_czr_error.log";
    public static final String fileAccessLogPath = StoragePaths.logDir + "/camera_file_access.log";

    /**
     * Names are matched with contains, so any path that includes one qualifies, such as a path
     * ending in "camera_tilt_calibration_info.bin".
     */
    public static final String[] calibrationFileNames =
            { "camera_tilt_calibration_info" } ;

    /**
     * The pattern has no year, so timestamps show month, day and time down to milliseconds.
     */
    public static final SimpleDateFormat dateFormat =
            new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
    /**
     * Stays null until AppLog.writeLog first opens it.
     */
    public static FileOutputStream fileStream = null;

    /**
     * Logs an access to a camera calibration file.
     *
     * @param processId  the process Id of the process attempting target access
     * @param filePath  full path of the target file
     * @param content  data read or written; only its size is logged
     * @param mode  0 for read, 1 for write
     * @param result  the result of the file access attempt
     *
     */
    public static void logCalFileAccess(
            int processId, String filePath, byte[] content, int mode, boolean result) {
        String tagClass = "GARLEVEL/CameraLogger";
        // On other builds the call does nothing at all, not even logcat errors.
        if (CameraUtils.isFactoryBinary()) {
            // TextUtils.isEmpty treats both null and "" as empty, so neither reaches the file
            // checks.
            if (!TextUtils.isEmpty(filePath)) {
                boolean fileFound = false;
                for (String fileName : calibrationFileNames) {
                    if (filePath.contains(fileName)){
                        fileFound = true;
                        break;
                    }
                }
                if (fileFound) {
                    if (mode == 0 || mode == 1) {
                        // try-with-resources closes the access log after each entry, including
                        // when the write throws.
                        try (FileOutputStream fStream =
                                     new FileOutputStream(fileAccessLogPath, true)) {
                            // These defaults are logged when the target file does not exist.
                            String lastModTime = "Not exists";
                            long fileSize = 0;
                            File file = new File(filePath);
                            if (file.exists()) {
                                lastModTime = dateFormat.format(
                                        new Date(file.lastModified()));
                                fileSize = file.length();
                            }
                            // A null content array counts as zero bytes.
                            int contentLength = content != null ? content.length : 0;
                            // For a write, the result flag alone decides OK or NG. For a read, the
                            // file size must also equal the data size: reading 512 bytes from a
                            // 512-byte file with result true gives OK, while 500 bytes gives NG.
                            String fileAccessLog =
                                    dateFormat.format(Calendar.getInstance().getTime()) + ", " +
                                    "process : " + processId + ", " +
                                    ((mode == 0) ? "READ " : "WRITE") + ", " +
                                    "file path : " + filePath + ", " +
                                    "last modified : " + lastModTime + ", " +
                                    "data size : " + contentLength + ", " +
                                    "file size : " + fileSize + ", " +
                                    "access result : " + (((mode != 0) || ((int) fileSize == contentLength)) ?
                                    (result ? "OK" : "NG") : "NG") + "\n";
                            fStream.write(fileAccessLog.getBytes());
                            fStream.flush();
                        } catch (SecurityException formal) {
                            Log.e(tagClass, "logCalFileAccess SecurityException : " + filePath);
                        } catch(IOException e) {
                            // FileNotFoundException is a subclass of IOException, so it is told
                            // apart here to give a more specific message.
                            if (e instanceof FileNotFoundException) {
                                Log.e(tagClass, "logCalFileAccess FileNotFoundException in " +
                                        fileAccessLogPath + " for " + filePath);
                            } else {
                                Log.e(tagClass, "logCalFileAccess IOException in " +
                                        fileAccessLogPath + " for " + filePath);
                            }
                        } catch (Throwable e) {
                            // Any other failure is ignored
                        }
                    } else {
                        // Mode values other than 0 and 1 are rejected before the log file is
                        // opened.
                        Log.e(tagClass, "logCalFileAccess invalid mode input : " + mode);
                    }
                } else {
                    Log.e(tagClass, "logCalFileAccess unsupported file request : " + filePath);
                }
            } else {
                Log.e(tagClass, "logCalFileAccess invalid file path input : " + filePath);
            }
        }
    }
}
