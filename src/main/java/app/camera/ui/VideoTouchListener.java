/*
 * Toggles the holder's media controller on each touch-down: it hides the controller if it is
 * showing, otherwise shows it for 3000 ms.
 */
package app.camera.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;

import media.MediaHolder;

public final class VideoTouchListener implements View.OnTouchListener {
    public final MediaHolder videoController;

    public VideoTouchListener(MediaHolder video) {
        videoController = video;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        MediaHolder video = videoController;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            MediaController control = (MediaController) video.controller;
            if (control.isShowing()) {
                control.hide();
            } else {
                control.show(3000);
            }
        }
        // Returning false leaves the event unconsumed, so the touched view still handles it.
        return false;
    }
}
