/*
 * Builds text reports about camera modules from the shared CalStore calibration entries and
 * DeviceInfo, and shows each report in a dialog when its button is pressed. onCreate initialises
 * CalStore, creates DeviceInfo, then adds buttons whose presence depends on both, and onClick maps
 * each button id back to one report method. Report methods walk entries keyed by a type prefix
 * plus a running number and join lines with CRLF. Pausing finishes the activity and destroying it
 * ends the process.
 */
package com.sec.android.app.camera.firmware;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.sec.factory.camera.R;

import camerainfo.CalStore;
import text.StringUtils;

import module.DeviceInfo;
import module.PrefReader;

public class CameraFirmwareActivity extends Activity implements View.OnClickListener {

    private static final String TAG_FIRMWARE = "GARLEVEL/CameraFirmwareActivity";
    public CalStore calStore;
    public DeviceInfo deviceInfo;
    public FirmwareLayout layout;

    /**
     * Scans each type prefix from id 1 upward and stops at the first id with no entry, so
     * numbering must run without gaps: with R1 and R2 present, a missing R3 ends that prefix. Only
     * supported, unflagged entries with amp info are listed, each as name, formatEntry(4) and a
     * blank line; with none the result is empty.
     */
    public final String getAfCalData() {
        String afcals = "";
        for (String type : CalStore.keys) {
            for (int id = 1; calStore.getEntry(type + id) != null; id++) {
                if (deviceInfo.isSupported(calStore.getEntry(type + id)) && !calStore.isFlagged(type + id)
                        && deviceInfo.getAmpInfo(calStore.getEntry(type + id)) != null) {
                    afcals += deviceInfo.getName(calStore.getEntry(type + id)) + "\r\n" +
                            deviceInfo.getAmpInfo(calStore.getEntry(type + id)).formatEntry(4) + "\r\n\r\n";
                }
            }
        }
        Log.d(TAG_FIRMWARE, "getAFCalData: " + afcals);
        return afcals;
    }

    /**
     * Unflagged entries go into fwVersions with an extra detail line, flagged ones into fwFlagged
     * without it, and the flagged block is appended last.
     */
    public final String getCameraFirmwareVersion() {
        String fwVersions = "";
        String fwFlagged = "";
        for (String type : CalStore.keys) {
            for (int id = 1; calStore.getEntry(type + id) != null; id++) {
                if (deviceInfo.isSupported(calStore.getEntry(type + id))) {
                    // && binds before ||, so the Ois block is added when the entry's value equals
                    // the main id, or when a non-R type's entry is "1". It always formats R1's amp
                    // info, whatever entry matched, and can be added more than once.
                    if (calStore.getMainId().equals(calStore.getValue(type + id)) || !"R".equals(type) && "1".equals(calStore.getEntry(type + id))) {
                        fwVersions += "Ois \r\n" + deviceInfo.getAmpInfo(calStore.getEntry("R1")).formatEntry(8) + "\r\n";
                    }
                    // Supported entries without amp info add nothing beyond a possible Ois block.
                    if (deviceInfo.getAmpInfo(calStore.getEntry(type + id)) != null) {
                        if (calStore.isFlagged(type + id)) {
                            fwFlagged += deviceInfo.getName(calStore.getEntry(type + id)) + "\r\n" +
                                    deviceInfo.getAmpInfo(calStore.getEntry(type + id)).formatEntry(0) + DeviceInfo.getVersionSuffix(calStore.getEntry(type + id)) + "\r\n";
                        } else {
                            fwVersions += deviceInfo.getName(calStore.getEntry(type + id)) + "\r\n" +
                                    deviceInfo.getAmpInfo(calStore.getEntry(type + id)).formatEntry(0) + DeviceInfo.getVersionSuffix(calStore.getEntry(type + id)) + "\r\n" +
                                    deviceInfo.getDetail(calStore.getEntry(type + id)) + "\r\n";
                        }
                    }
                }
            }
        }
        Log.d(TAG_FIRMWARE, "getCameraFirmwareVersion: " + fwVersions + fwFlagged);
        return fwVersions + fwFlagged;
    }

    /**
     * Each block shows the user and eng counters from preferences as user:eng, and the 73CX block
     * is added only on dual-camera devices.
     */
    public final String getFirmwareUpCount() {
        PrefReader prefreader = new PrefReader();
        String m = "Rear Camera (Main)\n( " + prefreader.read(this, "pref_firmware_upcount_user_key") + ":" + prefreader.read(this, "pref_firmware_upcount_eng_key") + " )" + "\n\n";
        if (deviceInfo.isDualCamera()) {
            m += "Rear Camera (73CX)\n( " + prefreader.read(this, "pref_firmware_upcount_73CX_user_key") + ":" + prefreader.read(this, "pref_firmware_upcount_73CX_eng_key") + " )";
        }
        return m;
    }

    /**
     * Every section formats R1's amp info and differs only in the key passed to formatCal; the
     * 73CX section appears only on dual-camera devices.
     */
    public final String getModuleCalInfo() {
        String mci = "Rear Camera(Main) \r\n" + deviceInfo.getAmpInfo(calStore.getEntry("R1")).formatCal(10, "fw_cal_main_camera") + "\r\n\r\n";
        if (deviceInfo.isDualCamera()) {
            mci += "Rear Camera(73CX) \r\n" + deviceInfo.getAmpInfo(calStore.getEntry("R1")).formatCal(10, "fw_cal_companion") + "\r\n\r\n";
        }
        return mci + "Front Camera  \r\n" + deviceInfo.getAmpInfo(calStore.getEntry("R1")).formatCal(10, "fw_cal_sub_camera") + "\r\n\r\n";
    }

    /**
     * Reached only through button 4087, which onCreate adds only when the device has an ISP core.
     */
    public final String getRearCameraData() {
        return "Rear Camera \r\n" + deviceInfo.getAmpInfo(calStore.getEntry("R1")).formatEntry(2);
    }

    public final String getTiltCalData() {
        // Sections are checked in this fixed order, which is also their order in the report;
        // missing ones are skipped.
        String[] enttk = {"20", "21", "23", "22"};
        String tiltKey = "";
        String tilt = "Dual Tilt Cal Data \r\n\r\n";
        int kx = 5;
        for (int k = 0; k < enttk.length; k++) {
            String tiltValue = calStore.getValue(enttk[k]);
            if (tiltValue != null) {
                // The value is a pair of ids joined by "_"; each is converted for the heading,
                // while tiltValue keeps the raw ids for the key search below.
                String[] test = tiltValue.split("_");
                for (int t = 0; test.length > t; t++) {
                    test[t] = calStore.convert(test[t]);
                }
                tilt += StringUtils.join(test) + "\r\n";
                // Pick the module key of the pair; pairs with a depth module use section 21
                for (String ds : tiltValue.split("_")) {
                    // The last qualifying part wins. For "RD1_R2", RD1 is skipped and R2 gives
                    // tiltKey R2 with section 21; a pair without a depth module uses the part that
                    // is neither RW1 nor the main id, with section 5.
                    if (tiltValue.contains("RD1") || tiltValue.contains("FD1")) {
                        if (!("RD1".equals(ds) || "FD1".equals(ds))) {
                            kx = 21;
                            tiltKey = ds;
                        }
                    } else if (!("RW1".equals(ds) || calStore.getMainId().equals(ds))) {
                        kx = 5;
                        tiltKey = ds;
                    }
                }
                tilt += deviceInfo.getAmpInfo(calStore.getEntry(tiltKey)).formatEntry(kx) + "\r\n";
            }
        }
        // Depth pairs for R1 and R2 are appended only when that module's amp info has a section 21
        // entry.
        if (calStore.getValue("RD1") != null) {
            if (deviceInfo.getAmpInfo(calStore.getEntry("R1")).getCalEntry(21) != null) {
                tilt += StringUtils.join(new String[]{calStore.getValue(calStore.getEntry("R1")), calStore.getValue(calStore.getEntry("RD1"))}) + "\r\n";
                tilt += deviceInfo.getAmpInfo(calStore.getEntry("R1")).formatEntry(21) + "\r\n";
            }
            if (deviceInfo.getAmpInfo(calStore.getEntry("R2")).getCalEntry(21) != null) {
                tilt += StringUtils.join(new String[]{calStore.getValue(calStore.getEntry("R2")), calStore.getValue(calStore.getEntry("RD1"))}) + "\r\n";
                tilt += deviceInfo.getAmpInfo(calStore.getEntry("R2")).formatEntry(21) + "\r\n";
            }
        }
        // The front depth pair needs values for both FD1 and F1's entry.
        if (!(calStore.getValue("FD1") == null || calStore.getValue(calStore.getEntry("F1")) == null)) {
            tilt += StringUtils.join(new String[]{calStore.getValue(calStore.getEntry("F1")), calStore.getValue(calStore.getEntry("FD1"))}) + "\r\n";
            tilt += deviceInfo.getAmpInfo(calStore.getEntry("F1")).formatEntry(21) + "\r\n";
        }
        Log.d(TAG_FIRMWARE, "getTiltCalData: " + tilt);
        return tilt;
    }

    @Override
    public void onClick(View v) {
        // Ids match those passed to addButton in onCreate; 4082 to 4084 have no case and fall to
        // default.
        switch (v.getId()) {
            case 4081:
                layout.showMessage(getCameraFirmwareVersion());
                return;
            case 4085:
                layout.showMessage(getFirmwareUpCount());
                return;
            case 4086:
                layout.showMessage(getModuleCalInfo());
                return;
            case 4087:
                layout.showMessage(getRearCameraData());
                return;
            case 4088:
                layout.showMessage(getAfCalData());
                return;
            case 4089:
                layout.showMessage(getTiltCalData());
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware);
        // CalStore must be initialised before getInstance and the entry checks below.
        CalStore.init(getApplicationContext());
        calStore = CalStore.getInstance();
        deviceInfo = new DeviceInfo(this);
        // The layout comes from the content view, so setContentView must run first.
        layout = findViewById(R.id.firmwarelayout);
        layout.addButton("MODULE INFO VER CHECK", 4081, this);
        if (deviceInfo.isDualCamera()) {
            layout.addButton("DEFAULT FW WRITE(73CX)", 4082, this);
            layout.disableButton(4082);
        }
        layout.addButton("PHONE TO MODULE INFO WRITE(MAIN)", 4083, this);
        layout.disableButton(4083);
        if (deviceInfo.isDualCamera()) {
            layout.addButton("PHONE TO MODULE INFO WRITE(73CX)", 4084, this);
            layout.disableButton(4084);
        }
        layout.addButton("FW WRITE COUNT", 4085, this);
        layout.addButton("MODULE INFO CAL CHECK", 4086, this);
        if (deviceInfo.hasIspCore()) {
            layout.addButton("ISP CORE VOLTAGE CHECK", 4087, this);
        }
        layout.addButton("AF CAL DATA CHECK", 4088, this);
        // The tilt button is shown when either an R2 or an F2 entry exists.
        if (!(calStore.getEntry("R2") == null && calStore.getEntry("F2") == null)) {
            layout.addButton("TILT CAL DATA CHECK", 4089, this);
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG_FIRMWARE, "onDestroy");
        // System.exit ends the whole process, so static state such as the CalStore instance does
        // not carry over to the next launch.
        System.runFinalization();
        System.exit(0);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.d(TAG_FIRMWARE, "onPause");
        // Leaving the screen closes the activity, which leads on to onDestroy and the process
        // exit.
        finish();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
