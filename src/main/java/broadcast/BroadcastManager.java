/*
 * Process-wide holder of receiver maps and a pending-broadcast list, created lazily under LOCK and
 * tied to the main looper through its handler.
 */
package broadcast;

import android.content.Context;

import app.factory.test.CameraIoTestHandler;

import java.util.ArrayList;
import java.util.HashMap;

public final class BroadcastManager {

    public final HashMap receiversByAction = new HashMap();
    public final HashMap receiversByFilter = new HashMap();
    public final ArrayList pendingBroadcasts = new ArrayList();
    public static final Object LOCK = new Object();
    public static BroadcastManager sInstance;
    public final Context context;
    public final CameraIoTestHandler handler;

    public BroadcastManager(Context paramContext) {
        context = paramContext;
        handler = new CameraIoTestHandler(this,
                paramContext.getMainLooper(), 1);
    }

    public static BroadcastManager getInstance(Context context) {
        synchronized (LOCK) {
            if (sInstance == null) {
                // Keeps the application context rather than the caller's, since the instance lives
                // as long as the process; later calls ignore their context argument.
                sInstance = new BroadcastManager(context.getApplicationContext());
            }
            return sInstance;
        }
    }
}
