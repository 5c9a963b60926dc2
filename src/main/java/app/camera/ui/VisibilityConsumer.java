/*
 * Makes each TextView it receives visible; the only constructor fixes visible to true, so accept
 * always applies VISIBLE.
 */
package app.camera.ui;

import android.view.View;
import android.widget.TextView;

import java.util.function.Consumer;

public final class VisibilityConsumer implements Consumer {
    public final boolean visible;

    public VisibilityConsumer() {
        visible = true;
    }

    @Override
    public final void accept(Object obj) {
        ((TextView) obj).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
