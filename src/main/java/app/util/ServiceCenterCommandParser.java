/*
 * Turns a service-center page URL into an Intent that selects a test. parseIntent returns null for
 * an empty URL, a URL with no path, or a page name that getSupportedCommand rejects. Otherwise the
 * Intent carries "testtype" set to the upper-cased page name, plus one String extra per query
 * parameter. getSupportedCommand accepts only names listed in supportedCommands.
 */
package app.util;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.log.LogHelper;

public abstract class ServiceCenterCommandParser {
    /**
     * An exact, case-sensitive whitelist, so "Norritra" or "NORRITRA" in the URL is rejected.
     */
    public static final ArrayList supportedCommands = new ArrayList();

    static {
        supportedCommands.add("camerainfo");
        supportedCommands.add("vignette_test");
        supportedCommands.add("qrcode");
        supportedCommands.add("repair_norritra");
        supportedCommands.add("norritra");
        supportedCommands.add("udccal");
        supportedCommands.add("all_test");
    }

    public static Intent parseIntent(String url) {
        Log.i("GARLEVEL/ServiceCenterCommandParser", "Page " + url);
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            Uri uri = Uri.parse(url);
            if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
                // The regex runs on the whole url string and is anchored with ^, so only a url
                // that begins with "/ascenter/" matches; one with a scheme and host before the
                // path gets null here.
                String command = getSupportedCommand(url);
                if (TextUtils.isEmpty(command)) {
                    LogHelper.logError("getIntent unsupported request : ", url, "GARLEVEL/ServiceCenterCommandParser");
                    return null;
                } else {
                    Intent intent = new Intent();
                    // Locale.US makes the upper-casing independent of the device language, e.g.
                    // "udccal" becomes "UDCCAL".
                    String type = command.toUpperCase(Locale.US);
                    LogHelper.logInfo("Type ", type, "GARLEVEL/ServiceCenterCommandParser");
                    intent.putExtra("testtype", type);
                    if (uri.getQueryParameterNames() != null) {
                        // Extras are added after "testtype", so a query parameter named testtype
                        // replaces it; for a repeated name, getQueryParameter gives the first
                        // value.
                        for (String name : uri.getQueryParameterNames()) {
                            String value = uri.getQueryParameter(name);
                            intent.putExtra(name, value);
                            Log.i("GARLEVEL/ServiceCenterCommandParser", "Extra: " + name + ", " + value);
                        }
                    }
                    return intent;
                }
            } else {
                return null;
            }
        }
    }

    private static String getSupportedCommand(String url) {
        boolean isSupportedCommand = false;
        String str = null;
        // Group 2 is the command; for example, "/ascenter/norritra.html?x=1" yields "norritra".
        Matcher matcher = Pattern.compile("(^/ascenter/)(\\w+)(.html)(.*)").matcher(url);
        if (matcher == null) {
            LogHelper.logError("getSupportedCommand invalid command url : ", url, "GARLEVEL/ServiceCenterCommandParser");
        } else {
            String command;
            if (matcher.find()) {
                command = matcher.group(2);
            } else {
                command = null;
            }

            if (TextUtils.isEmpty(command)) {
                Log.e("GARLEVEL/ServiceCenterCommandParser", "getSupportedCommand invalid command : " + matcher);
            } else {
                Iterator iterator = supportedCommands.iterator();

                while (iterator.hasNext()) {
                    if (command.equals((String) iterator.next())) {
                        isSupportedCommand = true;
                        break;
                    }
                }

                if (isSupportedCommand) {
                    str = command;
                }
            }
        }

        return str;
    }
}
