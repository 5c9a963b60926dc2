/*
 * Lazily builds one process-wide manager, but only when the device reports the iris system
 * feature, and returns null otherwise. Later calls return the first instance and ignore their
 * context argument.
 */
package app.iris;

import android.content.Context;
import android.os.Binder;

import app.camera.sysfs.FoldHandler;
import app.factory.test.CameraIoTestHandler;

public final class IrisManager {
    public static IrisManager instance;
    public Context context;

    public static synchronized IrisManager getInstance(Context context) {
        if (context.getPackageManager().hasSystemFeature("com.samsung.android.camera.iris")) {
            if (instance == null) {
                IrisManager manager = new IrisManager();
                new Binder();
                new FoldHandler();
                new IrisReceiver();
                // The context is set before CameraIoTestHandler gets the manager, so the handler
                // sees it filled in.
                manager.context = context;
                new CameraIoTestHandler(manager, context);
                instance = manager;
            }
            return instance;
        } else {
            return null;
        }
    }
}
