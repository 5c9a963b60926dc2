/*
 * Plays a video from a file URI on this view's own texture surface and loops it. When the texture
 * becomes available, the view wraps it in a Surface, gives the player the stored URI and that
 * surface, and starts asynchronous preparation. onPrepared then starts playback from the
 * beginning, and onCompletion rewinds and starts again. When the texture is destroyed, the player
 * is reset and the Surface released. These callbacks only run once this view is registered as the
 * texture listener and as the player's prepared and completion listener, and mediaPlayer and
 * videoUri must be set before the texture appears.
 */
package com.sec.android.app.camera.testlet.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.widget.MediaController;

import app.camera.ui.MediaControlAdapter;

import java.io.File;

public class MediaPlayerView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener
{
    private static final String TAG = "GARLEVEL/MediaPlayerView";

    /**
     * Dereferenced without a null check when the texture becomes available; a NullPointerException
     * there is caught and only printed.
     */
    public MediaPlayer mediaPlayer = null;
    /**
     * Adapter wrapping this view, handed out by getMediaController.
     */
    public final MediaControlAdapter mediaController = new MediaControlAdapter(this);

    /**
     * Read only in onSurfaceTextureAvailable, so a path set later takes effect the next time the
     * texture becomes available.
     */
    public Uri videoUri;
    /**
     * Created when the texture appears and released and nulled when it is destroyed, so it is
     * non-null only while a texture exists.
     */
    public android.view.Surface surface = null;

    public MediaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaController.MediaPlayerControl getMediaController() {
        return mediaController;
    }

    /**
     * @see MediaPlayer.OnCompletionListener#onCompletion(MediaPlayer)
     */
    @Override
    public final void onCompletion(MediaPlayer player) {
        Log.d(TAG, "onCompletion: 0");

        // Rewinding and restarting on completion is what makes the video loop endlessly.
        player.seekTo(0, MediaPlayer.SEEK_NEXT_SYNC);
        player.start();
    }

    /**
     * @see MediaPlayer.OnPreparedListener#onPrepared(MediaPlayer)
     */
    @Override
    public final void onPrepared(MediaPlayer player) {
        Log.d(TAG, "onPrepared: 0");

        // Playback begins here rather than after prepareAsync, because the player is not ready
        // until this callback.
        player.seekTo(0, MediaPlayer.SEEK_NEXT_SYNC);
        player.start();
    }

    /**
     * @see TextureView.SurfaceTextureListener#onSurfaceTextureAvailable(SurfaceTexture, int, int)
     */
    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Log.d(TAG, "onSurfaceTextureAvailable " + width + "x" + height);

        // A new Surface is made each time because the previous one was released when the old
        // texture was destroyed.
        surface = new Surface(surfaceTexture);

        try {
            Log.d(TAG, "prepare");
            // The order matters: data source, then surface, then prepareAsync. Any failure,
            // including a player in the wrong state, is only printed, and playback never starts.
            mediaPlayer.setDataSource(getContext(), videoUri);
            mediaPlayer.setSurface(surface);
            mediaPlayer.prepareAsync();
            mediaPlayer.setVolume(0.5f, 0.5f);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    /**
     * @see TextureView.SurfaceTextureListener#onSurfaceTextureDestroyed(SurfaceTexture)
     */
    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface1) {
        Log.d(TAG, "onSurfaceTextureDestroyed");

        // Reset returns the player to idle, so it can accept a data source again when the next
        // texture arrives.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }

        if (surface != null) {
            surface.release();
            surface = null;
        }

        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    /**
     * @see TextureView.SurfaceTextureListener#onSurfaceTextureSizeChanged(SurfaceTexture, int, int)
     */
    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.d(TAG, "onSurfaceTextureSizeChanged " + width + "x" + height);
    }

    /**
     * @see TextureView.SurfaceTextureListener#onSurfaceTextureUpdated(SurfaceTexture)
     */
    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Convert file path to Uri object.
     * @param filePath File path
     */
    public void setVideoPath(String filePath) {
        // No check is made that the file exists; a bad path only surfaces as a printed exception
        // when preparation is attempted.
        videoUri = Uri.fromFile(new File(filePath));
    }
}
