// Stand-in for the phone vendor's android.os.SemSystemProperties, which the framework on this host
// lacks. It reads and writes the framework's own hidden android.os.SystemProperties, so a value that
// is set is read back.
package android.os;

public class SemSystemProperties {

    public static String get(String key) {
        return SystemProperties.get(key);
    }

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static void set(String key, String val) {
        SystemProperties.set(key, val);
    }
}
