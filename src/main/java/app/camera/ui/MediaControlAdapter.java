/*
 * Lets a MediaController drive the MediaPlayer held by a MediaPlayerView. Each call reads
 * playerView.mediaPlayer again, so a replaced player is picked up. A missing player is treated as
 * idle: queries return 0 or false, and commands do nothing.
 */
package app.camera.ui;

import android.media.MediaPlayer;
import android.widget.MediaController;

import com.sec.android.app.camera.testlet.widget.MediaPlayerView;

public final class MediaControlAdapter implements MediaController.MediaPlayerControl {
    public final MediaPlayerView playerView;

    public MediaControlAdapter(MediaPlayerView view) {
        playerView = view;
    }

    /**
     * Pause and seeking in both directions are always offered, even with no player; the calls then
     * have no effect.
     */
    @Override
    public final boolean canPause() {
        return true;
    }

    @Override
    public final boolean canSeekBackward() {
        return true;
    }

    @Override
    public final boolean canSeekForward() {
        return true;
    }

    @Override
    public final int getAudioSessionId() {
        MediaPlayer mediaPlayer = playerView.mediaPlayer;
        return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
    }

    /**
     * Always reports 0, so the controller shows no buffering progress.
     */
    @Override
    public final int getBufferPercentage() {
        return 0;
    }

    @Override
    public final int getCurrentPosition() {
        MediaPlayer mediaPlayer = playerView.mediaPlayer;
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public final int getDuration() {
        MediaPlayer mediaPlayer = playerView.mediaPlayer;
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public final boolean isPlaying() {
        MediaPlayer mediaPlayer = playerView.mediaPlayer;
        return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
    }

    @Override
    public final void pause() {
        MediaPlayer mediaPlayer = playerView.mediaPlayer;
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public final void seekTo(int position) {
        MediaPlayer mediaPlayer = playerView.mediaPlayer;
        if (mediaPlayer != null) {
            // position is in milliseconds and is passed through unchanged.
            mediaPlayer.seekTo(position);
        }
    }

    @Override
    public final void start() {
        MediaPlayer mediaPlayer = playerView.mediaPlayer;
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }
}
