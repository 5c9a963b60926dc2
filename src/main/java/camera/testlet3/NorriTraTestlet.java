/*
 * Runs one of two factory flows chosen by the constructor's mode. Mode 0 pushes an AF mode into
 * the controller's repeating preview request, then runs a FactoryCameraTestlet in recording mode 9
 * and maps its result to 2 or -2. Other modes parse arg4 as a WFSC or UFSC command and build a
 * qvrdatalogger command line and output directory in the static QvrTestController fields. The
 * logger is then started either on background threads or by a direct run. Those fields are shared
 * static state, so each run clears them and interrupts any earlier logger thread before reusing
 * them.
 */
package camera.testlet3;

import android.content.Intent;
import android.hardware.camera2.CaptureRequest;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import java.io.File;

import app.camera.CameraController;
import app.camera.constants.SemCaptureKeys;
import app.camera.service.StoragePaths;
import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FactoryUtil;
import app.factory.test.ActionRunnable;
import app.factory.test.QvrTestController;
import app.log.LogHelper;
import app.util.AtCommandParameterParser;
import camera.testlet.BaseTestlet;
import camera.testlet.FactoryCameraTestlet;
import app.listener.TestletListener;

/**
 * Testlet with two behaviours picked by mode. Mode 0 sets the AF mode on the preview and runs a
 * recording testlet. Every other mode starts a norritra capture through the static
 * QvrTestController state and reports "OK", or "NG_" followed by a status.
 */
public class NorriTraTestlet extends BaseTestlet {

    /**
     * 0 selects the preview-and-recording flow; every other value selects the capture flow in
     * executeImpl.
     */
    public final int mode;
    /**
     * Serves two roles: it is the AF mode written into the preview request in mode 0, and the code
     * the capture flow returns. The constructor sets 3 for every mode except 1, so mode 1 returns
     * 0 on success and other capture modes return 3. A failed capture overwrites it with -2.
     */
    public int resultCode2;

    public NorriTraTestlet(CameraController cameraController, ViewGroup viewGroup, TestletListener testletListener, Intent intent, int i) {
        super(cameraController, viewGroup, testletListener, intent);
        this.mode = i;
        switch (i) {
            case 1:
                break;
            default:
                this.tag = "FACAM/Ncamtest0110Testlet";
                this.resultCode2 = 3;
                break;
        }
    }

    @Override
    public final int executeImpl() throws InterruptedException {
        switch (this.mode) {
            case 0:
                CameraController cameraController = this.cameraContext;
                CaptureRequest.Builder builder = cameraController.previewRequestBuilder;
                if (builder != null) {
                    // In mode 0 resultCode2 is 3, which CONTROL_AF_MODE reads as
                    // CONTROL_AF_MODE_CONTINUOUS_VIDEO.
                    SemCaptureKeys.setKeyValue(builder, null, CaptureRequest.CONTROL_AF_MODE, this.resultCode2);
                    // The rebuilt request replaces the running repeating request; a false return
                    // fails the testlet with -2 before any recording starts.
                    boolean startRepeating = cameraController.startRepeating(builder.build(), null);
                    if (!startRepeating) {
                        setResultCode(-2);
                        return -2;
                    }
                }
                Intent intent = this.statusIntent;
                ViewGroup viewGroup = this.container;
                TestletListener testletListener = this.listener;
                FactoryCameraTestlet factoryCameraTestlet = new FactoryCameraTestlet(cameraController, viewGroup, testletListener, intent, 9, false);
                factoryCameraTestlet.tag = "GARLEVEL/RecordingTestlet";
                // Only a positive child result counts as a pass: for example 1 maps to 2, while 0
                // or any negative value maps to -2.
                int execute = factoryCameraTestlet.execute2();
                int i = execute > 0 ? 2 : -2;
                setResultCode(i);
                return i;
            default:
                String stringExtra = this.statusIntent.getStringExtra("arg4");
                String normalize = AtCommandParameterParser.normalize(stringExtra);
                String logTag = this.tag;
                LogHelper.log("executeImpl arg4 = ", normalize, logTag);
                boolean started = false;
                // detail starts as "OK" and keeps that value on success; the failure branches
                // below replace it with "NG_" plus a status.
                this.detail = "OK";
                StringBuilder sb = new StringBuilder("NG_");
                int commandValid = 1;
                int slot = 0;
                // refuse to start while a background norritra test is still running
                while (true) {
                    if (slot >= 2) {
                        break;
                    }
                    Log.i(logTag, "checkBackgroundCommand get status : " + FactoryUtil.getVstNorritraError(slot));
                    if ("TESTING".equals(FactoryUtil.getVstNorritraError(slot))) {
                        Log.i(logTag, "checkBackgroundCommand running test : " + slot);
                        // The busy case returns at once without touching QvrTestController, so a
                        // logger thread that is still running is left alone.
                        String result = sb.append(41000010).toString();
                        this.detail = result;
                        this.resultCode2 = -2;
                        setResult(result);
                        return this.resultCode2;
                    }
                    slot++;
                }
                // From here on this run owns the shared state: the error state is cleared and any
                // earlier logger thread is interrupted and dropped before the fields are reset.
                FactoryUtil.resetErrorState();
                if (QvrTestController.qvrThread != null) {
                    Log.e("FACAM/Ncamtest501XVstMulticalTester", "startCapture quit previous qvr thread if exists");
                    QvrTestController.qvrThread.interrupt();
                    QvrTestController.qvrThread = null;
                }
                QvrTestController.slotId = -1;
                QvrTestController.folderName = null;
                QvrTestController.displayMode = "off";
                QvrTestController.errorCode = null;
                if (!TextUtils.isEmpty(normalize)) {
                    String[] split = normalize.split(",");
                    StringBuilder dirBuilder = new StringBuilder();
                    dirBuilder.append(StoragePaths.fImageDir).append(File.separator);
                    // WFSC ignores any extra fields. It selects slot 0, module 700, the WFSC
                    // output folder and the threaded start path.
                    if ("WFSC".equals(split[0])) {
                        QvrTestController.slotId = 0;
                        FactoryUtil.moduleId = 700;
                        dirBuilder.append("WFSC");
                        QvrTestController.running = true;
                        commandValid = 1;
                    } else if ("UFSC".equals(split[0])) {
                        // UFSC needs exactly two fields, for example "UFSC,ON". It selects slot 1,
                        // module 701, the UFSC folder and the direct logger run.
                        if (split.length == 2) {
                            QvrTestController.slotId = 1;
                            FactoryUtil.moduleId = 701;
                            dirBuilder.append("UFSC");
                            // The second field must equal "ON" exactly; any other value leaves the
                            // display mode at "off".
                            if ("on".toUpperCase().equals(split[1])) {
                                QvrTestController.displayMode = "on";
                            }
                            QvrTestController.running = false;
                        } else {
                            Log.e("FACAM/Ncamtest501XVstMulticalTester", "initCommandStatus invalid UFSC command");
                            commandValid = 0;
                        }
                    } else {
                        Log.e("FACAM/Ncamtest501XVstMulticalTester", "initCommandStatus unsupported command ".concat(normalize));
                        commandValid = 0;
                    }
                    if (commandValid != 0) {
                        QvrTestController.statusText = dirBuilder.toString();
                    }
                } else {
                    Log.e("FACAM/Ncamtest501XVstMulticalTester", "initCommandStatus invalid command");
                    commandValid = 0;
                }
                // The checks run in order, and the first one that fails reports its code and skips
                // the rest: invalid command, then non-VST product, then non-factory binary.
                if (commandValid == 0) {
                    Log.e("FACAM/Ncamtest501XVstMulticalTester", "startCapture invalid command");
                    // Slot 0 is chosen so that the failure text at the end reads slot 0's status
                    // instead of the plain "NG" used for a negative slot.
                    QvrTestController.slotId = 0;
                    QvrTestController.reportError(41000001);
                } else if (!CameraUtils.isVstGen2Product()) {
                    Log.e("FACAM/Ncamtest501XVstMulticalTester", "startCapture unsupported command in not a VST product");
                    QvrTestController.reportError(41000003);
                } else if (!CameraUtils.isFactoryBinary()) {
                    Log.e("FACAM/Ncamtest501XVstMulticalTester", "startCapture unsupported command in user binary");
                    QvrTestController.reportError(41000002);
                } else {
                    boolean composed = true;
                    if (QvrTestController.slotId >= 0) {
                        // Example: for UFSC,ON with eye names E1 and E2 the command becomes
                        // "qvrdatalogger -j -d 1 -n E1:flash_mode=on -n E2:flash_mode=on -o "
                        // followed by the output directory. WFSC uses -d 60 and the tracking mode
                        // names with no flash option.
                        StringBuilder cmdBuilder = new StringBuilder("qvrdatalogger -j");
                        cmdBuilder.append(" -d ");
                        String flashOption = ":flash_mode=";
                        String[] names = null;
                        int testState = QvrTestController.slotId;
                        if (testState == 0) {
                            cmdBuilder.append(60);
                            names = QvrTestController.trackingModes;
                            flashOption = null;
                        } else if (testState == 1) {
                            cmdBuilder.append(1);
                            names = QvrTestController.eyeNames;
                        } else {
                            Log.e("FACAM/Ncamtest501XVstMulticalTester", "composeQvrLoggerCommand unsupported status : " + QvrTestController.slotId);
                            composed = false;
                        }
                        if (composed) {
                            for (String name : names) {
                                cmdBuilder.append(" -n ");
                                cmdBuilder.append(name);
                                if (!TextUtils.isEmpty(flashOption)) {
                                    cmdBuilder.append(flashOption);
                                    cmdBuilder.append(QvrTestController.displayMode);
                                }
                            }
                            cmdBuilder.append(" -o ");
                            cmdBuilder.append(QvrTestController.statusText);
                            QvrTestController.startCommand = cmdBuilder.toString();
                            LogHelper.logAppended(new StringBuilder("composeQvrLoggerCommand : "), QvrTestController.startCommand, "FACAM/Ncamtest501XVstMulticalTester");
                        }
                    } else {
                        Log.e("FACAM/Ncamtest501XVstMulticalTester", "composeQvrLoggerCommand no test status selected");
                        composed = false;
                    }
                    if (!composed) {
                        QvrTestController.reportError(41000007);
                    } else {
                        boolean outputReady;
                        if (TextUtils.isEmpty(QvrTestController.statusText)) {
                            Log.e("FACAM/Ncamtest501XVstMulticalTester", "prepareOutputStorage no result directory set");
                            outputReady = false;
                        } else {
                            // outputReady depends only on statusText being non-empty; a missing
                            // directory is created first.
                            if (!FactoryUtil.checkDirectoryExists(QvrTestController.statusText)) {
                                FactoryUtil.makeDirectory(QvrTestController.statusText, true, true, true);
                            }
                            outputReady = true;
                        }
                        if (!outputReady) {
                            Log.e("FACAM/Ncamtest501XVstMulticalTester", "startCapture failed to create capture output directory");
                            QvrTestController.reportError(41000008);
                        } else if (QvrTestController.running) {
                            Thread thread = new Thread(new ActionRunnable(0));
                            QvrTestController.qvrThread = thread;
                            thread.start();
                            try {
                                // After a 2000 ms grace period the slot status must be "none" or
                                // "TESTING" to count as started; any other status means the logger
                                // failed during start-up.
                                Thread.sleep(2000);
                                String vstNorritraError = FactoryUtil.getVstNorritraError(QvrTestController.slotId);
                                if (!"none".equals(vstNorritraError) && !"TESTING".equals(vstNorritraError)) {
                                    Log.e("FACAM/Ncamtest501XVstMulticalTester", "startCapture error during init time");
                                } else {
                                    started = true;
                                }
                            } catch (Exception e) {
                                Log.e("FACAM/Ncamtest501XVstMulticalTester", "startCapture exception during sleep " + e.getMessage());
                                started = true;
                            }
                            if (started) {
                                new Thread(new ActionRunnable(1)).start();
                            }
                        } else if (QvrTestController.runQvrDataLogger(QvrTestController.startCommand)) {
                            started = true;
                        }
                    }
                }
                // Every failure after the busy check ends here: detail becomes "NG_" plus the
                // slot's status text, and resultCode2 becomes -2.
                if (!started) {
                    Log.i("FACAM/Ncamtest501XVstMulticalTester", "getResult currentTestState : " + QvrTestController.slotId);
                    int state = QvrTestController.slotId;
                    String stateText = "NG";
                    if (state < 0) {
                        Log.e("FACAM/Ncamtest501XVstMulticalTester", "getResult no test performed");
                    } else {
                        stateText = FactoryUtil.getVstNorritraError(state);
                    }
                    String failResult = sb.append(stateText).toString();
                    this.detail = failResult;
                    this.resultCode2 = -2;
                }
                setResult(this.detail);
                return this.resultCode2;
        }
    }
}
