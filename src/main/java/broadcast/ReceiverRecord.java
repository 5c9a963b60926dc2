/*
 * Pairs an IntentFilter with its receiver plus registered and dead flags; toString gives for
 * example Receiver{R filter=F DEAD}, and the DEAD suffix appears only once dead is set.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import app.receiver.CameraTestReceiver;

public final class ReceiverRecord {

    public final IntentFilter filter;
    public final BroadcastReceiver receiver;
    public boolean registered;
    public boolean dead;

    /**
     * Accepts only a CameraTestReceiver but stores it as a plain BroadcastReceiver.
     */
    public ReceiverRecord(IntentFilter filter, CameraTestReceiver receiver) {
        this.filter = filter;
        this.receiver = receiver;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder(128);
        builder.append("Receiver{");
        builder.append(receiver);
        builder.append(" filter=");
        builder.append(filter);
        if (dead) {
            builder.append(" DEAD");
        }
        builder.append("}");
        return builder.toString();
    }
}
