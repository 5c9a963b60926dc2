/*
 * Instrumented tests that run OIS auto factory checks, each as a single FactoryCameraTestParam
 * step. Each step goes to FactoryCameraTestUtil.performGarlevelTest through a new util built from
 * the target context. The steps cover TEST15, CAMETEST 0410 and 0412, PRE and TEST4562580, all
 * with result string "OK". Every step except CAMETEST_0412 uses the three-argument constructor
 * with true.
 */
package com.sec.android.app.camera;

import android.content.Context;
import android.support.test.InstrumentationRegistry;
import android.support.test.rule.ActivityTestRule;
import android.support.test.runner.AndroidJUnit4;

import com.sec.android.app.camera.util.FactoryCameraTestParam;
import com.sec.android.app.camera.util.FactoryCameraTestParam.GARLEVEL_TEST_PARAM;
import com.sec.android.app.camera.util.FactoryCameraTestUtil;

import static org.junit.Assert.assertNotNull;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Unlike the flicker tests, these pass only when performGarlevelTest returns non-null, and every one
 * passes the activity rule.
 */
@RunWith(AndroidJUnit4.class)
public class AtBroadcastReceiverOisAutoTest {
    /**
     * No "GARLEVEL/" prefix, so filtering logs on that prefix misses this class.
     */
    private static final String TAG = "AtBroadcastReceiverOisAutoTest";

    /**
     * Launches CameraTestActivity before each test, and the same rule object then goes into that
     * test's performGarlevelTest call.
     */
    @Rule
    public ActivityTestRule<CameraTestActivity> mActivityRule = new ActivityTestRule<CameraTestActivity>(
            CameraTestActivity.class);

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        // The context of the app under test, set again before each test so every util instance
        // gets it.
        mContext = InstrumentationRegistry.getTargetContext();
    }

    @Test
    public void testOisAuto15TestSuccess() throws Exception {
        assertNotNull(new FactoryCameraTestUtil(mContext).performGarlevelTest(new FactoryCameraTestParam[] {
                new FactoryCameraTestParam(GARLEVEL_TEST_PARAM.TEST15_OISAUTO, true, "OK") }, mActivityRule));
    }

    @Test
    public void testOisAutoCAMETEST0410Success() throws Exception {
        assertNotNull(new FactoryCameraTestUtil(mContext).performGarlevelTest(new FactoryCameraTestParam[] {
                new FactoryCameraTestParam(GARLEVEL_TEST_PARAM.CAMETEST_0410, true, "OK") }, mActivityRule));
    }

    @Test
    public void testOisAutoCAMETEST0412Success() throws Exception {
        assertNotNull(new FactoryCameraTestUtil(mContext).performGarlevelTest(new FactoryCameraTestParam[] {
                new FactoryCameraTestParam(GARLEVEL_TEST_PARAM.CAMETEST_0412, "OK") }, mActivityRule));
    }

    @Test
    public void testOisAutoPreTestSuccess() throws Exception {
        // PRE_OISAUTO runs as its own test, not as a first step ahead of another OIS step in the
        // same array.
        assertNotNull(new FactoryCameraTestUtil(mContext).performGarlevelTest(new FactoryCameraTestParam[] {
                new FactoryCameraTestParam(GARLEVEL_TEST_PARAM.PRE_OISAUTO, true, "OK") }, mActivityRule));
    }

    @Test
    public void testOisAuto4562580Success() throws Exception {
        assertNotNull(new FactoryCameraTestUtil(mContext).performGarlevelTest(new FactoryCameraTestParam[] {
                new FactoryCameraTestParam(GARLEVEL_TEST_PARAM.TEST4562580_OISAUTO, true, "OK") }, mActivityRule));
    }

}
