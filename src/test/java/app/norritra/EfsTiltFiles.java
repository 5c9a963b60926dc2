package app.norritra;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The phone's tilt calibration files (efs and the vendor efs copy) as a test found them, put back
 * afterwards: every test of a run shares the phone's efs.
 */
public final class EfsTiltFiles {
    private final Map<Path, byte[]> saved = new LinkedHashMap<>();

    public EfsTiltFiles() throws Exception {
        for (String dir : new String[]{"/efs/FactoryApp/", "/mnt/vendor/efs/camera/"}) {
            for (String pair : new String[]{"0_1", "1_2", "1_3"}) {
                Path path = Paths.get(dir + "camera_tilt_calibration_info_" + pair);
                saved.put(path, Files.readAllBytes(path));
            }
        }
    }

    public void restore() throws Exception {
        for (Map.Entry<Path, byte[]> file : saved.entrySet()) {
            Files.write(file.getKey(), file.getValue());
        }
    }
}
