/*
 * Holds firmware module values in one of two modes fixed at construction. Kind 1 reads a line from
 * a path and stores it whole under a caller key. Kind 0 splits a space-separated line into
 * module_info, phone_ver and loaded_ver, and checks a device info reader for the ISP type. A
 * kind-0 reader is built empty and needs resultKey set to that device info reader before parseData
 * is called. describe prints only module_info for kind 0 and the base listing for kind 1.
 */
package app.camera.firmware;

import app.log.LogHelper;

import android.text.TextUtils;
import android.util.Log;

import app.camera2.DeviceInfoFileReader;

import app.camera.sysfs.FactoryUtil;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public final class FirmwareInfoReader extends InfoFileReader {
    /* Device info reader for kind 0, result key for kind 1 */
    public Object resultKey;
    /**
     * 1 for the path constructor, 0 for the empty one; parseData and describe branch on it.
     */
    public final int kind;

    public FirmwareInfoReader(String path, String key) {
        super();
        
        // Assigned before parseData below, which runs inside this constructor and switches on
        // kind.
        this.kind = 1;
        resultKey = "";
        
        // An empty or null path leaves values empty and resultKey as "".
        if (!TextUtils.isEmpty(path)) {
            filePath = FactoryUtil.readLine(path);
            resultKey = "".equals(key) ? "result" : key;
            parseData(filePath);
        }
    }

    public FirmwareInfoReader() {
        super();
        
        this.kind = 0;
    }

    @Override
    public String describe() {
        switch (kind) {
        case 0:
            return LogHelper.appendLine(new StringBuilder("module_info : "), getValue("module_info"), "\r\n");
        default:
           return super.describe();
        }
    }

    @Override
    public final void parseData(String data) {
        switch (kind) {
        case 0:
            try {
                Log.d("GARLEVEL/FirmwareInfoReader", data);
                StringTokenizer tokenizer = new StringTokenizer(data, " ", false);
                // resultKey is null until a caller sets it; the getValue call then throws
                // NullPointerException, which the handler below logs.
                if ("1".equals(((DeviceInfoFileReader) resultKey).getValue("devinfo_isptype"))) {
                    // An existing value made only of letters, digits or '|' (including an empty
                    // one) is kept and consumes no token. For example, with phone_ver "ABC1" kept,
                    // the line "X Y" puts X into module_info.
                    if (getValue("phone_ver") == null || !getValue("phone_ver").matches("[0-9|a-z|A-Z|]*")) {
                        putValue("phone_ver", tokenizer.nextToken());
                    }
                    if (getValue("module_info") == null || !getValue("module_info").matches("[0-9|a-z|A-Z|]*")) {
                        putValue("module_info", tokenizer.nextToken());
                    }
                } else {
                    // Other ISP types take three tokens in this fixed order; a short line keeps
                    // the earlier ones and logs the error.
                    putValue("module_info",tokenizer.nextToken());
                    putValue("phone_ver", tokenizer.nextToken());
                    putValue("loaded_ver", tokenizer.nextToken());
                }
            } catch (NullPointerException e) {
                Log.i("GARLEVEL/FirmwareInfoReader", e.toString());
            } catch (NoSuchElementException nsee) {
                LogHelper.logError("incorrect format of sysfs firmware data : ", data, "GARLEVEL/FirmwareInfoReader");
            }
            break;
        default:
            putValue((String) resultKey, data);
            break;
        }
    }
}
