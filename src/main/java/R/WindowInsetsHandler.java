/*
 * Callback that takes a view and its wrapped insets and returns insets.
 */
package R;

import android.view.View;

public interface WindowInsetsHandler {
    ViewInsets onApplyInsets(View v, ViewInsets insets);
}
