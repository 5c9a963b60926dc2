/*
 * Contract for taking a snapshot and reporting the last capture's Uri.
 */
package com.sec.android.app.camera.Interface;

import android.net.Uri;

public interface Capturer {
	void onSnap();
	void setCapturingLocked(boolean lock);
	void dismissFreezeFrame();
	Uri getLastCaptureUri();
}
