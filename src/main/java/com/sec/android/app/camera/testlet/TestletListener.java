/*
 * Receives a test step's result code once its worker thread finishes.
 */
package com.sec.android.app.camera.testlet;

public interface TestletListener {
    public void onTestletExecuted(Testlet testlet, int intResult);
}
