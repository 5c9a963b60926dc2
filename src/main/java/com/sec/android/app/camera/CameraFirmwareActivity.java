/*
 * Shows a diagnostic screen that lists camera module data. onCreate fills a FirmwareLayout with
 * numbered buttons: some are added only when the device supports them, and 4082 to 4084 are added
 * disabled. onClick turns each enabled button into one text report shown through showMessage.
 * Camera IDs and types come from the CameraIdManager singleton, and module values come from static
 * DeviceTotalInfo lookups keyed by camera ID and a numeric reader slot. Several reports scan
 * cameras by type code plus a counter, such as R1 and R2, and stop at the first missing ID.
 * Pausing finishes the activity, and destroying it ends the process.
 */
package com.sec.android.app.camera;

import app.log.LogHelper;

import app.camera2.CameraCodes;
import app.camera2.CameraIdManager;
import app.camera2.DeviceInfo;
import app.camera2.DeviceTotalInfo;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.sec.android.app.camera.widget.FirmwareLayout;

import text.StringUtils;

import app.camera.sysfs.CameraUtils;

public class CameraFirmwareActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The CameraIdManager singleton, set in onCreate after initialize; it maps keys such as "R1"
     * to camera IDs and types.
     */
    public CameraIdManager calibrationStore;

    /**
     * Created in onCreate. Its lookups are static, so the getClass calls before them only throw
     * NullPointerException while the field is unset.
     */
    public DeviceTotalInfo calibrationReader;

    public FirmwareLayout firmwareLayout;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // str collects report text in cases 4081 and 4088, and holds the chosen camera key in
        // 4089; it starts empty on every click.
        String str = "";
        switch (id) {
            case 4081: {
                FirmwareLayout firmwareLayout = this.firmwareLayout;
                String[] typeCodes = CameraIdManager.TYPE_CODES;
                Integer readerSlot = 0;
                String tofInfo = "";
                // Only the first three type codes are scanned. For each, i counts up from 1 until
                // getCameraId returns null, so with R1 and R2 present, R3 ends the scan and a gap
                // hides any higher index.
                for (int typeIndex = 0; typeIndex < 3; typeIndex++) {
                    String typeCode = typeCodes[typeIndex];
                    for (int i = 1; this.calibrationStore.getCameraId(typeCode + i) != null; i++) {
                        this.calibrationReader.getClass();
                        // Cameras that are not base cameras add nothing to the report.
                        if (DeviceTotalInfo.isBaseCamera(this.calibrationStore.getCameraId(typeCode + i))) {
                            // When this camera is the primary front one, or its ID is "1" outside
                            // the R type, an Ois block is added. That block comes from R1's slot 8
                            // data, not from this camera's.
                            if (this.calibrationStore.getPrimaryFrontId().equals(this.calibrationStore.getCameraType(typeCode + i)) || (!"R".equals(typeCode) && "1".equals(this.calibrationStore.getCameraId(typeCode + i)))) {
                                this.calibrationReader.getClass();
                                str = str + "Ois \r\n" + DeviceTotalInfo.getDeviceInfo(this.calibrationStore.getCameraId("R1")).getAllValues(8) + "\r\n";
                            }
                            this.calibrationReader.getClass();
                            // A camera without device info adds nothing beyond any Ois block
                            // already appended.
                            if (DeviceTotalInfo.getDeviceInfo(this.calibrationStore.getCameraId(typeCode + i)) != null) {
                                // TOF entries collect in tofInfo, so the message lists them after
                                // all other cameras. They get the sensor ID only on VstGen2
                                // products, while other cameras always get it.
                                if (this.calibrationStore.isTOFCamera(typeCode + i)) {
                                    StringBuilder tofBuilder = StringUtils.builderOf(tofInfo);
                                    this.calibrationReader.getClass();
                                    tofBuilder.append(DeviceTotalInfo.getCameraSubType(this.calibrationStore.getCameraId(typeCode + i)));
                                    tofBuilder.append("\r\n");
                                    this.calibrationReader.getClass();
                                    tofBuilder.append(DeviceTotalInfo.getDeviceInfo(this.calibrationStore.getCameraId(typeCode + i)).getAllValues(readerSlot));
                                    tofBuilder.append(DeviceTotalInfo.readModuleId(this.calibrationStore.getCameraId(typeCode + i)));
                                    tofBuilder.append("\r\n");
                                    tofInfo = tofBuilder.toString();
                                    if (CameraUtils.isVstGen2Product()) {
                                        StringBuilder sensorBuilder = StringUtils.builderOf(tofInfo);
                                        this.calibrationReader.getClass();
                                        sensorBuilder.append(DeviceTotalInfo.getCameraSensorId(this.calibrationStore.getCameraId(typeCode + i)));
                                        sensorBuilder.append("\r\n");
                                        tofInfo = sensorBuilder.toString();
                                    }
                                } else {
                                    StringBuilder infoBuilder = StringUtils.builderOf(str);
                                    this.calibrationReader.getClass();
                                    infoBuilder.append(DeviceTotalInfo.getCameraSubType(this.calibrationStore.getCameraId(typeCode + i)));
                                    infoBuilder.append("\r\n");
                                    this.calibrationReader.getClass();
                                    infoBuilder.append(DeviceTotalInfo.getDeviceInfo(this.calibrationStore.getCameraId(typeCode + i)).getAllValues(readerSlot));
                                    infoBuilder.append(DeviceTotalInfo.readModuleId(this.calibrationStore.getCameraId(typeCode + i)));
                                    infoBuilder.append("\r\n");
                                    this.calibrationReader.getClass();
                                    infoBuilder.append(DeviceTotalInfo.getCameraSensorId(this.calibrationStore.getCameraId(typeCode + i)));
                                    infoBuilder.append("\r\n");
                                    str = infoBuilder.toString();
                                }
                            }
                        }
                    }
                }
                Log.d("GARLEVEL/CameraFirmwareActivity", "getCameraFirmwareVersion: " + str + tofInfo);
                firmwareLayout.showMessage(str + tofInfo);
                break;
            }
            case 4086: {
                FirmwareLayout firmwareLayout = this.firmwareLayout;
                this.calibrationReader.getClass();
                // All three blocks read slot 10 of R1's device info and differ only by key. The
                // companion block appears only when the special camera is supported.
                DeviceInfo deviceInfo = DeviceTotalInfo.getDeviceInfo(this.calibrationStore.getCameraId("R1"));
                Integer readerSlot = 10;
                String calText = "Rear Camera(Main) \r\n" + deviceInfo.getValue(readerSlot, "fw_cal_main_camera") + "\r\n\r\n";
                this.calibrationReader.getClass();
                if (DeviceTotalInfo.isSpecialCameraSupported()) {
                    StringBuilder companionBuilder = new StringBuilder().append(calText).append("Rear Camera(73CX) \r\n");
                    this.calibrationReader.getClass();
                    calText = LogHelper.concat(companionBuilder, DeviceTotalInfo.getDeviceInfo(this.calibrationStore.getCameraId("R1")).getValue(readerSlot, "fw_cal_companion"), "\r\n\r\n");
                }
                this.calibrationReader.getClass();
                firmwareLayout.showMessage(calText + "Front Camera  \r\n" + DeviceTotalInfo.getDeviceInfo(this.calibrationStore.getCameraId("R1")).getValue(readerSlot, "fw_cal_sub_camera") + "\r\n\r\n");
                break;
            }
            case 4087: {
                FirmwareLayout firmwareLayout = this.firmwareLayout;
                this.calibrationReader.getClass();
                // Shows every slot 2 value of R1, with no scan of other cameras.
                firmwareLayout.showMessage("Rear Camera \r\n" + DeviceTotalInfo.getDeviceInfo(this.calibrationStore.getCameraId("R1")).getAllValues(2));
                break;
            }
            case 4088: {
                FirmwareLayout firmwareLayout = this.firmwareLayout;
                String[] typeCodes = CameraIdManager.TYPE_CODES;
                for (int typeIndex = 0; typeIndex < 3; typeIndex++) {
                    String typeCode = typeCodes[typeIndex];
                    for (int i = 1; this.calibrationStore.getCameraId(typeCode + i) != null; i++) {
                        this.calibrationReader.getClass();
                        // Lists base cameras other than TOF ones, each with its subtype and its
                        // slot 4 values, separated by a blank line.
                        if (DeviceTotalInfo.isBaseCamera(this.calibrationStore.getCameraId(typeCode + i)) && !this.calibrationStore.isTOFCamera(typeCode + i)) {
                            StringBuilder infoBuilder = StringUtils.builderOf(str);
                            this.calibrationReader.getClass();
                            infoBuilder.append(DeviceTotalInfo.getCameraSubType(this.calibrationStore.getCameraId(typeCode + i)));
                            infoBuilder.append("\r\n");
                            this.calibrationReader.getClass();
                            infoBuilder.append(DeviceTotalInfo.getDeviceInfo(this.calibrationStore.getCameraId(typeCode + i)).getAllValues(Integer.valueOf(4)));
                            infoBuilder.append("\r\n\r\n");
                            str = infoBuilder.toString();
                        }
                    }
                }
                Log.d("GARLEVEL/CameraFirmwareActivity", "getAFCalData: " + str);
                firmwareLayout.showMessage(str);
                break;
            }
            case 4089: {
                FirmwareLayout firmwareLayout = this.firmwareLayout;
                // Dual keys are checked in this order, so the report lists 23 before 22; a key
                // whose type is null adds nothing.
                String[] dualIds = {"20", "21", "23", "22"};
                String tiltText = "Dual Tilt Cal Data \r\n\r\n";
                int readerSlot = 5;
                for (int idIndex = 0; idIndex < 4; idIndex++) {
                    String dualId = dualIds[idIndex];
                    String cameraType = this.calibrationStore.getCameraType(dualId);
                    if (cameraType != null) {
                        // The type names the paired cameras joined by underscores. Each name is
                        // reduced to its base type only for the heading; the loop below splits the
                        // original string again.
                        String[] memberTypes = cameraType.split("_");
                        for (int memberIndex = 0; memberTypes.length > memberIndex; memberIndex++) {
                            memberTypes[memberIndex] = this.calibrationStore.getBaseType(memberTypes[memberIndex]);
                        }
                        String textWithName = LogHelper.concat(StringUtils.builderOf(tiltText), CameraCodes.buildName(memberTypes), "\r\n");
                        // Pick the camera of the pair whose tilt data is shown
                        for (String memberType : cameraType.split("_")) {
                            // Without RD1 or FD1 in the type, the last member that is neither RW1
                            // nor the primary front camera wins and slot 5 is read, so "RW1_R2"
                            // picks R2. With either present, the last other member wins and slot
                            // 21 is read. If no member qualifies, str and readerSlot keep the
                            // previous dual key's values, and str starts out empty.
                            if (!cameraType.contains("RD1") && !cameraType.contains("FD1")) {
                                if (!"RW1".equals(memberType) && !this.calibrationStore.getPrimaryFrontId().equals(memberType)) {
                                    str = memberType;
                                    readerSlot = 5;
                                }
                            } else if (!"RD1".equals(memberType) && !"FD1".equals(memberType)) {
                                str = memberType;
                                readerSlot = 21;
                            }
                        }
                        StringBuilder dataBuilder = StringUtils.builderOf(textWithName);
                        this.calibrationReader.getClass();
                        // The chosen member key is resolved to a camera ID, and all values of the
                        // chosen slot are appended under the heading.
                        dataBuilder.append(DeviceTotalInfo.getDeviceInfo(this.calibrationStore.getCameraId(str)).getAllValues(Integer.valueOf(readerSlot)));
                        dataBuilder.append("\r\n");
                        tiltText = dataBuilder.toString();
                    }
                }
                // With an RD1 camera, R1 and R2 are each paired with it, but only when that
                // camera's device info has a slot 21 reader. The heading joins the types of the
                // two cameras, looked up by their IDs.
                if (this.calibrationStore.getCameraType("RD1") != null) {
                    this.calibrationReader.getClass();
                    if (DeviceTotalInfo.getDeviceInfo(this.calibrationStore.getCameraId("R1")).readers.get(21) != null) {
                        StringBuilder nameBuilder = StringUtils.builderOf(tiltText);
                        CameraIdManager cameraIdManager20 = this.calibrationStore;
                        CameraIdManager cameraIdManager21 = this.calibrationStore;
                        String[] pairTypes = {cameraIdManager20.getCameraType(cameraIdManager20.getCameraId("R1")), cameraIdManager21.getCameraType(cameraIdManager21.getCameraId("RD1"))};
                        StringBuilder dataBuilder = StringUtils.builderOf(LogHelper.concat(nameBuilder, CameraCodes.buildName(pairTypes), "\r\n"));
                        this.calibrationReader.getClass();
                        dataBuilder.append(DeviceTotalInfo.getDeviceInfo(this.calibrationStore.getCameraId("R1")).getAllValues(Integer.valueOf(21)));
                        dataBuilder.append("\r\n");
                        tiltText = dataBuilder.toString();
                    }
                    this.calibrationReader.getClass();
                    if (DeviceTotalInfo.getDeviceInfo(this.calibrationStore.getCameraId("R2")).readers.get(21) != null) {
                        StringBuilder nameBuilder = StringUtils.builderOf(tiltText);
                        CameraIdManager cameraIdManager24 = this.calibrationStore;
                        CameraIdManager cameraIdManager25 = this.calibrationStore;
                        String[] pairTypes = {cameraIdManager24.getCameraType(cameraIdManager24.getCameraId("R2")), cameraIdManager25.getCameraType(cameraIdManager25.getCameraId("RD1"))};
                        StringBuilder dataBuilder = StringUtils.builderOf(LogHelper.concat(nameBuilder, CameraCodes.buildName(pairTypes), "\r\n"));
                        this.calibrationReader.getClass();
                        dataBuilder.append(DeviceTotalInfo.getDeviceInfo(this.calibrationStore.getCameraId("R2")).getAllValues(Integer.valueOf(21)));
                        dataBuilder.append("\r\n");
                        tiltText = dataBuilder.toString();
                    }
                }
                // The F1 and FD1 pair needs both types present. It then reads F1's slot 21 without
                // checking its reader first.
                if (this.calibrationStore.getCameraType("FD1") != null && this.calibrationStore.getCameraType(this.calibrationStore.getCameraId("F1")) != null) {
                    StringBuilder nameBuilder = StringUtils.builderOf(tiltText);
                    CameraIdManager cameraIdManager27 = this.calibrationStore;
                    CameraIdManager cameraIdManager28 = this.calibrationStore;
                    String[] pairTypes = {cameraIdManager27.getCameraType(cameraIdManager27.getCameraId("F1")), cameraIdManager28.getCameraType(cameraIdManager28.getCameraId("FD1"))};
                    StringBuilder dataBuilder = StringUtils.builderOf(LogHelper.concat(nameBuilder, CameraCodes.buildName(pairTypes), "\r\n"));
                    this.calibrationReader.getClass();
                    dataBuilder.append(DeviceTotalInfo.getDeviceInfo(this.calibrationStore.getCameraId("F1")).getAllValues(Integer.valueOf(21)));
                    dataBuilder.append("\r\n");
                    tiltText = dataBuilder.toString();
                }
                Log.d("GARLEVEL/CameraFirmwareActivity", "getTiltCalData: " + tiltText);
                firmwareLayout.showMessage(tiltText);
                break;
            }
            case 4085: {
                FirmwareLayout firmwareLayout = this.firmwareLayout;
                // Counts are shown as user:eng from the default preferences, defaulting to 0, so 3
                // user and 1 eng writes show "( 3:1 )". The 73CX counts are appended only when the
                // special camera is supported.
                String mainCounts = "Rear Camera (Main)\n( " + PreferenceManager.getDefaultSharedPreferences(this).getInt("pref_firmware_upcount_user_key", 0) + ":" + PreferenceManager.getDefaultSharedPreferences(this).getInt("pref_firmware_upcount_eng_key", 0) + " )\n\n";
                this.calibrationReader.getClass();
                firmwareLayout.showMessage(DeviceTotalInfo.isSpecialCameraSupported()
                        ? mainCounts + "Rear Camera (73CX)\n( " + PreferenceManager.getDefaultSharedPreferences(this).getInt("pref_firmware_upcount_73CX_user_key", 0) + ":" + PreferenceManager.getDefaultSharedPreferences(this).getInt("pref_firmware_upcount_73CX_eng_key", 0) + " )"
                        : mainCounts);
                break;
            }
            // IDs 4082 to 4084 fall here; onCreate disables their buttons.
            default:
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware);
        // The singleton is initialized before INSTANCE is read and before any button condition
        // below queries camera IDs.
        CameraIdManager.initialize(getApplicationContext());
        this.calibrationStore = CameraIdManager.INSTANCE;
        this.calibrationReader = new DeviceTotalInfo(this);
        this.firmwareLayout = (FirmwareLayout) findViewById(R.id.firmware_check);
        // Button IDs double as view IDs. The disabled buttons are found again by ID through the
        // root view, and onClick switches on the same numbers.
        this.firmwareLayout.addButton("MODULE INFO VER CHECK", 4081, this);
        this.calibrationReader.getClass();
        if (DeviceTotalInfo.isSpecialCameraSupported()) {
            this.firmwareLayout.addButton("DEFAULT FW WRITE(73CX)", 4082, this);
            this.firmwareLayout.getRootView().findViewById(4082).setEnabled(false);
        }
        this.firmwareLayout.addButton("PHONE TO MODULE INFO WRITE(MAIN)", 4083, this);
        this.firmwareLayout.getRootView().findViewById(4083).setEnabled(false);
        this.calibrationReader.getClass();
        if (DeviceTotalInfo.isSpecialCameraSupported()) {
            this.firmwareLayout.addButton("PHONE TO MODULE INFO WRITE(73CX)", 4084, this);
            this.firmwareLayout.getRootView().findViewById(4084).setEnabled(false);
        }
        this.firmwareLayout.addButton("FW WRITE COUNT", 4085, this);
        this.firmwareLayout.addButton("MODULE INFO CAL CHECK", 4086, this);
        this.calibrationReader.getClass();
        // The ISP button needs R1's device info to report an ISP core. This lookup goes through
        // DeviceTotalInfo.resolver rather than calibrationStore.
        if (DeviceTotalInfo.getDeviceInfo(DeviceTotalInfo.resolver.getCameraId("R1")).hasIspCore()) {
            this.firmwareLayout.addButton("ISP CORE VOLTAGE CHECK", 4087, this);
        }
        this.firmwareLayout.addButton("AF CAL DATA CHECK", 4088, this);
        // Tilt data is offered only when a second rear or front camera ID exists.
        if (this.calibrationStore.getCameraId("R2") != null || this.calibrationStore.getCameraId("F2") != null) {
            this.firmwareLayout.addButton("TILT CAL DATA CHECK", 4089, this);
        }
    }

    @Override
    public final void onDestroy() {
        Log.d("GARLEVEL/CameraFirmwareActivity", "onDestroy");
        // System.exit does not return; it ends the whole process, dropping all in-memory state of
        // the app.
        System.runFinalization();
        System.exit(0);
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        Log.d("GARLEVEL/CameraFirmwareActivity", "onPause");
        // Finishing on pause means leaving the screen destroys the activity, which through
        // onDestroy ends the process.
        finish();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
