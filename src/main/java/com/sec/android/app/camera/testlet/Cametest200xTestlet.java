/*
 * Stores a JPEG filename taken from the intent's "arg4" extra on the camera, with double quotes
 * removed. It returns 2 on success. If a filename is already set it returns -1 and leaves the name
 * unchanged.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.view.ViewGroup;

public class Cametest200xTestlet extends Testlet {
    public Cametest200xTestlet(Camera camera, ViewGroup parentViewGroup, TestletListener testletListener, Intent intent) {
        super(camera, parentViewGroup, testletListener, intent);
        TAG = "FACAM/Cametest200xTestlet";
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        String data = getIntent().getStringExtra("arg4");

        // A filename already set blocks a new one; the existing name is kept.
        if(mCamera.getFilenameToSaveAsJpeg() != null) {
            putResult(-1);
            return -1;
        }
        // Strips every double quote: "\"shot.jpg\"" becomes "shot.jpg".
        mCamera.setFilenameToSaveAsJpeg(data.replaceAll("\"", ""));
        putResult(2);
        return 2;
    }
}
