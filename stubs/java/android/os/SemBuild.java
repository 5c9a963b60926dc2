// Stand-in for the phone vendor's fields of android.os.Build.VERSION (SEM_INT, SEM_PLATFORM_INT,
// SEM_FIRST_SDK_INT), which the framework on this host lacks. The values answer as a phone without the
// vendor framework: no vendor API level and no vendor platform version, and the first SDK is taken to
// be the running one, as Feature's own fallback for a missing SEM_FIRST_SDK_INT does.
package android.os;

public class SemBuild {

    public static class VERSION {
        public static final int SEM_INT = 0;
        public static final int SEM_PLATFORM_INT = 0;
        public static final int SEM_FIRST_SDK_INT = Build.VERSION.SDK_INT;
    }
}
