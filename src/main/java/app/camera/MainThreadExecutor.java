package app.camera;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * Executes runnables on the handler of the camera controller's background thread.
 */
public final class MainThreadExecutor implements Executor {
    public final CameraController controller;

    public MainThreadExecutor(CameraController controller) {
        this.controller = controller;
    }

    @Override
    public final void execute(Runnable command) {
        // Runs commands on the controller's handler thread. While that handler is null, commands
        // are dropped without any error.
        Handler handler = controller.handlerHolder.handler;
        if (handler != null) {
            handler.post(command);
        }
    }
}
