/*
 * Runs a norritra testlet chosen from the "arg4" extra, behind background-job checks. executeImpl
 * refuses to run while the activity is paused, resets the shared FactoryUtil error state and
 * module id, and checks two stored norritra error strings for a pending job before calling the
 * inherited execution. createTestlet maps argument prefixes to testlet classes and, for some, sets
 * the static FactoryUtil.moduleId and a log tag. Failures return -2; on the background-job path
 * the detail is the last FactoryUtil error code.
 */
package camera.testlet3;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import app.listener.TestletListener;
import app.camera.CameraController;
import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FactoryUtil;
import app.log.LogHelper;
import app.norritra.testlet.NorritraDataTestlet;
import app.norritra.testlet.NorritraReadParameterTestlet;
import app.norritra.testlet.NorritraReadTestlet;
import app.norritra.testlet.NorritraTestlet;
import camera.testlet.BaseTestlet;
import camera.testlet2.CameraTestlet;
import com.sec.android.app.camera.processor.norritra.NorritraManager;

import java.util.Arrays;

/**
 * Chooses the norritra testlet from the "arg4" extra. The generic "NORRITRA" prefix is tested last
 * because every specific prefix also starts with it.
 */
public final class TestletSelector extends CameraTestlet {
    /**
     * Passed to NorritraTestlet for the generic "NORRITRA" prefix only; it defaults to false.
     */
    public boolean legacyMode;

    @Override
    public final BaseTestlet createTestlet() {
        String stringExtra = this.statusIntent.getStringExtra("arg4");
        if (TextUtils.isEmpty(stringExtra)) {
            Log.e(this.tag, "getTestlet: no arg");
            return null;
        } else if (stringExtra.startsWith("NORRITRA_VERI")) {
            Intent intent = this.statusIntent;
            CameraController cameraController = this.cameraContext;
            ViewGroup viewGroup = this.container;
            TestletListener testletListener = this.listener;
            NorritraReadTestlet norritraReadTestlet = new NorritraReadTestlet(cameraController, viewGroup, testletListener, intent, true);
            // FactoryUtil.moduleId is static, so this assignment affects every later reader, not
            // only this testlet.
            FactoryUtil.moduleId = 902;
            norritraReadTestlet.keepCalFile = false;
            norritraReadTestlet.tag = "GARLEVEL/NorritraVeriTestlet";
            return norritraReadTestlet;
        } else if (stringExtra.startsWith("NORRITRA_READ")) {
            Intent intent2 = this.statusIntent;
            return new NorritraDataTestlet(this.cameraContext, this.container, this.listener, intent2, 1);
        } else if (stringExtra.startsWith("NORRITRA_OIS")) {
            Intent intent3 = this.statusIntent;
            CameraController cameraController2 = this.cameraContext;
            ViewGroup viewGroup2 = this.container;
            TestletListener testletListener2 = this.listener;
            NorritraReadTestlet norritraReadTestlet2 = new NorritraReadTestlet(cameraController2, viewGroup2, testletListener2, intent3, true);
            FactoryUtil.moduleId = 904;
            norritraReadTestlet2.keepCalFile = false;
            norritraReadTestlet2.tag = "GARLEVEL/NorritraOisTestlet";
            return norritraReadTestlet2;
        } else if (stringExtra.startsWith("NORRITRA_PARAMETER_READ")) {
            Intent intent4 = this.statusIntent;
            NorritraReadParameterTestlet norritraReadParameterTestlet = new NorritraReadParameterTestlet(this.cameraContext, this.container, this.listener, intent4);
            FactoryUtil.moduleId = 905;
            norritraReadParameterTestlet.tag = "GARLEVEL/NorritraParameterReadTestlet";
            return norritraReadParameterTestlet;
        } else if (!stringExtra.startsWith("NORRITRA_INIT_DATA") && !stringExtra.contains("writeEmptyNorritra")) {
            if (stringExtra.startsWith("NORRITRA")) {
                Intent intent5 = this.statusIntent;
                boolean z = this.legacyMode;
                CameraController cameraController3 = this.cameraContext;
                ViewGroup viewGroup3 = this.container;
                TestletListener testletListener3 = this.listener;
                return new NorritraTestlet(cameraController3, viewGroup3, testletListener3, intent5, z);
            }
            // Non-norritra arguments yield null, as an empty argument does.
            Log.e(this.tag, "getTestlet: unsupported ".concat(stringExtra));
            return null;
        } else {
            Intent intent6 = this.statusIntent;
            return new NorritraDataTestlet(this.cameraContext, this.container, this.listener, intent6, 0);
        }
    }

    @Override
    public final int executeImpl() throws InterruptedException {
        // A paused activity fails at once with -2, before any shared state is reset.
        if (CameraUtils.isActivityPaused(this.cameraContext.getContext())) {
            setResultCode(-2);
            return -2;
        }
        FactoryUtil.resetErrorState();
        // Module id 900 is the default for this run; createTestlet overwrites it for the verify,
        // OIS and parameter-read kinds.
        FactoryUtil.moduleId = 900;
        // With no NorritraManager instance the regular flow is skipped, and execution drops to the
        // -2 path below.
        if (NorritraManager.instance != null) {
            String[] strArr = {FactoryUtil.getNorritraError(0), FactoryUtil.getNorritraError(1)};
            LogHelper.logInfo(new StringBuilder("isProcessingInBackground fetch errors : "), Arrays.toString(strArr), "GARLEVEL/NorritraManager");
            int i = 0;
            while (true) {
                if (i >= 2) {
                    // no background job pending, run the regular flow
                    int result = super.executeImpl();
                    // Negative inherited results are folded into -2; zero and positive results
                    // pass through.
                    return result >= 0 ? result : -2;
                }
                // An error string containing an underscore marks a background job. Its parts are
                // joined into one number, so "12_34" reports 1234 with type "T".
                String[] split = strArr[i].split("_");
                if (split.length > 1) {
                    LogHelper.logInfo(new StringBuilder("isProcessingInBackground exists background job : "), Arrays.toString(split), "GARLEVEL/NorritraManager");
                    FactoryUtil.reportError("T", Integer.parseInt(TextUtils.join("", split)));
                    // The break leaves the loop at the first pending job, so only one error is
                    // reported and execution reaches the -2 path.
                    break;
                }
                i++;
            }
        }
        String str = this.tag;
        Log.e(str, "Background processing " + NorritraManager.instance);
        // Both -2 exits share this path, and the detail carries FactoryUtil.lastErrorCode.
        setResultDetail(FactoryUtil.lastErrorCode, -2);
        return -2;
    }

    public TestletSelector(CameraController cameraController, ViewGroup viewGroup, TestletListener testletListener, Intent intent) {
        super(cameraController, viewGroup, testletListener, intent);
    }
}
