/*
 * Collects the pair ids that Feature lists for cal1 and cal2 and reads each pair's calibration
 * file through NorritraManager.readCalFile. From each file it computes four window-position
 * deviations in percent. The results are joined as "id,p1,p2,p3,p4,id,…" and returned as the
 * result detail with code 3. An invalid file, or an empty pair list, yields -3 instead.
 */
package app.norritra.testlet;

import app.norritra.TiltCalibrationUtils;
import app.camera.CameraController;
import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FactoryUtil;
import com.sec.android.app.camera.processor.norritra.NorritraManager;
import app.listener.TestletListener;
import camera.testlet.BaseTestlet;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.sec.android.app.camera.feature.Feature;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class NorritraReadParameterTestlet extends BaseTestlet {
    @Override
    public final int executeImpl() {
        Log.i(this.tag, "readParameter");
        // Locale.US keeps the decimal separator a period, so the numbers cannot add commas to the
        // comma-separated output.
        DecimalFormat df = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
        StringBuilder sb = new StringBuilder();
        ArrayList paramIdList = new ArrayList();
        CameraController cameraController = this.cameraContext;
        List cal1ParamIdList = Feature.getFeatures(cameraController.getContext()).getNorritraReadPair("cal1");
        if (cal1ParamIdList != null && !cal1ParamIdList.isEmpty()) {
            paramIdList.addAll(cal1ParamIdList);
        }

        List cal2ParamIdList = Feature.getFeatures(cameraController.getContext()).getNorritraReadPair("cal2");
        // The cal2 pairs are added only when cal1 supplied at least one pair, so an empty cal1
        // list leaves nothing to read.
        if (!paramIdList.isEmpty() && cal2ParamIdList != null && !cal2ParamIdList.isEmpty()) {
            paramIdList.addAll(cal2ParamIdList);
        }

        Log.i(this.tag, "getParamPairList: " + paramIdList);
        String result;
        Iterator iterator = paramIdList.iterator();

        // The loop ends in one of two ways. When every id has been read, the trailing comma is
        // stripped. When a file is invalid, result is set to null and reading stops. An empty id
        // list gives an empty string, which also leads to -3.
        while (true) {
            if (!iterator.hasNext()) {
                result = sb.toString();
                if (result.endsWith(",")) {
                    result = result.substring(0, result.length() - 1);
                }
                break;
            }

            String exportId = (String) iterator.next();
            byte[] buffer = NorritraManager.readCalFile(exportId);
            if (!TiltCalibrationUtils.isValidCalData(buffer)) {
                Log.e(this.tag, "fail to read efs file " + exportId);
                FactoryUtil.reportSpecOut("A", 10009);
                result = null;
                break;
            }

            // Reads four little-endian floats for window sizes and four little-endian shorts for
            // window positions, at fixed offsets in the calibration buffer.
            float[] winSize = new float[]{CameraUtils.readLittleEndianFloat(buffer, 116), CameraUtils.readLittleEndianFloat(buffer, 120), CameraUtils.readLittleEndianFloat(buffer, 164), CameraUtils.readLittleEndianFloat(buffer, 168)};
            int[] winPosition = new int[]{CameraUtils.readLittleEndianShort(buffer, 280), CameraUtils.readLittleEndianShort(buffer, 282), CameraUtils.readLittleEndianShort(buffer, 288), CameraUtils.readLittleEndianShort(buffer, 290)};
            // deviation of each window position from the window center, in percent
            Float[] percent = new Float[]{Math.abs(((float)winPosition[0] - winSize[0] / 2.0F) * 100.0F / (winSize[0] / 2.0F)), Math.abs(((float)winPosition[1] - winSize[1] / 2.0F) * 100.0F / (winSize[1] / 2.0F)), Math.abs(((float)winPosition[2] - winSize[2] / 2.0F) * 100.0F / (winSize[2] / 2.0F)), Math.abs(((float)winPosition[3] - winSize[3] / 2.0F) * 100.0F / (winSize[3] / 2.0F))};
            sb.append(exportId + ",");

            for (int i = 0; i < percent.length; ++i) {
                // Each percentage is rounded to three decimals and printed with exactly three, so
                // 10.0 appears as "10.000".
                sb.append(df.format((double)((float)Math.round(percent[i] * 1000.0F) / 1000.0F)) + ",");
            }
        }

        // After a failed read, FactoryUtil.reportSpecOut has been called with A 10009 before the
        // detail is taken from lastErrorCode.
        if (TextUtils.isEmpty(result)) {
            this.setResultDetail(FactoryUtil.lastErrorCode, -3);
            return -3;
        } else {
            this.setResultDetail(result, 3);
            return 3;
        }
    }

    public NorritraReadParameterTestlet(CameraController controller, ViewGroup container, TestletListener listener, Intent intent) {
        super(controller, container, listener, intent);
    }
}
