// Stand-in for the phone vendor's older system-key request (asking the window manager to deliver the
// Home, Power and Recents keys to one component), which the framework on this host lacks. A plain phone
// does not hand those keys to an app, so the request does nothing.
package keys;

import android.content.ComponentName;
import android.os.RemoteException;

public class SystemKeyRegistry {
    private static SystemKeyRegistry instance;

    public static synchronized SystemKeyRegistry getInstance() {
        if (instance == null) {
            instance = new SystemKeyRegistry();
        }
        return instance;
    }

    public void registerSystemKeys(ComponentName componentName, int[] keyCodes) throws RemoteException {
    }
}
