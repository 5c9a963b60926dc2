// Stand-in for the phone's identity: reads the one device profile (stubs/device/phone.properties, or the
// file named by -Dphone.profile) that every other part of the phone stand-in computes from.
package phone;

import android.util.Log;
import android.util.Size;
import android.util.SizeF;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class PhoneProfile {
    static final String TAG = "PhoneStandIn";

    private static PhoneProfile instance;

    public final Properties values;
    public final Map<String, Camera> cameras = new LinkedHashMap<>();

    /** What one camera module is and what its sensor sees. */
    public static final class Camera {
        public final String id;
        public final PhoneProfile profile;

        Camera(PhoneProfile profile, String id) {
            this.profile = profile;
            this.id = id;
        }

        public String get(String key) {
            return profile.values.getProperty("camera." + id + "." + key, "").trim();
        }

        public int getInt(String key, int def) {
            String value = get(key);
            return value.isEmpty() ? def : Integer.parseInt(value);
        }

        public int[] ints(String key) {
            return PhoneProfile.ints(get(key));
        }

        public float[] floats(String key) {
            return PhoneProfile.floats(get(key));
        }

        public Size size(String key) {
            String value = get(key);
            return value.isEmpty() ? null : Size.parseSize(value);
        }

        public Size[] sizes(String key) {
            List<Size> sizes = new ArrayList<>();
            for (String part : split(get(key))) {
                sizes.add(Size.parseSize(part));
            }
            return sizes.toArray(new Size[0]);
        }

        public SizeF sizeF(String key) {
            String[] parts = get(key).split("x");
            return new SizeF(Float.parseFloat(parts[0]), Float.parseFloat(parts[1]));
        }

        public boolean hasAutoFocus() {
            return Float.parseFloat(get("min_focus_distance")) > 0.0f;
        }

        public boolean hasFlash() {
            return Boolean.parseBoolean(get("flash"));
        }
    }

    private PhoneProfile(Properties values) {
        this.values = values;
        for (String id : split(values.getProperty("camera.ids", ""))) {
            cameras.put(id, new Camera(this, id));
        }
    }

    /** The profile of this run, read once; null when the file cannot be read. */
    public static synchronized PhoneProfile get() {
        if (instance == null) {
            File file = new File(System.getProperty("phone.profile", "stubs/device/phone.properties"));
            Properties properties = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                Log.e(TAG, "no device profile at " + file.getAbsolutePath() + ": " + e);
                System.err.println("phone stand-in: no device profile at " + file.getAbsolutePath());
                return null;
            }
            instance = new PhoneProfile(properties);
        }
        return instance;
    }

    /** A value of the profile; a scene.* value given as a system property (-Dscene.target=...) wins for the run. */
    public String get(String key, String def) {
        String value = key.startsWith("scene.") ? System.getProperty(key) : null;
        return (value != null ? value : values.getProperty(key, def)).trim();
    }

    public float getFloat(String key, float def) {
        String value = get(key, "");
        return value.isEmpty() ? def : Float.parseFloat(value);
    }

    public int[] ints(String key, int... def) {
        String value = get(key, "");
        return value.isEmpty() ? def : ints(value);
    }

    static String[] split(String value) {
        value = value.trim();
        return value.isEmpty() ? new String[0] : value.split("\\s+");
    }

    static int[] ints(String value) {
        String[] parts = split(value);
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = Integer.parseInt(parts[i]);
        }
        return result;
    }

    static float[] floats(String value) {
        String[] parts = split(value);
        float[] result = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = Float.parseFloat(parts[i]);
        }
        return result;
    }
}
