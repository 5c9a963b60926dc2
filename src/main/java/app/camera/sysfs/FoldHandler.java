/*
 * A Handler whose behaviour is fixed by its constructor. Built without a looper (mode 1), it runs
 * the Runnable carried in the obj of a message whose what is 1. Built with a looper (mode 0), it
 * turns the forced default display on for what 100 and off for what 101 through FoldUtil. Any
 * other what value is ignored.
 */
package app.camera.sysfs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public final class FoldHandler extends Handler {

    // 0: switches the default display; 1: runs posted Runnables
    public final int mode;

    /**
     * Handler() binds to the looper of the constructing thread.
     */
    public FoldHandler() {
        super();
        this.mode = 1;
    }

    public FoldHandler(Looper looper) {
        super(looper);
        this.mode = 0;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (mode) {
            case 1: {
                // obj must be a Runnable, or the cast throws ClassCastException.
                if (message.what == 1) {
                    ((Runnable)(message.obj)).run();
                }
                return;
            }
            case 0: {
                Log.i("GARLEVEL/FoldUtil", "handleMessage : " + message.what);
                switch (message.what) {
                    // 100 and 101 are the same codes that FoldUtil.switchDisplay posts as the
                    // message what.
                    case 100: {
                        FoldUtil.setForcedDefaultDisplay(true);
                        return;
                    }
                    case 101: {
                        FoldUtil.setForcedDefaultDisplay(false);
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
        }
    }
}
