/*
 * Runnable that adjusts its owner's chooser view. Mode 0 makes the view INVISIBLE and any other
 * mode re-enables its controls, so owner.camera must hold an ItemChooserView when this runs.
 */
package app.fentato;

import android.view.View;

import app.camera.ui.ItemChooserView;

public final class CaptureTask
  implements Runnable
{
  public final int mode;
  public final SensorCaptureTestlet owner;

  public CaptureTask(SensorCaptureTestlet paramSensorCaptureTestlet, int paramInt)
  {
    this.mode = paramInt;
    this.owner = paramSensorCaptureTestlet;
  }

  @Override
  public final void run()
  {
    switch (this.mode)
    {
    case 0:
      ((View)((ItemChooserView)this.owner.camera).view).setVisibility(4);
      return;
    default:
      ((ItemChooserView)this.owner.camera).enableControls();
      return;
    }
  }
}
