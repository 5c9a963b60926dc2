/*
 * Builds calibration testlets from a calibration type name, with mode 0 and every other mode
 * selecting different sets. createSingleTestlet maps a camera type to a multi-value or adjusting
 * testlet, and createTestlet reads the command from arg4 and maps it to a calibration testlet.
 * Both switch on the ordinal from CalibrationType.parseOrNone and return null for any ordinal they
 * do not list. executeImpl wraps the inherited run and reduces its result to 3 or -3.
 */
package camera.testlet3;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.Range;
import android.view.ViewGroup;

import app.camera.CameraController;
import app.camera.service.CalibrationType;
import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FactoryUtil;
import app.listener.TestletListener;
import app.log.LogHelper;
import app.util.AtCommandParameterParser;
import camera.testlet.BaseTestlet;
import camera.testlet2.CameraTestlet;

/**
 * A factory for creating Testlet objects.
 */
public final class TestletFactory extends CameraTestlet
{

    /**
     * Fixed at construction; 0 selects the first set of testlets and every other value the second,
     * in all three overridden methods.
     */
    public final int mode;

    /**
     * Instantiates a new testlet factory.
     *
     * @param context the context
     * @param container the container
     * @param listener the testlet listener
     * @param statusIntent the status intent
     * @param mode the mode
     */
    public TestletFactory(final CameraController context, final ViewGroup container, final TestletListener listener,
            final Intent statusIntent, final int mode) {

        super(context, container, listener, statusIntent);
        this.mode = mode;
    }

    
    /* (non-Javadoc)
     * @see camera.testlet2.CameraTestlet#createSingleTestlet(java.lang.String)
     */
    @Override
    public final BaseTestlet createSingleTestlet(String cameraType) {

        BaseTestlet testlet = null;

        switch (mode) {
            case 0:
                // In mode 0 only ordinals 5 and 6 are handled; any other type leaves testlet null.
                switch (CalibrationType.parseOrNone(cameraType).ordinal()) {

                    case 6:

                        testlet = new ResultAdjustingTestlet(cameraContext, container, listener, statusIntent,
                                getParameterNames(cameraType), 0);
                        // The tag is assigned after construction, replacing whatever the
                        // constructor set.
                        testlet.tag = "GARLEVEL/ATCalReadMultiTestlet";
                        break;
                    case 5:

                        testlet = new MultiValueTestlet(cameraContext, container, listener, statusIntent,
                                getParameterNames(cameraType), 0);
                        break;
                }
                break;
            default:
                switch (CalibrationType.parseOrNone(cameraType).ordinal()) {

                    case 0:
                        testlet = new MultiValueTestlet(cameraContext, container, listener, statusIntent,
                                getParameterNames(cameraType), 1);
                        break;
                    case 2:
                        testlet = new MultiValueTestlet(cameraContext, container, listener, statusIntent,
                                getParameterNames(cameraType), 1);
                        break;
                    case 1:
                        final AdjustingTestlet adjustingTestlet = new AdjustingTestlet(cameraContext, container, listener,
                                statusIntent, getParameterNames(cameraType), 1);

                        // Appending the identity hash in hex gives each AdjustingTestlet instance
                        // its own tag, so log lines from several instances can be told apart;
                        // openCameras is cleared on the same instance before it is returned.
                        adjustingTestlet.tag = "GARLEVEL/LSICDRMultiTestlet:" + Integer.toHexString(System.identityHashCode(adjustingTestlet));
                        adjustingTestlet.openCameras = false;
                        testlet = adjustingTestlet;
                        break;
                }
                break;
        }

        return testlet;
    }

    
    /* (non-Javadoc)
     * @see camera.testlet2.CameraTestlet#createTestlet()
     */
    @Override
    public final BaseTestlet createTestlet() {

        final String args = statusIntent.getStringExtra("arg4");
        BaseTestlet testlet = null;

        // A null or empty arg4 yields null without parsing; otherwise the command returned by
        // AtCommandParameterParser.getCommand both selects the testlet and is passed to
        // getParameterNames.
        if (!TextUtils.isEmpty(args)) {
            final String cmd = AtCommandParameterParser.getCommand(args);
            Log.e(tag, "getTestlet: command " + cmd);

            switch (mode) {
                case 0:
                    switch (CalibrationType.parseOrNone(cmd).ordinal()) {
                        case 5:
                            testlet = new AtCalTestlet(cameraContext, container, listener, statusIntent,
                                    getParameterNames(cmd));
                            break;
                        case 6:
                            // Ordinal 6 builds a plain CameraTestlet with mode 0 rather than a
                            // subclass.
                            testlet =
                                    new CameraTestlet(cameraContext, container, listener, statusIntent, getParameterNames(cmd), 0);
                            break;
                        default:
                            LogHelper.log("getTestlet: unsupported ", cmd, tag);
                            break;
                    }
                    break;
                default:
                    switch (CalibrationType.parseOrNone(cmd).ordinal()) {
                        case 0:
                            final CdrFineValueTestlet vstCdrTestlet = new CdrFineValueTestlet(cameraContext, container,
                                    listener, statusIntent, getParameterNames(cmd));
                            // The fine-value testlet is configured field by field after
                            // construction: no fine value, an inclusive value range of 0 to 31, a
                            // fixed default CDR value string and an instance-specific tag.
                            vstCdrTestlet.fineValue = null;
                            vstCdrTestlet.tag = "GARLEVEL/VSTCDRTestlet:" + Integer.toHexString(System.identityHashCode(vstCdrTestlet));
                            vstCdrTestlet.valueRange = new Range<>(0, 31);
                            vstCdrTestlet.defaultCdrValues = "0x9B4,0x8,0x00,0xAB4,0x8,0x00,0xBB4,0x8,0x00";
                            testlet = vstCdrTestlet;
                            break;
                        case 1:
                            testlet = new LnTestlet(cameraContext, container, listener, statusIntent, getParameterNames(cmd));
                            break;
                        case 2:
                            testlet = new CdrTestlet(cameraContext, container, listener, statusIntent,
                                    getParameterNames(cmd));
                            break;
                        default:
                            LogHelper.log("getTestlet: unsupported ", cmd, tag);
                            break;
                    }
                    break;
            }

        } else {
            Log.e(tag, "getTestlet: no arg");
        }

        return testlet;
    }

    
    /* (non-Javadoc)
     * @see camera.testlet2.CameraTestlet#executeImpl()
     */
    @Override
    public final int executeImpl() throws InterruptedException {
        switch (mode) {
            case 0:
                // Mode 0 refuses to run while the activity is paused, recording -3; otherwise it
                // clears FactoryUtil's error state before the inherited run.
                if (CameraUtils.isActivityPaused(cameraContext.getContext())) {
                    setResultCode(-3);
                    return -3;
                } else {
                    FactoryUtil.resetErrorState();
                    int result = super.executeImpl();
                    // Any negative inherited result becomes -3 and anything else, zero included,
                    // becomes 3; unlike the paused path, no result code is set here.
                    return (result < 0 ? -3 : 3);
                }
            default:
                int result = super.executeImpl();
                return (result < 0 ? -3 : 3);
        }
    }

}
