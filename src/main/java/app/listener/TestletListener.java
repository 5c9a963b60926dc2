package app.listener;

import camera.testlet.BaseTestlet;

/**
 * Receives a live testlet's result code when it has run.
 */
public interface TestletListener {
    void onTestletExecuted(BaseTestlet testlet, int result);
}
