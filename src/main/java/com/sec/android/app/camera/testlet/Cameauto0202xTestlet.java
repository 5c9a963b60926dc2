/*
 * Runs step 1 of a recording testlet with auto-focus off, saving under the name from the intent
 * extra "arg5". A name containing a ".." path segment is rejected with -3 before recording. A
 * positive result from the nested testlet is reported as 2, and anything else as -3.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.view.ViewGroup;

public class Cameauto0202xTestlet extends Testlet {

	public Cameauto0202xTestlet(Camera camera, ViewGroup parentViewGroup,
			TestletListener listener, Intent incommingIntent) {
		super(camera, parentViewGroup, listener, incommingIntent);		
		TAG = "GARLEVEL/" + Cameauto0202xTestlet.class.getSimpleName(); 
	}

	/**
	 * Example: "r/../s" or "r\..\s" returns true, "r..s" returns false, and null returns false so
	 * it reaches renameRecoredFile unchanged.
	 */
	private static boolean hasParentReference(String filename) {
		if (filename == null) {
			return false;
		}
		for (String part : filename.split("[/\\\\]")) {
			if ("..".equals(part)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected int executeImpl() throws InterruptedException {
		RecordingTestlet recordingTestlet = new RecordingTestlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);
		String filename = getIntent().getStringExtra("arg5");
		if (hasParentReference(filename)) {
			putResult(-3);
			return -3;
		}
		recordingTestlet.renameRecoredFile(filename);
		recordingTestlet.setStep(1);
		recordingTestlet.setFocus(AeAfTestlet.OFF);
		
		int res = recordingTestlet.execute();		
		res = (res > 0) ? 2 : -3;
		
        putResult(res);		
		return res;
	}	
}
