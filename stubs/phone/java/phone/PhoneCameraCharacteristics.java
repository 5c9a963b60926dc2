// Stand-in for the phone's camera service listing what a camera reports: getKeys() gives the framework
// keys that have a value (Robolectric's own getKeys fails on characteristics). Extends Robolectric's
// ShadowCameraCharacteristics, which holds the values.
package phone;

import android.hardware.camera2.CameraCharacteristics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(CameraCharacteristics.class)
public class PhoneCameraCharacteristics extends ShadowCameraCharacteristics {
    @RealObject
    CameraCharacteristics characteristics;

    @Implementation
    protected List<CameraCharacteristics.Key<?>> getKeys() throws IllegalAccessException {
        List<CameraCharacteristics.Key<?>> keys = new ArrayList<>();
        for (Field field : CameraCharacteristics.class.getDeclaredFields()) {
            if (field.getType() == CameraCharacteristics.Key.class && Modifier.isPublic(field.getModifiers())
                    && Modifier.isStatic(field.getModifiers())) {
                CameraCharacteristics.Key<?> key = (CameraCharacteristics.Key<?>) field.get(null);
                if (characteristics.get(key) != null) {
                    keys.add(key);
                }
            }
        }
        return Collections.unmodifiableList(keys);
    }
}
