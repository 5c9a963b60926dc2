/*
 * When playback reaches the end, marks the MediaHolder as completed and hides the media controller
 * taken from the holder's controller field.
 */
package app.camera.ui;

import android.media.MediaPlayer;
import android.util.Log;
import android.widget.MediaController;

import media.MediaHolder;

public final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    public final MediaHolder videoController;

    public VideoCompletionListener(MediaHolder video) {
        videoController = video;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        MediaHolder video = videoController;
        Log.d("GARLEVEL/VideoPlayer", "onCompletion");
        video.setCompleted(true);
        ((MediaController)video.controller).hide();
    }
}
