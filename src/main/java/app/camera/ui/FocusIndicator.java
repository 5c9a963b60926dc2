package app.camera.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sec.android.app.camera.R;

/**
 * Holds one view. Built from a container it is the focus marker, tinted by state (white while
 * focusing, green on success, red on failure) and hidden until drawn. Built empty, the caller
 * inflates its own layout into indicatorView (AF control view, calibration buttons, result table).
 */
public final class FocusIndicator {
    public View indicatorView;

    public FocusIndicator() {
    }

    /**
     * The marker is added to the container INVISIBLE.
     */
    public FocusIndicator(ViewGroup container) {
        indicatorView = LayoutInflater.from(container.getContext())
                .inflate(R.layout.focus_indicator, container, false);
        indicatorView.setVisibility(View.INVISIBLE);
        container.addView(indicatorView);
    }

    public final void hide() {
        indicatorView.setVisibility(View.INVISIBLE);
    }

    /**
     * Tints the marker and makes it visible.
     */
    public final void setColor(int color) {
        ((ImageView) indicatorView.findViewById(R.id.focus_indicator_view)).setColorFilter(color);
        indicatorView.setVisibility(View.VISIBLE);
    }

    public final void drawColor(int color) {
        setColor(color);
    }
}
