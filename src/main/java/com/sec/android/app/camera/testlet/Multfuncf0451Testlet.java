/*
 * Runs T15AfCodeTestlet with its lock disabled and turns the outcome into this command's result. A
 * positive return from the inner testlet gives 2 and anything else gives -2. The same value is
 * both reported through putResult and returned.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.view.ViewGroup;

public class Multfuncf0451Testlet extends Testlet {

    public Multfuncf0451Testlet(Camera camera, ViewGroup parentViewGroup, TestletListener listener,
            Intent incommingIntent) {
        super(camera, parentViewGroup, listener, incommingIntent);

        TAG = "FACAM/Multfuncf0451Testlet";
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        T15AfCodeTestlet tl = new T15AfCodeTestlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);
        tl.setNeedlock(false);
        int result;

        // Zero counts as failure here, because only values above zero map to 2.
        if (tl.execute() > 0)
            result = 2;
        else
            result = -2;

        putResult(result);
        return result;
    }
}
