/*
 * Instrumented tests that run factory-camera flicker and MULFUNCF steps through a new
 * FactoryCameraTestUtil built from the target context in each test. Each test builds an array of
 * FactoryCameraTestParam steps, and the array order is the order they are handed over. Each step
 * names a GARLEVEL_TEST_PARAM value and a result string, and the TEST15 step also carries a true
 * flag. The activity rule is passed on for the TEST15 case and for the multi-step sensor
 * sequences. Every other call passes null in its place.
 */
package com.sec.android.app.camera;

import android.content.Context;
import android.support.test.InstrumentationRegistry;
import android.support.test.rule.ActivityTestRule;
import android.support.test.runner.AndroidJUnit4;

import com.sec.android.app.camera.util.FactoryCameraTestParam;
import com.sec.android.app.camera.util.FactoryCameraTestParam.GARLEVEL_TEST_PARAM;
import com.sec.android.app.camera.util.FactoryCameraTestUtil;

import static org.junit.Assert.assertNull;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Each test runs one or more steps through performGarlevelTest and passes only on a null return,
 * whatever result string a step carries.
 */
@RunWith(AndroidJUnit4.class)
public class AtBroadcastReceiverFlickerTest {
    /**
     * Gives "GARLEVEL/AtBroadcastReceiverFlickerTest", so a log filter on the GARLEVEL/ prefix
     * picks up this class with its peers.
     */
    private static final String TAG = "GARLEVEL/" + AtBroadcastReceiverFlickerTest.class.getSimpleName();

    /**
     * ActivityTestRule launches CameraTestActivity before each test by default and finishes it
     * afterwards. It does this whether or not the test hands the rule on to performGarlevelTest.
     */
    @Rule
    public ActivityTestRule<CameraTestActivity> mActivityRule = new ActivityTestRule<CameraTestActivity>(CameraTestActivity.class);

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        // This is the context of the app under test, not the instrumentation's own. It is read
        // again before every test.
        mContext = InstrumentationRegistry.getTargetContext();
    }

    @Test
    public void test15FlikcersSuccess() throws Exception {
        // The only test here built with the three-argument constructor, and the only single-step
        // test that passes the rule instead of null.
        assertNull(new FactoryCameraTestUtil(mContext).performGarlevelTest(new FactoryCameraTestParam[] {
                new FactoryCameraTestParam(GARLEVEL_TEST_PARAM.TEST15_FLICKER, true, "OK") }, mActivityRule));
    }

    @Test
    public void testAtFlickers000Success() throws Exception {
        // The result string differs between tests ("NG" here, "OK" or "TRIM" elsewhere), but every
        // test checks for the same null return.
        assertNull(new FactoryCameraTestUtil(mContext).performGarlevelTest(new FactoryCameraTestParam[] {
                new FactoryCameraTestParam(GARLEVEL_TEST_PARAM.FLICKERS_000, "NG") }, null));
    }

    @Test
    public void testAtFlickers001Success() throws Exception {
        assertNull(new FactoryCameraTestUtil(mContext).performGarlevelTest(new FactoryCameraTestParam[] {
                new FactoryCameraTestParam(GARLEVEL_TEST_PARAM.FLICKERS_001, "OK") }, null));
    }

    @Test
    public void testAtFlickers002Success() throws Exception {
        assertNull(new FactoryCameraTestUtil(mContext).performGarlevelTest(new FactoryCameraTestParam[] {
                new FactoryCameraTestParam(GARLEVEL_TEST_PARAM.FLICKERS_002, "NG") }, null));
    }

    @Test
    public void testAtFlickers003Success() throws Exception {
        assertNull(new FactoryCameraTestUtil(mContext).performGarlevelTest(new FactoryCameraTestParam[] {
                new FactoryCameraTestParam(GARLEVEL_TEST_PARAM.FLICKERS_003, "OK") }, null));
    }

    @Test
    public void testAtFlickers004Success() throws Exception {
        assertNull(new FactoryCameraTestUtil(mContext).performGarlevelTest(new FactoryCameraTestParam[] {
                new FactoryCameraTestParam(GARLEVEL_TEST_PARAM.FLICKERS_004, "OK") }, null));
    }

    @Test
    public void testAtFlickers100Success() throws Exception {
        // "TRIM" is a third result string, used by FLICKERS_100 both here and inside the sensor
        // sequences.
        assertNull(new FactoryCameraTestUtil(mContext).performGarlevelTest(new FactoryCameraTestParam[] {
                new FactoryCameraTestParam(GARLEVEL_TEST_PARAM.FLICKERS_100, "TRIM") }, null));
    }

    @Test
    public void testAtFlickers101Success() throws Exception {
        assertNull(new FactoryCameraTestUtil(mContext).performGarlevelTest(new FactoryCameraTestParam[] {
                new FactoryCameraTestParam(GARLEVEL_TEST_PARAM.FLICKERS_101, "OK") }, null));
    }

    @Test
    public void testAtFlickers102Success() throws Exception {
        assertNull(new FactoryCameraTestUtil(mContext).performGarlevelTest(new FactoryCameraTestParam[] {
                new FactoryCameraTestParam(GARLEVEL_TEST_PARAM.FLICKERS_102, "OK") }, null));
    }

    /**
     * AWB test using IMEI with Flicker
     */
    @Test
    public void testAtFlickersSensorForAWBInIMEISuccess() throws Exception {
        // Six steps run in this order: 001, 100, 002, 000, 101, 102. Step 000 carries "OK" here
        // although its single-step test uses "NG", so the result string is chosen per step, not
        // per code.
        assertNull(new FactoryCameraTestUtil(mContext).performGarlevelTest(new FactoryCameraTestParam[] {
                new FactoryCameraTestParam(GARLEVEL_TEST_PARAM.FLICKERS_001, "OK"),
                new FactoryCameraTestParam(GARLEVEL_TEST_PARAM.FLICKERS_100, "TRIM"),
                new FactoryCameraTestParam(GARLEVEL_TEST_PARAM.FLICKERS_002, "OK"),
                new FactoryCameraTestParam(GARLEVEL_TEST_PARAM.FLICKERS_000, "OK"),
                new FactoryCameraTestParam(GARLEVEL_TEST_PARAM.FLICKERS_101, "OK"),
                new FactoryCameraTestParam(GARLEVEL_TEST_PARAM.FLICKERS_102, "OK") }, mActivityRule));
    }

    /**
     * AWB test using SMD with Flicker
     */
    @Test
    public void testAtFlickersSensorForAWBInSMDSuccess() throws Exception {
        // Same first four steps, order and strings as the IMEI sequence, without 101 and 102 at
        // the end.
        assertNull(new FactoryCameraTestUtil(mContext).performGarlevelTest(new FactoryCameraTestParam[] {
                new FactoryCameraTestParam(GARLEVEL_TEST_PARAM.FLICKERS_001, "OK"),
                new FactoryCameraTestParam(GARLEVEL_TEST_PARAM.FLICKERS_100, "TRIM"),
                new FactoryCameraTestParam(GARLEVEL_TEST_PARAM.FLICKERS_002, "OK"),
                new FactoryCameraTestParam(GARLEVEL_TEST_PARAM.FLICKERS_000, "OK") }, mActivityRule));
    }

    /**
     * Sensor Register/Unregister test with Flicker
     */
    @Test
    public void testAtFlickersSensorRegisterUnregisterSuccess() throws Exception {
        // Two steps, 001 then 000, the same pair that opens and closes the SMD sequence.
        assertNull(new FactoryCameraTestUtil(mContext).performGarlevelTest(new FactoryCameraTestParam[] {
                new FactoryCameraTestParam(GARLEVEL_TEST_PARAM.FLICKERS_001, "OK"),
                new FactoryCameraTestParam(GARLEVEL_TEST_PARAM.FLICKERS_000, "OK") }, mActivityRule));
    }

    @Test
    public void testAtMulfuncf3231Success() throws Exception {
        assertNull(new FactoryCameraTestUtil(mContext).performGarlevelTest(new FactoryCameraTestParam[] {
                new FactoryCameraTestParam(GARLEVEL_TEST_PARAM.MULFUNCF_3231, "OK") }, null));
    }

    @Test
    public void testAtMulfuncf3232Success() throws Exception {
        // Like FLICKERS_000 and FLICKERS_002, this MULFUNCF step carries "NG" when run on its own.
        assertNull(new FactoryCameraTestUtil(mContext).performGarlevelTest(new FactoryCameraTestParam[] {
                new FactoryCameraTestParam(GARLEVEL_TEST_PARAM.MULFUNCF_3232, "NG") }, null));
    }

    @Test
    public void testAtMulfuncf3233Success() throws Exception {
        assertNull(new FactoryCameraTestUtil(mContext).performGarlevelTest(new FactoryCameraTestParam[] {
                new FactoryCameraTestParam(GARLEVEL_TEST_PARAM.MULFUNCF_3233, "OK") }, null));
    }
}
