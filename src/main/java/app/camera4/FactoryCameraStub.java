/*
 * Serves a Binder interface for factory camera tools. onTransact decodes five numbered calls from
 * the incoming Parcel and answers each by reading or writing files under fixed sysfs and efs
 * directories, by using the shared preferences of the owning BackgroundCameraService, or by
 * calling helper utilities. The two static readers refuse any path holding "..", "//" or a
 * backslash and return null for a refused path. Each handled call writes an exception-free reply
 * header before its result. Any other code falls through to the default Binder handling.
 */
package app.camera4;

import app.camera2.DeviceTotalInfo;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.sec.android.app.camera.BackgroundCameraService;

import app.camera.sysfs.CameraUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

import text.StringUtils;
import app.log.LogHelper;
import app.camera.sysfs.FactoryUtil;

/**
 * Acts as both the Binder and its IInterface, so asBinder returns the object itself. The
 * descriptor registered in the constructor is the same string that onTransact enforces and
 * reports.
 */
public final class FactoryCameraStub extends Binder implements IInterface {
    /**
     * The owning service supplies the preference store and editor, the application context used
     * for package and permission checks, and the calibration-file predicates that gate writes.
     */
    public final BackgroundCameraService service;

    public FactoryCameraStub(BackgroundCameraService backgroundCameraService) {
        this.service = backgroundCameraService;
        // Registering the descriptor lets an in-process caller that asks for the local interface
        // under this string get this object directly.
        attachInterface(this, "com.sec.android.app.camera.IFactoryCamera");
    }

    /**
     * Returns only the first line of the file, without its line terminator. It returns null when
     * the path is refused, when the file cannot be opened, or when the file is empty.
     */
    public static String readFileLine(String directory, String fileName) {
        FileReader fs = null;
        String value = null;
        String path = StringUtils.join(directory, fileName);
        // The fixed directories end with a slash, so a file name that begins with "/" produces
        // "//" and is refused, as is any "..". Refused paths are not logged with a value.
        if (path.contains("..") || path.contains("//") || path.contains("\\")) {
            Log.e("GARLEVEL/BackgroundCameraService", "read: invalid file path");
        } else {
            try {
                fs = new FileReader(path);
                BufferedReader reader = new BufferedReader(fs);
                try {
                    value = reader.readLine();
                    reader.close();
                    fs.close();
                } catch (Throwable th) {
                    // Closing the BufferedReader also closes the wrapped FileReader. The exception
                    // is then caught below, so value stays null if the read failed.
                    reader.close();
                    throw th;
                }
            } catch (Exception e) {
                Log.i("GARLEVEL/BackgroundCameraService", e.toString());
            }
            // Logs the value even when it is null, so a failed read still leaves a trace with the
            // directory and the file name.
            LogHelper.appendAndLog(new StringBuilder("read : directory : ").append(directory).append(" fileName : ")
                    .append(fileName).append(" ,value : "), value, "GARLEVEL/BackgroundCameraService");
        }
        return value;
    }

    /**
     * Reads the whole file in one read call. It returns null when the path is refused or the file
     * does not exist.
     */
    public static byte[] readFileBytes(String directory, String fileName) {
        FileInputStream fs = null;
        byte[] value = null;
        // Plain concatenation is used, so the directory must end with a separator to form a valid
        // path.
        String path = directory.concat(fileName);
        if (path.contains("..") || path.contains("//") || path.contains("\\")) {
            Log.e("GARLEVEL/BackgroundCameraService", "readBytes: invalid file path");
        } else {
            File file = new File(path);
            if (!file.exists()) {
                Log.e("GARLEVEL/BackgroundCameraService", path.concat(" not found"));
                return null;
            }
            try {
                // The buffer is sized from the reported file length, which only bounds the read. A
                // reported length of 4096 with a 10-byte read gives a 10-byte result. A reported
                // length of 0 gives an empty array, because read returns 0 and 0 is not less than
                // 0.
                value = new byte[(int) file.length()];
                fs = new FileInputStream(path);
                int count = fs.read(value);
                // A count of -1, meaning end of stream, leaves the buffer at its full allocated
                // size.
                if (count >= 0 && count < value.length) {
                    value = Arrays.copyOf(value, count);
                }
                fs.close();
            } catch (Exception e) {
                Log.i("GARLEVEL/BackgroundCameraService", e.toString());
            } finally {
                // The stream may be closed twice, here and in the try block. A second close on a
                // FileInputStream has no further effect.
                if (fs != null) {
                    try {
                        fs.close();
                    } catch (IOException e2) {
                        Log.i("GARLEVEL/BackgroundCameraService", e2.toString());
                    }
                }
            }
            // Concatenating the array logs its identity string, not its bytes.
            Log.d("GARLEVEL/BackgroundCameraService", "readBytes : directory : " + directory + " fileName : " + fileName + " ,value : " + value);
        }
        return value;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
        byte[] value;
        boolean saveFile;
        // The descriptor is enforced only for codes in the user transaction range, from 1 to
        // 0xFFFFFF. The interface query code below lies outside that range and skips the check.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.sec.android.app.camera.IFactoryCamera");
        }
        // INTERFACE_TRANSACTION: report the interface descriptor
        if (code == 1598968902) {
            reply.writeString("com.sec.android.app.camera.IFactoryCamera");
            return true;
        }
        // In the nested inequality chain, each code's handler follows the test that rules it out.
        // Code 5 is handled innermost, then codes 4, 3 and 2, and code 1 is handled at the end of
        // the method.
        if (code != 1) {
            if (code != 2) {
                if (code != 3) {
                    if (code != 4) {
                        if (code != 5) {
                            return super.onTransact(code, data, reply, flag);
                        }
                        // Code 5 writes raw bytes. The category string is read and discarded. Only
                        // tilt or UDC calibration keys are accepted. A null array writes nothing
                        // and reports whether the key is a factory path.
                        data.readString();
                        String key2 = data.readString();
                        byte[] value3 = data.createByteArray();
                        if (BackgroundCameraService.isTiltCalibrationFile(this.service, key2) || BackgroundCameraService.isUdcCalibrationFile(this.service, key2)) {
                            if (value3 == null) {
                                saveFile = BackgroundCameraService.isFactoryPath(this.service, key2);
                            } else {
                                saveFile = FactoryUtil.saveFileData("/efs/FactoryApp/", key2, null, value3, true, true);
                            }
                        } else {
                            saveFile = false;
                        }
                        reply.writeNoException();
                        // The result is written as an int: 1 for true, 0 for false.
                        reply.writeInt(saveFile ? 1 : 0);
                        return true;
                    }
                    // Code 4 reads bytes. Calibration keys are read from /efs/FactoryApp/. On a
                    // factory binary, they fall back to the vendor efs camera directory when that
                    // file is missing or empty. The "sysfs" category reads under
                    // /sys/class/camera/. The "octa_cell_id" category ignores the key and reads
                    // the panel cell_id.
                    String cat2 = data.readString();
                    String key3 = data.readString();
                    Log.d("GARLEVEL/BackgroundCameraService", "getByteValue: cat - " + cat2 + " , key - " + key3);
                    if (BackgroundCameraService.isTiltCalibrationFile(this.service, key3) || BackgroundCameraService.isUdcCalibrationFile(this.service, key3)) {
                        value = readFileBytes("/efs/FactoryApp/", key3);
                        if (CameraUtils.isFactoryBinary() && (value == null || value.length == 0)) {
                            Log.i("GARLEVEL/BackgroundCameraService", "/efs/FactoryApp/" + key3 + " empty.");
                            value = readFileBytes("/mnt/vendor/efs/camera/", key3);
                        }
                    } else if (cat2.equals("sysfs")) {
                        value = readFileBytes("/sys/class/camera/", key3);
                    } else if (cat2.equals("octa_cell_id")) {
                        value = readFileBytes("/sys/class/lcd/panel/", "cell_id");
                    } else {
                        value = null;
                    }
                    reply.writeNoException();
                    // A null array is written as a length of -1, so the caller receives null.
                    reply.writeByteArray(value);
                    return true;
                }
                // Code 3 writes a string value and replies 1 or 0. An unknown category, or a key
                // that is not listed, leaves success false.
                String cat3 = data.readString();
                String key4 = data.readString();
                String value4 = data.readString();
                boolean success = false;
                if (cat3.equals("pref")) {
                    Log.d("GARLEVEL/BackgroundCameraService", "writePref: key : " + key4 + " ,value : " + value4);
                    this.service.preferencesEditor.putString(key4, value4);
                    // commit writes synchronously, so the reply reflects whether the preference
                    // store was actually updated.
                    success = this.service.preferencesEditor.commit();
                } else if (cat3.equals("sysfs")) {
                    // The first switch maps each allowed node name to an index, and the second
                    // switch groups those indices. Any other name keeps -1, matches no case, and
                    // nothing is written.
                    int key = -1;
                    switch (key4) {
                        case "ois/autotest_2nd":
                            key = 0;
                            break;
                        case "ois/ois_power":
                            key = 1;
                            break;
                        case "flash/hat_lu_flash":
                            key = 2;
                            break;
                        case "ois/autotest":
                            key = 3;
                            break;
                        case "ois/ois_ext_clk":
                            key = 4;
                            break;
                        case "flash/et2_flash":
                            key = 5;
                            break;
                        case "flash/rear_flash":
                            key = 6;
                            break;
                        case "rear/rear_tof_check_pd":
                            key = 7;
                            break;
                        case "front/front_tof_check_pd":
                            key = 8;
                            break;
                        case "flash/et_flash":
                            key = 9;
                            break;
                        default:
                            break;
                    }
                    switch (key) {
                        case 0:
                        case 1:
                        case 3:
                        case 4:
                        case 6:
                        case 7:
                        case 8:
                            success = FactoryUtil.saveFileData("/sys/class/camera/", key4, value4, null, false, true);
                            break;
                        case 2:
                        case 5:
                        case 9:
                            // flash nodes are only written on supported products
                            if (CameraUtils.isVstGen2Product()) {
                                success = FactoryUtil.saveFileData("/sys/class/camera/", key4, value4, null, false, true);
                                break;
                            }
                            break;
                    }
                } else if (cat3.equals("efs/FactoryApp")) {
                    // The three ToF calibration files are deleted when the value is null and saved
                    // as strings otherwise.
                    int key = -1;
                    switch (key4) {
                        case "front_tof_cal_data":
                            key = 0;
                            break;
                        case "rear_tof_cal_data_2":
                            key = 1;
                            break;
                        case "rear_tof_cal_data":
                            key = 2;
                            break;
                        default:
                            break;
                    }
                    switch (key) {
                        case 0:
                        case 1:
                        case 2:
                            if (value4 == null) {
                                success = FactoryUtil.deleteFile("/efs/FactoryApp/", key4);
                                break;
                            } else {
                                success = FactoryUtil.saveFile("/efs/FactoryApp/", key4, value4);
                                break;
                            }
                        default:
                            // For other keys, tilt and UDC calibration files are saved as strings.
                            // For those files, a null value only reports isFactoryPath and writes
                            // nothing.
                            if (BackgroundCameraService.isTiltCalibrationFile(this.service, key4) || BackgroundCameraService.isUdcCalibrationFile(this.service, key4)) {
                                if (value4 == null) {
                                    success = BackgroundCameraService.isFactoryPath(this.service, key4);
                                } else {
                                    success = FactoryUtil.saveFile("/efs/FactoryApp/", key4, value4);
                                }
                            } else if ("test_nv".equals(key4) && value4 != null) {
                                // The value must be "number,boolean". For example, "12,true" calls
                                // setNV(12, true). Without a second comma-separated part,
                                // values[1] is out of range.
                                String[] values = value4.split(",");
                                FactoryUtil.setNV(Integer.parseInt(values[0]), Boolean.parseBoolean(values[1]));
                                success = true;
                                break;
                            }
                            break;
                    }
                } else if (cat3.equals("seckey")) {
                    // Only the two HALL calibration nodes under sec_key can be written. Any other
                    // key leaves success false.
                    if (key4.equals("calReverseHALL") || key4.equals("calHALL")) {
                        success = FactoryUtil.saveFileData("/sys/class/sec/sec_key/", key4, value4, null, false, true);
                    }
                }
                reply.writeNoException();
                reply.writeInt(success ? 1 : 0);
                return true;
            }
            // Code 2 reads one string value by category. A category with no matching branch
            // replies null.
            String cat4 = data.readString();
            String key5 = data.readString();
            String value5 = null;
            if (cat4.equals("pref")) {
                // A missing preference reads as an empty string rather than null.
                value5 = this.service.sharedPreferences.getString(key5, "");
                Log.d("GARLEVEL/BackgroundCameraService", "readPref: key : " + key5 + " ,value : " + value5);
            } else if (cat4.equals("sysfs")) {
                value5 = readFileLine("/sys/class/camera/", key5);
            } else if (cat4.equals("seckey")) {
                value5 = readFileLine("/sys/class/sec/sec_key/", key5);
            } else if (cat4.equals("efs/FactoryApp")) {
                value5 = readFileLine("/efs/FactoryApp/", key5);
            } else if (cat4.equals("moduleId")) {
                value5 = DeviceTotalInfo.readModuleId(key5);
            } else if (cat4.equals("requestAuthentication")) {
                // The reply is "true" only when some package of the calling UID holds the factory
                // camera-service permission and the key equals the freshly recomputed hash. The
                // reply is "false" when the caller passes but the hash check fails. The reply is
                // null when no package of the caller is allowed.
                BackgroundCameraService backgroundCameraService = this.service;
                String res = "false";
                FactoryCameraStub factoryCameraStub = backgroundCameraService.binder;
                // The calling UID identifies the remote process only while this transaction is
                // running on the Binder thread, so it is read here.
                int callerId = Binder.getCallingUid();
                if (callerId >= 0) {
                    String[] callingPackages = backgroundCameraService.getApplicationContext().getPackageManager().getPackagesForUid(callerId);
                    String allowedPackage = null;
                    int length = callingPackages.length;
                    int i = 0;
                    while (true) {
                        if (i >= length) {
                            break;
                        }
                        String callingPackage = callingPackages[i];
                        Log.i("GARLEVEL/BackgroundCameraService", "requestAuthentication calling packages : " + callingPackage);
                        // A result of 0 is PackageManager.PERMISSION_GRANTED. The loop stops at
                        // the first granted package.
                        if (backgroundCameraService.getApplicationContext().getPackageManager().checkPermission("com.sec.factory.permission.CAMERASERVICE", callingPackage) == 0) {
                            allowedPackage = callingPackage;
                            break;
                        }
                        i++;
                    }
                    if (allowedPackage != null) {
                        Log.d("GARLEVEL/BackgroundCameraService", "requestAuthentication caller check is done");
                        Context context = backgroundCameraService.getApplicationContext();
                        if (!TextUtils.isEmpty(key5)) {
                            // A negative stored time means no hash time has been recorded yet.
                            if (CameraUtils.lastUpdateTime < 0) {
                                Log.e("GARLEVEL/Utils", "validateHashData no stored hash time");
                            } else {
                                long currentTime = System.currentTimeMillis();
                                long lastUpdateTime = CameraUtils.lastUpdateTime;
                                // the stored hash is only valid for 10 seconds
                                if (currentTime - lastUpdateTime > 10000) {
                                    Log.e("GARLEVEL/Utils", "validateHashData over allowed time : " + currentTime + " - " + CameraUtils.lastUpdateTime);
                                } else {
                                    // The hash is recomputed from the same stored timestamp and
                                    // compared by exact string equality with the caller's key.
                                    String data2 = CameraUtils.hashAuthenticationData(context, lastUpdateTime);
                                    if (TextUtils.isEmpty(data2)) {
                                        Log.e("GARLEVEL/Utils", "validateHashData failed to validate a data");
                                    } else if (data2.equals(key5)) {
                                        Log.i("GARLEVEL/Utils", "validateHashData matched");
                                        res = "true";
                                    } else {
                                        Log.e("GARLEVEL/Utils", "validateHashData mismatch data");
                                    }
                                }
                            }
                        } else {
                            Log.e("GARLEVEL/Utils", "validateHashData invalid input");
                        }
                    } else {
                        Log.e("GARLEVEL/BackgroundCameraService", "no allowed package incoming");
                        res = null;
                    }
                } else {
                    Log.e("GARLEVEL/BackgroundCameraService", "no caller id returned");
                    res = null;
                }
                value5 = res;
            } else if (cat4.equals("octa_cell_id")) {
                // Like the byte read, this ignores the key and reads the panel cell_id line.
                value5 = readFileLine("/sys/class/lcd/panel/", "cell_id");
            } else if (cat4.equals("unique_number")) {
                value5 = FactoryUtil.readUniqueNumber();
            }
            reply.writeNoException();
            reply.writeString(value5);
            return true;
        }
        // Code 1 returns the rear supported camera IDs from the sysfs node. It replies an empty
        // string when the node is missing or cannot be read, and null when the node exists but is
        // empty.
        String ids = "";
        File file = new File("/sys/class/camera/rear/supported_cameraIds");
        if (file.exists()) {
            try (FileReader fileReader = new FileReader(file);
                    BufferedReader bufferedReader = new BufferedReader(fileReader)) {
                ids = bufferedReader.readLine();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("GARLEVEL/BackgroundCameraService", "getCameraIds: file not found: /sys/class/camera/rear/supported_cameraIds");
        }
        if (!TextUtils.isEmpty(ids)) {
            // Trimming first keeps edge spaces from becoming leading or trailing commas. For
            // example, " 0 2 3 " becomes "0,2,3", and "0  2" becomes "0,,2".
            ids = ids.trim().replace(" ", ",");
        }
        Log.d("GARLEVEL/BackgroundCameraService", "getCameraIds: " + ids);
        reply.writeNoException();
        reply.writeString(ids);
        return true;
    }
}
