/*
 * Logs configuration changes and routes camera test requests. startFactoryCamera starts
 * CameraTestActivity in a new task when that activity is not on top. Otherwise it sends the same
 * intent as a local broadcast with the internal action that CameraTestActivity.handleBroadcast
 * acts on.
 */
package com.sec.android.app.camera;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.media.session.CameraTestUtils;
import android.text.TextUtils;
import android.util.Log;

import app.camera.sysfs.CameraUtils;

public class FactoryCameraApplication extends Application {

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("GARLEVEL/FactoryCameraApplication", "onConfigurationChanged " + newConfig.orientation);
    }

    public static void startFactoryCamera(Context context, Intent intent) {
        final String activityName = CameraUtils.getTopActivityName(context);
        if (!CameraTestActivity.class.getName().equals(activityName)) {
            intent.setClassName(context.getPackageName(), "com.sec.android.app.camera.CameraTestActivity");

            final String code = intent.getStringExtra("code");
            Log.d("GARLEVEL/FactoryCameraApplication", "startFactoryCamera: startActivity" + (TextUtils.isEmpty(code)?"":", code="+code));
            // Clearing the action lets the intent pass CameraTestActivity's action check. setFlags
            // replaces all flags with NEW_TASK alone, so any grant flags on the incoming intent
            // are dropped.
            intent.setAction(null);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Log.d("GARLEVEL/FactoryCameraApplication", "startFactoryCamera: broadcast");
            intent.setAction("com.sec.samsungtest.ACTION_CAMERATEST_INTERNAL");
            CameraTestUtils.sendLocalBroadcast(context, intent);
        }
    }
}
