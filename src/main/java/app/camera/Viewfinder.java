/*
 * Connects one preview stream to its views: it records which preview and image reader view it
 * owns, and it turns incoming preview images into bitmaps for the image reader view. setPreview
 * stores the index, which sets the key offset in PreviewManager's shared view maps, before
 * setImageReaderView reads it. PreviewManager.setAspectRatio sets previewSize, and onImageReceived
 * compares each frame against it. A listener from createListener enables drawing, and stop removes
 * it again.
 */
package app.camera;

import com.sec.android.app.camera.R;
import android.graphics.Bitmap;
import android.media.Image;
import android.util.Log;
import android.util.Size;
import android.view.ViewGroup;

import app.log.LogHelper;

import app.camera.service.StoragePaths;
import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FactoryUtil;
import app.camera4.ImageFrame;

import com.sec.android.app.camera.widget.ImageReaderView;
import com.sec.android.app.camera.widget.PreviewView;

import camera.callback.ImageAvailableCallback;

import java.io.File;
import java.util.HashMap;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public final class Viewfinder implements ImageAvailableCallback {
    /**
     * Starts at 0.25; setImageReaderView copies it into the view's padding[1].
     */
    public float zoomRatio;
    /**
     * Only frames of this format are drawn; starts at 35.
     */
    public int imageFormat;
    /**
     * While null, frames are not drawn; createListener replaces it and stop clears it.
     */
    public ImageAvailableListener listener;
    public final PreviewManager manager;
    /**
     * Passed to the listener's setAutoRemove in show.
     */
    public boolean enabled;
    public Size previewSize;
    /**
     * -1 for the default preview and 0 or 1 for split halves; PreviewManager keys this
     * viewfinder's views by index + 1.
     */
    public int index;
    /**
     * Includes the identity hash, so logs from several viewfinders can be told apart.
     */
    public final String tag;


    public Viewfinder(PreviewManager previewManager) {
        this.manager = previewManager;
        this.tag = "GARLEVEL/Viewfinder:" + Integer.toHexString(System.identityHashCode(this));
        this.listener = null;
        this.enabled = true;
        this.zoomRatio = 0.25f;
        this.imageFormat = 35;
        this.index = -1;
    }

    /**
     * Replaces any earlier listener, and is synchronized with stop so the field is not swapped
     * during a stop.
     */
    public final synchronized ImageAvailableListener createListener(String str) {
        Log.d(this.tag, "createPreviewImageListener(" + str + ")");
        this.listener = new ImageAvailableListener(str, this, true);
        this.listener.setAutoRemove(true);
        return this.listener;
    }

    public final void setImageReaderView(ImageReaderView imageReaderView) {
        StringBuilder sb = new StringBuilder("setImageReaderView ");
        sb.append(imageReaderView);
        Log.d(this.tag, sb.toString());
        PreviewManager previewManager = this.manager;
        // A null view unregisters whatever was stored under this index, and the zoom copy below is
        // then skipped.
        if (imageReaderView != null) {
            previewManager.imageReaderViews.put(this.index + 1, imageReaderView);
        } else {
            previewManager.imageReaderViews.remove(Integer.valueOf(this.index + 1));
        }
        float f = this.zoomRatio;
        this.zoomRatio = f;
        ImageReaderView imageReaderView2 = (ImageReaderView) previewManager.imageReaderViews.get(this.index + 1);
        if (imageReaderView2 != null) {
            // zoomRatio is stored in padding[1] of the view for the current index.
            // onImageReceived reads it back from there when scaling frames.
            imageReaderView2.padding[1] = f;
        }
    }

    @Override
    public final void onImageReceived(Image image, int i, String str) {
        // Debug only: the frame counter i picks every 300th frame to log and every 30th to save,
        // so frame 0 does both.
        if (PreviewManager.debugPreview) {
            if (i % 300 == 0) {
                String sb = LogHelper.startMessage("onImageReceived(", str, ") ").append(image.getFormat()).append(" ").append(image.getWidth()).append("x").append(image.getHeight()).toString();
                Log.i(this.tag, sb);
            }
            if (i % 30 == 0) {
                String str2 = StoragePaths.cameraDir;
                FactoryUtil.makeDirectory(str2, true, true, true);
                // Two listed formats are converted with zoomRatio before writing, and any other
                // format is saved as is.
                String buildStoragePath = CameraUtils.buildStoragePath(str2 + File.separator + "preview_%T.jpg");
                if (image.getFormat() == 32 || image.getFormat() == 1144402265) {
                    Imgcodecs.imwrite(buildStoragePath, new ImageFrame(image).getConverted(this.zoomRatio));
                } else {
                    FactoryUtil.saveImage(image, buildStoragePath, true);
                }
            }
        }
        // Frames are drawn only when a listener exists and both format and size match; a null
        // previewSize never equals, so nothing is drawn before setAspectRatio.
        if (this.listener != null && image.getFormat() == this.imageFormat && new Size(image.getWidth(), image.getHeight()).equals(this.previewSize)) {
            ImageReaderView imageReaderView = (ImageReaderView) this.manager.imageReaderViews.get(this.index + 1);
            if (imageReaderView != null) {
                ImageFrame imageFrame = new ImageFrame(image);
                // Key 1 of bitmaps holds the shown bitmap, and the old one moves to
                // previousBitmaps under the same key.
                HashMap hashMap = imageReaderView.bitmaps;
                Bitmap bitmap = (Bitmap) hashMap.get(1);
                Integer num = 1;
                // The zoom value written by setImageReaderView.
                float f = imageReaderView.padding[1];
                Bitmap createBitmap;
                if (imageFrame.image.getFormat() != 32 && imageFrame.image.getFormat() != 1144402265) {
                    // convert once per frame and cache the result on the frame
                    Mat convertedMat = imageFrame.rgbMat;
                    // rgbMat caches the converted frame on this ImageFrame, so each frame is
                    // converted at most once.
                    if (convertedMat == null) {
                        int format = imageFrame.image.getFormat();
                        if (format == 32) {
                            imageFrame.rgbMat = new Mat();
                            Imgproc.cvtColor(imageFrame.getMat(), imageFrame.rgbMat, 46);
                        } else if (format == 35) {
                            imageFrame.rgbMat = new Mat();
                            Imgproc.cvtColor(imageFrame.getMat(), imageFrame.rgbMat, 96);
                        } else if (format == 256) {
                            imageFrame.rgbMat = Imgcodecs.imdecode(imageFrame.getMat(), 1);
                        } else if (format == 1144402265) {
                            Mat rawMat = imageFrame.clampedMat;
                            if (rawMat == null) {
                                imageFrame.clampedMat = new Mat();
                                rawMat = imageFrame.getMat();
                                Core.bitwise_and(rawMat, new Mat(rawMat.height(), rawMat.width(), CvType.CV_16UC1, new Scalar(8191.0)), imageFrame.clampedMat);
                            }
                            rawMat.convertTo(imageFrame.outputMat, CvType.CV_8UC1, 1.0f);
                            imageFrame.rgbMat = imageFrame.outputMat;
                        }
                        convertedMat = imageFrame.rgbMat;
                    }
                    // A new ARGB_8888 bitmap is created for every drawn frame.
                    createBitmap = Bitmap.createBitmap(convertedMat.cols(), convertedMat.rows(), Bitmap.Config.ARGB_8888);
                    Utils.matToBitmap(convertedMat, createBitmap);
                } else {
                    // The two special formats are converted with the view's zoom value instead.
                    Mat mat = imageFrame.getConverted(f);
                    createBitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
                    Utils.matToBitmap(mat, createBitmap);
                }
                hashMap.put(num, createBitmap);
                imageReaderView.previousBitmaps.put(1, bitmap);
                // invalidate makes the view draw the new bitmap.
                imageReaderView.invalidate();
            }
        }
        // Frames that are not drawn are closed here too, which lets the image reader reuse their
        // buffers.
        image.close();
    }

    public final void setPreview(ViewGroup viewGroup, PreviewView previewView, int i) {
        // A null view group returns before index changes.
        if (viewGroup == null) {
            return;
        }
        String sb = "setPreview " + previewView + ", " + i;
        Log.d(this.tag, sb);
        PreviewManager previewManager = this.manager;
        if (previewView != null) {
            // Uses i directly because index is only updated on the next line.
            previewManager.previewViews.put(i + 1, previewView);
        } else {
            previewManager.previewViews.remove(Integer.valueOf(i + 1));
        }
        // index must be set before setImageReaderView, which keys by this.index + 1.
        this.index = i;
        if (i < 0) {
            // The default preview uses the single image reader; split index 0 uses the primary,
            // and any other index the secondary.
            setImageReaderView((ImageReaderView) viewGroup.findViewById(R.id.image_reader_container));
        } else {
            setImageReaderView((ImageReaderView) viewGroup.findViewById(i == 0 ? R.id.image_reader_primary : R.id.image_reader_secondary));
        }
        // The view update is posted, so it runs after this call returns, on the view group's
        // thread.
        viewGroup.post(new ViewUpdateTask(this, i, 0));
    }

    public final void show(boolean z) {
        PreviewManager previewManager = this.manager;
        // Nothing happens until initViews has stored a root view.
        if (previewManager.rootView == null) {
            return;
        }
        StringBuilder sb = new StringBuilder("show: preview listener ");
        sb.append(this.listener);
        sb.append(", ");
        sb.append(z);
        Log.d(this.tag, sb.toString());
        ImageAvailableListener imageAvailableListener = this.listener;
        if (imageAvailableListener != null) {
            imageAvailableListener.setAutoRemove(this.enabled);
        }
        // The visibility change is posted to the root view's thread.
        previewManager.rootView.post(new PreviewVisibilityTask(this, z));
    }

    public final synchronized void stop() {
        Log.d(this.tag, "stop");
        Log.d(this.tag, "terminatePostProcessing : not initialized");
        ImageAvailableListener imageAvailableListener = this.listener;
        // After this, onImageReceived still closes frames but no longer draws them.
        if (imageAvailableListener != null) {
            imageAvailableListener.setAutoRemove(true);
            this.listener = null;
        }
    }
}
