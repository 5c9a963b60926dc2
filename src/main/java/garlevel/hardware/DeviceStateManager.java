/*
 * A lazily created, shared holder of the device fold state. register seeds folded from
 * FoldUtil.isMainLcd and installs a DeviceFoldListener, which later updates folded and calls each
 * callback added through addCallback. release unregisters that listener, clears the callbacks and
 * drops the singleton, so the next getInstance returns a new object that must be registered again.
 */
package garlevel.hardware;

import android.content.Context;
import android.util.Log;

import com.samsung.android.view.SemWindowManager;

import java.util.concurrent.CopyOnWriteArrayList;

import app.camera.sysfs.FoldUtil;
import garlevel.listener.FoldStateCallback;

public final class DeviceStateManager {
    public static DeviceStateManager instance;
    public final CopyOnWriteArrayList callbacks = new CopyOnWriteArrayList();
    public DeviceFoldListener foldListener = null;
    public boolean folded;

    public static DeviceStateManager getInstance() {
        if (instance == null) {
            instance = new DeviceStateManager();
        }
        return instance;
    }

    public final void register(Context context) {
        // folded is true whenever the main display is not the active one.
        folded = !FoldUtil.isMainLcd(context);
        Log.d("GARLEVEL/DeviceStateManager", "register " + folded);
        // Unregistering first keeps one listener per manager, so repeated register calls don't
        // deliver each event twice.
        if (foldListener != null) {
            SemWindowManager.getInstance().unregisterFoldStateListener(foldListener);
            foldListener = null;
        }
        foldListener = new DeviceFoldListener(this);
        SemWindowManager.getInstance().registerFoldStateListener(foldListener, null);
    }

    public final void addCallback(FoldStateCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public final void release() {
        Log.i("GARLEVEL/DeviceStateManager", "release E");
        if (foldListener != null) {
            SemWindowManager.getInstance().unregisterFoldStateListener(foldListener);
            foldListener = null;
        }
        callbacks.clear();
        instance = null;
        Log.i("GARLEVEL/DeviceStateManager", "release X");
    }
}
