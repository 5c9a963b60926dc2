/*
 * Receives flash enable or disable from an SIOPListener.
 */
package com.sec.android.app.camera.testlet;

public interface SIOPObserver {
    public void setFlashEnable(boolean enable);
}
