/*
 * Runs factory camera test commands in one of three roles chosen by kind. With kind 2 it reads the
 * "arg4" command, builds a delegate testlet for the matching calibration type, runs it and copies
 * its result extras onto its own intent. In that role stopTest, release and getStatusMessage are
 * forwarded to the delegate. With kind 1 it runs a lens code step, then a current and an ADC
 * reading for each further value, then a final step. Any other kind reads a stored AT calibration
 * record and checks its sensor id.
 */
package camera.testlet2;

import app.camera.CameraController;

import app.camera.service.CalibrationType;
import app.camera.service.TestMenuItem;

import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FactoryUtil;
import app.camera.sysfs.AppLog;

import app.camera2.DeviceTotalInfo;

import app.util.AtCommandParameterParser;
import app.util.IntentDecoder;

import app.listener.TestletListener;

import camera.testlet.BaseTestlet;
import camera.testlet.FactoryCameraTestlet;

import camera.testlet3.LensCodeTestlet;
import camera.testlet3.NorriTraTestlet;
import camera.testlet3.TestletFactory;
import camera.testlet3.TestletSelector;
import camera.testlet3.UdcCalTestlet;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CameraTestlet extends BaseTestlet {

    /**
     * Set by the constructor: the first constructor uses 2, the second uses the value it is given.
     */
    public final int kind;
    /**
     * Holds a BaseTestlet for kind 2 and a List<String> of parameter names otherwise; each method
     * casts it according to kind.
     */
    public Object payload = null;

    public CameraTestlet(CameraController cameraContext, ViewGroup container, TestletListener listener, Intent intent) {
        super(cameraContext, container, listener, intent);
        kind = 2;
        tag = "FACAM/Ncamtest501XTestlet";
    }

    public CameraTestlet(CameraController cameraContext, ViewGroup container, TestletListener listener, Intent intent, ArrayList<String> strings, int kind) {
        super(cameraContext, container, listener, intent);
        this.kind = kind;
        switch (kind){
            default:
                tag = "GARLEVEL/ATCalReadTestlet:" + Integer.toHexString(System.identityHashCode(this));
                // Drops the first entry, the command name added by getParameterNames, and keeps
                // only the parameter names.
                payload = strings.subList(1, strings.size());
                break;
            case 1:
                tag = "GARLEVEL/Ncamtest501XPDSAFTYTestlet:" + Integer.toHexString(System.identityHashCode(this));
                payload = strings.subList(1, strings.size());
                break;
        }
    }

    @Override
    public void stopTest() {
        switch (kind){
            default:
                super.stopTest();
                break;
            case 2: {
                // The delegate is null when creation failed or executeImpl has not yet run.
                BaseTestlet testlet = (BaseTestlet) payload;
                if (testlet != null)
                    testlet.stopTest();
                super.stopTest();
                break;
            }
        }
    }

    @Override
    public String getStatusMessage() {
        switch (kind){
            default:
                return super.getStatusMessage();
            case 2: {
                BaseTestlet testlet = (BaseTestlet) payload;
                if (testlet != null) {
                    Log.d(tag, "getResultDetail " + testlet.tag);
                    // Reports the delegate's result details instead of this testlet's own.
                    return kotlinx.coroutines.scheduling.TestResultUtils.getResultDetails(testlet.statusIntent);
                } else {
                    return super.getStatusMessage();
                }
            }
        }
    }

    @Override
    public void release() {
        switch (kind){
            default:
                super.release();
                break;
            case 2: {
                BaseTestlet testlet = (BaseTestlet) payload;
                if (testlet != null)
                    testlet.release();
                super.release();
                break;
            }
        }
    }

    /**
     * Returns paramName followed by that type's parameter names, or null for an unknown type.
     */
    public ArrayList<String> getParameterNames(String paramName) {
        CalibrationType calType = CalibrationType.parseOrNone(paramName);

        if (calType == CalibrationType.NONE) {
            Log.d(tag, "getParameterNames: unsupported " + paramName);
            return null;
        }

        ArrayList<String> names = new ArrayList<>();
        names.add(paramName);
        names.addAll(Arrays.asList(calType.paramNames));
        return names;
    }

    /**
     * Returns null here, so the default path falls through to createTestlet unless a subclass
     * overrides this.
     */
    public BaseTestlet createSingleTestlet(String paramName) {
        return null;
    }

    /**
     * Matches arg4 by substring against the calibration labels in this order, and the first match
     * wins. Returns null for empty or unmatched input.
     */
    public BaseTestlet createTestlet() {
        String calTypeName = statusIntent.getStringExtra("arg4");

        if (TextUtils.isEmpty(calTypeName)) {
            Log.e(tag, "getTestlet: no arg");
            return null;
        }

        if (calTypeName.contains(CalibrationType.PDSAFTY.getLabel())) {
            // PDSAFTY gets a kind 1 instance whose payload is that type's parameter names.
            return new CameraTestlet(cameraContext, container, listener, statusIntent, getParameterNames(AtCommandParameterParser.getCommand(calTypeName)), 1);
        } else if (calTypeName.contains(CalibrationType.WFSC.getLabel())
                || calTypeName.contains(CalibrationType.UFSC.getLabel())) {
            NorriTraTestlet testlet = new NorriTraTestlet(cameraContext, container, listener, statusIntent, 1);
            testlet.resultCode2 = 2;
            testlet.tag = "FACAM/Ncamtest501XVstMulticalTestlet";
            Log.i(testlet.tag, Integer.toHexString(System.identityHashCode(testlet)));
            return testlet;
        } else if (calTypeName.contains(CalibrationType.NORRITRA.getLabel())
                || calTypeName.contains(CalibrationType.WRITE_EMPTY_NORRITRA.getLabel())) {
            // Legacy mode is on only when the intent decodes to NCAMTEST_504X.
            boolean legacyMode = IntentDecoder.decodeIntent(statusIntent) == TestMenuItem.NCAMTEST_504X;
            TestletSelector multiTestlet = new TestletSelector(cameraContext, container, listener, statusIntent);
            multiTestlet.tag = "FACAM/Ncamtest501XMulticalTestlet";
            Log.i(multiTestlet.tag, Integer.toHexString(System.identityHashCode(multiTestlet)));
            multiTestlet.legacyMode = legacyMode;
            return multiTestlet;
        } else if (calTypeName.contains(CalibrationType.UDC.getLabel())
                || calTypeName.contains(CalibrationType.WRITE_EMPTY_UDC.getLabel())) {
            return  new UdcCalTestlet(cameraContext, container, listener, statusIntent, 0);
        } else if (calTypeName.contains(CalibrationType.AT_CAL.getLabel())
                || calTypeName.contains(CalibrationType.WRITE_EMPTY_AT_CAL.getLabel())) {
            BaseTestlet testlet = new TestletFactory(cameraContext, container, listener, statusIntent, 0);
            testlet.tag = "GARLEVEL/Ncamtest501XATCalTestlet:" + Integer.toHexString(System.identityHashCode(testlet));
            return testlet;
        } else if (calTypeName.contains(CalibrationType.CDR.getLabel())) {
            BaseTestlet testlet = new TestletFactory(cameraContext, container, listener, statusIntent, 1);
            testlet.tag = "GARLEVEL/Ncamtest501XCDRTestlet:" + Integer.toHexString(System.identityHashCode(testlet));
            return testlet;
        } else {
            Log.e(tag, "getTestlet: unsupported " + calTypeName);
            return null;
        }
    }


    @Override
    public int executeImpl() throws InterruptedException {
        switch (kind){

            case 0: {
                // Expects a command, then a camera type and a distance, as in "CMD,RW1,18".
                String arg = statusIntent.getStringExtra("arg4");
                arg = AtCommandParameterParser.normalize(arg);
                Log.i(tag, "arg4 = " + arg);
                String[] argParts = arg.split(",");
                Log.d(tag, "ParameterNames " + ((List<String>) payload));

                // Requires one value per parameter name, plus the command.
                if (argParts.length != ((List<String>) payload).size() + 1) {
                    setResultCode(-3);
                    return -3;
                }

                List<String> paramValues = Arrays.asList(argParts);
                paramValues = paramValues.subList(1, paramValues.size());
                String cameraType = paramValues.get(0);
                String calType = paramValues.get(1);

                if (!AtCalUtil.validTypes.contains(cameraType)
                        || !AtCalUtil.validDistances.contains(calType)) {
                    setResultCode(-3);
                    return -3;
                }

                // This is the same slot that AtCalBatchTestlet resets; here it is only logged.
                int calIndex = AtCalUtil.calIndex(cameraType, calType);
                AppLog.debug("GARLEVEL/AppState", "getAtCalError: ["
                        + calIndex + "] = "
                        + FactoryUtil.atCalErrors[calIndex]);
                Log.i(tag, "##### At Cal Error: " + FactoryUtil.atCalErrors[calIndex]);

                byte[] data = FactoryUtil.readCalibrationInfo(AtCalUtil.calFileName(cameraType, calType));

                // A missing file, empty content and a wrong field count are all reported as "NONE"
                // with -3.
                if (data == null) {
                    setResult("NONE");
                    return -3;
                }

                String result = new String(data);
                Log.i(tag, "cal result: [" + result + "]");

                if (TextUtils.isEmpty(result)) {
                    setResult("NONE");
                    return -3;
                }

                // The stored record is separated by spaces; after this it reads, for example,
                // "18,512,0,<id>", and exactly four fields are required.
                result = result.replace(" ", ",");
                String[] resultParts = result.split(",");

                if (resultParts.length != 4) {
                    setResult("NONE");
                    return -3;
                }

                Log.e(tag, "efs sensor id: " + resultParts[3]);

                // The fourth field must match this camera type's current sensor id, so a record
                // written for another sensor fails.
                if (!resultParts[3].equals(DeviceTotalInfo.getCameraSensorId(cameraType))) {
                    Log.i(tag, "sensor id mismatched!");
                    setResultCode(-3);
                    return -3;
                } else {
                    setResult(result);
                    return 3;
                }
            }

            case 1: {
                // Expects a command and one value per parameter name, as in "CMD,L,a,b". L goes to
                // the lens code step, and a and b each get a current and an ADC reading.
                String arg = statusIntent.getStringExtra("arg4");
                arg = AtCommandParameterParser.normalize(arg);
                Log.i(tag, "arg4 = " + arg);
                String[] argParts = arg.split(",");
                Log.d(tag, "ParameterNames " + ((List<String>) payload));

                if (argParts.length != ((List<String>) payload).size() + 1) {
                    setResultCode(-3);
                    return -3;
                }

                List<String> paramValues = Arrays.asList(argParts);
                paramValues = paramValues.subList(1, paramValues.size());

                // Each value step gets a copy of the intent with arg4 replaced by that one value.
                Intent statusIntent = copyIntentWithExtra("arg4", paramValues.get(0));
                BaseTestlet testlet = new LensCodeTestlet(cameraContext, container, listener, statusIntent);

                // A failed lens code step reports "NG_ON" with no readings.
                if (testlet.execute2() < 0) {
                    setResult("NG_ON");
                    return -3;
                }

                StringBuilder adcTotalResult = new StringBuilder();
                for (int i = 1; i < paramValues.size(); i++) {
                    statusIntent = copyIntentWithExtra("arg4", paramValues.get(i));
                    testlet = new FactoryCameraTestlet(cameraContext, container, listener, statusIntent, 8);

                    if (testlet.execute2() < 0) {
                        // Failure texts include the readings gathered so far with the trailing
                        // comma cut off; for the first value there are none.
                        setResult("NG_CURRENT" + (i == 1 ? "" : "," + adcTotalResult.substring(0, adcTotalResult.length() - 1)));
                        return -3;
                    }

                    waitForResume(200);

                    // The ADC step and the final step run with this testlet's own intent.
                    statusIntent = this.statusIntent;
                    testlet = new FactoryCameraTestlet(cameraContext, container, listener, statusIntent, 3);

                    if (testlet.execute2() < 0) {
                        setResult("NG_ADC" + (i == 1 ? "" : "," + adcTotalResult.substring(0, adcTotalResult.length() - 1)));
                        return -3;
                    }

                    adcTotalResult.append(testlet.getStatusMessage());

                    // Commas go only between readings, so for values a and b the text is "r1,r2".
                    if (i < paramValues.size() - 1) {
                        adcTotalResult.append(",");
                        waitForResume(200);
                    }
                }
                statusIntent = this.statusIntent;
                testlet = new FactoryCameraTestlet(cameraContext, container, listener, statusIntent, 0);

                // The final step runs after all readings, and if it fails the readings are still
                // reported after "NG_OFF,".
                if (testlet.execute2() < 0) {
                    setResult("NG_OFF," + adcTotalResult);
                    return -3;
                }

                Log.i(tag, "executeImpl: " + adcTotalResult);
                setResultDetail(adcTotalResult.toString(), 3);
                return 3;
            }

            default: {
                // createSingleTestlet is tried only when the call does not come from a multi run
                // and the command's type has parameters.
                if (TextUtils.isEmpty(statusIntent.getStringExtra("single_from_multi"))) {
                    String arg = statusIntent.getStringExtra("arg4");
                    String calTypeName = AtCommandParameterParser.getCommand(arg);
                    if (CalibrationType.parseOrNone(calTypeName).hasParams)
                        payload = createSingleTestlet(calTypeName);
                }

                if ((payload) == null) payload = createTestlet();

                int ret;
                // When no delegate exists, the result is -2.
                if ((BaseTestlet) payload == null) {
                    setResultCode(ret = -2);
                } else {
                    ret = ((BaseTestlet)payload).execute2();

                    CameraUtils.isActivityPaused(cameraContext.getContext());

                    Intent delegateIntent = ((BaseTestlet) payload).statusIntent;
                    Intent parent = statusIntent;

                    // Copies the delegate's "result" extra to this intent, and its
                    // "result_details" when non-empty, except that details are skipped for the
                    // "NCAMTEST" test type.
                    parent.putExtra("result", delegateIntent.getStringExtra("result"));

                    if (!"NCAMTEST".equals(parent.getStringExtra("testtype"))
                            && !TextUtils.isEmpty(delegateIntent.getStringExtra("result_details")))
                        parent.putExtra("result_details", delegateIntent.getStringExtra("result_details"));
                }
                return ret;
            }
        }
    }

}
