package media;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.sec.android.app.camera.R;

/**
 * Video review holder (UiActionTask case 23, PreviewAtCommandTestlet.recordingState): root the
 * video layout with its pass and fail buttons, player its MediaPlayerView, parent the testlet
 * container and controller the MediaController. The buttons stay disabled and gray until playback
 * has completed.
 */
public final class MediaHolder {
    public Object root;
    public Object player;
    public Object parent;
    public Object controller;

    /**
     * Enables the pass (blue) and fail (red) buttons once playback is complete, and disables them
     * in gray otherwise.
     */
    public final void setCompleted(boolean completed) {
        Button passButton = (Button) ((View) root).findViewById(R.id.video_pass_button);
        Button failButton = (Button) ((View) root).findViewById(R.id.video_fail_button);
        passButton.setTextColor(completed ? Color.BLUE : Color.GRAY);
        passButton.setEnabled(completed);
        failButton.setTextColor(completed ? Color.RED : Color.GRAY);
        failButton.setEnabled(completed);
    }

    /**
     * Called with false when the player is built, which disables the buttons.
     */
    public final void setFullScreen(boolean completed) {
        setCompleted(completed);
    }
}
