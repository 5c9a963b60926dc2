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

    public CameraIdManager calibrationStore;

    public DeviceTotalInfo calibrationReader;

    public FirmwareLayout firmwareLayout;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        String str = "";
        switch (id) {
            case 4081: {
                FirmwareLayout firmwareLayout = this.firmwareLayout;
                String[] typeCodes = CameraIdManager.TYPE_CODES;
                Integer integer = 0;
                String str5 = "";
                for (int i2 = 0; i2 < 3; i2++) {
                    String str3 = typeCodes[i2];
                    for (int i = 1; this.calibrationStore.getCameraId(str3 + i) != null; i++) {
                        this.calibrationReader.getClass();
                        if (DeviceTotalInfo.isBaseCamera(this.calibrationStore.getCameraId(str3 + i))) {
                            if (this.calibrationStore.getPrimaryFrontId().equals(this.calibrationStore.getCameraType(str3 + i)) || (!"R".equals(str3) && "1".equals(this.calibrationStore.getCameraId(str3 + i)))) {
                                this.calibrationReader.getClass();
                                str = str + "Ois \r\n" + DeviceTotalInfo.getDeviceInfo(this.calibrationStore.getCameraId("R1")).getAllValues(8) + "\r\n";
                            }
                            this.calibrationReader.getClass();
                            if (DeviceTotalInfo.getDeviceInfo(this.calibrationStore.getCameraId(str3 + i)) != null) {
                                if (this.calibrationStore.isTOFCamera(str3 + i)) {
                                    StringBuilder b3 = StringUtils.builderOf(str5);
                                    this.calibrationReader.getClass();
                                    b3.append(DeviceTotalInfo.getCameraSubType(this.calibrationStore.getCameraId(str3 + i)));
                                    b3.append("\r\n");
                                    this.calibrationReader.getClass();
                                    b3.append(DeviceTotalInfo.getDeviceInfo(this.calibrationStore.getCameraId(str3 + i)).getAllValues(integer));
                                    b3.append(DeviceTotalInfo.readModuleId(this.calibrationStore.getCameraId(str3 + i)));
                                    b3.append("\r\n");
                                    str5 = b3.toString();
                                    if (CameraUtils.isVstGen2Product()) {
                                        StringBuilder b4 = StringUtils.builderOf(str5);
                                        this.calibrationReader.getClass();
                                        b4.append(DeviceTotalInfo.getCameraSensorId(this.calibrationStore.getCameraId(str3 + i)));
                                        b4.append("\r\n");
                                        str5 = b4.toString();
                                    }
                                } else {
                                    StringBuilder b5 = StringUtils.builderOf(str);
                                    this.calibrationReader.getClass();
                                    b5.append(DeviceTotalInfo.getCameraSubType(this.calibrationStore.getCameraId(str3 + i)));
                                    b5.append("\r\n");
                                    this.calibrationReader.getClass();
                                    b5.append(DeviceTotalInfo.getDeviceInfo(this.calibrationStore.getCameraId(str3 + i)).getAllValues(integer));
                                    b5.append(DeviceTotalInfo.readModuleId(this.calibrationStore.getCameraId(str3 + i)));
                                    b5.append("\r\n");
                                    this.calibrationReader.getClass();
                                    b5.append(DeviceTotalInfo.getCameraSensorId(this.calibrationStore.getCameraId(str3 + i)));
                                    b5.append("\r\n");
                                    str = b5.toString();
                                }
                            }
                        }
                    }
                }
                Log.d("GARLEVEL/CameraFirmwareActivity", "getCameraFirmwareVersion: " + str + str5);
                firmwareLayout.showMessage(str + str5);
                break;
            }
            case 4086: {
                FirmwareLayout firmwareLayout2 = this.firmwareLayout;
                this.calibrationReader.getClass();
                DeviceInfo deviceInfo = DeviceTotalInfo.getDeviceInfo(this.calibrationStore.getCameraId("R1"));
                Integer integer = 10;
                String sb = "Rear Camera(Main) \r\n" + deviceInfo.getValue(integer, "fw_cal_main_camera") + "\r\n\r\n";
                this.calibrationReader.getClass();
                if (DeviceTotalInfo.isSpecialCameraSupported()) {
                    StringBuilder b7 = new StringBuilder().append(sb).append("Rear Camera(73CX) \r\n");
                    this.calibrationReader.getClass();
                    sb = LogHelper.concat(b7, DeviceTotalInfo.getDeviceInfo(this.calibrationStore.getCameraId("R1")).getValue(integer, "fw_cal_companion"), "\r\n\r\n");
                }
                this.calibrationReader.getClass();
                firmwareLayout2.showMessage(sb + "Front Camera  \r\n" + DeviceTotalInfo.getDeviceInfo(this.calibrationStore.getCameraId("R1")).getValue(integer, "fw_cal_sub_camera") + "\r\n\r\n");
                break;
            }
            case 4087: {
                FirmwareLayout firmwareLayout3 = this.firmwareLayout;
                this.calibrationReader.getClass();
                firmwareLayout3.showMessage("Rear Camera \r\n" + DeviceTotalInfo.getDeviceInfo(this.calibrationStore.getCameraId("R1")).getAllValues(2));
                break;
            }
            case 4088: {
                FirmwareLayout firmwareLayout4 = this.firmwareLayout;
                String[] typeCodes = CameraIdManager.TYPE_CODES;
                for (int i2 = 0; i2 < 3; i2++) {
                    String str8 = typeCodes[i2];
                    for (int i = 1; this.calibrationStore.getCameraId(str8 + i) != null; i++) {
                        this.calibrationReader.getClass();
                        if (DeviceTotalInfo.isBaseCamera(this.calibrationStore.getCameraId(str8 + i)) && !this.calibrationStore.isTOFCamera(str8 + i)) {
                            StringBuilder b10 = StringUtils.builderOf(str);
                            this.calibrationReader.getClass();
                            b10.append(DeviceTotalInfo.getCameraSubType(this.calibrationStore.getCameraId(str8 + i)));
                            b10.append("\r\n");
                            this.calibrationReader.getClass();
                            b10.append(DeviceTotalInfo.getDeviceInfo(this.calibrationStore.getCameraId(str8 + i)).getAllValues(Integer.valueOf(4)));
                            b10.append("\r\n\r\n");
                            str = b10.toString();
                        }
                    }
                }
                Log.d("GARLEVEL/CameraFirmwareActivity", "getAFCalData: " + str);
                firmwareLayout4.showMessage(str);
                break;
            }
            case 4089: {
                FirmwareLayout firmwareLayout5 = this.firmwareLayout;
                String[] strArr = {"20", "21", "23", "22"};
                String sb2 = "Dual Tilt Cal Data \r\n\r\n";
                int i5 = 5;
                for (int i3 = 0; i3 < 4; i3++) {
                    String str9 = strArr[i3];
                    String cameraType = this.calibrationStore.getCameraType(str9);
                    if (cameraType != null) {
                        String[] split = cameraType.split("_");
                        for (int i4 = 0; split.length > i4; i4++) {
                            split[i4] = this.calibrationStore.getBaseType(split[i4]);
                        }
                        String sb3 = LogHelper.concat(StringUtils.builderOf(sb2), CameraCodes.buildName(split), "\r\n");
                        // Pick the camera of the pair whose tilt data is shown
                        for (String str10 : cameraType.split("_")) {
                            if (!cameraType.contains("RD1") && !cameraType.contains("FD1")) {
                                if (!"RW1".equals(str10) && !this.calibrationStore.getPrimaryFrontId().equals(str10)) {
                                    str = str10;
                                    i5 = 5;
                                }
                            } else if (!"RD1".equals(str10) && !"FD1".equals(str10)) {
                                str = str10;
                                i5 = 21;
                            }
                        }
                        StringBuilder b13 = StringUtils.builderOf(sb3);
                        this.calibrationReader.getClass();
                        b13.append(DeviceTotalInfo.getDeviceInfo(this.calibrationStore.getCameraId(str)).getAllValues(Integer.valueOf(i5)));
                        b13.append("\r\n");
                        sb2 = b13.toString();
                    }
                }
                if (this.calibrationStore.getCameraType("RD1") != null) {
                    this.calibrationReader.getClass();
                    if (DeviceTotalInfo.getDeviceInfo(this.calibrationStore.getCameraId("R1")).readers.get(21) != null) {
                        StringBuilder b14 = StringUtils.builderOf(sb2);
                        CameraIdManager cameraIdManager20 = this.calibrationStore;
                        CameraIdManager cameraIdManager21 = this.calibrationStore;
                        String[] strArr2 = {cameraIdManager20.getCameraType(cameraIdManager20.getCameraId("R1")), cameraIdManager21.getCameraType(cameraIdManager21.getCameraId("RD1"))};
                        StringBuilder b15 = StringUtils.builderOf(LogHelper.concat(b14, CameraCodes.buildName(strArr2), "\r\n"));
                        this.calibrationReader.getClass();
                        b15.append(DeviceTotalInfo.getDeviceInfo(this.calibrationStore.getCameraId("R1")).getAllValues(Integer.valueOf(21)));
                        b15.append("\r\n");
                        sb2 = b15.toString();
                    }
                    this.calibrationReader.getClass();
                    if (DeviceTotalInfo.getDeviceInfo(this.calibrationStore.getCameraId("R2")).readers.get(21) != null) {
                        StringBuilder b16 = StringUtils.builderOf(sb2);
                        CameraIdManager cameraIdManager24 = this.calibrationStore;
                        CameraIdManager cameraIdManager25 = this.calibrationStore;
                        String[] strArr3 = {cameraIdManager24.getCameraType(cameraIdManager24.getCameraId("R2")), cameraIdManager25.getCameraType(cameraIdManager25.getCameraId("RD1"))};
                        StringBuilder b17 = StringUtils.builderOf(LogHelper.concat(b16, CameraCodes.buildName(strArr3), "\r\n"));
                        this.calibrationReader.getClass();
                        b17.append(DeviceTotalInfo.getDeviceInfo(this.calibrationStore.getCameraId("R2")).getAllValues(Integer.valueOf(21)));
                        b17.append("\r\n");
                        sb2 = b17.toString();
                    }
                }
                if (this.calibrationStore.getCameraType("FD1") != null && this.calibrationStore.getCameraType(this.calibrationStore.getCameraId("F1")) != null) {
                    StringBuilder b18 = StringUtils.builderOf(sb2);
                    CameraIdManager cameraIdManager27 = this.calibrationStore;
                    CameraIdManager cameraIdManager28 = this.calibrationStore;
                    String[] strArr4 = {cameraIdManager27.getCameraType(cameraIdManager27.getCameraId("F1")), cameraIdManager28.getCameraType(cameraIdManager28.getCameraId("FD1"))};
                    StringBuilder b19 = StringUtils.builderOf(LogHelper.concat(b18, CameraCodes.buildName(strArr4), "\r\n"));
                    this.calibrationReader.getClass();
                    b19.append(DeviceTotalInfo.getDeviceInfo(this.calibrationStore.getCameraId("F1")).getAllValues(Integer.valueOf(21)));
                    b19.append("\r\n");
                    sb2 = b19.toString();
                }
                Log.d("GARLEVEL/CameraFirmwareActivity", "getTiltCalData: " + sb2);
                firmwareLayout5.showMessage(sb2);
                break;
            }
            case 4085: {
                FirmwareLayout firmwareLayout6 = this.firmwareLayout;
                String str11 = "Rear Camera (Main)\n( " + PreferenceManager.getDefaultSharedPreferences(this).getInt("pref_firmware_upcount_user_key", 0) + ":" + PreferenceManager.getDefaultSharedPreferences(this).getInt("pref_firmware_upcount_eng_key", 0) + " )\n\n";
                this.calibrationReader.getClass();
                firmwareLayout6.showMessage(DeviceTotalInfo.isSpecialCameraSupported()
                        ? str11 + "Rear Camera (73CX)\n( " + PreferenceManager.getDefaultSharedPreferences(this).getInt("pref_firmware_upcount_73CX_user_key", 0) + ":" + PreferenceManager.getDefaultSharedPreferences(this).getInt("pref_firmware_upcount_73CX_eng_key", 0) + " )"
                        : str11);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131427358);
        CameraIdManager.initialize(getApplicationContext());
        this.calibrationStore = CameraIdManager.INSTANCE;
        this.calibrationReader = new DeviceTotalInfo(this);
        this.firmwareLayout = (FirmwareLayout) findViewById(R.id.firmware_check);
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
        if (DeviceTotalInfo.getDeviceInfo(DeviceTotalInfo.resolver.getCameraId("R1")).hasIspCore()) {
            this.firmwareLayout.addButton("ISP CORE VOLTAGE CHECK", 4087, this);
        }
        this.firmwareLayout.addButton("AF CAL DATA CHECK", 4088, this);
        if (this.calibrationStore.getCameraId("R2") != null || this.calibrationStore.getCameraId("F2") != null) {
            this.firmwareLayout.addButton("TILT CAL DATA CHECK", 4089, this);
        }
    }

    @Override
    public final void onDestroy() {
        Log.d("GARLEVEL/CameraFirmwareActivity", "onDestroy");
        System.runFinalization();
        System.exit(0);
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        Log.d("GARLEVEL/CameraFirmwareActivity", "onPause");
        finish();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
