/*
 * Captures one JPEG with a child JpegCaptureAtCommandTestlet focused on a fixed region, then
 * passes the image popped from the camera context to NorritraAligner. When the device features
 * mark the align result as used for "cal1" or "cal2", and skipCalibration is false, the aligner
 * runs in debug mode and the OIS hall position read from sysfs is saved to the calibration data
 * directory. stopTest and release forward to the child first.
 */
package camera.testlet3;

import app.camera2.CameraIdManager;
import android.content.Intent;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;
import android.util.SizeF;
import android.view.ViewGroup;

import app.camera.CameraController;
import app.camera.sysfs.FactoryUtil;
import app.camera2.CalibrationInfoSource;
import app.camera4.ImageFrame;
import app.norritra.NorritraAligner;
import app.norritra.TiltCalibrationUtils;
import camera.testlet.BaseTestlet;
import camera.testlet.AeAfTestlet;
import camera.testlet.JpegCaptureAtCommandTestlet;
import app.listener.TestletListener;

import com.sec.android.app.camera.feature.Feature;

import java.io.File;

/**
 * Captures one JPEG through a child testlet, runs NorritraAligner on the popped image and returns
 * its result string. It can also save the OIS hall position.
 */
public class NorritraAlignTestlet extends BaseTestlet {
    /**
     * Created anew in each executeImpl and kept in a field so stopTest and release can reach the
     * capture while it runs.
     */
    public JpegCaptureAtCommandTestlet aligner = null;
    /**
     * When true, turns off debug mode and hall-position saving even if the feature flags request
     * them.
     */
    public boolean skipCalibration = false;

    public NorritraAlignTestlet(
            CameraController controller,
            ViewGroup viewGroup,
            TestletListener testletListener,
            Intent intent) {
        super(controller, viewGroup, testletListener, intent);
        this.tag = "FACAM/Ncamtest1400Testlet";
    }

    @Override
    public final void stopTest() {
        JpegCaptureAtCommandTestlet jpegCaptureAtCommandTestlet = this.aligner;
        if (jpegCaptureAtCommandTestlet != null) {
            jpegCaptureAtCommandTestlet.stopTest();
        }
        super.stopTest();
    }

    @Override
    public int executeImpl() throws InterruptedException {
        boolean z;
        this.aligner = new JpegCaptureAtCommandTestlet(this.cameraContext, this.container, this.listener, this.statusIntent, 1);
        this.aligner.focusMode = 1;
        // The focus point (0.3, 0.3), size 0.16 by 0.16 and region mode are applied only when the
        // child has a focus testlet.
        AeAfTestlet focusRegion = this.aligner.focusTestlet;
        if (focusRegion != null) {
            focusRegion.afPoint = new PointF(0.3f, 0.3f);
            focusRegion.afRegionSize = new SizeF(0.16f, 0.16f);
            focusRegion.regionMode = 0;
        }
        this.aligner.saveFiles = false;
        if (this.aligner.execute2() < 0) {
            setResultCode(-2);
            return -2;
        }
        // z controls both the aligner's debugMode and whether the hall position is written
        // afterwards.
        z = Feature.getFeatures(this.cameraContext.getContext()).isNorritraAlignResultUsed("cal1")
                || Feature.getFeatures(this.cameraContext.getContext()).isNorritraAlignResultUsed("cal2");
        if (this.skipCalibration) {
            z = false;
        }
        String computeResult;
        try (NorritraAligner norritraAligner = new NorritraAligner()) {
            // Defaults only; fov, position, model and debugMode are overwritten inside the inner
            // try.
            norritraAligner.fov = 80.0;
            norritraAligner.position = 0;
            norritraAligner.rectSize = 20;
            norritraAligner.threshold = 200;
            norritraAligner.model = "";
            norritraAligner.debugMode = false;
            norritraAligner.openingPath = null;
            norritraAligner.resizePath = null;
            norritraAligner.hRoi = 0;
            norritraAligner.wRoi = 0;
            norritraAligner.dilate = 0;
            // try-with-resources closes the frame, then the aligner. Any exception in between,
            // such as a NumberFormatException from a non-numeric chart code, returns -2.
            try (ImageFrame imageFrame = new ImageFrame(this.cameraContext.popImage().image)) {
                norritraAligner.fov = CalibrationInfoSource.getChartDistance(this.cameraContext.characteristics);
                // The "cal1" chart code is used even when only the "cal2" flag enabled z.
                norritraAligner.position = Integer.parseInt(com.sec.android.app.camera.processor.norritra.NorritraManager.getChartCode(this.cameraContext.getContext(), "cal1"));
                Log.d("GARLEVEL/NorritraAligner", "Chart Type = " + norritraAligner.position);
                norritraAligner.model = this.cameraManager.getCameraType(getCameraDevice().getId());
                norritraAligner.debugMode = z;
                computeResult = norritraAligner.computeResult(this.cameraContext.getContext(), imageFrame);
            }
        } catch (Exception unused) {
            setResultCode(-2);
            return -2;
        }
        if (z) {
            String str = "";
            // An empty sysfs read is saved as an empty string rather than skipping the file.
            String readString = FactoryUtil.readLine("/sys/class/camera/ois/ois_hall_position");
            if (!TextUtils.isEmpty(readString)) {
                str = readString;
            }
            String str2 = TiltCalibrationUtils.calDataDir;
            FactoryUtil.makeDirectory(str2, true, true, true);
            FactoryUtil.deleteFile(str2 + File.separator, "ois_hall_position");
            // A failed save fails the whole test with -2, even though the alignment result is
            // already computed.
            if (!FactoryUtil.saveFile(str2 + File.separator, "ois_hall_position", str)) {
                setResultCode(-2);
                return -2;
            }
        }
        String str3 = this.tag;
        Log.i(str3, "findCenter: " + computeResult);
        setResult(computeResult);
        // An empty aligner result is still set as the result, but the return code is -2.
        return !TextUtils.isEmpty(computeResult) ? 2 : -2;
    }

    @Override
    public final void release() {
        JpegCaptureAtCommandTestlet jpegCaptureAtCommandTestlet = this.aligner;
        if (jpegCaptureAtCommandTestlet != null) {
            // The child is released before this testlet's own release, mirroring stopTest.
            jpegCaptureAtCommandTestlet.release();
        }
        super.release();
    }
}
