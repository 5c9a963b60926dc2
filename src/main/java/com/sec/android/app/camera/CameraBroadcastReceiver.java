/*
 * Launches camera test screens from secret-code broadcasts. The host of the data URI picks the
 * target activity and its extras, and the intent is started as a new task.
 */
package com.sec.android.app.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sec.android.app.camera.firmware.CameraFirmwareActivity;

public class CameraBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if ("android.provider.Telephony.SECRET_CODE".equals(action)
                || "com.samsung.android.action.SECRET_CODE".equals(action)) {
            final Intent intentTest = new Intent("android.intent.action.MAIN");
            final String host = intent.getData().getHost();
            Log.i("GARLEVEL/CameraBroadcastReceiver", "onReceive uri : " + intent.getData());

            if (host != null) {
                // Hosts 34971539 and 7412365 open CameraFirmwareActivity. Hosts 4562580 and
                // 349715390 open CameraTestActivity with the host echoed as testtype, and
                // 349715390 also sets arg1 to aperture.
                switch (host) {
                    case "34971539":
                    case "7412365":
                        intentTest.setClass(context, CameraFirmwareActivity.class);
                        break;
                    case "4562580":
                        intentTest.setClass(context, CameraTestActivity.class);
                        intentTest.putExtra("testtype", "4562580");
                        break;
                    case "349715390":
                        intentTest.setClass(context, CameraTestActivity.class);
                        intentTest.putExtra("arg1", "aperture");
                        intentTest.putExtra("testtype", "349715390");
                        break;
                }

                // Any other non-null host still reaches startActivity with no class set, leaving a
                // bare MAIN intent for the system to resolve.
                intentTest.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentTest);
            }

        }
    }
}
