/*
 * Runs the HardwareMegaTestlet flow after setting the facing to "F"; the constructor only changes
 * TAG.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

public class HardwareFrontTestlet extends HardwareMegaTestlet implements View.OnClickListener  {



    public HardwareFrontTestlet(Camera camera
            , ViewGroup parentViewGroup
            , TestletListener testletListener
            , Intent incommingIntent) {
        super(camera, parentViewGroup, testletListener, incommingIntent);
        TAG = "GARLEVEL/HardwareFrontTestlet";
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        setFacing("F");
        return super.executeImpl();
    }
}
