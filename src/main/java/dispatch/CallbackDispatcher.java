package dispatch;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;

/**
 * Merged holder of two objects whose role is the id given at construction: 8 the shared capture
 * button (BaseTestlet.sharedState: primaryView the ImageButton, secondaryView its layout), 9 the
 * DNG option menu (primaryView the layout, secondaryView its EV Spinner), 10 the QR guide
 * progress layout (primaryView the layout, secondaryView its TextView). The (Intent, ArrayList)
 * form is one queued local broadcast, delivered by BroadcastManager's handler.
 * The button methods below apply to role 8 only.
 */
public final class CallbackDispatcher {
    public Object primaryView;
    public Object secondaryView;
    public Object intent;
    public Object receivers;

    public CallbackDispatcher(int id) {
    }

    public CallbackDispatcher(Intent intent, ArrayList receivers) {
        this.intent = intent;
        this.receivers = receivers;
    }

    public final void show() {
        Log.d("GARLEVEL/CaptureButton", "show");
        ((View) secondaryView).setVisibility(View.VISIBLE);
    }

    public final void hide() {
        Log.d("GARLEVEL/CaptureButton", "hide");
        ((View) secondaryView).setVisibility(View.INVISIBLE);
    }

    public final void enable() {
        ((ImageButton) primaryView).setEnabled(true);
    }

    public final void setClickListener(View.OnClickListener listener) {
        ((ImageButton) primaryView).setOnClickListener(listener);
    }

    /**
     * Hides the button while a captured image or a result panel is on screen.
     */
    public final void clear() {
        hide();
    }

    /**
     * Re-enables the button after disableCaptureButtons (DNG menu).
     */
    public final void reset() {
        enable();
    }

    /**
     * Final teardown of a capture loop.
     */
    public final void release() {
        hide();
    }

    /**
     * End of a capture round; the next round shows the button again.
     */
    public final void shutdown() {
        hide();
    }

    public final void dismiss() {
        hide();
    }

    /**
     * Hides the button while another panel (calibration buttons, video player) takes the input.
     */
    public final void dispatch() {
        hide();
    }

    public final void prepare() {
        show();
    }

    public final void start() {
        enable();
    }

    public final void refresh() {
        enable();
    }

    public final void flush() {
        enable();
    }

    public final void add(View.OnClickListener listener) {
        setClickListener(listener);
    }

    public final void register(View.OnClickListener listener) {
        setClickListener(listener);
    }

    public final void attach(View.OnClickListener listener) {
        setClickListener(listener);
    }

    public final void setCallback(View.OnClickListener listener) {
        setClickListener(listener);
    }
}
