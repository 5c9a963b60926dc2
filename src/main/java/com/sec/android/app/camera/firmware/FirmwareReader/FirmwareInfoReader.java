/*
 * Parses a space-separated firmware version line whose layout depends on the ISP type reported by
 * a DeviceInfoReader. It reads the file itself instead of using the base path constructor, and
 * assigns mDevInfo first because parse reads it. With a non-external ISP the tokens are the
 * camera, phone and loaded versions in that order. The external branch takes phone then camera and
 * does not set the loaded version.
 */
package com.sec.android.app.camera.firmware.FirmwareReader;

import android.text.TextUtils;
import android.util.Log;

import com.sec.android.app.camera.util.Utils;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class FirmwareInfoReader extends FirmwareInfoFileReader {
    public static final String CAM_FW_VER = "fwinfo_camver";
    public static final String PHONE_FW_VER = "fwinfo_phonever";
    public static final String LOADED_FW_VER = "fwinfo_loadedver";


    DeviceInfoReader mDevInfo;
    public FirmwareInfoReader(String filepath, DeviceInfoReader devInfo) {
        if (TextUtils.isEmpty(filepath)){
            Log.e(TAG, "FirmwareInfoReader invalid filepath");
            return ;
        }

        try {
            mFullText = Utils.readLine(filepath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Assigned before parse; a null devInfo makes parse throw NullPointerException, which is
        // logged, and no version is stored.
        mDevInfo = devInfo;
        parse(mFullText);
    }

    @Override
    public String getAllKeyValues() {
        String ret = "";
        // Absent keys print as "null"; after the external branch, LOADED_FW_VER always shows that
        // way.
        ret =  CAM_FW_VER +  " : " +  mMap.get(CAM_FW_VER ) + "\r\n"
                + LOADED_FW_VER + " : " +  mMap.get(LOADED_FW_VER  ) + "\r\n"
                + PHONE_FW_VER + " : " +  mMap.get(PHONE_FW_VER  ) + "\r\n";
        return ret;
    }

    @Override
    public void parse(String text) {
        try {
            Log.d("FullVersionTest ",text);
            StringTokenizer st = new StringTokenizer(text, " ", false);

            if(mDevInfo.get(DeviceInfoReader.ISP_TYPE) == DeviceInfoReader.ISP_TYPE_EXTERNAL) {

                // external ISP: only replace versions that are not plain alphanumeric
                if(get(PHONE_FW_VER) == null || !get(PHONE_FW_VER).matches("[0-9|a-z|A-Z|]*"))
                    set(PHONE_FW_VER,st.nextToken());

                // During construction the map is still empty, so this check and the phone check
                // both pass; the first token goes to the phone version and the second to the
                // camera version.
                if(get(CAM_FW_VER) == null || !get(CAM_FW_VER).matches("[0-9|a-z|A-Z|]*"))
                    set(CAM_FW_VER,st.nextToken());

            } else {
                set(CAM_FW_VER,st.nextToken());
                set(PHONE_FW_VER,st.nextToken());
                set(LOADED_FW_VER,st.nextToken());
            }
        } catch (NullPointerException e) {
            Log.i(TAG, e.getMessage() );
        } catch (NoSuchElementException e) {
            Log.i(TAG, "it has incorrect format of sysfs firmware data : " + text);
        }
    }
}
