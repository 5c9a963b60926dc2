/*
 * Inflates the OIS gyro result table, adds it hidden to the container and keeps references to the
 * label and cell TextViews, three per row. clearRows takes the extra label and the third-column
 * cells back out of their rows.
 */
package app.camera.ui;

import android.os.SemBuild;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.sec.android.app.camera.R;

public final class ResultTableHolder {
    public TextView nameLabel;
    public final TextView[] nameCells = new TextView[3];
    public final TextView[] valueCells = new TextView[3];
    public final TextView[] statusCells = new TextView[3];
    public TextView statusLabel;
    public TextView valueLabel;
    /**
     * Computed once per holder from SEM_PLATFORM_INT against 120000.
     */
    public final boolean isSemPlatform = SemBuild.VERSION.SEM_PLATFORM_INT >= 120000;
    public final View rootView;

    public ResultTableHolder(ViewGroup container) {
        rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.ois_gyro_result_table, container, false);
        // Stays hidden until a caller changes its visibility, since the holder has no show method.
        rootView.setVisibility(View.INVISIBLE);
        container.addView(rootView);
    }

    /* Detaches the extra label and third cells from their table rows. */
    public final void clearRows() {
        View view = rootView;
        ((TableRow) view.findViewById(R.id.row)).removeView(nameLabel);
        ((TableRow) view.findViewById(R.id.row2)).removeView(nameCells[2]);
        ((TableRow) view.findViewById(R.id.row3)).removeView(valueCells[2]);
        ((TableRow) view.findViewById(R.id.row4)).removeView(statusCells[2]);
    }
}
