/*
 * Starts every child testlet of the composite one after another without waiting for any to finish,
 * so the children run at the same time. Before starting the next child, it polls in 10 ms steps
 * until the previous child's thread is alive and started, and gives up after about 200 ms. It then
 * waits up to 20 s on a latch that TestletCompletionListener counts down as each child reports.
 * postTest builds a comma-joined detail string only when some but not all children failed, and
 * executeImpl turns the composite outcome into 2 or -2.
 */
package camera.testlet;

import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

import app.camera.CameraController;
import app.camera.MultiCameraManager;
import app.listener.TestletListener;

import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class ConcurrentMultiTestlet extends CompositeTestlet {

    public ConcurrentMultiTestlet(CameraController context, ViewGroup root, TestletListener listener, Intent intent) {
        super( context, root, listener, intent );
        tag = "GARLEVEL/ConcurrentMultiTestlet";
    }

    @Override
    public final boolean executeTest() {
        if( testlets.isEmpty() ) {
            Log.e(tag, "executeTest test is not initiated");
            return false;
        }
        // The latch is sized to the number of children; each child report releases it once.
        stopLatch = new CountDownLatch( testlets.size() );
        // Starts at the number of children; each completion report decrements it.
        finishedCount = testlets.size();

        int i = 0;
        for(Iterator iterator = testlets.iterator(); iterator.hasNext(); ) {
            BaseTestlet testlet = (BaseTestlet) iterator.next();
            if (interruptRequested) {
                Log.e(tag, "executeTest failed: interrupted.");
                return false;
            } else {
                long currentTime = new Date().getTime();
                // The value -100 marks a child as not yet reported, and recordResult refuses to
                // overwrite any other value, so each child's result is stored once.
                resultCodes.put(testlet,  -100);
                resultMap.put(testlet,  "");
                testlet.startTest();
                i++;
                // The last child is not waited on because nothing starts after it. With 3
                // children, i reaches 3 after the last start, and 3 − 3 = 0 skips the wait.
                if (finishedCount - i <= 0) {
                    continue;
                }
                // Wait until the started testlet's thread is running before starting the next one
                while (!(testlet.thread != null && testlet.thread.isAlive() && !testlet.thread.isInterrupted() && testlet.started) && ! testlet.completed) {
                    if (interruptRequested) {
                        Log.e(tag, "executeTest failed: interrupted.");
                        return false;
                    }
                    try {
                        Log.e(tag, "TestThread is not started yet");
                        waitForResume(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The 200 ms limit is measured from just before this child's startTest call.
                    if (new Date().getTime() - currentTime > 200) {
                        Log.e(tag, "TestThread is not started for a long time");
                        return false;
                    } else {
                        continue;
                    }
                }
            }
        }

        if (interruptRequested) {
            return false;
        }
        // Set to true before waiting; any child report sets it back to false. It therefore stays
        // true only if no child reported within the 20 s wait, and that case is only logged.
        hasFailed = true;
        try {
            stopLatch.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return false;
        }
        if( hasFailed ) {
            Log.e(tag, "executeTest test is timeout : 20");
        }
        return true;
    }

    @Override
    public boolean postTest() {
        if( interruptRequested ) {
            Log.e(tag, "postTest failed: interrupted");
            return false;
        } else {
            detail = "";
            // Fills detail only for mixed outcomes. When no child failed, or when the failure
            // count equals the number of results, detail stays empty.
            if (countFailures() != resultCodes.size() && countFailures() != 0) {
                for(Iterator iterator = this.testlets.iterator(); iterator.hasNext();) {
                    BaseTestlet testlet = (BaseTestlet) iterator.next();
                    ConcurrentHashMap map = resultMap;
                    if (map.containsKey(testlet)) {
                        Intent intent = testlet.statusIntent;
                        // Logs the child's "arg4" extra from its status intent before appending
                        // the child's stored result text.
                        Log.i(tag, "postTest: " + intent.getStringExtra("arg4"));
                        StringBuilder sb = new StringBuilder();
                        sb.append(detail);
                        sb.append((String) map.get(testlet));
                        sb.append(",");
                        detail = sb.toString();
                    }
                }
                // Drops the trailing separator, so "a,b," becomes "a,b".
                if (detail.endsWith(",")) {
                    detail = detail.substring(0, detail.length() - 1);
                }
            }
            return true;
        }
    }

    @Override
    public int executeImpl() throws InterruptedException {
        // Requires both the multi-camera manager and its preview camera to exist before the
        // children are run.
        MultiCameraManager manager = MultiCameraManager.instance;
        if( manager == null ) {
            Log.e(tag, "executeImpl failed");
            setResultCode(-2);
            return -2;
        } else if( interruptRequested ) {
            Log.e(tag, "executeImpl failed: interrupted");
            setResultCode(-2);
            return -2;
        } else if( manager != null && (CameraController) manager.previewCamera != null ) {
            // Any non-negative result from the composite becomes 2, and any negative result
            // becomes -2.
            return super.executeImpl() >= 0 ? 2 : -2;
        } else {
            Log.e(tag, "executeImpl failed: already released");
            setResultCode(-2);
            return -2;
        }
    }
}
