/*
 * Static helpers for a factory camera test app that write and read files under /efs/FactoryApp/,
 * keep a per-test history file, record error codes and calibration states in shared static fields,
 * and convert camera Image frames to bytes. Calibration data flows from saveCalibrationString or
 * saveCalibrationBytes through saveFileData into writeFile, which hands off to writeString or
 * writeBytes. On a factory binary each calibration file is also mirrored to
 * /mnt/vendor/efs/camera/, and readCalibrationInfo falls back to that copy. reportError keeps the
 * most severe code seen in errorLevel and lastErrorCode until resetErrorState clears them.
 * moduleId is shared by error codes, on-going state strings and calibration access logs, so it
 * must be set before those calls.
 */
package app.camera.sysfs;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import app.common.AppUtils;
import app.log.LogHelper;
import app.camera.service.TestMenuItem;
import text.StringUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Holds only static members and state; the abstract modifier keeps it from being instantiated.
 */
public abstract class FactoryUtil {
    /**
     * Severity of the retained error, zero or negative: a more negative value is more severe (-8
     * is worse than -5), and reportError only replaces the retained code with one at the same or a
     * lower level.
     */
    public static int errorLevel = 0;
    /**
     * Code built by the last retained reportError call; empty until then and after
     * resetErrorState.
     */
    public static String lastErrorCode = "";
    /**
     * Embedded in every error code, in the on-going norritra state strings and in calibration file
     * access logs.
     */
    public static int moduleId = 0;
    /**
     * Two calibration error slots indexed by the caller's calibration index; the getters and
     * setters throw ArrayIndexOutOfBoundsException for an index other than 0 or 1. The array is
     * final, but its slots are rewritten in place and shared by every caller.
     */
    public static final String[] norritraErrors = {"none", "none"};
    /**
     * Same two-slot layout as norritraErrors, but written only by the Vst setters.
     */
    public static final String[] vstNorritraErrors = {"none", "none"};
    /**
     * Four slots written by setAtCalError; any index outside 0 to 3 throws.
     */
    public static final String[] atCalErrors = {"none", "none", "none", "none"};
    /**
     * Level names indexed by the negated level in reportError, so level -5 reads "SpecOut" and -8
     * reads "Error"; a level above 0 or below -9 falls outside the array.
     */
    public static final String[] errorNames = {"0", "Warning", "2", "3", "4", "SpecOut", "6",
            "7", "Error", "Serious"};

    /**
     * Deletes the plain files in dir that FileNameFilter accepts for form. Subdirectories are left
     * alone, and a failed delete is neither reported nor retried. A path that is not a directory
     * only logs and returns.
     */
    public static void removeAllFiles(String dir, String form) {
        Log.i("GARLEVEL/FileUtil", "removeAllFiles " + dir);
        File file = new File(dir);
        if (!file.isDirectory()) {
            LogHelper.logConcat(
                    "removeAllFiles: no directory, ",
                    dir,
                    "GARLEVEL/FileUtil");
            return;
        }
        for (File child : file.listFiles(new FileNameFilter(form))) {
            Log.i("GARLEVEL/FileUtil", "removeAllFiles: " + child.getParent() + " " + child.getName());
            if (!child.isDirectory()) {
                child.delete();
            }
        }
    }

    /**
     * Returns true when the file is absent or was deleted, so callers can treat an already missing
     * file as success. Returns false for a path rejected by isValidPath, a failed delete or an
     * exception.
     */
    public static boolean deleteFile(String dir, String fileName) {
        boolean result;
        File file = new File(dir, fileName);
        String path = file.getPath();
        if (!isValidPath(path)) {
            return false;
        }
        try {
            if (!file.exists()) {
                result = true;
            } else {
                result = file.delete();
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Records one run of a test item in /efs/FactoryApp/camera_history as a single line per item
     * and sub item: item, sub item, last result, time, then the START, OK and NG counters. The
     * previous line for the key supplies the counters, the one chosen by isSuccess is increased,
     * and the file is rewritten with the new line in place. Only factory binaries and item names
     * starting with "NCAMTEST_0" are recorded.
     */
    public static void saveCameraTestHistory(TestMenuItem testMenuItem, String subItem, int isSuccess) {
        String result;
        if (!CameraUtils.isFactoryBinary()) {
            Log.w("GARLEVEL/CameraTestHistory", "unsupported on user binary");
            return;
        }
        if (testMenuItem == TestMenuItem.NONE) {
            Log.w("GARLEVEL/CameraTestHistory", "unsupported: NONE");
            return;
        }
        if (testMenuItem.toString().startsWith("NCAMTEST_0")) {
            int ordinal = testMenuItem.ordinal();
            // Ordinal 48 is skipped only when subItem is "0", and ordinals 57 through 63 are
            // skipped for every sub item; all other prefixed items go on.
            if (ordinal != 48) {
                switch (ordinal) {
                    case 57:
                    case 58:
                    case 59:
                    case 60:
                    case 61:
                    case 62:
                    case 63:
                        Log.d("GARLEVEL/CameraTestHistory", "unsupported " + testMenuItem + ", " + subItem);
                        return;
                    default:
                        break;
                }
            } else if ("0".equals(subItem)) {
                Log.d("GARLEVEL/CameraTestHistory", "unsupported " + testMenuItem + ", " + subItem);
                return;
            }
            Log.i("GARLEVEL/CameraTestHistory", "isSupported " + testMenuItem + ", " + subItem);
            // For this item only the part before the first underscore is kept, so sub items "2_a"
            // and "2_b" share the line keyed "2".
            if (testMenuItem == TestMenuItem.NCAMTEST_009X) {
                subItem = subItem.split("_")[0];
            }
            StringBuilder sb = new StringBuilder(StringUtils.concat(testMenuItem.toString(), ", "));
            sb.append(subItem + ", ");
            // isSuccess becomes the column whose counter is increased
            if (isSuccess < 0) {
                sb.append("NG, ");
                isSuccess = 6;
            } else if (isSuccess > 0) {
                sb.append("OK, ");
                isSuccess = 5;
            } else {
                sb.append("START, ");
                isSuccess = 4;
            }
            // The timestamp has no comma, so the split below still finds the counters in columns 4
            // to 6.
            sb.append(new SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(Calendar.getInstance().getTime()) + ", ");

            // The trailing ", " keeps sub item "1" from matching a line for "10". The same key
            // also picks which line is replaced when the file is rewritten.
            String key = testMenuItem.toString() + ", " + subItem + ", ";
            List<String> lines = findLines(key);
            if (lines == null || lines.isEmpty()) {
                result = "";
            } else {
                result = lines.get(0);
            }
            String[] split;
            if (!TextUtils.isEmpty(result)) {
                split = result.split(",");
                for (int i = 0; i < split.length; i++) {
                    split[i] = split[i].trim();
                }
            } else {
                split = null;
            }

            // Columns 4, 5 and 6 hold the START, OK and NG counters. Each is copied from the old
            // line and increased only at the chosen column. Example: old counters 3, 2, 1 with a
            // negative isSuccess give 3, 2, 2.
            for (int i = 4; i <= 6; i++) {
                int j = 0;
                try {
                    // With no old line split is null, and a short line has too few fields; either
                    // exception is swallowed, so the counter starts from 0.
                    j = Integer.parseInt(split[i]);
                } catch (Exception ignored) {
                }
                if (i == isSuccess) {
                    j++;
                }
                sb.append(j + ", ");
            }
            Log.d("GARLEVEL/CameraTestHistory", "save: " + sb);
            String newLine = sb.toString();
            // The path is checked only after the line is built, so a rejected path drops the
            // record after it has been logged.
            if (!isValidPath("/efs/FactoryApp/camera_history")) {
                return;
            }
            try {
                File file = new File("/efs/FactoryApp/camera_history");
                // Creating an empty file first lets the reader below open it on the very first
                // run.
                file.createNewFile();
                StringBuilder content = new StringBuilder();
                try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
                    boolean lineNotFound = true;
                    do {
                        String readLine = bufferedReader.readLine();
                        if (readLine != null) {
                            // Every line that contains the key is replaced, not only the first, so
                            // duplicates become copies of the same new line.
                            if (readLine.contains(key)) {
                                Log.d("GARLEVEL/FileUtil", "replaceLine: " + readLine + " : " + newLine);
                                content.append(newLine);
                                lineNotFound = false;
                            } else {
                                content.append(readLine);
                            }
                            if (!"\n".equals(readLine)) {
                                content.append('\n');
                            }
                        } else {
                            // Reaching end of file without a match appends the new line; this is
                            // how a first run creates its entry.
                            if (lineNotFound) {
                                content.append(newLine);
                                content.append('\n');
                            }
                            break;
                        }
                    } while (true);
                }
                // The whole file is rewritten and synced, then made readable by all users only if
                // the write returned true.
                if (writeString("/efs/FactoryApp/camera_history", content.toString(), true)) {
                    file.setReadable(true, false);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return;
        }
        Log.d("GARLEVEL/CameraTestHistory", "unsupported " + testMenuItem + ", " + subItem);
    }

    /**
     * Writes text with sync and without world-write permission; returns false for a path that
     * isValidPath rejects.
     */
    public static boolean saveFile(String dir, String fileName, String data) {
        return saveFileData(dir, fileName, data, null, true, true);
    }

    /**
     * Writes text when it is non-null, otherwise bytes, to dir/fileName. For a calibration file on
     * a factory binary under /efs/FactoryApp/, it also writes a backup of the same name in
     * /mnt/vendor/efs/camera/. Returns false at the first path whose write fails, so the backup is
     * not written when the primary fails; returns true when every path was written.
     */
    public static boolean saveFileData(String dir, String fileName, String text, byte[] bytes, boolean sync, boolean readOnly) {
        boolean isFactoryEfsDir;
        File file = new File(dir, fileName);
        String path = file.getPath();
        if (!isValidPath(path)) {
            return false;
        }

        // Computed once from dir, so the owner change below runs for the backup path too.
        isFactoryEfsDir = dir.contains("/efs/FactoryApp/");

        ArrayList<String> pathsToSave = new ArrayList<String>();
        pathsToSave.add(file.getPath());
        // The directory is created and made readable, writable and executable by all before
        // writing, even when it already exists.
        makeDirectory(dir, true, true, true);

        // The backup is added only when its directory exists after the attempt to create it;
        // otherwise only the primary path is written.
        if (CameraUtils.isFactoryBinary() && dir.contains("/efs/FactoryApp/") && isCalibrationFile(fileName)) {
            makeDirectory("/mnt/vendor/efs/camera/", true, true, true);
            if (checkDirectoryExists("/mnt/vendor/efs/camera/")) {
                File backupFile = new File("/mnt/vendor/efs/camera/", fileName);
                pathsToSave.add(backupFile.getPath());
            }
        }
        Log.d("GARLEVEL/FileUtil", "saveAsFile: dir : " + dir + " fileName : " + fileName + " data : " + (text == null ? bytes : text));

        for (String pathToSave : pathsToSave) {
            boolean isByteData;
            if (text != null) {
                isByteData = false;
            } else {
                isByteData = true;
            }

            // A file that this process cannot write is copied and replaced so that it gets a new owner.
            if (isFactoryEfsDir) {
                Log.i("GARLEVEL/FileUtil", "changeFileOwner " + pathToSave + ", " + isByteData);
                changeOwner:
                if (!TextUtils.isEmpty(pathToSave)) {
                    File original = new File(pathToSave);
                    // A writable file is left as it is; the replacement runs only for an existing
                    // file that canWrite reports as not writable.
                    if (original.exists() && !original.canWrite()) {
                        // The copy goes to the path plus "_new" and is written without sync. Only
                        // after it is complete is the original deleted and the copy renamed over
                        // it.
                        File temp = new File(StringUtils.concat(pathToSave, "_new"));
                        boolean written;
                        if (isByteData) {
                            byte[] originalBytes = readBytes(original.getPath());
                            if (originalBytes == null) {
                                Log.e("GARLEVEL/FileUtil", "changeFileOwner failed to read byte data");
                                // The labeled break skips the rest of the replacement, and the
                                // plain write below still runs on the original file.
                                break changeOwner;
                            }
                            written = writeFile(temp, null, originalBytes, true, readOnly);
                        } else {
                            // In text mode only the first line is copied. In both modes the copied
                            // content is overwritten by the write below; what carries over is a
                            // file created by this process.
                            String originalText = readLine(original.getPath());
                            if (originalText == null) {
                                Log.e("GARLEVEL/FileUtil", "changeFileOwner failed to read string data");
                                break changeOwner;
                            }
                            written = writeFile(temp, originalText, null, true, readOnly);
                        }
                        if (!written) {
                            Log.e("GARLEVEL/FileUtil", "changeFileOwner failed to write data");
                            temp.delete();
                        } else {
                            // If the original cannot be deleted, the copy is removed so no "_new"
                            // file is left, and the write below targets the original.
                            boolean delete = original.delete();
                            if (!delete) {
                                Log.e("GARLEVEL/FileUtil", "changeFileOwner failed to delete origin file");
                                temp.delete();
                            } else {
                                // After a successful rename the temp path no longer exists, so the
                                // delete that follows only matters when the rename failed.
                                boolean rename = temp.renameTo(new File(pathToSave));
                                temp.delete();
                                Log.i("GARLEVEL/FileUtil", "changeFileOwner " + rename);
                            }
                        }
                    } else {
                        Log.i("GARLEVEL/FileUtil", "changeFileOwner not need to change owner");
                    }
                }
            }

            // Any failure here ends the loop, so paths after it are not written.
            if (!writeFile(new File(pathToSave), text, bytes, sync, readOnly)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Saves text for a calibration file name; an empty or null string deletes the primary and
     * backup copies instead. Non-calibration names return false without logging. Every other call
     * is logged with access type 1, where readBytes passes 0.
     */
    public static boolean saveCalibrationString(String fileName, String data) {
        boolean saveFileData;
        if (isCalibrationFile(fileName)) {
            if (TextUtils.isEmpty(data)) {
                saveFileData = deleteCalibrationInfo(fileName);
            } else {
                saveFileData = saveFileData("/efs/FactoryApp/", fileName, data, null, true, true);
            }
            File file = new File("/efs/FactoryApp/", fileName);
            // The log receives the UTF-8 bytes of the data, or null when data is null. The logged
            // path is always the primary one, even when a backup was also written or deleted.
            CameraLogger.logCalFileAccess(moduleId, file.getPath(),
                    data == null ? null : data.getBytes(StandardCharsets.UTF_8), 1, saveFileData);
            return saveFileData;
        }
        return false;
    }

    /**
     * Byte counterpart of saveCalibrationString. Only a null array deletes, so an empty array is
     * written as an empty file. readOnly decides whether the files also become writable by all
     * users.
     */
    public static boolean saveCalibrationBytes(String fileName, byte[] bytes, boolean readOnly) {
        boolean saveFileData;
        if (isCalibrationFile(fileName)) {
            if (bytes == null) {
                saveFileData = deleteCalibrationInfo(fileName);
            } else {
                saveFileData = saveFileData("/efs/FactoryApp/", fileName, null, bytes, true, readOnly);
            }
            File file = new File("/efs/FactoryApp/", fileName);
            CameraLogger.logCalFileAccess(moduleId, file.getPath(), bytes, 1, saveFileData);
            return saveFileData;
        }
        return false;
    }

    /**
     * Writes one frame to path. When toStorage is true the path is placed under the storage root
     * that CameraUtils builds; otherwise the frame goes through saveFileData with world-write
     * permission. Format 35 frames are turned into a JPEG at quality 100, and other formats are
     * stored as the raw bytes from readImageBytes. Returns false on any exception or failed write.
     */
    public static boolean saveImage(Image image, String path, boolean toStorage) {
        if (toStorage) {
            path = CameraUtils.buildStoragePath(path);
        }
        Log.d("GARLEVEL/ImageUtil", "saveImageAsFile: " + path);
        File file = new File(path);
        makeDirectory(file.getParent(), true, true, true);
        boolean writeBytes = false;
        try {
            file.createNewFile();
            byte[] imageBytes;
            // readImageBytes returns null for an unsupported format; both write paths then fail
            // and false is returned.
            if (image.getFormat() != 35) {
                imageBytes = readImageBytes(image);
            } else {
                YuvImage convertToNv21 = convertToNv21(image);
                Log.e("GARLEVEL/ImageUtil", "saveImageAsFile yuv image to jpeg");
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The crop rectangle covers the whole frame, so nothing is cut off.
                convertToNv21.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 100, byteArrayOutputStream);
                imageBytes = byteArrayOutputStream.toByteArray();
            }

            // Only the non-storage branch goes through saveFileData, with its path check, owner
            // change and backup logic; the storage branch writes directly, without sync.
            if (!toStorage) {
                writeBytes = saveFileData(file.getParent(), file.getName(), null, imageBytes, true, false);
            } else {
                writeBytes = writeBytes(path, imageBytes, false);
            }
            StringBuilder sb = new StringBuilder("saveImageAsFile: ");
            sb.append(writeBytes);
            sb.append(", size ");
            sb.append(imageBytes == null ? 0 : imageBytes.length);
            Log.i("GARLEVEL/ImageUtil", sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return writeBytes;
    }

    /**
     * Logs the old and new value of slot i before replacing it; i must be 0 to 3.
     */
    public static void setAtCalError(String value, int i) {
        StringBuilder sb = LogHelper.newBuilder("setAtCalError: [", i, "] = ");
        String[] errors = atCalErrors;
        sb.append(errors[i]);
        sb.append(" -> ");
        sb.append(value);
        AppLog.info("GARLEVEL/AppState", sb.toString());
        errors[i] = value;
    }

    /**
     * Replaces slot i (0 or 1) with value as given and logs the old and new text.
     */
    public static void setNorritraError(String value, int i) {
        StringBuilder sb = LogHelper.newBuilder("setNorritraError: [", i, "] = ");
        String[] errors = norritraErrors;
        sb.append(errors[i]);
        sb.append(" -> ");
        sb.append(value);
        AppLog.info("GARLEVEL/AppState", sb.toString());
        errors[i] = value;
    }

    /**
     * Stores value prefixed with moduleId and i, so module 2, index 1 and value "run" store
     * "2_1_run" in slot 1.
     */
    public static void setNorritraStateOnGoing(String value, int i) {
        String format = moduleId + "_" + i + "_" + value;

        StringBuilder sb = LogHelper.newBuilder("setNorritraStateOnGoing: [", i, "] = ");
        String[] errors = norritraErrors;
        sb.append(errors[i]);
        sb.append(" -> ");
        sb.append(format);
        AppLog.info("GARLEVEL/AppState", sb.toString());

        errors[i] = format;
    }

    /**
     * Writes the pass or fail byte for NV index i into /efs/FactoryApp/test_nv at offset i * 4 -
     * 1, then reads the first line back and logs the byte found at that offset. When AppUtils
     * reports the index as unavailable, only a failed history entry is recorded and nothing is
     * written.
     */
    public static void setNV(int i, boolean passed) {
        int dataValue;
        BufferedReader bufferedReader;
        boolean isNvIndexAvailable;
        if (passed) {
            dataValue = 80;
        } else {
            dataValue = 70;
        }
        Log.i("GARLEVEL/NVAccessorUtil", "setNV index : " + i + ", value : " + dataValue);

        isNvIndexAvailable = AppUtils.isNvIndexAvailable(i);
        byte[] bytes = null;
        if (!isNvIndexAvailable) {
            // The history records the byte that would have been written, with false as its success
            // flag.
            AppUtils.recordNvHistory(i, (byte) dataValue, false);
        } else {
            RandomAccessFile file = null;
            try {
                try {
                    file = new RandomAccessFile(new File("/efs/FactoryApp/test_nv"), "rw");
                    // Each index owns the last byte of a 4-byte slot: index 1 writes offset 3, and
                    // index 5 writes offset 19. Index 0 gives offset -1, which seek rejects with
                    // an IOException that the catch below logs.
                    file.seek(i * 4L - 1L);
                    file.write(dataValue);
                    // The descriptor is synced before the history entry is recorded, so an entry
                    // marked true follows only a write that reached storage.
                    file.getFD().sync();
                    AppUtils.recordNvHistory(i, (byte) dataValue, true);
                    AppUtils.logNv("NVAccessor", "setNV", i + " : " + dataValue);
                } catch (Exception e) {
                    AppUtils.logStackTrace(e);
                }
            } finally {
                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException iOException) {
                        AppUtils.logStackTrace(iOException);
                    }
                }
            }
        }
        // Availability is checked again because the write above may have run or been skipped. The
        // read-back only runs for an available index.
        isNvIndexAvailable = AppUtils.isNvIndexAvailable(i);
        byte value = -1;
        if (isNvIndexAvailable) {
            bufferedReader = null;
            String readLine = null;
            try {
                try {
                    // Only the first line is read and trimmed, so the offsets below count from the
                    // start of that trimmed text, not from the start of the file.
                    bufferedReader = new BufferedReader(new FileReader("/efs/FactoryApp/test_nv"));
                    readLine = bufferedReader.readLine();
                    if (readLine != null) {
                        readLine = readLine.trim();
                    }
                } catch (Exception e2) {
                    AppUtils.logStackTrace(e2);
                }
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e4) {
                        AppUtils.logStackTrace(e4);
                    }
                }
            }

            if (readLine != null) {
                bytes = readLine.getBytes();
            }
            // A line shorter than i * 4 bytes yields 78 instead of a stored byte; an out-of-range
            // index leaves value at -1.
            if (bytes == null || bytes.length < i * 4) {
                value = 78;
            } else {
                try {
                    value = bytes[(i * 4) - 1];
                } catch (ArrayIndexOutOfBoundsException e3) {
                    AppUtils.logStackTrace(e3);
                }
            }
        }

        // The initial -1 masks to 255, so an unavailable index, a failed lookup and a stored 0xFF
        // byte are all logged as invalid.
        if ((value & 0xFF) == 255) {
            Log.e("GARLEVEL/NVAccessorUtil", "printNVValue index : " + i + ", invalid value");
        } else {
            Log.i("GARLEVEL/NVAccessorUtil", "printNVValue index : " + i + ", value : 0x" + CameraUtils.encodeNibbles(new byte[]{value}));
        }
    }

    /**
     * Replaces slot i (0 or 1) with value as given; old and new text are logged at debug level.
     */
    public static void setVstNorritraError(String value, int i) {
        StringBuilder sb = LogHelper.newBuilder("setVstNorritraError: [", i, "] = ");
        String[] errors = vstNorritraErrors;
        sb.append(errors[i]);
        sb.append(" -> ");
        sb.append(value);
        AppLog.debug("GARLEVEL/AppState", sb.toString());
        errors[i] = value;
    }

    /**
     * Unlike setNorritraStateOnGoing, the value is stored exactly as passed, without the moduleId
     * and index prefix.
     */
    public static void setVstNorritraStateOnGoing(String value, int i) {
        StringBuilder sb = LogHelper.newBuilder("setVstNorritraStateOnGoing: [", i, "] = ");
        String[] errors = vstNorritraErrors;
        sb.append(errors[i]);
        sb.append(" -> ");
        sb.append(value);
        AppLog.debug("GARLEVEL/AppState", sb.toString());
        errors[i] = value;
    }

    /**
     * Reports at level -5, named "SpecOut", with an empty comment. It does not replace a retained
     * -8 error, and the returned code is dropped.
     */
    public static void reportSpecOut(String prefix, int code) {
        reportError(prefix, code, -5, "");
    }

    /**
     * Builds the error code from prefix, moduleId, code and a fixed "00". On a factory binary it
     * appends a report block to CameraLogger.errorLogPath. It retains the code when level is at
     * least as severe as errorLevel, and returns the retained code, which is the older one when
     * this report is less severe. level must lie between -9 and 0, since its negation indexes
     * errorNames.
     */
    public static String reportError(String prefix, int code, int level, String comment) {
        String format;
        String levelName;
        Locale locale = Locale.US;
        // Zero-padded widths keep the code length fixed: prefix "E", moduleId 2 and code 15 give
        // "E0020001500".
        format = String.format(locale, "%s%03d%05d%02d", prefix, moduleId, code, 0);
        levelName = errorNames[-level];

        String output = CameraLogger.mainLogPath;
        // On a factory binary the error log is appended on every call, before the severity check,
        // so reports that are not retained still appear in it. A failed write is only printed.
        if (CameraUtils.isFactoryBinary()) {
            try (FileOutputStream fileOutputStream = new FileOutputStream(CameraLogger.errorLogPath, true)) {
                String header = "####### " + levelName + " #######\n";
                String withTime = header + "    time : " + CameraLogger.dateFormat.format(Calendar.getInstance().getTime()) + "\n";
                String withCode = withTime + "    error code : " + format + "\n";
                String withProcess = withCode + "    process : \n";
                String withVersion = withProcess + "    version : \n";
                String withComment = withVersion + "    comment : " + comment + "\n";
                output = withComment + "   " + format + "  -  " + comment + "\n";
                fileOutputStream.write(output.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Example: after a -8 report errorLevel is -8, so a later -5 report returns the -8 code
        // unchanged, while another -8 report replaces it.
        if (errorLevel < level) {
            return lastErrorCode;
        }

        errorLevel = level;
        lastErrorCode = format;
        AppLog.error(
                "GARLEVEL/AppState",
                "######################################################### NG ##################################################");
        AppLog.error("GARLEVEL/AppState", "CODE : " + lastErrorCode + " - " + comment);
        AppLog.error(
                "GARLEVEL/AppState",
                "###############################################################################################################");
        return lastErrorCode;
    }

    /**
     * Creates or truncates path and writes bytes in one call; with sync, the stream is flushed and
     * the descriptor synced. written is set before the sync, so a sync that throws is logged but
     * still returns true. A null array or a failed open returns false.
     */
    public static boolean writeBytes(String path, byte[] bytes, boolean sync) {
        boolean written = false;
        try (FileOutputStream fileOutputStream = new FileOutputStream(path)) {
            fileOutputStream.write(bytes);
            written = true;
            if (sync) {
                try {
                    fileOutputStream.flush();
                } catch (IOException ignored) {
                    // a failed flush does not stop the sync below
                }
                fileOutputStream.getFD().sync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("GARLEVEL/FileUtil", "writeBytes " + bytes + " " + written);
        return written;
    }

    /**
     * Text wins when both text and bytes are given; with neither, nothing is written and false is
     * returned. Permissions change only after a successful write: readable by all users, and
     * writable by all unless readOnly is set.
     */
    public static boolean writeFile(File file, String text, byte[] bytes, boolean sync, boolean readOnly) {
        boolean writeBytes;

        if (text != null) {
            writeBytes = writeString(file.getPath(), text, sync);
        } else if (bytes != null) {
            writeBytes = writeBytes(file.getPath(), bytes, sync);
        } else {
            Log.e("GARLEVEL/FileUtil", "writeData no data input");
            return false;
        }

        if (writeBytes) {
            file.setReadable(true, false);
            if (!readOnly) {
                file.setWritable(true, false);
            }
        }
        return writeBytes;
    }

    /**
     * Creates or truncates path and writes text through a FileWriter on the stream's descriptor,
     * so the platform default charset is used. Returns true once the write has finished, even if
     * the sync that follows throws.
     */
    public static boolean writeString(String path, String text, boolean sync) {
        boolean written = false;
        try (FileOutputStream fileOutputStream = new FileOutputStream(path);
             Writer fileWriter = new FileWriter(fileOutputStream.getFD())) {
            fileWriter.write(text);
            written = true;
            if (sync) {
                try {
                    // The writer buffers characters, so it must be flushed before the descriptor
                    // sync can put the text on disk.
                    fileWriter.flush();
                } catch (IOException ignored) {
                    // a failed flush does not stop the sync below
                }
                fileOutputStream.getFD().sync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("GARLEVEL/FileUtil", "writeString " + text + " " + written);
        return written;
    }

    /**
     * Writes value without sync, and only after isValidPath accepts the path. The result is logged
     * together with the path and value.
     */
    public static boolean writeSysfsTestValue(String path, String value) {
        if (!isValidPath(path)) {
            return false;
        }

        boolean written = writeString(path, value, false);
        Log.i("GARLEVEL/FileUtil", "writeSysfsTestValue " + path + " " + value + " " + written);
        return written;
    }

    /**
     * Returns 48 instead of 64 only for format 1144402265 or 32 frames that are 24 pixels wide
     * with a 64-byte row stride; every other case keeps rowStride. readImageBytes uses it both for
     * the scratch row size and for each plane's stride.
     */
    public static int getAdjustedRowStride(Image image, int rowStride) {
        if ((image.getFormat() == 1144402265 || image.getFormat() == 32) && image.getWidth() == 24 && rowStride == 64) {
            Log.e("GARLEVEL/ImageUtil", "getDataFromImage temporary set rowStride to 48");
            return 48;
        }
        return rowStride;
    }

    /**
     * Clears what reportError retains, so the next report of any valid level is kept.
     */
    public static void resetErrorState() {
        errorLevel = 0;
        lastErrorCode = "";
    }

    /**
     * Subtracts offset from base when direction is 0 and adds it otherwise, then wraps the result
     * into 0..359 for inputs in that range. Example: base 90 and offset 270 give 180 with
     * direction 0, and 0 with any other direction.
     */
    public static int computeRotation(int direction, int base, int offset) {
        return (base - offset * (direction == 0 ? 1 : -1) + 360) % 360;
    }

    /**
     * Copies a three-plane format 35 Image into a packed array: width * height luma bytes followed
     * by interleaved chroma pairs. The array is wrapped as a YuvImage of format 17 with no
     * strides. Any other format throws IllegalArgumentException.
     */
    public static YuvImage convertToNv21(Image image) {
        int row = 0;
        if (image.getFormat() == 35) {
            int width = image.getWidth();
            int height = image.getHeight();
            Image.Plane plane = image.getPlanes()[0];
            Image.Plane plane2 = image.getPlanes()[1];
            Image.Plane plane3 = image.getPlanes()[2];
            ByteBuffer yBuffer = plane.getBuffer();
            ByteBuffer uBuffer = plane2.getBuffer();
            ByteBuffer vBuffer = plane3.getBuffer();
            // For a 4x2 frame: 8 luma bytes, then 2x1 chroma samples stored as V0 U0 V1 U1, 12
            // bytes in all, which is 4 * 2 * 1.5.
            byte[] nv21 = new byte[(int) (width * height * 1.5f)];
            int rowStride = plane.getRowStride();
            int pixelStride = plane.getPixelStride();
            int pos = 0;
            // Row and pixel strides step over padding and interleaving, so only width samples per
            // row are copied.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    nv21[pos] = yBuffer.get((x * pixelStride) + (rowStride * y));
                    pos++;
                }
            }
            // The U plane's strides are used for the V plane too.
            int chromaRowStride = plane2.getRowStride();
            int chromaPixelStride = plane2.getPixelStride();
            int chromaWidth = width / 2;
            int chromaHeight = height / 2;
            // NV21 stores V before U for every chroma sample
            while (row < chromaHeight) {
                int index = pos;
                int col = 0;
                while (col < chromaWidth) {
                    int next = index + 1;
                    // V goes to the even slot and U to the next odd one; index then advances by
                    // two.
                    nv21[index] = vBuffer.get((col * chromaPixelStride) + (chromaRowStride * row));
                    index += 2;
                    nv21[next] = uBuffer.get((chromaPixelStride * col) + (chromaRowStride * row));
                    col++;
                }
                row++;
                pos = index;
            }
            // Passing null strides makes YuvImage work out the row strides from the width, which
            // matches the packed layout built above.
            return new YuvImage(nv21, 17, width, height, null);
        }
        throw new IllegalArgumentException("Invalid image format");
    }

    /**
     * Deletes the primary copy and, on a factory binary, the backup; a missing file counts as
     * deleted. The primary path is logged with null data and access type 1.
     */
    public static boolean deleteCalibrationInfo(String fileName) {
        boolean isDeleted;
        if (!isCalibrationFile(fileName)) {
            Log.e("GARLEVEL/FileUtil", "It's not cal file.");
            return false;
        }
        Log.i("GARLEVEL/FileUtil", "deleteCalibrationInfoFile ".concat(fileName));

        isDeleted = deleteFile("/efs/FactoryApp/", fileName);
        if (CameraUtils.isFactoryBinary()) {
            // If the primary delete failed, short-circuit evaluation skips the backup delete.
            isDeleted = isDeleted && deleteFile("/mnt/vendor/efs/camera/", fileName);
        }
        File file = new File("/efs/FactoryApp/", fileName);
        CameraLogger.logCalFileAccess(moduleId, file.getPath(), null, 1, isDeleted);

        return isDeleted;
    }

    /**
     * Reports at level -8, named "Error", with an empty comment; the returned code is dropped.
     */
    public static void reportError(String prefix, int code) {
        reportError(prefix, code, -8, "");
    }

    /**
     * True only for an existing directory; otherwise the path is logged and false is returned.
     */
    public static boolean checkDirectoryExists(String path) {
        if (new File(path).isDirectory()) {
            return true;
        }
        LogHelper.logConcat(
                "directory doesn't exist ",
                path,
                "GARLEVEL/FileUtil");
        return false;
    }

    /**
     * Logs the path and returns false when nothing exists there; a directory also counts as
     * existing.
     */
    public static boolean checkFileExists(String path) {
        if (new File(path).exists()) {
            return true;
        }
        LogHelper.logConcat(
                "file not found: ",
                path,
                "GARLEVEL/FileUtil");
        return false;
    }

    /**
     * Returns every line of the history file that contains text, in file order. Null means the
     * path failed isValidPath, the file is missing or reading failed; an empty list means the file
     * was read without a match.
     */
    public static ArrayList findLines(String text) {
        if (!isValidPath("/efs/FactoryApp/camera_history")) {
            return null;
        }
        try {
            File file = new File("/efs/FactoryApp/camera_history");
            if (!file.exists()) {
                Log.e("GARLEVEL/FileUtil", "findLines: file not found: ".concat("/efs/FactoryApp/camera_history"));
                return null;
            }

            try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
                ArrayList<String> lines = new ArrayList<>();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        return lines;
                    } else if (readLine.contains(text)) {
                        Log.d("GARLEVEL/FileUtil", "findLines: " + readLine + " : " + text);
                        lines.add(readLine);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sums the given column over every history line that contains key framed by ", ". It therefore
     * matches any middle field equal to key, not only the sub item. Lines whose column is missing
     * or not a number are skipped. Example: two matching lines with 2 and 3 in column 5 give "5";
     * a missing file or no match gives null.
     */
    public static String sumHistoryValues(String key, int column) {
        if (!checkFileExists("/efs/FactoryApp/camera_history")) {
            return null;
        }
        List<String> lines = findLines(", " + key + ", ");
        if (lines == null || lines.isEmpty()) {
            Log.e("GARLEVEL/CameraTestHistory", "not found history");
            return null;
        }
        int i = 0;
        for (String line : lines) {
            try {
                String[] split = line.split(",");
                for (int j = 0; j < split.length; j++) {
                    split[j] = split[j].trim();
                }
                i += Integer.parseInt(split[column]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return String.valueOf(i);
    }

    /**
     * Copies the pixel data of an Image into one packed array. Formats 256 and 33 are copied from
     * plane 0 as they are. Formats 35, 32, 37, 38 and 1144402265 are unpacked plane by plane with
     * row padding dropped, and any other format returns null.
     */
    public static byte[] readImageBytes(Image image) {
        int format = image.getFormat();
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        if (format == 256 || format == 33) {
            // These formats are copied from the first plane as they are.
            ByteBuffer buffer = planes[0].getBuffer();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            return data;
        } else if (format != 35 && format != 32 && format != 37 && format != 38 && format != 1144402265) {
            Log.e("GARLEVEL/ImageUtil", "Unsupported image format: " + format);
            return null;
        } else {
            // Sized from the bits per pixel for the whole frame; for format 35 at 12 bits, a 4x2
            // frame gets 12 bytes.
            byte[] data = new byte[((ImageFormat.getBitsPerPixel(format) * (width * height)) / 8)];
            // One scratch row, sized from plane 0's adjusted stride, is reused for every plane.
            byte[] rowData = new byte[getAdjustedRowStride(image, planes[0].getRowStride())];
            int offset = 0;
            for (int planeIndex = 0; planeIndex < planes.length; planeIndex++) {
                ByteBuffer buffer = planes[planeIndex].getBuffer();
                int adjustedRowStride = getAdjustedRowStride(image, planes[planeIndex].getRowStride());
                int pixelStride = planes[planeIndex].getPixelStride();
                int bytesPerPixel = ImageFormat.getBitsPerPixel(format) / 8;
                Locale locale = Locale.US;
                Log.i("GARLEVEL/ImageUtil", "Reading image: format " + format + ", plane " + planeIndex + ", w " + width + ", h " + height + ", rowStride " + adjustedRowStride + ", pixStride " + pixelStride);
                // Planes after the first hold half the width and half the height.
                int planeWidth = planeIndex == 0 ? width : width / 2;
                int planeHeight = planeIndex == 0 ? height : height / 2;
                for (int row = 0; row < planeHeight; row++) {
                    int length;
                    // When samples are packed, a whole row is copied at once and the buffer
                    // position moves past the row padding to the next row start. bytesPerPixel is
                    // an integer quotient, so 12 bits gives 1.
                    if (pixelStride == bytesPerPixel) {
                        length = planeWidth * bytesPerPixel;
                        buffer.get(data, offset, length);
                        ((Buffer) buffer).position((buffer.position() + adjustedRowStride) - length);
                    } else {
                        // Otherwise one row, or whatever is left in the buffer, is read into the
                        // scratch row.
                        buffer.get(rowData, 0, buffer.remaining() < adjustedRowStride ? buffer.remaining() : adjustedRowStride);
                        // With a stride of 1 or more, one byte per sample is taken at col *
                        // pixelStride. offset advances inside the loop, so continue skips the
                        // shared advance below. Example: chroma stride 2 and plane width 2 take
                        // bytes 0 and 2 of the row.
                        if (pixelStride >= 1) {
                            for (int col = 0; col < planeWidth; col++) {
                                data[offset] = rowData[col * pixelStride];
                                offset++;
                            }
                            continue;
                        }
                        // Only a pixel stride below 1 reaches this copy, which takes the row's
                        // packed bytes from the scratch row.
                        length = (ImageFormat.getBitsPerPixel(format) * planeWidth) / 8;
                        System.arraycopy(rowData, 0, data, offset, length);
                    }
                    offset += length;
                }
            }
            Locale locale2 = Locale.US;
            Log.i("GARLEVEL/ImageUtil", "Done reading image, format " + format);
            return data;
        }
    }

    /**
     * Returns the default display's rotation, taken from the Activity's WindowManager or from the
     * system window service; a null context gives 0. The result can be passed to
     * orientationToDegrees.
     */
    public static int getDeviceOrientation(Context context) {
        if (context == null) {
            Log.e("GARLEVEL/DisplayUtil", "getDeviceOrientation: null context");
            return 0;
        }
        WindowManager windowManager;
        if (context instanceof Activity) {
            windowManager = ((Activity) context).getWindowManager();
        } else {
            windowManager = (WindowManager) context.getSystemService("window");
        }
        int rotation = windowManager.getDefaultDisplay().getRotation();
        Log.d("GARLEVEL/DisplayUtil", "getDeviceOrientation: deviceOrientation " + rotation);
        return rotation;
    }

    /**
     * Fills in the default display's size; a null context returns a point at (0, 0).
     */
    public static Point getDisplaySize(Context context) {
        if (context == null) {
            Log.e("GARLEVEL/DisplayUtil", "getDisplaySize: null context");
            return new Point();
        }
        Point point = new Point();
        WindowManager windowManager;
        if (context instanceof Activity) {
            windowManager = ((Activity) context).getWindowManager();
        } else {
            windowManager = (WindowManager) context.getSystemService("window");
        }
        windowManager.getDefaultDisplay().getSize(point);
        return point;
    }

    /**
     * Reads slot calibrationIndex (0 or 1) and logs it at debug level.
     */
    public static String getNorritraError(int calibrationIndex) {
        StringBuilder sb = LogHelper.newBuilder("getNorritraError: [", calibrationIndex, "] = ");
        String[] errors = norritraErrors;
        sb.append(errors[calibrationIndex]);
        AppLog.debug("GARLEVEL/AppState", sb.toString());
        return errors[calibrationIndex];
    }

    /**
     * Maps rotation index 0 to 0, 1 to -90, 2 to 180 and 3 to 90 degrees; any other value gives 0.
     */
    public static int orientationToDegrees(int orientation) {
        if (orientation != 0) {
            if (orientation != 1) {
                if (orientation != 2) {
                    if (orientation != 3) {
                        return 0;
                    }
                    return 90;
                }
                return 180;
            }
            return -90;
        }
        return 0;
    }

    /**
     * Vst counterpart of getNorritraError, with the same index range of 0 or 1.
     */
    public static String getVstNorritraError(int calibrationIndex) {
        StringBuilder sb = LogHelper.newBuilder("getVstNorritraError: [", calibrationIndex, "] = ");
        String[] errors = vstNorritraErrors;
        sb.append(errors[calibrationIndex]);
        AppLog.debug("GARLEVEL/AppState", sb.toString());
        return errors[calibrationIndex];
    }

    /**
     * Matches by prefix only, so any suffix after one of these six prefixes is accepted; a null
     * name throws NullPointerException.
     */
    public static boolean isCalibrationFile(String fileName) {
        return fileName.startsWith("camera_tilt_calibration_info")
                || fileName.startsWith("camera_tilt_verification_info")
                || fileName.startsWith("camera_udc_calibration_info")
                || fileName.startsWith("camera_udc_master_spl")
                || fileName.startsWith("AT_wide_")
                || fileName.startsWith("AT_ultra_wide_");
    }

    /**
     * Rejects paths containing "..", "//" or a backslash. Paths built with File come back
     * normalized, so joining "/efs/FactoryApp/" with a name does not produce "//".
     */
    public static boolean isValidPath(String fileName) {
        if (fileName.contains("..") || fileName.contains("//") || fileName.contains("\\")) {
            Log.e("GARLEVEL/FileUtil", "Invalid file path");
            return false;
        }
        return true;
    }

    /**
     * Same as makeDirectory with all three permissions granted to every user.
     */
    public static void ensureDirectory(String dir) {
        makeDirectory(dir, true, true, true);
    }

    /**
     * Creates dir and any missing parents, then applies the requested permissions for all users to
     * dir itself, whether or not it was just created. The permissions of the parents are not
     * changed here. An empty or null dir does nothing.
     */
    public static void makeDirectory(String dir, boolean r, boolean w, boolean x) {
        if (TextUtils.isEmpty(dir)) {
            return;
        }

        File file = new File(dir);
        if (!file.isDirectory()) {
            Log.i("GARLEVEL/FileUtil", "makeDirectory: " + dir);

            boolean made = file.mkdirs();
            Log.i("GARLEVEL/FileUtil", "makeDirectory: " + made);
        }
        if (r) {
            file.setReadable(true, false); //全部用户, 全部读
        }
        if (w) {
            file.setWritable(true, false); //全部用户, 全部写
        }
        if (x) {
            file.setExecutable(true, false); //全部用户, 全部执行
        }
    }

    /**
     * Returns an array the size of the file, filled by a single read. Returns null for a read
     * error or an invalid or missing path.
     */
    public static byte[] readBytes(String path) {
        if (!isValidPath(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            Log.e("GARLEVEL/FileUtil", "readBytes: file not found: ".concat(path));
            return null;
        }
        // The array is sized from the file length at this moment; the int cast truncates a length
        // beyond int range.
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        int readCount = 0;
        try (FileInputStream fileInputStream = new FileInputStream(path)) {
            // A single read call fills the array, and its count is used only for the access log.
            readCount = fileInputStream.read(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            bytes = null;
        }

        Log.i("GARLEVEL/FileUtil", "readBytes -> path : " + path + ", value size : " + size);
        // The access counts as successful only when read returned more than 0 bytes, so an empty
        // file logs a failure but still returns an empty array.
        CameraLogger.logCalFileAccess(moduleId, path, bytes, 0, readCount > 0);
        return bytes;
    }

    /**
     * Joins dir and fileName through File before readBytes checks the path.
     */
    public static byte[] readBytesFromDir(String dir, String fileName) {
        return readBytes(new File(dir, fileName).getPath());
    }

    /**
     * Reads the primary copy; on a factory binary, a missing or empty primary falls back to the
     * backup under /mnt/vendor/efs/camera/. Non-calibration names return null.
     */
    public static byte[] readCalibrationInfo(String fileName) {
        if (!isCalibrationFile(fileName)) {
            Log.e("GARLEVEL/FileUtil", "It's not cal file.");
            return null;
        }
        Log.i("GARLEVEL/FileUtil", "readCalibrationInfoFile ".concat(fileName));
        byte[] bytes = readBytesFromDir("/efs/FactoryApp/", fileName);
        if (CameraUtils.isFactoryBinary() && (bytes == null || bytes.length == 0)) {
            Log.i("GARLEVEL/FileUtil", "readCalibrationInfoFile " + fileName + " empty.");
            bytes = readBytesFromDir("/mnt/vendor/efs/camera/", fileName);
        }
        return bytes;
    }

    /**
     * Returns only the first line, without its terminator. Returns null for a rejected or missing
     * path, an empty file or a read error.
     */
    public static String readLine(String path) {
        String line = null;
        if (!isValidPath(path)) {
            return null;
        }
        if (!new File(path).exists()) {
            Log.e("GARLEVEL/FileUtil", "readLine: file not found: ".concat(path));
            return null;
        }
        Log.i("GARLEVEL/FileUtil", "readLine -> path : ".concat(path));
        try (FileReader fileReader = new FileReader(path);
             BufferedReader bufferedReader = new BufferedReader(fileReader)) {
            line = bufferedReader.readLine();
            return line;
        } catch (IOException e) {
            e.printStackTrace();
            return line;
        }
    }

    /**
     * Reads the first line of a file in /efs/FactoryApp/, with the same null cases as readLine.
     */
    public static String readEfsLine(String fileName) {
        return readLine(new File("/efs/FactoryApp/", fileName).getPath());
    }

    /**
     * Reads the first of four sysfs nodes that exists, in the order below. Returns an empty string
     * when none exists and null when the chosen node yields no line. checkFileExists logs each
     * missing node it passes over.
     */
    public static String readUniqueNumber() {
        String uniqueNumber = "";

        try {
            if (checkFileExists("/sys/class/sec/ufs/un")) {
                uniqueNumber = readLine("/sys/class/sec/ufs/un");
            } else if (checkFileExists("/sys/class/scsi_host/host0/unique_number")) {
                uniqueNumber = readLine("/sys/class/scsi_host/host0/unique_number");
            } else if (checkFileExists("/sys/block/mmcblk0/device/unique_number")) {
                uniqueNumber = readLine("/sys/block/mmcblk0/device/unique_number");
            } else if (checkFileExists("/sys/block/mmcblk0/device/cid")) {
                uniqueNumber = readLine("/sys/block/mmcblk0/device/cid");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uniqueNumber;
    }
}
