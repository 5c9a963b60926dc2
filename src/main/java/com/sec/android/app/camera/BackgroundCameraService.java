/*
 * Runs a bound service that hands one FactoryCameraStub binder to two named clients, and offers
 * static helpers for factory camera files. onCreate opens the "CameraTestPreference" preferences,
 * keeps one editor for them and initializes CameraIdManager. onBind then reads the intent's "from"
 * extra: it returns the binder for "CAMERALZER" on any product, for "VSTFACAM" only on VstGen2
 * products, and null for anything else. The static helpers take the service as an argument and
 * call getClass on it, so a null service throws NullPointerException.
 */
package com.sec.android.app.camera;

import app.camera2.CameraIdManager;
import app.camera2.DeviceTotalInfo;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import app.camera.sysfs.CameraUtils;

import app.camera.sysfs.FactoryUtil;

import app.camera4.FactoryCameraStub;

public class BackgroundCameraService extends Service {

    /**
     * Deletes str under /efs/FactoryApp/ and, on a factory binary, also under
     * /mnt/vendor/efs/camera/. The second delete runs only after the first succeeds, and the
     * result is true only if both succeed. On other binaries the first result is returned as is.
     */
    public static boolean isFactoryPath(BackgroundCameraService backgroundCameraService, String str) {
        backgroundCameraService.getClass();
        boolean deleteFile = FactoryUtil.deleteFile("/efs/FactoryApp/", str);
        return CameraUtils.isFactoryBinary() ? (!deleteFile || !FactoryUtil.deleteFile("/mnt/vendor/efs/camera/", str)) ? false : true : deleteFile;
    }

    public static boolean isTiltCalibrationFile(BackgroundCameraService backgroundCameraService, String str) {
        backgroundCameraService.getClass();
        // Matches by prefix, so any suffix after either name is accepted.
        return str.startsWith("camera_tilt_calibration_info") || str.startsWith("camera_tilt_verification_info");
    }

    public static boolean isUdcCalibrationFile(BackgroundCameraService backgroundCameraService, String str) {
        backgroundCameraService.getClass();
        return str.startsWith("camera_udc_calibration_info") || str.startsWith("camera_udc_master_spl");
    }

    /**
     * Created with the service itself; every accepted client receives this same instance.
     */
    public final FactoryCameraStub binder = new FactoryCameraStub(this);

    public SharedPreferences sharedPreferences;

    public SharedPreferences.Editor preferencesEditor;

    @Override
    public final IBinder onBind(Intent intent) {
        Log.d("GARLEVEL/BackgroundCameraService", "onBind");
        // A null intent or an unrecognized "from" value yields null, so the client gets no
        // interface.
        if (intent == null) {
            Log.e("GARLEVEL/BackgroundCameraService", "onBind null intent request");
            return null;
        } else if ("CAMERALZER".equals(intent.getStringExtra("from"))) {
            return this.binder;
        } else {
            if (CameraUtils.isVstGen2Product() && "VSTFACAM".equals(intent.getStringExtra("from"))) {
                return this.binder;
            }
            Log.e("GARLEVEL/BackgroundCameraService", "Unsupported client");
            return null;
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Log.d("GARLEVEL/BackgroundCameraService", "onCreate");
        // Mode 0 is MODE_PRIVATE. The editor is taken once here and kept in the field for later
        // writes.
        this.sharedPreferences = getApplicationContext().getSharedPreferences("CameraTestPreference", 0);
        this.preferencesEditor = this.sharedPreferences.edit();
        CameraIdManager.initialize(getApplicationContext());
        new DeviceTotalInfo(getApplicationContext());
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        Log.d("GARLEVEL/BackgroundCameraService", "onUnbind");
        return super.onUnbind(intent);
    }
}
