/*
 * Runs the OIS auto-test and reports the measured values for the cameras in "arg4" as one
 * comma-joined string, or -3. The firmware string must pass the same first-token check as the
 * pass/fail test. The test is triggered by writing "0" to the auto-test node, and the same node is
 * read back after 500 ms. OIS power is switched off before the output is parsed. Each requested
 * camera that has OIS contributes the two fields at offsets 1 and 3 of its four-field slot, and
 * the slot is found by its position in the OIS camera list.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

import com.sec.android.app.camera.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Ncamtest401XTestlet extends Testlet {
    private static final String SYSFS_OIS_POWER = "/sys/class/camera/ois/ois_power";
    private static final String SYSFS_OIS_AUTOTEST = "/sys/class/camera/ois/autotest";
    private static final String SYSFS_OIS_AUTOTEST2 = "/sys/class/camera/ois/autotest_2nd";

    public Ncamtest401XTestlet(Camera camera, ViewGroup parentView, TestletListener listener,
                               Intent incomingIntent) {
        super(camera, parentView, listener, incomingIntent);
        TAG = "FACAM/Ncamtest401XTestlet";
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        // The value must be non-null, because it is split on "_" a few lines below.
        String oisID = mIncommingIntent.getStringExtra("arg4");
        StringBuilder stringBuilder = new StringBuilder();
        int tempCamCount = oisID.split("_").length;
        String oisAutoData = null;
        String oisFWcheck = null;
        boolean isFWValueValid = false;
        List<String> hasOisCameras = new ArrayList<>();

        try {
            oisFWcheck = Utils.readLine("/sys/class/camera/ois/oisfw");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (oisFWcheck != null) {
            Log.d(TAG, "FW ver : " + oisFWcheck);
            // Only the first space-separated token is checked; a listed failure name or "NULL"
            // marks the firmware invalid.
            String FWcheck = oisFWcheck.split(" ")[0];
            if (!"NG_CD2".equalsIgnoreCase(FWcheck) && !"NG_FW2".equalsIgnoreCase(FWcheck) && !"NULL".equalsIgnoreCase(FWcheck)) {
                isFWValueValid = true;
            }
        }
        // Cameras are added in the order of getPhysicalCameraIds(). The position of a camera in
        // this list picks its slot in the auto-test output.
        for (String id : mDeviceTotalInfo.getPhysicalCameraIds()) {
            if (mDeviceTotalInfo.isBaseCamera(id)) {
                if ("1".equals(mDeviceTotalInfo.getDeviceInfo(id).getInfo(1, "devinfo_existsois"))) {
                    hasOisCameras.add(mCameraIdInfo.getTypeCode(id));
                }
            }
        }
        Log.e(TAG, "executeImpl: supported Ois Cameras " + hasOisCameras);

        if (Utils.writeSysfsTestValue(SYSFS_OIS_POWER, "1")) {
            // The "_2nd" node is preferred. With neither node present, nothing is read and the
            // result is -3.
            if (Utils.existsFile(SYSFS_OIS_AUTOTEST2)) {
                oisAutoData = readOisAutoData(SYSFS_OIS_AUTOTEST2, "0");
            } else if (Utils.existsFile(SYSFS_OIS_AUTOTEST)) {
                oisAutoData = readOisAutoData(SYSFS_OIS_AUTOTEST, "0");
            }

            // Power is switched off before the output is parsed, so the parsing below works only
            // on the stored string.
            if (!Utils.writeSysfsTestValue(SYSFS_OIS_POWER, "0")) {
                Log.d(TAG, "Gyro Ois Power Off fail");
            }

            if (oisAutoData != null) {
                String data[] = oisAutoData.split(",");
                String cameras[] = oisID.split("_");
                // Four fields per OIS camera; the values sit at offsets 1 and 3
                for (String cam : cameras) {
                    if (hasOisCameras.contains(cam)) {
                        // Example: with hasOisCameras [X, Y], "arg4" of "Y" and output
                        // "a,b,c,d,e,f,g,h", slot 1 appends ",f,h".
                        stringBuilder.append(String.format(Locale.US, ",%s,%s", data[hasOisCameras.indexOf(cam) * 4 + 1], data[hasOisCameras.indexOf(cam) * 4 + 3]));
                    }
                }
            }
        }
        // The builder is empty when the output was missing or no requested camera has OIS.
        // substring(1) drops the leading comma, so ",f,h" is reported as "f,h".
        if ("".equals(stringBuilder.toString()) || !isFWValueValid) {
            putResult(-3);
        } else {
            putResult(stringBuilder.toString().substring(1));
        }
        // The return value is always 3; the data or -3 is carried by putResult.
        return 3;
    }

    /**
     * Writing the value starts the test. After a 500 ms wait, the same node is read back with all
     * spaces removed. An exception during the read leaves the result null.
     */
    private String readOisAutoData(String path, String value) {
        String autoResult = null;

        if (Utils.writeSysfsTestValue(path, value)) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Log.e(TAG, "readOisAutoData, InterruptedException");
            }

            try {
                autoResult = Utils.readLine(path);
            } catch (Exception e) {
                e.getMessage();
            }
            if (autoResult != null) {
                Log.d(TAG, "autoResult : " + autoResult);
                autoResult = autoResult.replace(" ", "");
            } else {
                Log.e(TAG, "autoResult - Data is Null");
            }
        }

        return autoResult;
    }
}
