/*
 * Measures sensor noise levels or runs a MIPI rate tune, depending on which constructor built the
 * testlet. Mode 1 runs two preview-and-capture passes on cameraType, ln2test then ln4test. Each
 * pass measures the captured allocation with a RenderScript kernel, stores two readings into
 * values, and saves an image of a failing frame. Mode 0 instead treats values as a list of
 * parameter names and matches them to the comma-separated arg4 extra. It then writes the parsed
 * rate into the camera's phy_tune sysfs node and runs a SensorTuneTestlet. mipiRate is shared
 * state: an array write index in mode 1, the parsed rate in mode 0.
 */
package camera.testlet3;

import android.content.Intent;
import android.hardware.camera2.CaptureRequest;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.Float4;
import android.renderscript.RenderScript;
import android.renderscript.Type;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Range;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import android.support.v4.media.session.CameraTestUtils;
import app.camera.CameraController;
import app.camera.service.CaptureMode;
import app.camera.service.StoragePaths;
import app.camera.sysfs.FactoryUtil;
import app.camera2.CalibrationInfoSource;
import app.camera2.CameraCodes;
import app.util.AtCommandParameterParser;
import camera.testlet.BaseTestlet;
import camera.testlet.CaptureAllocationTestlet;
import camera.testlet.PreviewAtCommandTestlet;
import app.listener.TestletListener;
import app.log.LogHelper;
import text.StringUtils;
import app.script.LnMeasureScript;
import app.script.RgbaConverterScript;

public final class LnTestlet extends BaseTestlet {
    public final int mode;
    public String cameraType;
    public int mipiRate;
    /**
     * Held as Object because its type depends on the mode: a list of parameter names in mode 0, a
     * float array of readings in mode 1.
     */
    public Object values;

    public LnTestlet(CameraController controller, ViewGroup vg, TestletListener listener,
            Intent statusIntent, ArrayList<String> parameterNames) {
        super(controller, vg, listener, statusIntent);
        this.mode = 0;
        this.tag = "GARLEVEL/LSICDRTestlet:" + Integer.toHexString(System.identityHashCode(this));
        // Drops the first name so the list lines up with the arg4 fields that follow the command
        // token.
        this.values = parameterNames.subList(1, parameterNames.size());
    }

    public LnTestlet(CameraController controller, ViewGroup vg, TestletListener listener,
            Intent statusIntent) {
        super(controller, vg, listener, statusIntent);
        this.mode = 1;
    }

    /**
     * Returns 1 when both readings are at most 2.5, -1 when the capture fails or a reading is
     * above 2.5, and -3 when the preview fails. The ln string is passed in as the preview's extra
     * argument.
     */
    public int runSingleLnTest(String camId, String ln) throws InterruptedException {
        Intent runIntent = this.statusIntent;
        boolean done = true;
        PreviewAtCommandTestlet previewAtCommandTestlet = new PreviewAtCommandTestlet(this.cameraContext, this.container, this.listener, runIntent, 0);
        previewAtCommandTestlet.setCameraId(camId);
        previewAtCommandTestlet.extraArg = ln;
        previewAtCommandTestlet.captureMode = CaptureMode.VISION_INSPECTION;
        previewAtCommandTestlet.previewTestlet.setAeMode(0);
        previewAtCommandTestlet.previewTestlet.setAfMode(0);
        previewAtCommandTestlet.previewTestlet.sensitivity = 3200;
        previewAtCommandTestlet.previewTestlet.setExposureTime(1000000L);
        // The preview uses AE and AF modes 0, sensitivity 3200, exposure 1000000 and a 10 to 24
        // fps target range, so both passes run under the same fixed settings.
        previewAtCommandTestlet.previewTestlet.putParam(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(10, 24));
        if (previewAtCommandTestlet.execute2() < 0) {
            return -3;
        }
        waitForResume(300);
        if (new CaptureAllocationTestlet(this.cameraContext, this.container, this.listener, this.statusIntent).execute2() < 0) {
            return -1;
        }

        RenderScript rs = RenderScript.create(this.cameraContext.getContext());
        LnMeasureScript ScriptC_camera_Blur = new LnMeasureScript(rs);
        ScriptC_camera_Blur.measure(this.cameraContext.renderAllocation);
        Float4 results = ScriptC_camera_Blur.result;
        rs.destroy();
        float[] values2 = (float[]) this.values;
        // Each pass writes x then z at mipiRate and then moves it forward by 2. ln2test therefore
        // fills slots 0 and 1 and ln4test fills 2 and 3, so the array must hold at least four
        // floats.
        values2[this.mipiRate] = results.x;
        values2[this.mipiRate + 1] = results.z;
        this.mipiRate += 2;
        // Either reading above 2.5 fails the pass, e.g. x 2.4 with z 2.6 fails, while exactly 2.5
        // still passes.
        if (results.x > 2.5f || results.z > 2.5f) {
            done = false;
        }
        if (!done) {
            Log.d(this.tag, "testSingleLn: failed value : ver " + results.x + " hor " + results.z);
            Log.d(this.tag, "testSingleLn: save image E");
            String dir = StoragePaths.fImageDir;
            FactoryUtil.makeDirectory(dir, true, true, true);
            // The name joins the expanded camera code, _NOISESELF_ and a local timestamp in
            // yyyyMMddkkmmss form, where kk is the hour from 1 to 24.
            String displayName = CameraCodes.expandAbbreviations(camId) + "_NOISESELF_" + DateFormat.format("yyyyMMddkkmmss", System.currentTimeMillis()) + ".jpg";
            String path = LogHelper.buildPath(StringUtils.normalizePath(dir), File.separator, displayName);

            RenderScript rs2 = RenderScript.create(this.cameraContext.getContext());
            Allocation input = this.cameraContext.renderAllocation;
            // Allocations with none of the usage bits in 96 that are not in YUV form are saved as
            // they are; all others are converted to RGBA first.
            if ((input.getUsage() & 96) <= 0 && input.getType().getElement().getDataKind() != Element.DataKind.PIXEL_YUV) {
                CameraTestUtils.saveAllocation(input, path);
            } else {
                // Convert to an RGBA allocation before saving
                int width = input.getType().getX();
                int height = input.getType().getY();
                Element rgbaElement = Element.RGBA_8888(rs2);
                Type.Builder typeBuilder = new Type.Builder(rs2, rgbaElement);
                typeBuilder.setX(width);
                // A height of 0 marks a one-dimensional input, so Y is left unset and the output
                // stays one-dimensional too.
                if (height > 0) {
                    typeBuilder.setY(height);
                }
                Allocation output = Allocation.createTyped(rs2, typeBuilder.create(), Allocation.USAGE_GRAPHICS_TEXTURE | 1);
                RgbaConverterScript ScriptIntrinsicYuvToRgb = new RgbaConverterScript(rs2);
                ScriptIntrinsicYuvToRgb.prepare();
                // The conversion goes ahead only when the output's format value is 14; otherwise
                // it throws before any kernel runs.
                if (CalibrationInfoSource.getFormat(output) != 14) {
                    throw new IllegalArgumentException("toRgba : unsupported input allocation format : " + LogHelper.describeFormat(CalibrationInfoSource.getFormat(input)) + " , " + LogHelper.describeFormat(CalibrationInfoSource.getFormat(output)));
                }
                // The kernel is picked by the category of the input format. Categories 9 and 13
                // share one kernel, and any other category throws.
                switch (StringUtils.toCategory(CalibrationInfoSource.getFormat(input))) {
                    case 1:
                        Log.d("GARLEVEL/CommonMethod", "toRgba: forEach_convertF32ToRgba");
                        ScriptIntrinsicYuvToRgb.convertF32ToRgba(input, output);
                        break;
                    case 3:
                        Log.d("GARLEVEL/CommonMethod", "toRgba: forEach_convertF32_4ToRgba");
                        ScriptIntrinsicYuvToRgb.convertF32x4ToRgba(input, output);
                        break;
                    case 7:
                        ScriptIntrinsicYuvToRgb.convertFormat7ToRgba(input, output);
                        break;
                    case 9:
                        ScriptIntrinsicYuvToRgb.convertFormat9ToRgba(input, output);
                        break;
                    case 10:
                        ScriptIntrinsicYuvToRgb.convertFormat10ToRgba(input, output);
                        break;
                    case 12:
                        ScriptIntrinsicYuvToRgb.convertFormat12ToRgba(input, output);
                        break;
                    case 13:
                        ScriptIntrinsicYuvToRgb.convertFormat9ToRgba(input, output);
                        break;
                    case 14:
                        ScriptIntrinsicYuvToRgb.convertFormat14ToRgba(input, output);
                        break;
                    default:
                        throw new IllegalArgumentException("unsupported output allocation format : " + LogHelper.describeFormat(CalibrationInfoSource.getFormat(input)) + " , " + LogHelper.describeFormat(CalibrationInfoSource.getFormat(output)));
                }
                CameraTestUtils.saveAllocation(output, path);
                output.destroy();
            }
            rs2.destroy();
            Log.d(this.tag, "testSingleLn: save image X : " + path);
            scanMediaFile(path);
            // The camera is closed on the failing path too, because executeImpl opens it again for
            // the second pass.
            this.cameraContext.close2();
            return -1;
        }
        this.cameraContext.close2();
        Log.d(this.tag, "testSingleLn: passed : ver " + results.x + " hor " + results.z);
        return 1;
    }

    @Override
    public final int executeImpl() throws InterruptedException {
        List<String> argsValue;
        boolean rateValid = false;
        switch (this.mode) {
            case 1:
                // Resets the write index so the two passes fill slots 0 to 3 of values.
                this.mipiRate = 0;
                if (runSingleLnTest(this.cameraType, "ln2test") < 0) {
                    // A failing ln2test reports only its own two readings, e.g. "2,1.20,2.70", and
                    // ln4test never runs.
                    String test2Result = "2," + String.format(Locale.US, "%2.2f,%2.2f", ((float[]) this.values)[0], ((float[]) this.values)[1]);
                    setResultDetail(test2Result, -1);
                    return -3;
                } else if (runSingleLnTest(this.cameraType, "ln4test") < 0) {
                    // A failing ln4test reports all four readings after a 4 prefix, because the
                    // ln2test readings are still in slots 0 and 1.
                    String test4Result = "4," + String.format(Locale.US, "%2.2f,%2.2f,%2.2f,%2.2f", ((float[]) this.values)[0], ((float[]) this.values)[1], ((float[]) this.values)[2], ((float[]) this.values)[3]);
                    setResultDetail(test4Result, -1);
                    return -3;
                } else {
                    setResultDetail(String.format(Locale.US, "%2.2f,%2.2f,%2.2f,%2.2f", ((float[]) this.values)[0], ((float[]) this.values)[1], ((float[]) this.values)[2], ((float[]) this.values)[3]), 1);
                    Log.d(this.tag, "executeImpl: passed");
                    return 3;
                }
            default:
                // Mode 0 reads the arg4 extra straight from the intent, not the arg4 field.
                String args = AtCommandParameterParser.normalize(this.statusIntent.getStringExtra("arg4"));
                if (!TextUtils.isEmpty(args)) {
                    Log.i(this.tag, "arg4 = " + args);
                    String[] arg4Parts = args.split(",");
                    List<String> argsName = (List) this.values;
                    Log.d(this.tag, "ParameterNames " + argsName);
                    // Accepts arg4 only when it has exactly one more field than there are names.
                    // E.g. names camera_type,mipi_rate with "cmd,0,1200" give cameraType "0" and
                    // rate 1200, and the first field is skipped.
                    if (arg4Parts.length == argsName.size() + 1) {
                        argsValue = Arrays.asList(arg4Parts).subList(1, arg4Parts.length);
                        if (argsValue != null) {
                            try {
                                this.cameraType = argsValue.get(((List) this.values).indexOf("camera_type"));
                                int mipiRateIndex = ((List) this.values).indexOf("mipi_rate");
                                if (mipiRateIndex >= 0) {
                                    String mipiRateStr = argsValue.get(mipiRateIndex);
                                    // The rate is parsed as a float and truncated, so "1200.7"
                                    // gives 1200 and "0.5" gives 0, which the check below rejects.
                                    // Without a mipi_rate name, rateValid stays false.
                                    int _mipiRate = (int) Float.parseFloat(mipiRateStr);
                                    if (_mipiRate > 0) {
                                        this.mipiRate = _mipiRate;
                                        Log.d(this.tag, "rate=" + mipiRateStr + "->" + _mipiRate);
                                        rateValid = true;
                                    }
                                }
                            } catch (NumberFormatException e) {
                                // an unparsable rate fails the test
                            }
                            if (rateValid) {
                                // The tune testlet gets a copy of the intent whose arg4 is the
                                // camera type, and its sysfs path is looked up from that id.
                                Intent intentArg4WithCameraType = copyIntentWithExtra("arg4", this.cameraType);
                                SensorTuneTestlet sensorTuneTestlet = new SensorTuneTestlet(this.cameraContext, this.container, null, intentArg4WithCameraType, 0);
                                int rate = this.mipiRate;
                                String cameraId2 = sensorTuneTestlet.statusIntent.getStringExtra("arg4");
                                String writeDir = sensorTuneTestlet.cameraManager.getSysfsPath(cameraId2, "phy_tune");
                                // The steps run in order and each must succeed: the phy_tune node
                                // must exist, the rate must be written to it, and only then does
                                // the tune test run.
                                if (FactoryUtil.checkFileExists(writeDir) && FactoryUtil.writeSysfsTestValue(writeDir, String.valueOf(rate)) && sensorTuneTestlet.execute2() >= 0) {
                                    if (TextUtils.isEmpty(sensorTuneTestlet.getStatusMessage())) {
                                        setResultCode(-3);
                                        return -3;
                                    }
                                    // Commas in the status message become underscores, e.g. "a,b"
                                    // becomes "a_b"; an empty message fails with -3 instead.
                                    setResultDetail(sensorTuneTestlet.getStatusMessage().replace(",", "_"), 3);
                                    return 3;
                                }
                            }
                        }
                        setResultCode(-3);
                        return -3;
                    }
                }
                // Reached when arg4 is empty or its field count does not match the number of
                // names.
                setResultCode(-3);
                return -3;
        }
    }
}
