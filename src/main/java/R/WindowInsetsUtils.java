/*
 * Static pass-throughs to View inset methods: dispatch through the view and its children, apply to
 * the one view only, or request a new inset pass.
 */
package R;

import android.view.View;
import android.view.WindowInsets;

public abstract class WindowInsetsUtils {
    public static WindowInsets dispatchInsets(View view, WindowInsets windowInsets) {
        return view.dispatchApplyWindowInsets(windowInsets);
    }

    public static WindowInsets applyInsets(View view, WindowInsets windowInsets) {
        return view.onApplyWindowInsets(windowInsets);
    }

    public static void requestInsets(View view) {
        view.requestApplyInsets();
    }
}
