/*
 * Runs only for the boot-completed action on a factory binary: it clears the EEPROM reload
 * setting, then creates the efs camera directory. Other actions and non-factory builds do nothing.
 */
package com.sec.android.app.camera.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.camera.sysfs.FactoryUtil;
import app.camera.sysfs.CameraUtils;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context ctx, Intent intent) {
        Log.d("GARLEVEL/BootCompletedReceiver", "onReceive: START: " + intent.getAction());
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction()) && CameraUtils.isFactoryBinary()) {
            CameraUtils.setEepromReload(false);
            FactoryUtil.makeDirectory("/mnt/vendor/efs/camera/", true, true, true);
        }
    }
}
