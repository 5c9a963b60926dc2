package app.camera.firmware;

import app.log.LogHelper;

import android.text.TextUtils;
import android.util.Log;

import app.camera.sysfs.FactoryUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import text.StringUtils;

/**
 * Base for readers of a one-line info file. Parsed values are kept in values with String keys and
 * values.
 */
public abstract class InfoFileReader {
    public final HashMap values;
    public String filePath;

    /**
     * parseData runs here, before any subclass constructor body, so it must not use subclass
     * fields. An empty or null path skips reading and leaves values empty.
     */
    public InfoFileReader(String filePath) {
        this.values = new HashMap();
        read(filePath);
    }

    public InfoFileReader() {
        values = new HashMap();
    }

    /**
     * The path constructor's read and parse, for subclasses whose parseData needs one of their
     * own fields: they call the empty constructor, set the field, then this.
     */
    public final void read(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            Log.e("GARLEVEL/FirmwareInfoFileReader", "FirmwareInfoFileReader invalid filepath");
        } else {
            // From here on filePath holds the line read, not the path.
            this.filePath = FactoryUtil.readLine(filePath);
            parseData(this.filePath);
        }
    }

    public abstract void parseData(String filePath);

    public final void putValue(String str, String val) {
        values.put(str, val);
    }

    public final String getValue(String key) {
        return (String) values.get(key);
    }

    public String describe() {
        String data = "";
        // HashMap iteration order is not defined, so the line order is not fixed.
        for (Map.Entry entry : (Set<Map.Entry>) values.entrySet()) {
            data = LogHelper.appendLine(StringUtils.toBuilder(data).append((String) entry.getKey()).append(" : "), (String) entry.getValue(), "\r\n");
        }
        return data;
    }
}
