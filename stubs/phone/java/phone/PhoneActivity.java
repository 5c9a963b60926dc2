// Stand-in for the phone's activity manager as it takes an activity's result: the caller gets the
// result that the activity held when it called finish() (Activity.finish hands mResultCode and
// mResultData to the activity manager, which drops a second finish request of a finishing activity),
// so a result set after finish() never reaches it. Robolectric's ShadowActivity keeps the last one set;
// here a result set once the activity is finishing is ignored. Extends ShadowActivity, which does the rest.
package phone;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class PhoneActivity extends ShadowActivity {
    @Override
    @Implementation
    protected void setResult(int resultCode) {
        if (!isFinishing()) {
            super.setResult(resultCode);
        }
    }

    @Override
    @Implementation
    protected void setResult(int resultCode, Intent data) {
        if (!isFinishing()) {
            super.setResult(resultCode, data);
        }
    }
}
