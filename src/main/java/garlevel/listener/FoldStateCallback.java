package garlevel.listener;

/**
 * Registered with DeviceStateManager.addCallback; DeviceFoldListener calls it on each fold state
 * change.
 */
public interface FoldStateCallback {
    void onFoldStateChanged(boolean folded);
}
