/*
 * Receives SemWindowManager fold events for one DeviceStateManager, stores the new folded flag on
 * it and notifies each of its FoldStateCallbacks; tabletop-mode changes are ignored.
 */
package garlevel.hardware;

import android.util.Log;

import com.samsung.android.view.SemWindowManager;

import java.util.concurrent.CopyOnWriteArrayList;

import garlevel.listener.FoldStateCallback;

/**
 * Foldのstateが変化した場合の通知を受けるリスナークラス
 * @see DeviceStateManager
 */
public final class DeviceFoldListener implements SemWindowManager.FoldStateListener {
    public final DeviceStateManager deviceState;

    public DeviceFoldListener(DeviceStateManager deviceState) {
        this.deviceState = deviceState;
    }

    /**
     * 状態が変化した場合のみコールバックに通知する
     */
    @Override
    public void onFoldStateChanged(boolean folded) {
        Log.d("GARLEVEL/DeviceStateManager", "onFoldStateChanged " + folded);
        // folded was seeded by DeviceStateManager.register, so an event that matches the initial
        // state notifies nobody.
        if (deviceState.folded != folded) {
            deviceState.folded = folded;
            // The copy-on-write list iterates a snapshot, so a callback added during notification
            // is not called and causes no ConcurrentModificationException.
            for (FoldStateCallback callback : (CopyOnWriteArrayList<FoldStateCallback>) deviceState.callbacks) {
                callback.onFoldStateChanged(folded);
            }
        }
    }

    public void onTableModeChanged(boolean tabletopMode) {
    }
}
