/*
 * Base class for readers that load a firmware-related text file and split it into named values
 * held in mMap. The path constructor reads the file through Utils.readLine and at once calls the
 * subclass's parse, which fills the map through set; get and getAllKeyValues read it back. Since
 * parse runs inside this constructor, fields a subclass assigns in its own constructor are not yet
 * set during parse, so such subclasses use the no-argument constructor and call parse themselves.
 */
package com.sec.android.app.camera.firmware.FirmwareReader;

import android.text.TextUtils;
import android.util.Log;

import com.sec.android.app.camera.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
    It divide Firmware info text to type, data.
    and provide get method to Instances.
 */

abstract public class FirmwareInfoFileReader {
    /**
     * Built from the runtime class, so each subclass logs under its own name.
     */
    protected final String TAG = "GARLEVEL/" + this.getClass().getSimpleName();
    HashMap<String, String> mMap = new HashMap<>();
    String mFullText;
    protected static final String FW_VER_DEFAULT_STRING = "NONE";

    public String get(String type) {
        return mMap.get(type);
    }

    public String getAllKeyValues() {
        String all_key_values = "";
        // Line order follows HashMap iteration and is not defined; AfCalReader, FirmwareCalReader
        // and FirmwareInfoReader override this with fixed orders.
        Iterator<Map.Entry<String, String>> iter = mMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            all_key_values += entry.getKey() + " : " + entry.getValue() + "\r\n";
        }
        return all_key_values;
    }

    public void printAllKeyValues() {
        Iterator<Map.Entry<String, String>> iter = mMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            Log.d(TAG,  entry.getKey() + " : " + entry.getValue());
        }
    }

    protected String getFullText() {
        return mFullText;
    }

    protected FirmwareInfoFileReader() {
    }

    protected FirmwareInfoFileReader(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            Log.e(TAG, "FirmwareInfoFileReader invalid filepath");
            // An empty path skips both reading and parsing, leaving the map empty.
            return;
        }
        try {
            mFullText = Utils.readLine(filepath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Still runs when reading threw IOException, so parse then receives null.
        parse(mFullText);
    }

    protected void set(String type, String value) {
        mMap.put(type, value);
    }

    abstract public void parse(String text);
}
