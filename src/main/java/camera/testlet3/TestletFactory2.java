/*
 * Builds the testlet object for one test-menu item, using one of several creation tables picked by
 * the kind given to the constructor. createTestlet first switches on kind (0 to 6, with any other
 * value going to a default table). It then switches on item.ordinal() and builds a BaseTestlet
 * subclass from the caller's controller, container, listener and status intent. Before returning
 * the object, it sets fields such as tag, capture mode, sub-testlets or inflated panels. In every
 * table an unmatched ordinal is logged under that table's own log tag and yields null. Kind 0 can
 * first release extra cameras held by the shared MultiCameraManager, and can return a multi-camera
 * testlet before its ordinal table is read.
 */
package camera.testlet3;

import com.sec.android.app.camera.R;

import android.content.Intent;
import android.hardware.camera2.CaptureResult;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sec.android.app.camera.feature.Feature;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.calibration.CalibrationStep;
import app.calibration.FoldTestlet;
import app.calibration.ModeCaptureController;
import app.calibration.NorritraTestlet;
import app.fentato.DngCaptureMenuTestlet;
import app.fentato.SensorCaptureTestlet;
import app.camera.CameraController;
import app.camera.MultiCameraManager;
import app.camera.service.CaptureMode;
import app.camera.service.StoragePaths;
import app.camera.service.TestMenuItem;
import app.camera.sysfs.FactoryUtil;
import app.camera.testlet.CaptureController;
import app.camera.testlet.NorritraCaptureTestlet;
import app.camera.ui.ButtonPanel;
import app.camera2.CalibrationInfoSource;
import app.camera2.CameraIdManager;
import app.constraint.ResourceHolder;
import garlevel.hardware.DeviceStateManager;
import app.hwtest.CameraListTest;
import app.hwtest.CameraSequenceTest;
import app.hwtest.FoldHardwareMegaTestlet;
import app.hwtest.HardwareMegaTestlet;
import app.hwtest.OisGyroTest;
import app.hwtest.VisionCameraTest;
import app.hwtest.VisionSubTestlet;
import app.listener.TestletListener;
import app.log.LogHelper;
import app.ois.OisAutoTestController;
import app.scampara.ScamParaSensorTestlet;
import app.scampara.ScamParaTestlet;
import app.test.view.DualPreTestlet;
import app.test.view.PreTestlet;
import app.test.view.SwitchCameraTestlet;
import app.util.IntentDecoder;
import camera.testlet.AeAfTestlet;
import camera.testlet.BaseTestlet;
import camera.testlet.CaptureDualTestlet;
import camera.testlet.CaptureTestlet;
import camera.testlet.CreateSessionTestlet;
import camera.testlet.FactoryCameraTestlet;
import camera.testlet.MultiCameraOpenTestlet;
import camera.testlet.MultiTestGeneratorTestlet;
import camera.testlet.OpenTestlet;
import camera.testlet.PreviewAtCommandTestlet;
import camera.testlet.PreviewTestlet;

/**
 * The factory holds only the kind chosen at construction, which cannot change afterwards, so every
 * call on one instance uses the same creation table.
 */
public final class TestletFactory2 {
    /**
     * Selects the creation table: 0 to 6 each have their own switch, and any other value, for
     * example 7 or -1, uses the default table for ordinals 17 to 24.
     */
    public final int kind;

    /**
     * The kind is stored without a range check, so an unknown value is not rejected here; it
     * routes later calls to the default table.
     */
    public TestletFactory2(int kind) {
        this.kind = kind;
    }

    // Creates a pre-test testlet for the given camera position code.
    public static PreTestlet createTagged(CameraController c, ViewGroup p, TestletListener l, Intent s, String tag) {
        // The position code is written to the testlet's tag, and the camera it names becomes
        // lastName, the camera that the testlet opens, as for the DualPreTestlet items.
        PreTestlet t = new PreTestlet(c, p, l, s);
        // The tag holds the raw position code, for example "F1", not a slash-separated log name
        // like the other items. The same code is resolved through getCameraId to pick the camera
        // id stored in lastName.
        t.tag = tag; t.lastName = t.cameraManager.getCameraId(tag); return t;
    }

    /**
     * Returns a newly built testlet, or null when the active table has no entry for the item's
     * ordinal. The four context arguments are passed through to the chosen constructor. item must
     * be non-null because its ordinal is always read. In kind 0, status must also be non-null,
     * because its "single_from_multi" extra is read on every call.
     */
    public final BaseTestlet createTestlet(TestMenuItem item, CameraController controller, ViewGroup p, TestletListener listener, Intent status) {
        // Each case returns directly, so exactly one table is consulted per call and no case falls
        // into another.
        switch (kind) {
            case 0: {
                TestMenuItem[] blockedCodes = IntentDecoder.blockedCodes;
                // Camera cleanup runs only on VST products that are not AR glass products. The
                // item must also be blocked for the user by IntentDecoder or be one of the three
                // listed items; for all other items, cameras stay as they are.
                if (Feature.isVstProduct() && !Feature.isArGlassProduct() && (IntentDecoder.isBlockedForUser(item) || item == TestMenuItem.NCAMTEST_005X || item == TestMenuItem.NCAMTEST_022X || item == TestMenuItem.NCAMTEST_5320)) {
                    MultiCameraManager multiCameraManager = MultiCameraManager.instance;
                    if (multiCameraManager != null) {
                        // holder is cast to a CopyOnWriteArrayList, whose iterator walks a
                        // snapshot, so ids added or removed during the count do not throw
                        // ConcurrentModificationException.
                        CopyOnWriteArrayList cameraIds = (CopyOnWriteArrayList) multiCameraManager.holder;
                        // With fewer than two known camera ids there can be at most one active
                        // camera, so nothing is counted or released.
                        if (cameraIds.size() >= 2) {
                            int openCount = 0;
                            try {
                                Iterator it = cameraIds.iterator();
                                while (it.hasNext()) {
                                    // Counts the ids that the manager reports as active. For
                                    // example, with ids "0", "1" and "2", where "0" and "2" are
                                    // active, openCount ends at 2 and the release loop below runs.
                                    if (multiCameraManager.isCameraActive((String) it.next())) {
                                        openCount++;
                                    }
                                }
                            } catch (Exception ex) {
                                // The exception is only logged, and creating the testlet goes on
                                // normally afterwards.
                                Log.e("GARLEVEL/MultiCameraManager", ex.toString());
                                // a failed count leaves every camera open
                                openCount = 0;
                            }
                            // With several cameras active, release all but the preview camera
                            if (openCount > 1) {
                                ConcurrentHashMap cameraMap = (ConcurrentHashMap) multiCameraManager.cameraMap;
                                // ConcurrentHashMap key-set iterators are weakly consistent, so
                                // releasing a camera while walking the keys does not throw
                                // ConcurrentModificationException even if releaseCamera changes
                                // the map.
                                Iterator it2 = ((AbstractMap) cameraMap).keySet().iterator();
                                while (it2.hasNext()) {
                                    String key = (String) it2.next();
                                    // This is a reference comparison against the controller stored
                                    // for each key. For example, with map {"0": A, "2": B} and
                                    // previewCamera A, only "2" is released, and the preview
                                    // camera's entry is kept.
                                    if ((CameraController) multiCameraManager.previewCamera != cameraMap.get(key)) {
                                        multiCameraManager.releaseCamera(key);
                                    }
                                }
                            }
                        }
                    }
                }
                // Starts as null so that, when neither multi-camera branch below matches, control
                // falls through to the ordinal table.
                BaseTestlet testlet = null;
                // The multi-camera testlets are considered only when the intent has no
                // "single_from_multi" extra, or an empty one. With that extra set, the item always
                // goes to the ordinal table.
                if (TextUtils.isEmpty(status.getStringExtra("single_from_multi"))) {
                    // On VST non-glass products, NCAMTEST_004X gets the multi-camera open testlet
                    // in two cases: the intent carries a quoted argument containing a comma, or
                    // the "arg4" extra maps to an empty camera type. Otherwise it drops through to
                    // its ordinal entry.
                    if (Feature.isVstProduct() && !Feature.isArGlassProduct() && item == TestMenuItem.NCAMTEST_004X && (IntentDecoder.hasQuotedArgWithComma(status) || TextUtils.isEmpty(CameraIdManager.INSTANCE.getCameraType(status.getStringExtra("arg4"))))) {
                        testlet = new MultiCameraOpenTestlet(controller, p, listener, status);
                    } else if (Feature.isVstProduct() && !Feature.isArGlassProduct() && (item == TestMenuItem.NCAMTEST_0100 || item == TestMenuItem.NCAMTEST_510Data)) {
                        // The final flag is true only when no quoted comma argument is present, so
                        // the same item yields two configurations of the generator, depending on
                        // the intent.
                        testlet = new MultiTestGeneratorTestlet(
                                controller,
                                p,
                                listener,
                                status,
                                !IntentDecoder.hasQuotedArgWithComma(status));
                    }
                }
                // A multi-camera testlet skips the ordinal table entirely, and none of the tag or
                // mode setup below is applied to it.
                if (testlet != null) {
                    return testlet;
                }
                // The switch keys on the enum constant's declaration position. Reordering or
                // inserting TestMenuItem constants therefore changes which testlet each item
                // receives in every table.
                switch (item.ordinal()) {
                    case 48:
                        // The split-preview feature flag is passed into the constructor here,
                        // whereas some other items assign it to a field after construction.
                        testlet = new LensCodeTestlet(controller, p, listener, status, Feature.FEATURE_SUPPORT_SPLIT_PREVIEW);
                        break;
                    case 49: {
                        // The int argument picks the binning variant (0 here, with variants 0 to 9
                        // used across this table). tag, captureMode and extraArg are assigned
                        // after construction, replacing whatever the constructor left in them.
                        BinningTestlet binningTestlet = new BinningTestlet(controller, p, listener, status, 0, false);
                        testlet = binningTestlet;
                        testlet.tag = "FACAM/Ncamtest002XTestlet";
                        // Pairs DNG capture with the "raw_capture_mode" extra argument; ordinal 64
                        // uses the same extra argument with DNG_BINNING.
                        binningTestlet.captureMode = CaptureMode.DNG;
                        binningTestlet.extraArg = "raw_capture_mode";
                        break;
                    }
                    case 50: {
                        BinningTestlet binningTestlet = new BinningTestlet(controller, p, listener, status, 1, false);
                        testlet = binningTestlet;
                        testlet.tag = "FACAM/Ncamtest003XTestlet";
                        // This variant gets the "bittest" extra argument. Its captureMode is not
                        // assigned here, so it keeps the constructor's value.
                        binningTestlet.extraArg = "bittest";
                        break;
                    }
                    case 51: {
                        RawCaptureTestlet rawCaptureTestlet = new RawCaptureTestlet(controller, p, listener, status, 0);
                        testlet = rawCaptureTestlet;
                        // norriTra follows the split-preview feature flag, as it also does for the
                        // flash-reset testlet at ordinal 69.
                        rawCaptureTestlet.norriTra = Feature.FEATURE_SUPPORT_SPLIT_PREVIEW;
                        break;
                    }
                    case 52:
                        testlet = new RawCaptureTestlet(controller, p, listener, status, 1);
                        break;
                    case 53:
                        // Uses the five-argument constructor without the boolean, and sets no tag
                        // or capture mode, so this variant keeps all constructor defaults; ordinal
                        // 65 does the same with variant 6.
                        testlet = new BinningTestlet(controller, p, listener, status, 2);
                        break;
                    case 54: {
                        BinningTestlet binningTestlet = new BinningTestlet(controller, p, listener, status, 3, false);
                        testlet = binningTestlet;
                        testlet.tag = "FACAM/Ncamtest007XTestlet";
                        // Variants 3, 8 and 9 all use BINNING, so for these three items only the
                        // variant number and tag differ.
                        binningTestlet.captureMode = CaptureMode.BINNING;
                        break;
                    }
                    case 55: {
                        BinningTestlet binningTestlet = new BinningTestlet(controller, p, listener, status, 4, false);
                        testlet = binningTestlet;
                        testlet.tag = "FACAM/Ncamtest008XTestlet";
                        binningTestlet.captureMode = CaptureMode.TEMPLATE_VIDEO;
                        break;
                    }
                    case 56: {
                        ResolutionTestlet resolutionTestlet = new ResolutionTestlet(controller, p, listener, status);
                        testlet = resolutionTestlet;
                        testlet.tag = "FACAM/Ncamtest009XTestlet";
                        resolutionTestlet.captureMode = CaptureMode.BURST_CAPTURE;
                        break;
                    }
                    case 57:
                        // The four-argument form is used here, while ordinals 58 and 59 pass
                        // variants 1 and 2 and give each its own tag.
                        testlet = new TakePhotoTestlet(controller, p, listener, status);
                        break;
                    case 58:
                        testlet = new TakePhotoTestlet(controller, p, listener, status, 1);
                        testlet.tag = "FACAM/Ncamtest0101Testlet";
                        break;
                    case 59:
                        testlet = new TakePhotoTestlet(controller, p, listener, status, 2);
                        testlet.tag = "FACAM/Ncamtest0102Testlet";
                        break;
                    case 60:
                        // FactoryCameraTestlet is shared by several tables, with the int choosing
                        // the test: 1 to 8 appear in this table, 13 in the pre-test table and 14
                        // in the service-center table.
                        testlet = new FactoryCameraTestlet(controller, p, listener, status, 2, false);
                        testlet.tag = "FACAM/Ncamtest012XTestlet";
                        break;
                    case 61:
                        // The NorriTra testlet keeps its constructor tag, unlike the default
                        // variant below, which gets an explicit tag and result code.
                        testlet = new NorriTraTestlet(controller, p, listener, status, 0);
                        break;
                    case 62: {
                        DefaultNorriTraTestlet defaultNorriTraTestlet = new DefaultNorriTraTestlet(controller, p, listener, status, 0);
                        testlet = defaultNorriTraTestlet;
                        testlet.tag = "FACAM/Ncamtest0111Testlet";
                        // The result code is explicitly reset to 0 after construction.
                        defaultNorriTraTestlet.resultCode = 0;
                        break;
                    }
                    case 63:
                        testlet = new FactoryCameraTestlet(controller, p, listener, status, 1, false);
                        testlet.tag = "FACAM/Ncamtest0112Testlet";
                        break;
                    case 64: {
                        BinningTestlet binningTestlet = new BinningTestlet(controller, p, listener, status, 5, false);
                        testlet = binningTestlet;
                        testlet.tag = "FACAM/Ncamtest020XTestlet";
                        binningTestlet.captureMode = CaptureMode.DNG_BINNING;
                        binningTestlet.extraArg = "raw_capture_mode";
                        break;
                    }
                    case 65:
                        testlet = new BinningTestlet(controller, p, listener, status, 6);
                        break;
                    case 66: {
                        NorriTraAlignTestlet norriTraAlignTestlet = new NorriTraAlignTestlet(controller, p, listener, status, 1);
                        testlet = norriTraAlignTestlet;
                        // The norritra check is explicitly left enabled for this alignment
                        // variant.
                        norriTraAlignTestlet.skipNorritraCheck = false;
                        testlet.tag = "FACAM/Ncamtest022XTestlet";
                        break;
                    }
                    case 67: {
                        BinningTestlet binningTestlet = new BinningTestlet(controller, p, listener, status, 7, false);
                        testlet = binningTestlet;
                        testlet.tag = "FACAM/Ncamtest023XTestlet";
                        binningTestlet.captureMode = CaptureMode.RECORD_HIGH;
                        break;
                    }
                    case 68: {
                        BasicTestlet basicTestlet = new BasicTestlet(controller, p, listener, status);
                        testlet = basicTestlet;
                        testlet.tag = "FACAM/Ncamtest024XTestlet";
                        // This basic testlet is the only one in this table set to HIGH_RESOLUTION
                        // capture.
                        basicTestlet.captureMode = CaptureMode.HIGH_RESOLUTION;
                        break;
                    }
                    case 69: {
                        FlashResetTestlet flashResetTestlet = new FlashResetTestlet(controller, p, listener, status, 0);
                        testlet = flashResetTestlet;
                        testlet.tag = "FACAM/Ncamtest025XTestlet";
                        // Both the tag and the split-preview flag are set after construction for
                        // flash-reset variant 0.
                        flashResetTestlet.norriTra = Feature.FEATURE_SUPPORT_SPLIT_PREVIEW;
                        break;
                    }
                    case 70: {
                        BinningTestlet binningTestlet = new BinningTestlet(controller, p, listener, status, 8, false);
                        testlet = binningTestlet;
                        testlet.tag = "FACAM/Ncamtest026XTestlet";
                        binningTestlet.captureMode = CaptureMode.BINNING;
                        break;
                    }
                    case 71: {
                        BinningTestlet binningTestlet = new BinningTestlet(controller, p, listener, status, 9, false);
                        testlet = binningTestlet;
                        testlet.tag = "FACAM/Ncamtest027XTestlet";
                        binningTestlet.captureMode = CaptureMode.BINNING;
                        break;
                    }
                    case 79:
                        // Sequential multi-camera variant 0 belongs to this table; variant 1 is
                        // built by the service-center table for ordinal 159.
                        testlet = new SequentialMultiTestlet(controller, p, listener, status, 0);
                        testlet.tag = "FACAM/Ncamtest107XMultiTestlet";
                        break;
                    case 92:
                        // Variants 3, 7 and 8 use the five-argument constructor and keep the
                        // constructor's tag.
                        testlet = new FactoryCameraTestlet(controller, p, listener, status, 3);
                        break;
                    case 98:
                        testlet = new FactoryCameraTestlet(controller, p, listener, status, 4, false);
                        testlet.tag = "FACAM/Ncamtest1380Testlet";
                        break;
                    case 99: {
                        DepthTestlet depthTestlet = new DepthTestlet(controller, p, listener, status);
                        testlet = depthTestlet;
                        // The depth counters start at zero. Each of the three arrays has five
                        // Float slots that start as null, so unboxing a slot before it is filled
                        // would throw NullPointerException.
                        depthTestlet.countDepth = 0;
                        depthTestlet.retryCount = 0;
                        depthTestlet.sumX = new Float[5];
                        depthTestlet.sumY = new Float[5];
                        depthTestlet.sumXF32 = new Float[5];
                        testlet.tag = "FACAM/Ncamtest1390Testlet";
                        break;
                    }
                    case 100:
                        // NorritraAlignTestlet is built with no further field setup, so it relies
                        // entirely on its constructor.
                        testlet = new NorritraAlignTestlet(controller, p, listener, status);
                        break;
                    case 101: {
                        CenterTestlet centerTestlet = new CenterTestlet(controller, p, listener, status);
                        testlet = centerTestlet;
                        // Calibration is skipped for this centering test.
                        centerTestlet.skipCalibration = true;
                        testlet.tag = "FACAM/Ncamtest1401Testlet";
                        break;
                    }
                    case 105: {
                        DepthNoiseTestlet depthNoiseTestlet = new DepthNoiseTestlet(controller, p, listener, status);
                        testlet = depthNoiseTestlet;
                        // Starts the noise sample counter at zero before any frames are collected.
                        depthNoiseTestlet.countNoise = 0;
                        depthNoiseTestlet.returnCode = 2;
                        // This holds 24 null-filled Float slots, and the code returned on success
                        // is 2.
                        depthNoiseTestlet.sumNoise = new Float[24];
                        testlet.tag = "FACAM/Ncamtest1520Testlet";
                        break;
                    }
                    case 113: {
                        LnTestlet lnTestlet = new LnTestlet(controller, p, listener, status);
                        testlet = lnTestlet;
                        // Starts with the default rear camera id before the arg4 lookup below.
                        lnTestlet.cameraType = CameraIdManager.INSTANCE.getDefaultRearId();
                        // A primitive float array, so its four slots start at 0.0f rather than
                        // null, unlike the Float arrays of the depth testlets.
                        lnTestlet.values = new float[4];
                        lnTestlet.mipiRate = 0;
                        testlet.tag = "FACAM/Ncamtest301XTestlet";
                        // cameraType ends up as the id that getCameraId returns for the intent's
                        // "arg4" extra; this assignment replaces the default rear id set above.
                        lnTestlet.cameraType = testlet.cameraManager.getCameraId(testlet.statusIntent.getStringExtra("arg4"));
                        break;
                    }
                    case 114: {
                        // Lens-chart variant 1, named here as the SSM test. Ordinal 128 uses
                        // variant 0 and changes neither defaultMode nor tag.
                        LensChartTestlet ssmTestlet = new LensChartTestlet(controller, p, listener, status, 1);
                        testlet = ssmTestlet;
                        // Captures without waiting for the capture button.
                        ssmTestlet.defaultMode = true;
                        testlet.tag = "GARLEVEL/SsmTestlet";
                        break;
                    }
                    case 116:
                        // Sensor-tune variant 0; variant 1 is built for ordinal 134, and neither
                        // gets an explicit tag.
                        testlet = new SensorTuneTestlet(controller, p, listener, status, 0);
                        break;
                    case 117:
                        testlet = new CodeListTestlet(controller, p, listener, status);
                        break;
                    case 118:
                        // LensSettingTestlet variants 0 to 2 are created in this table and
                        // variants 3 and 4 in the ScamPara table, each with its own tag.
                        testlet = new LensSettingTestlet(controller, p, listener, status, 0);
                        testlet.tag = "FACAM/Ncamtest4020Testlet";
                        break;
                    case 122:
                        // Parameter variant 0 gets an explicit tag; variant 1 at ordinal 123 keeps
                        // the constructor's tag.
                        testlet = new ParameterTestlet(controller, p, listener, status, 0);
                        testlet.tag = "FACAM/Ncamtest407XTestlet";
                        break;
                    case 123:
                        testlet = new ParameterTestlet(controller, p, listener, status, 1);
                        break;
                    case 124:
                        testlet = new TokenCheckTestlet(controller, p, listener, status, 1);
                        testlet.tag = "FACAM/Ncamtest409XTestlet";
                        break;
                    case 128:
                        testlet = new LensChartTestlet(controller, p, listener, status, 0);
                        break;
                    case 129:
                    case 131:
                        // Ordinals 129 and 131 share this constructor call, which receives no
                        // item. The two items therefore get identical testlets, apart from what
                        // the status intent carries.
                        testlet = new camera.testlet2.CameraTestlet(controller, p, listener, status);
                        break;
                    case 132:
                        testlet = new FactoryCameraTestlet(controller, p, listener, status, 5, false);
                        testlet.tag = "FACAM/Ncamtest510XTestlet";
                        break;
                    case 133:
                        testlet = new LensSettingTestlet(controller, p, listener, status, 1);
                        testlet.tag = "FACAM/Ncamtest5110Testlet";
                        break;
                    case 134:
                        testlet = new SensorTuneTestlet(controller, p, listener, status, 1);
                        break;
                    case 136:
                        testlet = new LensSettingTestlet(controller, p, listener, status, 2);
                        testlet.tag = "FACAM/Ncamtest5160Testlet";
                        break;
                    case 137:
                        testlet = new FactoryCameraTestlet(controller, p, listener, status, 6, false);
                        testlet.tag = "FACAM/Ncamtest520XTestlet";
                        break;
                    case 140:
                        testlet = new FactoryCameraTestlet(controller, p, listener, status, 7);
                        break;
                    case 141:
                        testlet = new FactoryCameraTestlet(controller, p, listener, status, 8);
                        break;
                    case 142:
                        // Depth calibration for ordinal 142; the variant class for ordinal 144
                        // differs only by the suffix index assigned there.
                        testlet = new DepthCalTestlet(controller, p, listener, status);
                        break;
                    case 144: {
                        DepthCalTestletVariant ncamtest702XTestlet = new DepthCalTestletVariant(controller, p, listener, status);
                        testlet = ncamtest702XTestlet;
                        // Writes the second cal file, "<sysfs base>_cal_data2".
                        ncamtest702XTestlet.calSuffixIndex = 2;
                        testlet.tag = "FACAM/Ncamtest702XTestlet";
                        break;
                    }
                    case 146:
                        // UdcCalTestlet variants are spread over two tables: 1 and 2 here, and 3
                        // in the service-center table, which picks its command from the intent.
                        testlet = new UdcCalTestlet(controller, p, listener, status, 1);
                        break;
                    case 147: {
                        UdcCalTestlet udcCalTestlet = new UdcCalTestlet(controller, p, listener, status, 2, false);
                        testlet = udcCalTestlet;
                        testlet.tag = "FACAM/Ncamtest7050Testlet";
                        // Logs the instance's identity hash in hex under its tag, so log lines can
                        // name this particular object.
                        Log.i("FACAM/Ncamtest7050Testlet", Integer.toHexString(System.identityHashCode(testlet)));
                        // This variant always gets the fixed "CS_UDC_CAL" command, without
                        // consulting any intent extra.
                        udcCalTestlet.command = "CS_UDC_CAL";
                        break;
                    }
                    default:
                        // Ordinals with no case, for example 72 to 78, reach this point; the item
                        // is logged and null is returned.
                        Log.i("GARLEVEL/AtCommandTestletCreator", "getTestlet " + item);
                        testlet = null;
                        break;
                }
                return testlet;
            }
            // The hardware-test table handles only ordinals 10 to 16; every other ordinal returns
            // null.
            case 1: {
                BaseTestlet testlet = null;
                switch (item.ordinal()) {
                    case 10:
                        testlet = new FoldHardwareMegaTestlet(controller, p, listener, status);
                        // Only the fold mega testlet gets an explicit tag; the plain mega testlet
                        // for ordinal 11 keeps its constructor's tag.
                        testlet.tag = "GARLEVEL/HardwareFrontTestlet";
                        break;
                    case 11:
                        testlet = new HardwareMegaTestlet(controller, p, listener, status);
                        break;
                    case 12:
                        // The trailing true is passed straight to the vision test constructor; the
                        // sub-camera variant for ordinal 13 is a separate class.
                        testlet = new VisionCameraTest(controller, p, listener, status, true);
                        testlet.tag = "GARLEVEL/HardwareVisionTestlet";
                        break;
                    case 13:
                        testlet = new VisionSubTestlet(controller, p, listener, status);
                        break;
                    case 14: {
                        CameraListTest cameraListTest = new CameraListTest(controller, p, listener, status);
                        testlet = cameraListTest;
                        // The name list starts empty and is created fresh for each testlet, so
                        // lists are not shared between runs.
                        cameraListTest.cameraNames = new ArrayList<>();
                        testlet.tag = "GARLEVEL/HardwareVisionAllCameraTestlet";
                        Log.i("GARLEVEL/HardwareVisionAllCameraTestlet", Integer.toHexString(System.identityHashCode(testlet)));
                        break;
                    }
                    case 15: {
                        CameraSequenceTest sequenceTest = new CameraSequenceTest(controller, p, listener, status);
                        testlet = sequenceTest;
                        testlet.tag = "GARLEVEL/HardwareTOFTestlet";
                        ViewGroup container = testlet.container;
                        // The button panel is built on the testlet's own container, with the
                        // sequence test passed in as the second argument.
                        ButtonPanel buttonPanel = new ButtonPanel(container, sequenceTest);
                        // After the buttons are laid out, only the left button shows text, the
                        // localized "next" string; center and right are blanked, and the panel is
                        // shown last, once all texts are set.
                        buttonPanel.layoutButtons(5);
                        String buttonText = testlet.cameraContext.getContext()
                               .getString(R.string.hw_test_next);
                        ((Button) buttonPanel.leftButton).setText(buttonText);
                        ((Button) buttonPanel.centerButton).setText("");
                        ((Button) buttonPanel.rightButton).setText("");
                        buttonPanel.show();
                        break;
                    }
                    case 16: {
                        // Every field of the gyro self-test is set before the object is returned,
                        // so a new instance never starts with data left from another run.
                        OisGyroTest oisGyroTest = new OisGyroTest(controller, p, listener, status);
                        testlet = oisGyroTest;
                        // The test starts running with result 1, with all four data slots empty
                        // and the finished flag cleared.
                        oisGyroTest.running2 = true;
                        oisGyroTest.result = 1;
                        oisGyroTest.initialData = null;
                        oisGyroTest.initialValues = null;
                        oisGyroTest.selfTestData = null;
                        oisGyroTest.selfTestValues = null;
                        oisGyroTest.finished = false;
                        testlet.tag = "GARLEVEL/HardwareOisGyroSelfTestlet";
                        break;
                    }
                    default:
                        // testlet stays at its initial null, so an unknown hardware ordinal
                        // returns null.
                        Log.i("GARLEVEL/HwTestletCreator", "getTestlet " + item);
                        break;
                }
                return testlet;
            }
            case 2: {
                OisAutoTestController testlet;
                // The key-string table has exactly one entry, ordinal 44; any other ordinal is
                // logged and returns null.
                if (item.ordinal() != 44) {
                    Log.i("GARLEVEL/KeyStringTestletCreator", "getTestlet " + item);
                    testlet = null;
                } else {
                    testlet = new OisAutoTestController(controller, p, listener, status);
                    // The test is flagged as running, with result 1, before its panel is built.
                    testlet.running3 = true;
                    testlet.result = 1;
                    testlet.tag = "FACAM/T4562580OisAutoTestTestlet";
                    ViewGroup container = testlet.container;
                    // A new MultiCameraManager is used here as a plain holder for the inflated
                    // panel. Its context and previewCamera are empty strings, holder keeps the root
                    // view, and cameraMap gets a LinearLayout from that view.
                    MultiCameraManager panel = new MultiCameraManager(3);
                    panel.context = "";
                    panel.previewCamera = "";
                    // Inflating with the container as parent but attachToRoot false gives the root
                    // view the container's layout parameters without adding it; the explicit
                    // addView below attaches it.
                    View rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.ois_auto_test_panel, container, false);
                    panel.holder = rootView;
                    panel.cameraMap = (LinearLayout) rootView.findViewById(R.id.camera_map);
                    container.addView(rootView);
                    // Both the recalibrate and restart buttons send their clicks to the testlet
                    // itself, which setOnClickListener requires to be a View.OnClickListener.
                    rootView.findViewById(R.id.recalibrate).setOnClickListener(testlet);
                    rootView.findViewById(R.id.restart).setOnClickListener(testlet);
                    testlet.views = panel;
                    // The threshold is kept as a string and defaults to "0" unless a non-empty
                    // "arg2" extra replaces it below.
                    testlet.threshold = "0";
                    String powerArg = status.getStringExtra("arg1");
                    // Power is kept on only when "arg1" is exactly "keepPowerOn", matched
                    // case-sensitively; any other value, or none, leaves keepingPowerOn at its
                    // constructor value.
                    if (!TextUtils.isEmpty(powerArg) && "keepPowerOn".equals(powerArg)) {
                        Log.i(testlet.tag, "request to keep power on status for ACT test");
                        testlet.keepingPowerOn = true;
                    }
                    String thresholdArg = status.getStringExtra("arg2");
                    // The threshold is taken as given, not parsed or range-checked here. For
                    // example, arg2 "15" stores "15" and logs "input threshold : 15".
                    if (!TextUtils.isEmpty(thresholdArg)) {
                        testlet.threshold = thresholdArg;
                        String logTag = testlet.tag;
                        LogHelper.appendAndLog(new StringBuilder("input threshold : "), testlet.threshold, logTag);
                    }
                }
                return testlet;
            }
            // The pre-test table maps most items to position-coded testlets through createTagged,
            // and the dual and on/off items to their own classes.
            case 3: {
                BaseTestlet testlet = null;
                switch (item.ordinal()) {
                    case 25:
                        // Ordinals 25 to 27 map to front codes F1 to F3, and 31, 32 and 34 map to
                        // rear codes R1 to R3.
                        testlet = createTagged(controller, p, listener, status, "F1");
                        break;
                    case 26:
                        testlet = createTagged(controller, p, listener, status, "F2");
                        break;
                    case 27:
                        testlet = createTagged(controller, p, listener, status, "F3");
                        break;
                    case 28:
                        testlet = new FactoryCameraTestlet(controller, p, listener, status, 13, false);
                        testlet.tag = "GARLEVEL/PreUpperTestlet";
                        break;
                    case 29: {
                        // DualPreTestlet variant 2 gets a slash-separated log tag, and its camera
                        // is resolved from the "U1" code, in the same way createTagged resolves
                        // its code.
                        DualPreTestlet dualTestlet = new DualPreTestlet(controller, p, listener, status, 2);
                        testlet = dualTestlet;
                        dualTestlet.tag = "GARLEVEL/PreUpperMipiTestlet";
                        dualTestlet.lastName = dualTestlet.cameraManager.getCameraId("U1");
                        break;
                    }
                    case 31:
                        testlet = createTagged(controller, p, listener, status, "R1");
                        break;
                    case 32:
                        testlet = createTagged(controller, p, listener, status, "R2");
                        break;
                    case 33: {
                        DualPreTestlet megaDualTestlet = new DualPreTestlet(controller, p, listener, status, 0);
                        testlet = megaDualTestlet;
                        // The dual testlet gets a second capture testlet as its session helper,
                        // sharing the same controller, container, listener and intent.
                        megaDualTestlet.sessionHelper = new CaptureDualTestlet(controller, p, listener, status);
                        megaDualTestlet.tag = "GARLEVEL/PreMegaDualTestlet";
                        megaDualTestlet.lastName = megaDualTestlet.cameraManager.getCameraId("21");
                        break;
                    }
                    case 34:
                        testlet = createTagged(controller, p, listener, status, "R3");
                        break;
                    case 39: {
                        // Variant 1 reuses the "R1" code, the same camera code as ordinal 31, but
                        // with the dual testlet's flash setup and its own tag.
                        DualPreTestlet flashTestlet = new DualPreTestlet(controller, p, listener, status, 1);
                        testlet = flashTestlet;
                        flashTestlet.tag = "GARLEVEL/PreMegaMainWithFlashTestlet";
                        flashTestlet.lastName = flashTestlet.cameraManager.getCameraId("R1");
                        break;
                    }
                    case 40: {
                        SwitchCameraTestlet onOffTestlet = new SwitchCameraTestlet(controller, p, listener, status);
                        testlet = onOffTestlet;
                        // The switch result starts at 1 before any on/off cycle runs.
                        onOffTestlet.switchResult = 1;
                        ViewGroup container = onOffTestlet.container;
                        // The holder collects the on/off views: an empty auxiliary map, the
                        // inflated root as primary, and the "onoff_panel" layout as extra. It is
                        // attached to the testlet only after the root view is in the container.
                        ResourceHolder resourceHolder = new ResourceHolder();
                        resourceHolder.auxiliary = new HashMap<>();
                        View rootView = LayoutInflater.from(container.getContext())
                                .inflate(R.layout.pre_upper_on_off, container, false);
                        resourceHolder.primary = rootView;
                        resourceHolder.extra = (LinearLayout) rootView.findViewById(R.id.onoff_panel);
                        container.addView(rootView);
                        onOffTestlet.resourceHolder = resourceHolder;
                        onOffTestlet.tag = "GARLEVEL/PreUpperOnOffTestlet";
                        break;
                    }
                    default:
                        Log.i("GARLEVEL/PreTestletCreator", "getTestlet " + item);
                        testlet = null;
                        break;
                }
                return testlet;
            }
            case 4: {
                // The ScamPara table handles ordinals 0 to 9, and every testlet it builds is a
                // PreviewTestlet, so intervalMs can be set through the common type.
                PreviewTestlet testlet;
                switch (item.ordinal()) {
                    case 0:
                        testlet = new ScamParaTestlet(controller, p, listener, status, 0);
                        testlet.tag = "FACAM/Scampara030xTestlet";
                        // Variants 0 to 2 use a 300 ms interval. The sensor testlets keep the
                        // constructor's interval, except aperture, which gets 600 ms.
                        testlet.intervalMs = 300;
                        break;
                    case 1:
                        testlet = new ScamParaTestlet(controller, p, listener, status, 1);
                        testlet.tag = "FACAM/Scampara040xTestlet";
                        testlet.intervalMs = 300;
                        break;
                    case 2:
                        testlet = new ScamParaTestlet(controller, p, listener, status, 2);
                        testlet.tag = "FACAM/Scampara050xTestlet";
                        testlet.intervalMs = 300;
                        break;
                    case 3:
                        testlet = new LensSettingTestlet(controller, p, listener, status, 3);
                        testlet.tag = "FACAM/Scampara060xTestlet";
                        break;
                    case 4:
                        testlet = new LensSettingTestlet(controller, p, listener, status, 4);
                        testlet.tag = "FACAM/Scampara081xTestlet";
                        break;
                    case 5: {
                        ScamParaSensorTestlet sensorTestlet = new ScamParaSensorTestlet(controller, p, listener, status, 0);
                        testlet = sensorTestlet;
                        testlet.tag = "FACAM/Scampara1000Testlet";
                        // Each sensor variant is paired with the CaptureResult key it is about:
                        // sensitivity for 0, exposure compensation for 1, exposure time for 2 and
                        // aperture for 3.
                        sensorTestlet.resultKey = CaptureResult.SENSOR_SENSITIVITY;
                        break;
                    }
                    case 6: {
                        ScamParaSensorTestlet sensorTestlet = new ScamParaSensorTestlet(controller, p, listener, status, 1);
                        testlet = sensorTestlet;
                        testlet.tag = "FACAM/Scampara1001Testlet";
                        sensorTestlet.resultKey = CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION;
                        break;
                    }
                    case 7: {
                        ScamParaSensorTestlet sensorTestlet = new ScamParaSensorTestlet(controller, p, listener, status, 2);
                        testlet = sensorTestlet;
                        testlet.tag = "FACAM/Scampara1002Testlet";
                        sensorTestlet.resultKey = CaptureResult.SENSOR_EXPOSURE_TIME;
                        break;
                    }
                    case 8: {
                        ScamParaSensorTestlet sensorTestlet = new ScamParaSensorTestlet(controller, p, listener, status, 3);
                        testlet = sensorTestlet;
                        testlet.tag = "FACAM/Scampara1003Testlet";
                        testlet.intervalMs = 600;
                        sensorTestlet.resultKey = CaptureResult.LENS_APERTURE;
                        break;
                    }
                    case 9:
                        // Sensor variant 4 gets only a tag, with no result key or interval
                        // assigned here.
                        testlet = new ScamParaSensorTestlet(controller, p, listener, status, 4);
                        testlet.tag = "FACAM/Scampara1004Testlet";
                        break;
                    default:
                        Log.i("GARLEVEL/ScamParaTestletCreator", "getTestlet " + item);
                        testlet = null;
                        break;
                }
                return testlet;
            }
            case 5: {
                // Ordinals 41 and 42 build the same DNG capture menu class and differ only in the
                // boolean passed to the constructor.
                DngCaptureMenuTestlet testlet = null;
                switch (item.ordinal()) {
                    case 41:
                        testlet = new DngCaptureMenuTestlet(controller, p, listener, status, false);
                        break;
                    case 42:
                        testlet = new DngCaptureMenuTestlet(controller, p, listener, status, true);
                        break;
                    default:
                        Log.i("GARLEVEL/SecretTestletCreator", "getTestlet " + item);
                        break;
                }
                return testlet;
            }
            case 6: {
                // The service-center table covers ordinals 153 to 159 but has no case for 157,
                // which therefore returns null.
                BaseTestlet testlet = null;
                switch (item.ordinal()) {
                    case 153:
                        testlet = new FactoryCameraTestlet(controller, p, listener, status, 14, false);
                        testlet.tag = "GARLEVEL/CSCameraInfoTestlet";
                        break;
                    case 154: {
                        SensorCaptureTestlet vignetteTestlet = new SensorCaptureTestlet(controller, p, listener, status, 1);
                        testlet = vignetteTestlet;
                        // The result code starts at 4, and the sub-testlets are built from the
                        // parent's context, container and intent, read back from the new object
                        // rather than from the arguments.
                        vignetteTestlet.resultCode3 = 4;
                        vignetteTestlet.camera = new PreviewAtCommandTestlet(testlet.cameraContext, testlet.container, testlet.listener, testlet.statusIntent, 0);
                        // The capture sub-testlet gets a null listener and is marked finished at
                        // once; it is stored in the field named cameraType.
                        BaseTestlet capture = new CaptureTestlet(testlet.cameraContext, testlet.container, null, testlet.statusIntent);
                        vignetteTestlet.cameraType = capture;
                        capture.finished = true;
                        testlet.tag = "GARLEVEL/CSVignetteTestlet";
                        break;
                    }
                    case 155: {
                        CaptureController viewer = new CaptureController(controller, p, listener, status);
                        testlet = viewer;
                        ViewGroup container = viewer.container;
                        CameraController cameraContext = viewer.cameraContext;
                        // The result code starts at 4, QR mode is on, the image viewer is off and
                        // no click has been seen. The capture and AeAf sub-testlets get null
                        // listeners and share the parent's context, container and status intent.
                        viewer.resultCode5 = 4;
                        viewer.qrCodeMode = true;
                        viewer.showImage = false;
                        viewer.lastClickTime = 0L;
                        // Unlike the capture and AeAf helpers, the preview session is given the
                        // parent's own listener.
                        viewer.session = new PreviewAtCommandTestlet(viewer.cameraContext, viewer.container, viewer.listener, viewer.statusIntent, 0);
                        (viewer.viewer = new CaptureTestlet(cameraContext, container, null, viewer.statusIntent)).finished = true;
                        viewer.imageSaver = new AeAfTestlet(cameraContext, container, null, viewer.statusIntent);
                        testlet.tag = "GARLEVEL/CSQrCodeTestlet";
                        break;
                    }
                    case 156: {
                        NorritraCaptureTestlet norritraCaptureTestlet = new NorritraCaptureTestlet(controller, p, listener, status);
                        // All four sub-testlet slots start null, the status starts at -4 and no
                        // capture failure is recorded.
                        norritraCaptureTestlet.cameraTestlet = null;
                        norritraCaptureTestlet.captureTestlet = null;
                        norritraCaptureTestlet.calibrationTestlet = null;
                        norritraCaptureTestlet.specCheckTestlet = null;
                        norritraCaptureTestlet.status = -4;
                        norritraCaptureTestlet.captureFailed = false;
                        norritraCaptureTestlet.calOption = 1;
                        // This is a static field, so creating this testlet also changes
                        // FactoryUtil.moduleId for all other code that reads it.
                        FactoryUtil.moduleId = 901;
                        norritraCaptureTestlet.tag = "GARLEVEL/CSNorritraTestlet";
                        // The calibration source receives the testlet itself and becomes its
                        // calibration listener.
                        CalibrationInfoSource calibrationInfoSource = new CalibrationInfoSource(11, norritraCaptureTestlet);
                        norritraCaptureTestlet.calListener = calibrationInfoSource;
                        testlet = norritraCaptureTestlet;
                        break;
                    }
                    case 158: {
                        UdcCalTestlet udcCalTestlet = new UdcCalTestlet(controller, p, listener, status, 3, false);
                        String erase = udcCalTestlet.statusIntent.getStringExtra("erase");
                        // The erase command is chosen only when the "erase" extra is exactly "on";
                        // a missing, empty or other value gives "CS_UDC_CAL".
                        if (!TextUtils.isEmpty(erase) && "on".equals(erase)) {
                            udcCalTestlet.command = "eraseUdcCalFile";
                        } else {
                            udcCalTestlet.command = "CS_UDC_CAL";
                        }
                        udcCalTestlet.tag = "GARLEVEL/CSUdccalTestlet";
                        testlet = udcCalTestlet;
                        break;
                    }
                    case 159:
                        // Sequential multi-camera variant 1; variant 0 is built by the first table
                        // for ordinal 79.
                        testlet = new SequentialMultiTestlet(controller, p, listener, status, 1);
                        testlet.tag = "GARLEVEL/CSAllCameraTestlet";
                        break;
                    default:
                        Log.i("GARLEVEL/ServiceCenterTestletCreator", "getTestlet " + item);
                        testlet = null;
                        break;
                }
                return testlet;
            }
            // Reached for any kind outside 0 to 6. It handles ordinals 17 to 24 except 22, which
            // returns null.
            default: {
                BaseTestlet testlet = null;
                switch (item.ordinal()) {
                    case 17:
                        // On VST products, ordinal 17 gets the calibration preview testlet with
                        // its click and retry state cleared. Elsewhere it gets the calibration
                        // capture testlet, which keeps its constructor's tag.
                        if (Feature.isVstProduct()) {
                            app.calibration.PreviewTestlet vstTestlet = new app.calibration.PreviewTestlet(controller, p, listener, status);
                            testlet = vstTestlet;
                            vstTestlet.lastVolumeDownTime = 0L;
                            vstTestlet.clickThread = null;
                            vstTestlet.hasPendingRetry = false;
                            testlet.tag = "FACAM/T15CaptureVstTestlet";
                        } else {
                            testlet = new app.calibration.CaptureTestlet(controller, p, listener, status);
                        }
                        break;
                    case 18: {
                        FoldTestlet foldTestlet = new FoldTestlet(controller, p, listener, status);
                        testlet = foldTestlet;
                        testlet.tag = "FACAM/T15CaptureUpperTestlet";
                        // The device-state singleton is registered with the testlet's context
                        // before the fold testlet is added as a callback, so fold-state changes
                        // reach this testlet.
                        DeviceStateManager.getInstance()
                                .register(testlet.cameraContext.getContext());
                        DeviceStateManager.getInstance().addCallback(foldTestlet);
                        break;
                    }
                    case 19: {
                        // The macro and tele items share ModeCaptureController and differ only in
                        // variant (0 and 1) and tag. Both save to the camera directory and use
                        // slow mode.
                        ModeCaptureController macroTestlet = new ModeCaptureController(controller, p, listener, status, 0);
                        testlet = macroTestlet;
                        testlet.tag = "FACAM/T15CaptureMacroTestlet";
                        macroTestlet.saveDir = StoragePaths.cameraDir;
                        macroTestlet.slowMode = true;
                        break;
                    }
                    case 20: {
                        ModeCaptureController teleTestlet = new ModeCaptureController(controller, p, listener, status, 1);
                        testlet = teleTestlet;
                        testlet.tag = "FACAM/T15CaptureTeleTestlet";
                        teleTestlet.saveDir = StoragePaths.cameraDir;
                        teleTestlet.slowMode = true;
                        break;
                    }
                    case 21: {
                        PreviewAtCommandTestlet captureTestlet = new PreviewAtCommandTestlet(controller, p, listener, status, 1);
                        testlet = captureTestlet;
                        ViewGroup container = captureTestlet.container;
                        CameraController cameraContext = captureTestlet.cameraContext;
                        // Recording starts off and sound on; the open, session and preview
                        // sub-testlets all share the parent's context, container and intent.
                        captureTestlet.recording = false;
                        captureTestlet.soundEnabled = true;
                        captureTestlet.openTestlet = new OpenTestlet(cameraContext, container, captureTestlet.listener, captureTestlet.statusIntent);
                        // The session sub-testlet takes no listener argument, and the preview
                        // sub-testlet is given a null one, so only the open step reports to the
                        // parent's listener.
                        captureTestlet.subTestlet = new CreateSessionTestlet(cameraContext, container, captureTestlet.statusIntent);
                        captureTestlet.previewTestlet = new PreviewTestlet(cameraContext, container, null, captureTestlet.statusIntent);
                        // "audio" is the value of Context.AUDIO_SERVICE, so this obtains the
                        // platform AudioManager from the controller's context.
                        captureTestlet.audioManager = (AudioManager) cameraContext.getContext().getSystemService("audio");
                        captureTestlet.tag = "FACAM/T15RecordingTestlet";
                        break;
                    }
                    case 23: {
                        CalibrationStep tofTestlet = new CalibrationStep(controller, p, listener, status);
                        testlet = tofTestlet;
                        // The user result starts at -1, the counters at zero, and each of the
                        // three value arrays has five Float slots that start as null.
                        tofTestlet.userResult = -1;
                        tofTestlet.finished = false;
                        tofTestlet.rawFrameCount = 0;
                        tofTestlet.retryCount = 0;
                        tofTestlet.primaryValues = new Float[5];
                        tofTestlet.secondaryValues = new Float[5];
                        tofTestlet.rawValues = new Float[5];
                        testlet.tag = "FACAM/T15TOFTestlet";
                        break;
                    }
                    case 24: {
                        NorritraTestlet norritraTestlet = new NorritraTestlet(controller, p, listener, status, true);
                        testlet = norritraTestlet;
                        // The status starts at -1. The three result maps are new
                        // ConcurrentHashMaps, so each testlet gets its own thread-safe maps rather
                        // than shared ones.
                        norritraTestlet.status = -1;
                        norritraTestlet.calibrationResult = new ConcurrentHashMap<>();
                        norritraTestlet.calibrationStatus = new ConcurrentHashMap<>();
                        norritraTestlet.captureStatus = new ConcurrentHashMap<>();
                        norritraTestlet.finished = false;
                        testlet.tag = "FACAM/T15MulticalTestlet";
                        break;
                    }
                    default:
                        // testlet stays null here, which also covers ordinal 22, the gap in this
                        // table.
                        Log.i("FACAM/T15TestletCreator", "getTestlet " + item);
                        break;
                }
                // Every table ends by returning its local result, so a null from here means the
                // item is not handled for this factory's kind.
                return testlet;
            }
        }
    }
}
