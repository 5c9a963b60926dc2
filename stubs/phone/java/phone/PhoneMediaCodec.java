// Stand-in for the phone's media codec service, for what the camera app needs of it: a persistent input
// surface (MediaCodec.createPersistentInputSurface) to hand to MediaRecorder.setInputSurface.
// Extends Robolectric's ShadowMediaCodec, which does the rest.
package phone;

import android.media.MediaCodec;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

@Implements(MediaCodec.class)
public class PhoneMediaCodec extends ShadowMediaCodec {
    @Implementation
    protected static Surface native_createPersistentInputSurface() throws ClassNotFoundException {
        Class<? extends Surface> persistentSurface =
                Class.forName("android.media.MediaCodec$PersistentSurface", true, MediaCodec.class.getClassLoader()).asSubclass(Surface.class);
        return ReflectionHelpers.callConstructor(persistentSurface);
    }
}
