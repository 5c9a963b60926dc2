// Stand-in for the phone's package installer: a factory build grants the camera app the permissions
// listed in the device profile before the app starts (just before Application.onCreate).
// Extends Robolectric's ShadowInstrumentation, which does the rest.
package phone;

import android.app.Application;
import android.app.Instrumentation;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

@Implements(Instrumentation.class)
public class PhoneInstrumentation extends ShadowInstrumentation {
    @Implementation
    protected void callApplicationOnCreate(Application application) {
        PhoneProfile profile = PhoneProfile.get();
        if (profile != null) {
            Shadows.shadowOf(application).grantPermissions(PhoneProfile.split(profile.get("permissions", "")));
        }
        application.onCreate();
    }
}
