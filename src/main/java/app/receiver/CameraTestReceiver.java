package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.camera4.CameraBaseActivity;

/**
 * Hands each broadcast to its activity's handleBroadcast. type tells which registration it is: 1
 * the local broadcast receiver of CameraBaseActivity, 2 the system receiver of CameraTestActivity
 * (which overrides handleBroadcast).
 */
public final class CameraTestReceiver extends BroadcastReceiver {
    public final int type;
    public final CameraBaseActivity target;

    public CameraTestReceiver(int type, CameraBaseActivity target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.target.handleBroadcast(context, intent);
    }
}
