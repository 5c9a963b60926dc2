/*
 * Runs the OIS auto-test and reports pass (3) or fail (-3) through putResult. The firmware string
 * must be valid. Every camera listed in "arg4" that has OIS must also have both pass flags set in
 * the auto-test output. OIS is powered on through sysfs, the test is triggered by writing to the
 * auto-test node, and the same node is read back. Power is then switched off before the result is
 * posted. The list of OIS-capable base cameras, built before the test runs, sets which
 * comma-separated fields of the output belong to each camera.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

import com.sec.android.app.camera.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Ncamtest400XTestlet extends Testlet {
    private static final String SYSFS_OIS_POWER = "/sys/class/camera/ois/ois_power";
    private static final String SYSFS_OIS_AUTOTEST = "/sys/class/camera/ois/autotest";
    private static final String SYSFS_OIS_AUTOTEST2 = "/sys/class/camera/ois/autotest_2nd";
    private static final String SYSFS_OIS_FW = "/sys/class/camera/ois/oisfw";

    public Ncamtest400XTestlet(Camera camera, ViewGroup parentView, TestletListener listener, Intent incomingIntent) {
        super(camera, parentView, listener, incomingIntent);
        TAG = "FACAM/Ncamtest400XTestlet";
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        // Camera type codes joined by "_"; the value must be non-null, because it is split
        // straight away.
        String cameraId = mIncommingIntent.getStringExtra("arg4");
        String oisAutoData = null;
        String oisFWcheck = null;
        boolean isAutoTestPass = false;
        boolean isFWValueValid = false;
        int tempCamCount = cameraId.split("_").length;
        List<String> hasOisCameras = new ArrayList<>();

        try {
            oisFWcheck = Utils.readLine(SYSFS_OIS_FW);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (oisFWcheck != null) {
            Log.d(TAG, "FW ver : " + oisFWcheck);
            // Only the first space-separated token is checked. For example, "NG_FW2 x" fails,
            // while any first token not in the three-name list passes.
            String FWcheck = oisFWcheck.split(" ")[0];
            if (!"NG_CD2".equalsIgnoreCase(FWcheck) && !"NG_FW2".equalsIgnoreCase(FWcheck) && !"NULL".equalsIgnoreCase(FWcheck)) {
                isFWValueValid = true;
            }
        }
        // Cameras are added in the order of getPhysicalCameraIds(). The n-th OIS camera, counting
        // from 0, owns output fields 4n to 4n+3.
        for (String id : mDeviceTotalInfo.getPhysicalCameraIds()) {
            if (mDeviceTotalInfo.isBaseCamera(id)) {
                if ("1".equals(mDeviceTotalInfo.getDeviceInfo(id).getInfo(1, "devinfo_existsois"))) {
                    hasOisCameras.add(mCameraIdInfo.getTypeCode(id));
                }
            }
        }
        Log.e(TAG, "executeImpl: Cameras with ois " + hasOisCameras);

        if (writeSysfTestValue(SYSFS_OIS_POWER, "1")) {
            // The "_2nd" node is used when it exists. If neither node exists, oisAutoData stays
            // null and the result is -3.
            if (existsFile(SYSFS_OIS_AUTOTEST2)) {
                oisAutoData = readOisAutoData(SYSFS_OIS_AUTOTEST2, "150");
            } else if (existsFile(SYSFS_OIS_AUTOTEST)) {
                oisAutoData = readOisAutoData(SYSFS_OIS_AUTOTEST, "150");
            }
            if (oisAutoData != null) {
                String data[] = oisAutoData.split(",");
                String cameras[] = cameraId.split("_");
                // Four fields per OIS camera; the pass flags sit at offsets 0 and 2
                for (String cam : cameras) {
                    if (hasOisCameras.contains(cam)) {
                        // Example: with hasOisCameras [X, Y] and camera Y requested, index 1
                        // checks data[4] and data[6], and both must equal "Pass" ignoring case. If
                        // no requested camera has OIS, isAutoTestPass stays false and the result
                        // is -3.
                        isAutoTestPass = "Pass".equalsIgnoreCase(data[hasOisCameras.indexOf(cam) * 4]);
                        isAutoTestPass = isAutoTestPass && "Pass".equalsIgnoreCase(data[hasOisCameras.indexOf(cam) * 4 + 2]);
                        // Stopping at the first failure keeps a later passing camera from
                        // overwriting the false.
                        if (!isAutoTestPass) break;
                    }
                }
            }
            // Power is switched off once power-on has succeeded, whether or not the data read
            // worked. A failed power-off is only logged and does not change the verdict.
            if (!writeSysfTestValue(SYSFS_OIS_POWER, "0")) {
                Log.d(TAG, "Gyro Ois Power Off fail");
            }

            if (isAutoTestPass && isFWValueValid) {
                putResult(3);
            } else {
                putResult(-3);
            }
        } else {
            putResult(-3);
        }
        // The return value is always 3; pass or fail is carried only by the value given to
        // putResult.
        return 3;
    }

    /**
     * Reports whether the node exists and logs the outcome either way.
     */
    private boolean existsFile(String nodeName) {
        File f = new File(nodeName);
        if (f.exists()) {
            Log.i(TAG, "SysFS file exists : " + nodeName);
            return true;
        } else {
            Log.i(TAG, "SysFS file doesn't exist" + nodeName);
            return false;
        }
    }

    /**
     * Returns the first line of the file, or null if opening or reading fails. Exceptions are
     * logged, not thrown.
     */
    private String readLine(String fname) {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        String line = null;
        try {
            fileReader = new FileReader(fname);
            bufferedReader = new BufferedReader(fileReader);
            line = bufferedReader.readLine();
            bufferedReader.close();
            fileReader.close();
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        } finally {
            try {
                if (fileReader != null) fileReader.close();
                if (bufferedReader != null) bufferedReader.close();
            } catch (IOException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return line;
    }

    /**
     * Writing pwm starts the test on that node. After a 1000 ms wait, the same node is read back
     * with all spaces removed. Returns null if the write fails or the read yields nothing. An
     * interrupt during the wait is logged, and the read still happens.
     */
    private String readOisAutoData(String path, String pwm) {
        String autoResult = null;

        if (writeSysfTestValue(path, pwm)) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.d(TAG, "readOisAutoData, InterruptedException");
            }

            autoResult = readLine(path);
            if (autoResult != null) {
                Log.d(TAG, "autoResult : " + autoResult);
                autoResult = autoResult.replace(" ", "");
            } else {
                Log.d(TAG, "autoResult - Data is Null");
            }
        }

        return autoResult;
    }

    /**
     * Returns true only if the open, the write and the close all succeed. A failed close turns an
     * earlier true back into false.
     */
    private boolean writeSysfTestValue(String fileName, String value) {
        FileWriter fileWriter = null;
        boolean result = false;
        try {
            fileWriter = new FileWriter(fileName);
            fileWriter.write(value);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                }
            }
        }
        return result;
    }
}
