package app.norritra.testlet;

import app.camera.CameraController;
import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FactoryUtil;
import app.listener.TestletListener;
import app.norritra.CalibrationField;
import app.norritra.TiltCalibrationUtils;
import app.util.AtCommandParameterParser;
import camera.testlet.BaseTestlet;
import com.sec.android.app.camera.feature.Feature;
import com.sec.android.app.camera.processor.norritra.NorritraManager;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * The stored tilt calibration data of the calibration that arg4 names, e.g. "NORRITRA_INIT_DATA_2",
 * "writeEmptyNorritra(2)", "NORRITRA_READ" or "NORRITRA_2". Mode 0 writes empty data for every
 * calibrated pair. Mode 1 reads the result of every read pair. Both return 2, or -2 with
 * FactoryUtil's last error code.
 */
public final class NorritraDataTestlet extends BaseTestlet {
    /**
     * The eight values each read pair reports, in the order of the cal spec: rx, ry, rz, sx, sy
     * from the calibration and range, max, avg, the verification result stored at 722.
     */
    public static final int[] RESULT_OFFSETS = {CalibrationField.rx.offset, CalibrationField.ry.offset, CalibrationField.rz.offset, CalibrationField.sx.offset, CalibrationField.sy.offset, 722, 726, 730};
    public final int mode;

    public NorritraDataTestlet(CameraController controller, ViewGroup container, TestletListener listener, Intent intent, int mode) {
        super(controller, container, listener, intent);
        this.mode = mode;
        this.tag = mode == 0 ? "GARLEVEL/NorritraWriteTestlet" : "GARLEVEL/NorritraResultTestlet";
    }

    /**
     * A calibration number in parentheses selects that calibration, so "writeEmptyNorritra(2)"
     * reads as "NORRITRA_2". Other commands are taken as they are.
     */
    public final String getCommand() {
        String[] parts = AtCommandParameterParser.normalize(this.statusIntent.getStringExtra("arg4")).split(",");
        return parts.length > 1 ? "NORRITRA_" + parts[1] : parts[0];
    }

    /**
     * An empty cal file is 4096 bytes long, the length that TiltCalibrationUtils.isValidCalData
     * rejects, so readers see the pair as not calibrated.
     */
    public final boolean writeEmptyData(String command) {
        String calType = NorritraManager.toCalType(command);
        List pairs = Feature.getFeatures(this.cameraContext.getContext()).getNorritraPair(calType);
        if (pairs == null) {
            Log.e(this.tag, "Cal pair not defined " + calType);
            FactoryUtil.reportError("A", 10001);
            return false;
        }
        FactoryUtil.setNorritraError("none", NorritraManager.isCal2Type(command));
        // Pairs are listed as triples; only the two camera ids of each are used.
        for (int i = 0; i < pairs.size(); i += 3) {
            int[] cameraIds = TiltCalibrationUtils.orderCameraIds((Integer) pairs.get(i), (Integer) pairs.get(i + 1));
            String fileName = TiltCalibrationUtils.buildInfoFileName(cameraIds[0], cameraIds[1]);
            Log.i(this.tag, "writeEmptyData " + fileName);
            // Stops at the first failure; files of earlier pairs stay written.
            if (!FactoryUtil.saveCalibrationBytes(fileName, new byte[4096], true)) {
                FactoryUtil.reportError("A", 10008);
                return false;
            }
        }
        return true;
    }

    /**
     * Each read pair gives its id and its eight values with three decimals, all comma-separated,
     * e.g. "RW1_RT1,0.120,-0.030,...". Returns null when a pair's data can't be read.
     */
    public final String readResult(String command) {
        String calType = NorritraManager.toCalType(command);
        List readPairs = Feature.getFeatures(this.cameraContext.getContext()).getNorritraReadPair(calType);
        if (readPairs == null || readPairs.isEmpty()) {
            Log.e(this.tag, "Read pair not defined " + calType);
            FactoryUtil.reportError("A", 10001);
            return null;
        }
        // US symbols keep '.' as the decimal separator, so commas only separate fields.
        DecimalFormat df = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
        StringBuilder sb = new StringBuilder();
        for (Object pair : readPairs) {
            String pairId = (String) pair;
            byte[] buffer = NorritraManager.readCalFile(pairId);
            if (!TiltCalibrationUtils.isValidCalData(buffer)) {
                Log.e(this.tag, "fail to read efs file " + pairId);
                FactoryUtil.reportSpecOut("A", 10009);
                return null;
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(pairId);
            for (int offset : RESULT_OFFSETS) {
                sb.append(",").append(df.format(CameraUtils.readLittleEndianFloat(buffer, offset)));
            }
        }
        return sb.toString();
    }

    @Override
    public final int executeImpl() {
        String command = getCommand();
        Log.i(this.tag, "executeImpl " + mode + " " + command);
        if (mode == 0) {
            if (!writeEmptyData(command)) {
                setResultDetail(FactoryUtil.lastErrorCode, -2);
                return -2;
            }
            setResultCode(2);
            return 2;
        }
        String result = readResult(command);
        if (TextUtils.isEmpty(result)) {
            setResultDetail(FactoryUtil.lastErrorCode, -2);
            return -2;
        }
        setResultDetail(result, 2);
        return 2;
    }
}
