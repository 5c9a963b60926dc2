/*
 * Makes recording UI changes for a PreviewAtCommandTestlet on the UI thread, chosen by action.
 * Action 0 shows a toast; action 1 calls runOnAll on the preview manager, resets the record
 * button, and plays the file named by extraArg in a player sized over the preview. Any other
 * action hides the player and controls and fires the shared dispatcher.
 */
package app.calibration;

import com.sec.android.app.camera.R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import app.camera.PreviewManager;
import app.camera.sysfs.FactoryUtil;

import dispatch.CallbackDispatcher;
import media.MediaHolder;
import camera.testlet.BaseTestlet;
import camera.testlet.PreviewAtCommandTestlet;

import com.sec.android.app.camera.testlet.widget.MediaPlayerView;

public final class RecordingUiTask implements Runnable
{
	public final int action;
	public final PreviewAtCommandTestlet testlet;

	public RecordingUiTask(PreviewAtCommandTestlet testlet, int action)
	{
		this.action = action;
		this.testlet = testlet;
	}

	@Override
	public final void run()
	{
		switch (action)
		{
			case 0:
				Toast.makeText(testlet.cameraContext.getContext(), "\n\nNow Recording ...\n\n", Toast.LENGTH_SHORT).show();
				return;
			case 1:
			{
				PreviewAtCommandTestlet host = testlet;
				PreviewManager manager = PreviewManager.instance;
				if(manager != null)
				{
					manager.runOnAll();
				}

				CallbackDispatcher dispatcher = BaseTestlet.sharedState;
				if(dispatcher != null)
				{
					((ImageButton) dispatcher.primaryView).setImageResource(R.drawable.recording_start);
					BaseTestlet.sharedState.dispatch();
				}

				MediaHolder holder = host.recordingState;
				String path = host.extraArg;
				MediaPlayerView player = (MediaPlayerView) holder.player;
				player.setVideoPath(path);
				// The player copies the current size of preview_view, so this needs a laid-out
				// frame; before layout, getWidth and getHeight return 0.
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) player.getLayoutParams();
				View frame = ((ViewGroup) holder.parent).findViewById(R.id.preview_view);
				layoutParams.width = frame.getWidth();
				layoutParams.height = frame.getHeight();
				player.setLayoutParams(layoutParams);
				View controls = (View) holder.root;
				// The display rotation is turned into degrees so the video follows the screen
				// orientation.
				player.setRotation(FactoryUtil.orientationToDegrees(controls.getDisplay().getRotation()));
				player.setVisibility(View.VISIBLE);
				controls.setVisibility(View.VISIBLE);
				return;
			}
			default:
			{
				MediaHolder holder = testlet.recordingState;
				((MediaPlayerView) holder.player).setVisibility(View.INVISIBLE);
				((View) holder.root).setVisibility(View.INVISIBLE);
				CallbackDispatcher dispatcher = BaseTestlet.sharedState;
				if(dispatcher != null)
				{
					dispatcher.dispatch();
				}
				return;
			}
		}
	}
}
