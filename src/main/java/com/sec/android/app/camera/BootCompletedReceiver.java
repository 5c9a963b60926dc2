/*
 * On boot completion, if CameraUtils reports factory mode, clears that mode and prepares the
 * camera directory under /mnt/vendor/efs.
 */
package com.sec.android.app.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import util.EfsUtils;
import app.camera.sysfs.CameraUtils;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("GARLEVEL/BootCompletedReceiver", "onReceive: START: " + intent.getAction());
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            if (CameraUtils.isFactoryMode()) {
                Build.MODEL.startsWith("SM-A805");

                // Clearing it here means factory mode lasts at most until the next completed boot.
                CameraUtils.setFactoryMode(false);

                EfsUtils.prepareDirectory("/mnt/vendor/efs/camera/");
            }
        }
    }
}
