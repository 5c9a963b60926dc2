/*
 * Plays a recorded clip in an inflated player whose Good and Not Good buttons stay grey and
 * disabled until playback reaches the end. The constructor wires the buttons to the caller's
 * listener, attaches a MediaController and adds the hidden view to the parent. show(filePath)
 * loads the clip and reveals it, start() and stop() drive playback, and the completion callback
 * enables the buttons and hides the controller.
 */
package com.sec.android.app.camera.testlet.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.sec.factory.camera.R;

public class VideoPlayer {
    VideoView mVideoView = null;
    MediaController mMediaController = null;
    ViewGroup mParentViewGroup = null;
    View mView = null;

    public VideoPlayer(Context context, ViewGroup viewGroup, OnClickListener onClickListener) {
        mView = LayoutInflater.from(context).inflate(R.layout.tcwidget_video_player, viewGroup, false);
        mView.setVisibility(View.INVISIBLE);
        mVideoView = (VideoView) mView.findViewById(R.id.videoView);
        mParentViewGroup = viewGroup;
        mView.findViewById(R.id.buttonVideoGood).setOnClickListener(onClickListener);
        mView.findViewById(R.id.buttonVideoNotGood).setOnClickListener(onClickListener);
        setButtonEnabled(false);
        mMediaController = new MediaController(context);
        mVideoView.setMediaController(mMediaController);
        mParentViewGroup.addView(mView);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mVideoView.getLayoutParams();
        // Sizes the video view once, to the size the parent's first child has at this moment; it
        // is not resized afterwards.
        layoutParams.width = mParentViewGroup.getChildAt(0).getWidth();
        layoutParams.height = mParentViewGroup.getChildAt(0).getHeight();
        mVideoView.setLayoutParams(layoutParams);

        // The buttons are enabled only here, so a tester can judge only after the clip has played
        // to the end; once enabled they stay enabled.
        mVideoView.setOnCompletionListener(mediaPlayer -> {
            setButtonEnabled(true);
            mMediaController.hide();
        });
    }

    public void hide() {
        mVideoView.setVisibility(View.INVISIBLE);
        mView.setVisibility(View.INVISIBLE);
    }

    public void setFilePath(String filePath){
        mVideoView.setVideoPath(filePath);
    }

    public void show(){
        mVideoView.setVisibility(View.VISIBLE);
        mView.setVisibility(View.VISIBLE);
    }

    public void show(String filePath) {
        setFilePath(filePath);
        // Moves playback to 10 ms in, and the controller timeout of 1,000,000 ms keeps it on
        // screen for about 16 minutes unless the clip completes first.
        mVideoView.seekTo(10);
        mVideoView.setVisibility(View.VISIBLE);
        mView.setVisibility(View.VISIBLE);
        mMediaController.show(1000000);
    }

    public void start(){
        mVideoView.start();
    }

    public void stop() {
        mVideoView.stopPlayback();
    }

    /**
     * While waiting, both buttons are grey and disabled; once enabled, Good turns blue and Not
     * Good turns red.
     */
    private void setButtonEnabled(boolean enable) {
        Button buttonGood = (Button) mView.findViewById(R.id.buttonVideoGood);
        Button buttonNotGood = (Button) mView.findViewById(R.id.buttonVideoNotGood);

        if (enable) {
            buttonGood.setTextColor(Color.BLUE);
            buttonGood.setEnabled(true);
            buttonNotGood.setTextColor(Color.RED);
            buttonNotGood.setEnabled(true);
        } else {
            buttonGood.setTextColor(Color.GRAY);
            buttonGood.setEnabled(false);
            buttonNotGood.setTextColor(Color.GRAY);
            buttonNotGood.setEnabled(false);
        }
    }
}
