/*
 * Locates a dark region in a camera frame and returns its scaled offset from the image middle as
 * an "x,y" string. computeResult takes the frame, an image named in the frame tag or a mock image,
 * scales it to height 1000 and binarizes it at its mean. It then reshapes the result with an
 * erosion and a cross dilation sized from fov. findMinXY scans that image's central band for long
 * runs of dark rows and columns, and the point it finds seeds ChartPointFinder's bezel and centre
 * search.
 */
package app.norritra;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import android.support.v4.media.session.CameraTestUtils;

import app.ui.bridge.FrameProcessor;
import app.camera4.ImageFrame;
import garlevel.hardware.CameraDvfsManager;
import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FactoryUtil;
import app.log.LogHelper;
import text.StringUtils;

public final class NorritraAligner extends FrameProcessor {
    public boolean debugMode;
    public int dilate;
    /**
     * Field of view in degrees, as the pi/180 conversion shows; it selects the scan margins and
     * kernel size and sets the pixel scale.
     */
    public double fov;
    /**
     * Percent of the height left out at the top and bottom of findMinXY's scan band; wRoi does the
     * same for the width.
     */
    public int hRoi;
    public CameraTestUtils aligner;
    public String model;
    public String openingPath;
    public int position;
    public Rect roi;
    /**
     * Starting run length for findMinXY; computeResult shrinks a local copy, so this field keeps
     * its value.
     */
    public int rectSize;
    public String resizePath;
    public int threshold;
    public int wRoi;

    /**
     * Counts consecutive rows of the band that hold a pixel below 10 within columns w1..w2-1; once
     * the count exceeds rectSize, y is the run's first row plus 10. Columns are then scanned the
     * same way over rows h1..h2-1 to find x. A coordinate with no such run stays 0. Example: with
     * rectSize 20 and dark rows starting at 300, the count reaches 21 at i = 320, so y = 320 + 10
     * - 20 = 310.
     */
    public static Point findMinXY(int width, int height, Mat img, int hRoi, int wRoi, int rectSize) {
        Point minXY = new Point(0, 0);
        int count = 0;
        int h1 = (height * hRoi) / 100;
        int h2 = (height * (100 - hRoi)) / 100;
        Log.i("GARLEVEL/NorritraAligner", "getMinXY: h * mHRoiSize / 100 : " + h1 + ", h * (100 - mHRoiSize) : " + h2);
        // Example: height 1000 with hRoi 25 scans rows 250 to 749; an hRoi of 50 or more leaves
        // the band empty and y at 0.
        for (int i = h1; i < h2; i++) {
            if (((int) Core.minMaxLoc(img.submat(i, i + 1, (width * wRoi) / 100, (width * (100 - wRoi)) / 100)).minVal) < 10) {
                count++;
                if (count > rectSize) {
                    minXY.y = (i + 10) - rectSize;
                    Log.i("GARLEVEL/NorritraAligner", "compute: minY " + minXY.y + " i = " + i);
                    break;
                }
            } else {
                count = 0;
            }
        }
        int w1 = (width * wRoi) / 100;
        int w2 = (width * (100 - wRoi)) / 100;
        Log.i("GARLEVEL/NorritraAligner", "getMinXY: w * mWRoiSize / 100 : " + w1 + ",  w * (100 - mWRoiSize) : " + w2);
        int count2 = 0;
        for (int j = w1; j < w2; j++) {
            if (((int) Core.minMaxLoc(img.submat(h1, h2, j, j + 1)).minVal) < 10) {
                count2++;
                if (count2 > rectSize) {
                    minXY.x = (j + 10) - rectSize;
                    Log.i("GARLEVEL/NorritraAligner", "compute: minX " + minXY.x + " i = " + j);
                    return minXY;
                }
            } else {
                count2 = 0;
            }
        }
        return minXY;
    }

    /**
     * Mutates frame.tag when a tagged image loads, updates dilate, hRoi, wRoi, aligner and roi,
     * sometimes updates threshold, and may write the source, debug, opening and resized images to
     * disk.
     */
    @Override
    public final String computeResult(Context context, ImageFrame frame) {
        Log.d("GARLEVEL/NorritraAligner", "compute: v3 frame=" + frame);
        String dirPath = TiltCalibrationUtils.calDataDir;
        FactoryUtil.removeAllFiles(dirPath, "NORRITRA_ALIGN_R");
        CameraDvfsManager.acquireDvfs(context, 10000);
        Mat grayImg = new Mat();
        Mat originImg = frame.getConverted(1f);
        // Runs only when height() exceeds width(). transpose writes back into originImg, so every
        // later step sees its output.
        if (originImg.height() > originImg.width()) {
            Core.transpose(originImg, originImg);
        }
        String alignImgPath = LogHelper.appendPath(StringUtils.newBuilder(dirPath), File.separator, "NORRITRA_ALIGN_%T.jpg");
        File alignFile = new File(CameraUtils.buildStoragePath(alignImgPath));
        FactoryUtil.makeDirectory(alignFile.getParent(), true, true, true);
        Mat alignImg;
        if (!TextUtils.isEmpty(frame.tag) && frame.tag.contains("/FactoryCamera/NorritraAlign/")) {
            // tag format: image path;opening image path;resize image path;original tag
            String[] pathAndOpeningAndResizePath = frame.tag.split(";");
            LogHelper.logInfo(new StringBuilder("prepareAlignMat load from file : "), pathAndOpeningAndResizePath[0], "GARLEVEL/NorritraAligner");
            // Fields 1 to 3 are read only after a successful load, so a loadable tag with fewer
            // than four ';'-separated fields throws ArrayIndexOutOfBoundsException.
            alignImg = Imgcodecs.imread(CameraUtils.buildStoragePath(pathAndOpeningAndResizePath[0]), -1);
            // On a failed load, the paths and the tag keep their previous values and the steps
            // below work on originImg.
            if (alignImg.empty()) {
                LogHelper.logError(new StringBuilder("prepareAlignMat fail to load image from : "), frame.tag, "GARLEVEL/NorritraAligner");
                alignImg = originImg;
            } else {
                openingPath = CameraUtils.buildStoragePath(pathAndOpeningAndResizePath[1]);
                resizePath = CameraUtils.buildStoragePath(pathAndOpeningAndResizePath[2]);
                // After this call the caller's frame keeps only the fourth field as its tag.
                frame.tag = pathAndOpeningAndResizePath[3];
            }
        } else if (!TextUtils.isEmpty(CameraTestUtils.getPreference(context, "NorritraMockAlignImage", ""))) {
            String mockImgPath = CameraTestUtils.getPreference(context, "NorritraMockAlignImage", "");
            Log.e("GARLEVEL/NorritraAligner", "prepareAlignMat load from mock file : " + mockImgPath);
            alignImg = Imgcodecs.imread(CameraUtils.buildStoragePath(mockImgPath), -1);
            if (alignImg.empty()) {
                Log.e("GARLEVEL/NorritraAligner", "prepareAlignMat fail to load mock file : " + mockImgPath);
                alignImg = originImg;
            }
        } else {
            Imgcodecs.imwrite(alignFile.getPath(), originImg);
            alignImg = originImg;
        }
        if (debugMode) {
            Imgcodecs.imwrite(dirPath + File.separator + "NORRITRA_ALIGN_" + model + ".jpg", alignImg);
        }
        // The size is (width*1000/height, 1000) with integer division first. For example, 4000 by
        // 3000 gives 1333.
        Imgproc.resize(alignImg, grayImg, new Size((alignImg.width() * 1000) / alignImg.height(), 1000.0d));
        int w = grayImg.width();
        int h = grayImg.height();
        double mean = Core.mean(grayImg).val[0];
        Log.d("GARLEVEL/NorritraAligner", "compute: v2");
        Mat opening = new Mat();
        Mat disImg = new Mat();
        // Binarizes before the morphology below: pixels darker than the image mean become 0 and
        // the rest 255, the same mean split that ChartPointFinder uses for its edges, so the dark
        // target reads as 0 in findMinXY. getConverted gives CV_8UC1, whose type() value 0 is
        // THRESH_BINARY, the only argument the call kept; threshold value and maximum (255) are
        // the constants that were stripped from it.
        Imgproc.threshold(grayImg, opening, mean, 255.0d, Imgproc.THRESH_BINARY);
        // Defaults are set first, then fov overrides apply in order; a fov below 35 also passes
        // the below-50 test and gets overwritten. So fov 30 ends with hRoi 7, wRoi 10, dilate 80
        // and threshold 70, while fov 40 gets 10, 20 and 70 and keeps its previous threshold.
        this.dilate = 45;
        this.hRoi = 25;
        this.wRoi = 25;
        if (this.fov > 85.0d) {
            this.hRoi = 20;
            this.wRoi = 20;
            this.dilate = 70;
        }
        if (this.fov < 50.0d) {
            this.hRoi = 10;
            this.wRoi = 20;
            this.dilate = 70;
        }
        if (this.fov < 35.0d) {
            this.hRoi = 7;
            this.wRoi = 10;
            this.dilate = 80;
            this.threshold = 70;
        }
        Log.i("GARLEVEL/NorritraAligner", "setAlignVariables fov : " + this.fov + ", hRoi : " + this.hRoi + ", wRoi : " + this.wRoi + ", dilate : " + this.dilate);
        // A 3x3 square kernel of the image type (the call kept only the type; the stripped size
        // is taken as the smallest square): the erosion closes thin bright gaps inside the dark
        // target before the large cross-shaped dilation below.
        Mat element = Mat.ones(3, 3, grayImg.type());
        Imgproc.erode(opening, disImg, element);
        element.release();
        // The kernel is dilate percent of each dimension, lit along its middle row and column: a
        // 1000 by 1333 image with dilate 45 gives 450 rows by 599 columns, lit at row 225 and
        // column 299.
        Mat crossElement = Mat.zeros((grayImg.height() * this.dilate) / 100, (grayImg.width() * this.dilate) / 100, grayImg.type());
        crossElement.row(crossElement.height() / 2).setTo(new Scalar(255.0d));
        crossElement.col(crossElement.width() / 2).setTo(new Scalar(255.0d));
        // Dilation takes the maximum under the cross, so a pixel stays 0 only when every disImg
        // pixel on its two arms is 0; the output replaces opening, which the scans below read.
        Imgproc.dilate(disImg, opening, crossElement);
        crossElement.release();
        // Only the tagged branch sets these paths and this method never clears them, so after one
        // tagged call, later calls on the same instance write here too.
        if (openingPath != null) {
            LogHelper.logInfo(new StringBuilder("openingAlignMat write opening(eroded and dilated) image to "), openingPath, "GARLEVEL/NorritraAligner");
            Imgcodecs.imwrite(openingPath, opening);
        }
        if (resizePath != null) {
            LogHelper.logInfo(new StringBuilder("openingAlignMat write resize image to : "), resizePath, "GARLEVEL/NorritraAligner");
            Imgcodecs.imwrite(resizePath, grayImg);
        }
        Point minXY = new Point(0, 0);
        Point scanXY = findMinXY(w, h, opening, this.hRoi, this.wRoi, this.rectSize);
        int foundX = scanXY.x;
        int foundY = scanXY.y;
        // Shrink the run length until both coordinates are found or it gets too small
        int rectSize = this.rectSize;
        while (true) {
            if ((foundX != 0 && foundY != 0) || rectSize < 5) {
                break;
            }
            // Example: starting from 20 the scans use 20, 17, 14, 11, 8, 5 and 2, stopping after 2
            // because it is below 5.
            rectSize -= 3;
            Log.d("GARLEVEL/NorritraAligner", "mRectSize : " + rectSize);
            scanXY = findMinXY(w, h, opening, this.hRoi, this.wRoi, rectSize);
            foundX = scanXY.x;
            foundY = scanXY.y;
        }
        minXY.x = foundX;
        minXY.y = foundY;
        // A rescan with run length 0 replaces both coordinates with the first dark row and column
        // plus 10, even if one of them had been found.
        if (foundX == 0 || minXY.y == 0) {
            Point fallbackXY = findMinXY(w, h, opening, this.hRoi, this.wRoi, 0);
            minXY.x = fallbackXY.x;
            minXY.y = fallbackXY.y;
        }
        Log.i("GARLEVEL/NorritraAligner", "compute: " + minXY.x + " " + minXY.y);
        if (this.position == 0) {
            this.aligner = new ChartPointFinder(0);
        } else {
            this.aligner = new ChartPointFinder(1);
        }
        this.roi = this.aligner.findBezel(minXY.x, minXY.y, grayImg, this.threshold, mean);
        boolean need_adjust = this.debugMode && "RT2".equals(this.model) && this.position == 0;
        Point center = this.aligner.findCentre(this.roi, minXY.x, minXY.y, need_adjust);
        Log.i("GARLEVEL/NorritraAligner", "compute needAdjust = " + need_adjust + " centerX = " + center.x + " centerY = " + center.y);
        // This is the tangent of half the fov in radians over half the diagonal in pixels, times
        // 1000: fov 90 on a 1333 by 1000 image gives 1000 / 833.2, about 1.200.
        double meterPerPx = (Math.tan(this.fov / 2.0d * 3.141592653589793d / 180.0d) / (Math.hypot(w, h) / 2.0d)) * 1000.0d;
        Log.i("GARLEVEL/NorritraAligner", "adjustXY: meter per px " + meterPerPx);
        int adjustedCenterX = w / 2;
        int adjustedCenterY = h / 2;
        int finalX = (int) Math.round((center.x - adjustedCenterX) * meterPerPx);
        int finalY = (int) Math.round((center.y - adjustedCenterY) * meterPerPx);
        if (need_adjust) {
            // The reference moves by -6 and -10 divided by the scale, rounded: at 1.2 that is -5
            // and -8 pixels, which raises both results.
            adjustedCenterX += (int) Math.round(-6.0d / meterPerPx);
            adjustedCenterY += (int) Math.round(-10.0d / meterPerPx);
            Log.i("GARLEVEL/NorritraAligner", "adjustXY: adjusted Center position (" + adjustedCenterX + ", " + adjustedCenterY + ")");
            finalX = (int) Math.round((center.x - adjustedCenterX) * meterPerPx);
            finalY = (int) Math.round((center.y - adjustedCenterY) * meterPerPx);
            // When findCentre returns the scan point's coordinate unchanged, the result is lowered
            // by 1 for x and by 3 for y.
            if (center.x == minXY.x) {
                Log.e("GARLEVEL/NorritraAligner", "adjustXY failed to find center.x, use minX : " + (finalX - 1));
                finalX--;
            }
            if (center.y == minXY.y) {
                Log.e("GARLEVEL/NorritraAligner", "adjustXY failed to find center.y, use minY : " + (finalY - 3));
                finalY -= 3;
            }
        }
        Point xy = new Point(finalX, finalY);
        String result = xy.x + "," + xy.y;
        Log.i("GARLEVEL/NorritraAligner", "compute: minxy : (" + minXY.x + "," + minXY.y + "), x,y : (" + result + ") tx1,tx2 : (" + this.roi.right + "," + this.roi.left + ") , ty1,ty2 : (" + this.roi.bottom + "," + this.roi.top + ")");
        if (alignImg != originImg) {
            alignImg.release();
        }
        opening.release();
        disImg.release();
        originImg.release();
        grayImg.release();
        return result;
    }
}
