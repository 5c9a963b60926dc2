/*
 * Once the player is prepared, seeks the view's player to the start, then anchors the holder's
 * media controller to its root view and shows it.
 */
package app.camera.ui;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;

import com.sec.android.app.camera.testlet.widget.MediaPlayerView;

import media.MediaHolder;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final MediaHolder videoController;

    public VideoPreparedListener(MediaHolder video) {
        videoController = video;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        MediaHolder video = videoController;
        Log.d("GARLEVEL/VideoPlayer", "onPrepared");
        MediaPlayer viewPlayer = ((MediaPlayerView)video.player).mediaPlayer;
        if (viewPlayer != null) {
            // SEEK_NEXT_SYNC moves to the sync frame at or after time 0; the seek is skipped when
            // the view has no player yet.
            viewPlayer.seekTo(0, MediaPlayer.SEEK_NEXT_SYNC);
        }
        MediaController mediaController = (MediaController)video.controller;
        mediaController.setAnchorView((View)video.root);
        // A timeout of 1,000,000 ms (about 16.7 minutes) keeps the controls up; the touch and
        // completion listeners hide them sooner.
        mediaController.show(1000000);
    }
}
