package app.camera.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.sec.android.app.camera.R;

/**
 * One camera pair in the tilt calibration result list: its name, capture and calibration status
 * and a table of measured values. The caller adds getView() to it.
 */
public final class CameraItemLayout extends LinearLayout {

    public CameraItemLayout(Context context) {
        super(context);
    }

    /**
     * Inflates a new item view (item_name, capture_status, calibration_status, result_table) on
     * every call; it is not attached.
     */
    public final View getView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.camera_item, this, false);
    }

    public final Context getInternalContext() {
        return getContext();
    }
}
