/*
 * Runs a list of child testlets one after another and folds their results into a single detail
 * string. prepareTest builds the list, executeTest starts each child and waits up to 15 seconds
 * for it, and postTest joins the per-child results once every child has run. adjustResult turns a
 * child's status and code into a two-field text. Mode 0 tests OIS noise on cameras named in arg4,
 * while other modes run preview-and-capture on each rear camera; mode 1 also saves the overall
 * pass flag. Key events go to the child that is currently running.
 */
package camera.testlet3;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.camera.CameraController;
import app.camera.sysfs.FoldUtil;
import app.camera2.CameraIdManager;
import app.camera2.CameraInfo;
import app.camera2.DeviceTotalInfo;
import app.log.LogHelper;
import app.util.AtCommandParameterParser;
import camera.testlet.BaseTestlet;
import camera.testlet.CompositeTestlet;
import camera.testlet.FactoryCameraTestlet;
import camera.testlet.TestletCompletionListener;
import app.listener.TestletListener;

public final class SequentialMultiTestlet extends CompositeTestlet {

    public final int mode;
    /**
     * Index of the last child started: -1 before any child runs, so after N children it is N-1,
     * the value postTest expects.
     */
    public int testedIndex = -1;
    /**
     * The child now running; handleKey and handleKeyEvent forward to it, and release clears it.
     */
    public BaseTestlet currentTest = null;

    public SequentialMultiTestlet(CameraController cameraController, ViewGroup viewGroup, TestletListener testletListener, Intent intent, int i) {
        super(cameraController, viewGroup, testletListener, intent);
        this.mode = i;
        this.tag = "GARLEVEL/SequentialMultiTestlet";
    }

    @Override
    public final boolean postTest() {
        switch (this.mode) {
            case 0:
                boolean done = true;
                // If fewer children were started than the list holds, for example after an
                // interrupt, postTest returns false.
                if (this.testedIndex + 1 == this.testlets.size()) {
                    this.detail = "";
                    // When countFailures() equals the number of recorded codes, detail stays
                    // empty. Otherwise it is "1" followed by each child's stored result in list
                    // order, so two children with "0.1,0.2" and "NG,NG" give "1,0.1,0.2,NG,NG".
                    if (this.countFailures() != this.resultCodes.size()) {
                        StringBuilder sb = new StringBuilder("1");
                        Iterator it = this.testlets.iterator();
                        while (it.hasNext()) {
                            BaseTestlet next = (BaseTestlet) it.next();
                            sb.append(",");
                            sb.append((String) this.resultMap.get(next));
                        }
                        this.detail = sb.toString();
                    }
                    return done;
                }
                Log.e(this.tag, "postTest listTests:testedIndex (" + this.testlets.size() + ") : " + this.testedIndex);
                done = false;
                return done;
            default:
                boolean allDone = true;
                if (this.testedIndex + 1 == this.testlets.size()) {
                    StringBuilder joined = new StringBuilder();
                    Iterator iterator = this.testlets.iterator();
                    while (iterator.hasNext()) {
                        joined.append((String) this.resultMap.get((BaseTestlet) iterator.next()));
                        joined.append(",");
                    }
                    // The trailing comma is dropped, so results "OK,OK" and "NG,NG" join to
                    // "OK,OK,NG,NG".
                    if (this.resultMap.size() > 0) {
                        int lastIndexOf = joined.lastIndexOf(",");
                        joined.deleteCharAt(lastIndexOf);
                    }
                    this.detail = joined.toString();
                    return allDone;
                }
                Log.e(this.tag, "postTest listTests:testedIndex (" + this.testlets.size() + ") : " + this.testedIndex);
                allDone = false;
                return allDone;
        }
    }

    @Override
    public final boolean executeTest() {
        if (this.testlets.isEmpty()) {
            Log.e(this.tag, "executeTest test is not initiated");
            return false;
        }
        // finishedCount starts at the list size before any child runs.
        this.finishedCount = this.testlets.size();
        Iterator it = this.testlets.iterator();
        while (it.hasNext()) {
            BaseTestlet baseTestlet = (BaseTestlet) it.next();
            // An interrupt, whether from the shared flag or the thread's own flag, stops the loop
            // before the next child starts; children that already ran keep their results.
            if (BaseTestlet.interruptRequested || Thread.currentThread().isInterrupted()) {
                Log.e(this.tag, "executeTest test is interrupted from : " + this.testedIndex);
                break;
            }
            this.currentTest = baseTestlet;
            int i = this.testedIndex + 1;
            this.testedIndex = i;
            Log.i(this.tag, "executeTest test(" + i + ")");
            // Each child gets a fresh latch in stopLatch; the wait ends early only when that latch
            // is counted down. Both are set before the child starts, so a child that reports at
            // once is not taken for one that timed out.
            CountDownLatch countDownLatch = new CountDownLatch(1);
            this.stopLatch = countDownLatch;
            this.hasFailed = true;
            this.currentTest.startTest();
            try {
                // An interrupted wait is logged and the interrupt flag is kept; hasFailed alone
                // decides whether the child timed out.
                countDownLatch.await(15, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Log.e(this.tag, "executeTest get exception : " + e);
                Thread.currentThread().interrupt();
            }
            // still flagged after the wait: the test did not report back in time
            if (this.hasFailed) {
                Log.e(this.tag, "executeTest test(" + this.testedIndex + ") is timeout : 15");
                // A timed-out child is recorded with code -1 and its status message reshaped by
                // adjustResult. In mode 0 that always gives "NG,NG", because the code is negative.
                this.resultCodes.put(this.currentTest, -1);
                this.resultMap.put(this.currentTest, adjustResult(this.currentTest.getStatusMessage(), -1));
                releaseLatch();
            }
        }
        Log.i(this.tag, "executeTest done all tests");
        return true;
    }

    @Override
    public final String adjustResult(String str, int i) {
        switch (this.mode) {
            case 0:
                Log.i(this.tag, "adjustTestletResult: " + i + ", " + str);
                String adjusted = "NG,NG";
                // A negative code or an empty status gives "NG,NG" without any parsing.
                if (i < 0 || TextUtils.isEmpty(str)) {
                    return adjusted;
                }
                String[] split = str.split(",");
                String logTag = this.tag;
                // The status must have three fields with 1 first: "1,12,34" becomes "12,34", while
                // "0,12,34" or a two-field text stays "NG,NG". A non-numeric first field makes
                // Integer.parseInt throw NumberFormatException.
                if (split.length == 3 && Integer.parseInt(split[0]) == 1) {
                    adjusted = split[1] + "," + split[2];
                } else {
                    Log.e(logTag, "adjustTestletResult invalid result : ".concat(str));
                }
                LogHelper.log("adjustTestletResult result : ", adjusted, logTag);
                return adjusted;
            default:
                String tagName = this.tag;
                Log.i(tagName, "adjustTestletResult: " + i + ", " + str);
                String failed = "NG,NG";
                // The code i is only logged here. Any status with exactly two comma fields, such
                // as "OK,OK", is kept as is, and anything else becomes "NG,NG".
                if (!TextUtils.isEmpty(str) && str.split(",").length == 2) {
                    Log.i(tagName, "adjustTestletResult result : ".concat(str));
                    return str;
                }
                return failed;
        }
    }

    @Override
    public final boolean prepareTest() {
        switch (this.mode) {
            case 0:
                Log.d(this.tag, "prepareTest");
                // After stripQuotes, arg4 is split on underscores, so "1_2" creates two OIS noise
                // children whose own intent copies carry arg4 "1" and "2".
                String extractValue = AtCommandParameterParser.stripQuotes(this.statusIntent.getStringExtra("arg4"));
                if (TextUtils.isEmpty(extractValue)) {
                    Log.e(this.tag, "no argument in the intent");
                    return false;
                }
                for (String cameraArg : extractValue.split("_")) {
                    // Each child reports to this testlet through its own
                    // TestletCompletionListener.
                    TestletListener testletCompletionListener = new TestletCompletionListener(this, this, 1);
                    Intent copyIntentWithExtra = copyIntentWithExtra("arg4", cameraArg);
                    ViewGroup viewGroup = this.container;
                    CameraController cameraController = this.cameraContext;

                    OisNoiseTestlet oisNoiseTestlet = new OisNoiseTestlet(cameraController, viewGroup, testletCompletionListener, copyIntentWithExtra);
                    // Clearing cameraTestlet makes each child create its own preview testlet on
                    // its first run.
                    oisNoiseTestlet.cameraTestlet = null;
                    oisNoiseTestlet.tag = "FACAM/Ncamtest107XTestlet";
                    addTestlet(oisNoiseTestlet);
                }
                return true;
            default:
                Log.d(this.tag, "prepareTest");
                boolean prepared;
                ArrayList arrayList = DeviceTotalInfo.rearIds;
                // With no rear cameras there are no children, and prepareTest fails.
                if (arrayList.isEmpty()) {
                    Log.e(this.tag, "no cameras");
                    prepared = false;
                } else {
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        String cameraId = (String) it.next();
                        CameraController cameraController2 = this.cameraContext;
                        CameraIdManager cameraIdManager = this.cameraManager;
                        // skip the upper cameras while the main display is in use
                        if (FoldUtil.isMainLcd(cameraController2.getContext())) {
                            CameraInfo info = cameraIdManager.getInfo(cameraId);
                            if (info != null && CameraIdManager.isUpperCamera(info)) {
                                continue;
                            }
                        }
                        String cameraType = cameraIdManager.getCameraType(cameraId);
                        TestletListener testletCompletionListener2 = new TestletCompletionListener(this, this, 1);
                        // Each child receives the camera type, not the raw id, as its arg4 and
                        // runs FactoryCameraTestlet mode 15.
                        Intent copyIntentWithExtra2 = copyIntentWithExtra("arg4", cameraType);
                        ViewGroup viewGroup2 = this.container;
                        FactoryCameraTestlet previewAndCaptureTestlet = new FactoryCameraTestlet(cameraController2, viewGroup2, testletCompletionListener2, copyIntentWithExtra2, 15, false);
                        previewAndCaptureTestlet.tag = "GARLEVEL/PreviewAndCaptureTestlet";
                        addTestlet(previewAndCaptureTestlet);
                    }
                    prepared = true;
                }
                return prepared;
        }
    }

    @Override
    public final boolean handleKey(KeyEvent keyEvent) {
        BaseTestlet baseTestlet = this.currentTest;
        // With no child running, the key is reported as not handled.
        return baseTestlet != null && baseTestlet.handleKey(keyEvent);
    }

    @Override
    public final void release() {
        super.release();
        // Cleared after the parent release so that later key events are not forwarded to a
        // released child.
        this.currentTest = null;
    }

    @Override
    public final boolean handleKeyEvent(int i, KeyEvent keyEvent) {
        BaseTestlet baseTestlet = this.currentTest;
        return baseTestlet != null && baseTestlet.handleKeyEvent(i, keyEvent);
    }

    @Override
    public int executeImpl() throws InterruptedException {
        switch (this.mode) {
            case 1:
                // Mode 1 passes a pass flag (execute >= 0), "all_test" and the detail to TestResultUtils.saveResult,
                // then maps the code to 4 on pass and -1 on fail.
                int execute = super.executeImpl();
                kotlinx.coroutines.scheduling.TestResultUtils.saveResult(this.cameraContext.getContext(), execute >= 0, "all_test", this.detail);
                int i = execute < 0 ? -1 : 4;
                setResultCode(i);
                return i;
            default:
                // Other modes return the parent result unchanged without saving it.
                return super.executeImpl();
        }
    }
}
