/*
 * Bridges the platform inset listener to a WindowInsetsHandler: each onApplyWindowInsets call
 * wraps the insets with the receiving view, passes them to the handler, and returns the handler's
 * result unwrapped to the platform.
 */
package R;

import android.view.View;
import android.view.WindowInsets;

public final class InsetsListenerAdapter implements View.OnApplyWindowInsetsListener {
    public final View hostView;
    public final WindowInsetsHandler insetsCallback;

    public InsetsListenerAdapter(View view, WindowInsetsHandler windowInsetsHandler) {
        this.hostView = view;
        this.insetsCallback = windowInsetsHandler;
    }

    @Override // android.view.View.OnApplyWindowInsetsListener
    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        ViewInsets insets = ViewInsets.wrap(windowInsets, view);
        return this.insetsCallback.onApplyInsets(view, insets).unwrap();
    }
}
