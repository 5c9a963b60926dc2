/*
 * Opens camera firmware or test screens from secret-code broadcasts. For either secret-code
 * action, the host of the intent's data URI picks the target activity and its extras, and the
 * launch intent is then started in a new task, as a receiver context requires.
 */
package com.sec.android.app.camera.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sec.android.app.camera.CameraFirmwareActivity;
import com.sec.android.app.camera.CameraTestActivity;

public class CameraBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.provider.Telephony.SECRET_CODE".equals(action) || "com.samsung.android.action.SECRET_CODE".equals(action)) {
            Intent launchIntent = new Intent("android.intent.action.MAIN");
            String host = intent.getData().getHost();
            Log.i("GARLEVEL/CameraBroadcastReceiver", "onReceive uri : " + intent.getData());
            // A null host skips the launch entirely.
            if (host != null) {
                switch (host) {
                    case "7412365":
                    case "34971539":
                        launchIntent.setClass(context, CameraFirmwareActivity.class);
                        break;
                    case "349715390":
                        launchIntent.setClass(context, CameraTestActivity.class);
                        // This host passes its own value as testtype plus arg1 "aperture"; host
                        // 4562580 passes only testtype.
                        launchIntent.putExtra("testtype", "349715390");
                        launchIntent.putExtra("arg1", "aperture");
                        break;
                    case "4562580":
                        launchIntent.setClass(context, CameraTestActivity.class);
                        launchIntent.putExtra("testtype", "4562580");
                        break;
                    default:
                        break;
                }
                launchIntent.setFlags(268435456);
                context.startActivity(launchIntent);
            }
        }
    }
}
