package app.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

/**
 * A HandlerThread with its Handler. priority and daemon are set before start; task, when set, is
 * the thread's uncaught exception handler. handler is null until start and after quit or shutdown.
 */
public final class BackgroundThread {
    private static final String TAG = "GARLEVEL/BackgroundThread";

    public int priority;
    public boolean daemon;
    public Thread.UncaughtExceptionHandler task;
    public HandlerThread thread;
    public Handler handler;

    public final void start(String name) {
        Log.d(TAG, "start " + name);
        HandlerThread handlerThread = new HandlerThread(name, this.priority);
        handlerThread.setDaemon(this.daemon);
        if (this.task != null) {
            handlerThread.setUncaughtExceptionHandler(this.task);
        }
        handlerThread.start();
        this.thread = handlerThread;
        this.handler = new Handler(handlerThread.getLooper());
    }

    public final void startThread(String name) {
        start(name);
    }

    /**
     * Lets the messages already due run before the looper ends.
     */
    public final void quit() {
        HandlerThread handlerThread = this.thread;
        if (handlerThread == null) {
            return;
        }
        Log.d(TAG, "quit " + handlerThread.getName());
        handlerThread.quitSafely();
        this.thread = null;
        this.handler = null;
    }

    /**
     * Stops the looper at once and drops pending messages; called from the thread's uncaught
     * exception handler.
     */
    public final void shutdown() {
        HandlerThread handlerThread = this.thread;
        if (handlerThread == null) {
            return;
        }
        Log.d(TAG, "shutdown " + handlerThread.getName());
        handlerThread.quit();
        this.thread = null;
        this.handler = null;
    }
}
