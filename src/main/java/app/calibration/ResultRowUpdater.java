/*
 * Draws or refreshes the calibration result table for one NorritraTestlet on the UI thread. The
 * table is inflated only once into the host's container, and its two buttons are routed to the
 * host's onClick. For each pair name it replaces any earlier item, shows capture and calibration
 * pass or fail from the host's maps, and adds five tilt rows from the first five parsed values and
 * the pair's spec range. It also writes host.allPassed, clearing it for any tilt row whose value
 * or range is missing or whose value is out of range.
 */
package app.calibration;

import com.sec.android.app.camera.R;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.camera.sysfs.CameraUtils;
import app.camera.ui.CameraItemLayout;
import app.camera.ui.FocusIndicator;

import com.sec.android.app.camera.feature.CameraFeature;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ResultRowUpdater implements Runnable
{
	public final List pairNames;

	public final NorritraTestlet testlet;
	/**
	 * Maps each pair name to a String[8] from addResultToTable; the map is empty when no details
	 * were given.
	 */
	public final Map resultDetails;

	/**
	 * Maps each pair name to a CameraFeature.CAL_SPEC whose axis lists hold a min and a max.
	 */
	public final Map calSpecs;

	public ResultRowUpdater(NorritraTestlet testlet, List pairNames, ConcurrentHashMap resultDetails, Map calSpecs)
	{
		this.testlet = testlet;
		this.pairNames = pairNames;
		this.resultDetails = resultDetails;
		this.calSpecs = calSpecs;
	}

	@Override
	public final void run()
	{
		Map specs = calSpecs;
		NorritraTestlet host = testlet;
		// Only the first run inflates the table, and it stays invisible here.
		if(host.tableHolder == null)
		{
			FocusIndicator holder = new FocusIndicator();
			ViewGroup container = host.container;
			View view = LayoutInflater.from(container.getContext()).inflate(R.layout.norritra_result_table, container, false);
			holder.indicatorView = view;
			view.findViewById(R.id.norritra_restart_button).setOnClickListener(host);
			view.findViewById(R.id.restart).setOnClickListener(host);
			view.setVisibility(View.INVISIBLE);
			container.addView(view);
			host.tableHolder = holder;
		}

		ConcurrentHashMap captureStatus = host.captureStatus;
		Log.d(host.tag, "Capture status: " + captureStatus);
		ConcurrentHashMap calibrationStatus = host.calibrationStatus;
		Log.d(host.tag, "Calibration status: " + calibrationStatus);
		ConcurrentHashMap calibrationResult = host.calibrationResult;
		Log.d(host.tag, "Calibration result: " + calibrationResult);

		for(String name : (List<String>) pairNames)
		{
			View root = host.tableHolder.indicatorView;
			LinearLayout itemList = (LinearLayout) root.findViewById(R.id.resultLinearLayout);
			// Items are tagged with the pair name, so an earlier item for the pair is removed
			// rather than duplicated across steps and retries.
			if((CameraItemLayout) itemList.findViewWithTag(name) != null)
			{
				LinearLayout staleList = (LinearLayout) root.findViewById(R.id.resultLinearLayout);
				View staleItem = staleList.findViewWithTag(name);
				if(staleItem != null)
				{
					staleList.removeView(staleItem);
				}
			}

			CameraItemLayout item = new CameraItemLayout(root.getContext());
			item.addView(item.getView());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
			params.weight = 1.0F;
			params.topMargin = CameraUtils.dpToPx(root.getContext(), 10);
			item.setLayoutParams(params);
			item.setTag(name);
			((TextView) item.findViewById(R.id.item_name)).setText(name.replace("_", " - "));
			itemList.addView(item);

			// A pair absent from the map counts as failed, the same as false.
			boolean captured = captureStatus.containsKey(name) && (Boolean) captureStatus.get(name);
			String captureText = item.getInternalContext().getString(captured ? R.string.global_pass : R.string.global_fail);
			((TextView) item.findViewById(R.id.capture_status)).setTextColor(captured ? -16776961 : -65536);
			((TextView) item.findViewById(R.id.capture_status)).setText(captureText);

			boolean calibrated = calibrationStatus.containsKey(name) && (Boolean) calibrationStatus.get(name);
			String result = (String) calibrationResult.get(name);
			String calibrationText = item.getInternalContext().getString(calibrated ? R.string.global_pass : R.string.global_fail);
			// The error code follows the pass or fail text, for example the pass text plus " -
			// 0x1f".
			if(!TextUtils.isEmpty(result))
			{
				calibrationText = calibrationText + " - " + result;
			}
			((TextView) item.findViewById(R.id.calibration_status)).setTextColor(calibrated ? -16776961 : -65536);
			((TextView) item.findViewById(R.id.calibration_status)).setText(calibrationText);

			// This is null when details were empty or did not list this pair, and then every value
			// shows "-".
			String[] values = (String[]) resultDetails.get(name);
			// Only the first five of the eight values are shown, in this order.
			int[] labelIds = {R.string.tilt_rx, R.string.tilt_ry, R.string.tilt_rz, R.string.tilt_sx, R.string.tilt_sy};
			List[] ranges = null;
			try
			{
				// A missing spec, or a null spec map, throws here and leaves ranges null, so every
				// row shows "-" for its range and verdict.
				ranges = new List[]{((CameraFeature.CAL_SPEC) specs.get(name)).rx, ((CameraFeature.CAL_SPEC) specs.get(name)).ry,
						((CameraFeature.CAL_SPEC) specs.get(name)).rz, ((CameraFeature.CAL_SPEC) specs.get(name)).sx,
						((CameraFeature.CAL_SPEC) specs.get(name)).sy};
			}
			catch(Exception e)
			{
				// No spec for this pair: the rows show no range
			}

			for(int i = 0; i < 5; i++)
			{
				Float value;
				if(values == null)
				{
					value = null;
				}
				else
				{
					value = Float.parseFloat(values[i]);
				}

				List range;
				if(ranges == null)
				{
					range = null;
				}
				else
				{
					range = ranges[i];
				}

				String label = host.cameraContext.getContext().getString(labelIds[i]);
				ArrayList oldCells = new ArrayList<>();
				// Rows are tagged with their label, so an existing row with the same label is
				// removed before the new one is added.
				ViewGroup oldRow = (TableRow) ((TableLayout) item.findViewById(R.id.result_table)).findViewWithTag(label);
				if(oldRow == null)
				{
					oldCells = null;
				}
				else
				{
					for(int j = 0; j < oldRow.getChildCount(); j++)
					{
						oldCells.add(oldRow.getChildAt(j));
					}
				}

				if(oldCells != null && !oldCells.isEmpty())
				{
					TableLayout table = (TableLayout) item.findViewById(R.id.result_table);
					TableRow staleRow = (TableRow) table.findViewWithTag(label);
					if(staleRow != null)
					{
						table.removeView(staleRow);
					}
				}

				TableRow row = new TableRow(item.getInternalContext());
				row.setTag(label);
				ArrayList cells = new ArrayList<>();
				// The columns are label, range, value and verdict, and the three placeholders are
				// overwritten below.
				String[] texts = {label, "_", "_", "_"};
				float[] weights = {1.5F, 1.5F, 1.0F, 1.0F};

				for(int j = 0; j < 4; j++)
				{
					TextView cell = new TextView(item.getInternalContext());
					cell.setTextColor(-16777216);
					cell.setTypeface(null, Typeface.BOLD);
					cell.setText(texts[j]);
					cell.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
					cell.setBackgroundResource(R.drawable.table_cell);
					cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0F);
					float weight = weights[j];
					// A zero width with weights splits the row by weight: 1.5, 1.5, 1 and 1 give
					// 30%, 30%, 20% and 20%.
					TableRow.LayoutParams cellParams = new TableRow.LayoutParams(0, -2);
					if(weight > 0.0F)
					{
						cellParams.weight = weight;
					}

					cell.setLayoutParams(cellParams);
					row.addView(cell);
					cells.add(cell);
				}

				((TableLayout) item.findViewById(R.id.result_table)).addView(row);
				((TextView) cells.get(3)).setTextColor(-16777216);
				String rangeText = "-";
				String valueText = value != null ? String.valueOf(value) : "-";
				String verdictText = "-";
				// A range needs exactly a min and a max; for example, [-0.5, 0.5] with value 0.3
				// shows "-0.5 ~ 0.5" and the OK string, while 0.7 gets the NG string.
				if(range != null && range.size() == 2)
				{
					rangeText = range.get(0) + " ~ " + range.get(1);
					if(value != null)
					{
						boolean inRange = (Float) range.get(0) <= value && value <= (Float) range.get(1);
						((TextView) cells.get(3)).setTextColor(inRange ? -16776961 : -65536);
						verdictText = item.getInternalContext().getString(inRange ? R.string.result_ok : R.string.result_ng);
					}
				}

				((TextView) cells.get(1)).setText(rangeText);
				((TextView) cells.get(2)).setText(valueText);
				((TextView) cells.get(3)).setText(verdictText);

				// A missing value or range also counts as a failure
				try
				{
					// The bounds are inclusive, as in the verdict above, so a value equal to
					// either bound keeps allPassed.
					if((Float) ranges[i].get(0) > value || (Float) ranges[i].get(1) < value)
					{
						host.allPassed = false;
					}
				}
				catch(Exception e)
				{
					host.allPassed = false;
					e.printStackTrace();
				}
			}
		}
	}
}
