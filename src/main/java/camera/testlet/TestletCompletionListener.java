/*
 * Records a child testlet's completion for its composite owner. Kind 0 serves a
 * ConcurrentMultiTestlet and synchronizes on the lock testlet, while any other kind serves a
 * SequentialMultiTestlet without locking. Both kinds clear the owner's hasFailed flag, store the
 * result code and adjusted message for the child mapped to this listener, decrement finishedCount
 * and release the owner's latch.
 */
package camera.testlet;

import android.util.Log;

import app.listener.TestletListener;
import camera.testlet3.SequentialMultiTestlet;

public final class TestletCompletionListener implements TestletListener {
    public final int kind;
    public final CompositeTestlet source;
    public final BaseTestlet lock;
    public final CompositeTestlet owner;

    public TestletCompletionListener(CompositeTestlet owner, BaseTestlet lock, int i) {
        kind = i;
        source = owner;
        this.owner = owner;
        this.lock =lock;
    }

    /**
     * testletMap is keyed by listener, so the result is stored for the child mapped to this
     * listener. The testlet argument is only used in a log line when it is not one of the owner's
     * children. A stored code other than -100 means this child already reported, and the method
     * returns before touching any counter.
     */
    public final void recordResult(BaseTestlet testlet, int resultCode) {
        CompositeTestlet owner = this.owner;
        int intValue;
        if (owner.testletMap.containsKey(this)) {
            BaseTestlet parent = (BaseTestlet) owner.testletMap.get(this);
            intValue = ((Integer) owner.resultCodes.getOrDefault(parent, -100)).intValue();
            if (intValue != -100) {
                Log.e(owner.tag, "onTestletExecuted: test result is already sent");
                return;
            }
            if (!owner.testlets.contains(testlet)) {
                Log.e(owner.tag, "onTestletExecuted: test result of " + testlet);
            }
            owner.resultCodes.put(parent, resultCode);
            owner.resultMap.put(parent, owner.adjustResult(parent.getStatusMessage(), resultCode));
        } else {
            Log.e(owner.tag, "onTestletExecuted: testlet already released");
        }
        // Also reached when the mapping is gone, so the count and the latch still advance for a
        // child that was already released.
        owner.finishedCount--;
        owner.releaseLatch();
        TestletListener owner2 = owner.listener;
        // Only when an interrupt has been requested is -2 passed on to the owner's own listener,
        // reported for the lock testlet.
        if (owner2 == null || !BaseTestlet.interruptRequested) {
            return;
        }
        owner2.onTestletExecuted(lock, -2);
    }

    @Override
    public final void onTestletExecuted(BaseTestlet testlet, int resultCode) {
        switch (kind) {
            case 0: {
                // The lock makes concurrent reports take turns, so the check-then-store on
                // resultCodes and the finishedCount decrement do not interleave.
                synchronized (lock) {
                    Log.i(((ConcurrentMultiTestlet) source).tag, "onTestletExecuted: " + testlet + ", status " + resultCode + ", remaining count " + ((ConcurrentMultiTestlet) source).finishedCount);
                    ((ConcurrentMultiTestlet) source).hasFailed = false;
                    recordResult(testlet, resultCode);
                }
                return;
            }
            default: {
                SequentialMultiTestlet test = (SequentialMultiTestlet) source;
                Log.i(test.tag, "onTestletExecuted: " + testlet + ", status " + resultCode + ", current test " + test.testedIndex);
                test.hasFailed = false;
                recordResult(testlet, resultCode);
                return;
            }
        }
    }
}
