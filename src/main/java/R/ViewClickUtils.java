/*
 * Static helper that reports whether a view has any click listeners attached.
 */
package R;

import android.view.View;

public abstract class ViewClickUtils {
    public static boolean hasClickListeners(View view) {
        return view.hasOnClickListeners();
    }
}
