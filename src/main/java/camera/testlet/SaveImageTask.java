/*
 * Runnable that writes one burst image to storage, building its directory and file name from a
 * ResourceHolder on the controller that is shared across saves. It runs on the burst testlet's
 * single-thread executor, so the holder's fields are updated by one save at a time.
 */
package camera.testlet;

import android.media.Image;
import android.text.format.DateFormat;
import android.util.Log;

import app.camera.service.StoragePaths;
import app.constraint.ResourceHolder;

public final class SaveImageTask implements Runnable {
  public final String cameraId;
  public final Image image;
  public final int imageIndex;
  public final int saveMode;

  public final CaptureBurstTestlet testlet;

  public SaveImageTask(CaptureBurstTestlet captureBurstTestlet, Image image, String cameraId, int imageIndex) {
    testlet = captureBurstTestlet;
    this.image = image;
    this.cameraId = cameraId;
    this.imageIndex = imageIndex;
    // Fixed at 1, which selects the BURSTSHOT naming.
    saveMode = 1;
  }

  @Override
  public final void run() {
    ResourceHolder holder = testlet.cameraContext.callback;
    if (holder.primary == null) {
      // The image directory is filled in only when unset and is then kept for later saves.
      holder.primary = StoragePaths.fImageDir;
    }
    String primaryName = (String) holder.primary;
    String cameraName = testlet.cameraManager.getCameraType(cameraId);
    // With saveMode 1, both naming branches give the name part followed by _BURSTSHOT_ and the
    // index, e.g. _BURSTSHOT_5.jpg for imageIndex 5.
    if (holder.extra == null) {
      StringBuilder nameBuilder = new StringBuilder().append(ResourceHolder.pickNamePart(cameraName, saveMode, null))
              .append(saveMode == 1 ? "_BURSTSHOT_" : "_IMAGE_");
      CharSequence cameraIndexPart = saveMode == 1 ? String.valueOf(imageIndex) : DateFormat.format("yyyyMMddkkmmss", System.currentTimeMillis());
      nameBuilder.append(cameraIndexPart);
      nameBuilder.append(".jpg");
      holder.extra = nameBuilder.toString();
    } else if (saveMode == 1) {
      holder.extra = ResourceHolder.pickNamePart(cameraName, saveMode, null) + "_BURSTSHOT_" + imageIndex + ".jpg";
    } else {
      holder.extra = (String) holder.extra + ".jpg";
    }
    Log.d("GARLEVEL/FileNameHolder", "getFileNameToSave " + ((String) holder.extra));
    testlet.saveImage(image, primaryName, (String) holder.extra, true);
  }
}
