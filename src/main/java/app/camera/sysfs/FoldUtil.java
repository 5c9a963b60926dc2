/*
 * Fold and display helpers for the camera. switchDisplay records the requested mode and posts a
 * delayed message to mainHandler, which runs on the main thread and calls setForcedDefaultDisplay.
 * isSwitchPending reports true while such a message is queued, or when lastDisplayMode disagrees
 * with the screen that isMainLcd reports. isMainLcd reads the fold state from SemWindowManager,
 * and isDisplayAllowed compares a lid state that is fixed at unknown here.
 */
package app.camera.sysfs;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.samsung.android.view.SemWindowManager;

/**
 * A utility class to support camera apps related to fold/display events
 *
 */
public abstract class FoldUtil {

    /**
     * Changed only after SemWindowManager accepts the request, so it follows the last successful
     * call.
     */
    public static boolean forcedDefaultDisplay = false;
    /**
     * Stays -1 until switchDisplay accepts its first request, then holds 100 or 101.
     */
    public static int lastDisplayMode = -1;
    /**
     * Built when the class loads and bound to the main looper, so it runs in mode 0.
     */
    public static final FoldHandler mainHandler = new FoldHandler(Looper.getMainLooper());

    public static boolean isDisplayAllowed(Context context, int display) {
        int lidState;
        try {
            // No lid switch on this host: the state is unknown (-1), as a phone without a lid reads it.
            lidState = InputManager.SWITCH_STATE_UNKNOWN;
            Log.i("GARLEVEL/FoldUtil", "lidState " + lidState);
        } catch (Throwable t) {
            t.printStackTrace();
            lidState = -1;
        }
        // Only a closed lid (1) together with display 101 is refused; with the lid state -1 this
        // always returns true.
        return (lidState != 1 || display != 101);
    }

    public static boolean isSwitchPending(Context context) {
        if (!mainHandler.hasMessages(100) && !mainHandler.hasMessages(101)) {
            // With nothing queued, a mismatch still counts as pending. For example, a last request
            // of 100 while the device reports unfolded (isMainLcd true) returns true.
            return (lastDisplayMode == 100 && isMainLcd(context)) ||
                    (lastDisplayMode == 101 && !isMainLcd(context));
        }
        Log.i("GARLEVEL/FoldUtil", "hasMessages");
        return true;
    }

    public static boolean isMainLcd(Context context) {
        boolean foldedResult;
        try {
            StringBuilder foldLog = new StringBuilder("isMainLcd: ");
            boolean foldState = false;
            try {
                // This first read feeds only the log line; the result comes from the second read
                // below.
                foldState = SemWindowManager.getInstance().isFolded();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            Log.i("GARLEVEL/FoldUtil", foldLog.append(!foldState).toString());
            foldedResult = false;
            try {
                foldedResult = SemWindowManager.getInstance().isFolded();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return true;
        }
        // If isFolded throws, foldedResult stays false, so the method answers true (main LCD).
        return !foldedResult;
    }

    public static void setForcedDefaultDisplay(boolean forced) {
        try {
            Log.i("GARLEVEL/FoldUtil", "setForcedDefaultDisplayDevice : " + forcedDefaultDisplay + " -> " + forced);
            // true selects display device 5 and false selects 0.
            SemWindowManager.getInstance().setForcedDefaultDisplayDevice(forced ? 5 : 0);
            FoldUtil.forcedDefaultDisplay = forced;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static boolean switchDisplay(int display, int delay) {
        if (display != 100 && display != 101) {
            Log.e("GARLEVEL/FoldUtil", "switchDisplay unsupported display : " + display);
            return false;
        }
        lastDisplayMode = display;
        // The message what is the display code and delay is in milliseconds; FoldHandler acts on
        // it later on the main thread.
        mainHandler.sendMessageDelayed(Message.obtain(mainHandler, display), delay);

        return true;
    }
}
