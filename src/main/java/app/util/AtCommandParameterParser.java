/*
 * Holds settings for rebuilding AT-style command strings and offers static helpers that flatten
 * them. normalize turns "(" into a comma and drops ")", single and double quotes and all
 * whitespace. getCommand splits that result on commas and keeps the first piece. stripQuotes trims
 * one double quote from each end. ParameterAppender reads the separator and clampToLast fields
 * when it writes values into a StringBuilder.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.LinkedHashMap;

public final class AtCommandParameterParser {
    public final String header;
    public final String separator;
    public final String joiner;
    public final int paramIndex;
    public final LinkedHashMap parameters = new LinkedHashMap();
    /**
     * When true, ParameterAppender falls back to the last value instead of indexing past the end
     * of the list.
     */
    public boolean clampToLast = false;

    public AtCommandParameterParser(String header, String separator, String joiner, int paramIndex) {
        this.header = header;
        this.separator = separator;
        this.joiner = joiner;
        this.paramIndex = paramIndex;
    }

    public AtCommandParameterParser(String header, int paramIndex) {
        this(header, ",", "_", paramIndex);
    }

    public static String getCommand(String input) {
        String command;
        try {
            String normalized = normalize(input);
            command = "";
            if (!TextUtils.isEmpty(normalized)) {
                // For example 'AT+X("a", b)' normalizes to "AT+X,a,b", which gives "AT+X"; any
                // Throwable gives "".
                command = normalized.split(",")[0];
            }
        } catch (Throwable e) {
            Log.e("GARLEVEL/AtCommandParameterParser", "getCommand: " + e);
            command = "";
        }
        return command;
    }

    public static String normalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        return s.replace("(", ",")
                .replace(")", "")
                .replace("\"", "")
                .replace("'", "")
                .replaceAll("\\s", "");
    }

    public static String stripQuotes(String str) {
        // A null str throws inside the try, so it is logged and returned as null.
        try {
            if (str.startsWith("\"")) {
                str = str.substring(1);
            }
            if (str.endsWith("\"")) {
                str = str.substring(0, str.length() - 1);
            }
        } catch (Exception e) {
            Log.e("GARLEVEL/AtCommandParameterParser", e.toString());
        }
        return str;
    }
}
