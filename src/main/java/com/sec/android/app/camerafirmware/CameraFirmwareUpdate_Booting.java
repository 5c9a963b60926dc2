/*
 * An empty Activity subclass with no members, so it behaves as a plain Activity.
 */
package com.sec.android.app.camerafirmware;

import android.app.Activity;

public class CameraFirmwareUpdate_Booting extends Activity {
}
