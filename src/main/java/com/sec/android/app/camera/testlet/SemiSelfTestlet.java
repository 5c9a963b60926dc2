/*
 * Runs the SemiMegaTestlet flow over front cameras instead of rear ones. The override keeps IDs
 * whose type code starts with 'F', has a second character other than 'D' and is under four
 * characters long, and it applies no base-camera filter. These IDs then reach the showFront branch
 * when captures are displayed.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.sec.android.app.camera.CameraId;

import java.util.ArrayList;

public class SemiSelfTestlet extends SemiMegaTestlet implements View.OnClickListener{
    public SemiSelfTestlet(Camera camera, ViewGroup vg, TestletListener l, Intent incommingIntent) {
        super(camera, vg, l, incommingIntent);
        TAG = "GARLEVEL/SemiSelfTestlet";
    }

    @Override
    protected ArrayList <String> getCameraIdsForSemiTest() {
        ArrayList <String> arrayList = new ArrayList <>();
        for (String id : mDeviceTotalInfo.getPhysicalCameraIds()) {
            String pos = CameraId.getInstance().getTypeCode(id);
            if (pos.charAt(0) == 'F' &&
                    pos.charAt(1) != 'D' && pos.length() < 4) {
                arrayList.add(id);
            }
        }

        return arrayList;
    }
}
