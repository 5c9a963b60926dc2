/*
 * Shows a calibration step's views on the UI thread. Action 0 reveals the step's indicator and
 * attaches its root view, while any other action fires the shared dispatcher, shows the indicator
 * and hides every preview.
 */
package app.calibration;

import android.view.View;

import app.camera.PreviewManager;
import app.camera.ui.FocusIndicator;

import dispatch.CallbackDispatcher;
import camera.testlet.BaseTestlet;

public final class PreviewUiTask implements Runnable
{
	public final int action;
	public final CalibrationStep step;

	public PreviewUiTask(CalibrationStep step, int action)
	{
		this.action = action;
		this.step = step;
	}

	@Override
	public final void run()
	{
		switch (action)
		{
			case 0:
			{
				CalibrationStep calibrationStep = step;
				FocusIndicator holder = calibrationStep.controller;
				if(holder != null)
				{
					holder.indicatorView.setVisibility(View.VISIBLE);
				}

				// The visibility check keeps the root view from being added to the container
				// twice.
				if(calibrationStep.rootView.getVisibility() != View.VISIBLE)
				{
					calibrationStep.rootView.setVisibility(View.VISIBLE);
					calibrationStep.container.addView(calibrationStep.rootView);
				}

				return;
			}
			default:
			{
				CallbackDispatcher dispatcher = BaseTestlet.sharedState;
				CalibrationStep calibrationStep = step;
				if(dispatcher != null)
				{
					dispatcher.dispatch();
				}

				calibrationStep.controller.indicatorView.setVisibility(View.VISIBLE);
				PreviewManager manager = PreviewManager.instance;
				if(manager != null)
				{
					manager.hideAll();
				}

				return;
			}
		}
	}
}
