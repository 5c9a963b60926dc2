// Stand-in for the phone vendor's com.samsung.android.view.SemWindowManager, which the framework on
// this host lacks. It answers as a plain phone: never folded, so a registered fold listener is never
// called, and the display-device and system-key requests have nothing to act on.
package com.samsung.android.view;

import android.content.ComponentName;
import android.os.Handler;

public class SemWindowManager {
    private static SemWindowManager instance;

    public static synchronized SemWindowManager getInstance() {
        if (instance == null) {
            instance = new SemWindowManager();
        }
        return instance;
    }

    public void registerFoldStateListener(FoldStateListener listener, Handler handler) {
    }

    public void unregisterFoldStateListener(FoldStateListener listener) {
    }

    public boolean isFolded() {
        return false;
    }

    public void setForcedDefaultDisplayDevice(int displayDevice) {
    }

    public void registerSystemKeyEvent(int keyCode, ComponentName componentName, int type) {
    }

    public void unregisterSystemKeyEvent(int keyCode, ComponentName componentName) {
    }

    public interface FoldStateListener {
        void onFoldStateChanged(boolean isFolded);

        void onTableModeChanged(boolean isTableMode);
    }
}
