package camera.testlet;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import app.camera.CameraController;
import app.listener.TestletListener;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * A testlet made of child testlets. prepareTest builds the children, executeTest runs them and
 * postTest turns their results into detail. Each child reports through its own
 * TestletCompletionListener, which stores the child's code in resultCodes and its adjusted status
 * in resultMap, lowers finishedCount and releases stopLatch. The run passes only when every step
 * succeeded and no child result is negative.
 */
public abstract class CompositeTestlet extends BaseTestlet {
    public final CopyOnWriteArrayList<BaseTestlet> testlets = new CopyOnWriteArrayList<>();
    /**
     * Each child by its listener, so the listener finds the child it reports for. Emptied by
     * release, after which a late result is only logged.
     */
    public final ConcurrentHashMap<TestletListener, BaseTestlet> testletMap = new ConcurrentHashMap<>();
    /**
     * Result code of each child. A child without an entry, or with -100, has not reported yet.
     */
    public final ConcurrentHashMap<BaseTestlet, Integer> resultCodes = new ConcurrentHashMap<>();
    /**
     * Status of each child as adjustResult returned it.
     */
    public final ConcurrentHashMap<BaseTestlet, String> resultMap = new ConcurrentHashMap<>();
    /**
     * Set to the number of children by executeTest and lowered by one for each result.
     */
    public int finishedCount = 0;
    public CountDownLatch stopLatch = null;
    /**
     * Set before waiting on stopLatch and cleared by a child's result, so it is still set after a
     * wait that timed out.
     */
    public boolean hasFailed = false;

    public CompositeTestlet(CameraController cameraContext, ViewGroup parent, TestletListener listener, Intent intent) {
        super(cameraContext, parent, listener, intent);
    }

    /**
     * Builds the children with addTestlet. False ends the run as failed.
     */
    public abstract boolean prepareTest();

    /**
     * Runs the children and waits for their results. False ends the run as failed.
     */
    public abstract boolean executeTest();

    /**
     * Sets detail from the children's results. False ends the run as failed.
     */
    public abstract boolean postTest();

    /**
     * The status kept in resultMap for a child that reported code with status str. An empty or
     * null status gives "".
     */
    public String adjustResult(String str, int code) {
        Log.i(tag, "adjustTestletResult: " + code + ", " + str);
        return TextUtils.isEmpty(str) ? "" : str;
    }

    public final void addTestlet(BaseTestlet testlet) {
        testlets.add(testlet);
        testletMap.put(testlet.listener, testlet);
    }

    /**
     * Counts the negative codes in resultCodes, including -100 for a child that never reported.
     */
    public final int countFailures() {
        int failures = 0;
        for (Iterator<Integer> iterator = resultCodes.values().iterator(); iterator.hasNext(); ) {
            if (iterator.next() < 0) {
                failures++;
            }
        }
        return failures;
    }

    public final void releaseLatch() {
        CountDownLatch latch = stopLatch;
        if (latch != null) {
            latch.countDown();
        }
    }

    @Override
    public void release() {
        super.release();
        for (BaseTestlet testlet : testlets) {
            testlet.release();
        }
        testlets.clear();
        testletMap.clear();
    }

    /**
     * Returns 1 when the three steps succeed and no child failed, otherwise -1. The result is
     * written to statusIntent with detail.
     */
    @Override
    public int executeImpl() throws InterruptedException {
        if (!prepareTest()) {
            Log.e(tag, "executeImpl prepareTest failed");
            setResultCode(-1);
            return -1;
        }
        if (!executeTest()) {
            Log.e(tag, "executeImpl executeTest failed");
            setResultCode(-1);
            return -1;
        }
        if (!postTest()) {
            Log.e(tag, "executeImpl postTest failed");
            setResultCode(-1);
            return -1;
        }
        int failures = countFailures();
        Log.i(tag, "executeImpl failed tests : " + failures + " / " + resultCodes.size() + ", " + detail);
        int result = failures == 0 ? 1 : -1;
        setResultDetail(detail, result);
        return result;
    }
}
