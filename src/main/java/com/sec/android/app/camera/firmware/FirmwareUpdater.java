/*
 * Keeps firmware update counters as integers in the app's default SharedPreferences, one entry per
 * key; the constants name the keys callers pass in.
 */
package com.sec.android.app.camera.firmware;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class FirmwareUpdater {
    public static final String PREF_KEY_UPCOUNT_ENG = "pref_firmware_upcount_eng_key";
    public static final String PREF_KEY_UPCOUNT_USER = "pref_firmware_upcount_user_key";

    public static final String PREF_KEY_UPCOUNT_ENG_FRONT = "pref_firmware_upcount_eng_front_key";
    public static final String PREF_KEY_UPCOUNT_USER_FRONT = "pref_firmware_upcount_user_front_key";

    public static final String PREF_KEY_UPCOUNT_73CX_ENG = "pref_firmware_upcount_73CX_eng_key";
    public static final String PREF_KEY_UPCOUNT_73CX_USER = "pref_firmware_upcount_73CX_user_key";

    Context mContext;

    public FirmwareUpdater(Context context) {
        mContext = context;
    }

    public int getUpdateCount(String prefKey) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Keys that were never written read as 0.
        return prefs.getInt(prefKey, 0);
    }

    public void writeTo() {

    }

    /**
     * Replaces the stored count for the key; commit writes to disk before returning, so a
     * following getUpdateCount sees the new value.
     */
    protected void setUpdateCount(String prefKey, int count) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(prefKey, count);
        editor.commit();
    }


}
