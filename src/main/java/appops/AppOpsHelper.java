/*
 * Static pass-throughs to Context.getSystemService and AppOpsManager, so callers reach app-op
 * checks through one class.
 */
package appops;

import android.app.AppOpsManager;
import android.content.Context;

public abstract class AppOpsHelper {
    public static <T> T getService(Context context, Class<T> serviceClass) {
        return context.getSystemService(serviceClass);
    }

    public static int noteProxyOp(AppOpsManager manager, String op, String proxyName) {
        return manager.noteProxyOp(op, proxyName);
    }

    /**
     * Unlike noteProxyOp, this variant reports a denied operation through its returned mode
     * instead of throwing SecurityException.
     */
    public static int noteProxyOpNoThrow(AppOpsManager manager, String op, String proxyName) {
        return manager.noteProxyOpNoThrow(op, proxyName);
    }

    public static String permissionToOp(String permission) {
        return AppOpsManager.permissionToOp(permission);
    }
}
