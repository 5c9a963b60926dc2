/*
 * Declares the calls that enable or disable flash for a single registered observer.
 */
package com.sec.android.app.camera.testlet;

public interface SIOPListener {
    public void notifyListener(boolean isEnable);
    public void registerListener(SIOPObserver observer);
    public void unregisterListener();
}
