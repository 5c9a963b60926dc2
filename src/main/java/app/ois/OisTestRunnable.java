/*
 * Performs one UI step of the OIS auto test, chosen by type. Type 0 hides and empties the result
 * area, then resumes the test. Type 1 shows the alignment prompt dialog. Type 2 rebuilds one
 * result row per OIS camera from autoTestValues. Any other type closes the dialog and shows the
 * status text and result area. State is shared with the controller through that.views: holder is
 * the root view, cameraMap the result area, container the dialog, previewCamera the status text
 * and context the distance.
 */
package app.ois;

import com.sec.android.app.camera.R;
import app.camera2.DeviceTotalInfo;

import app.camera.ui.OisAutoTestResultLayout;

import app.test.OisAutoTestTestlet;

import text.StringUtils;

import app.camera.sysfs.CameraUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public final class OisTestRunnable implements Runnable
{
    public final int type;
    public final OisAutoTestController that;

    public OisTestRunnable(OisAutoTestController parent, int type)
    {
        this.type = type;
        this.that = parent;
    }

    @Override
    public final void run()
    {
        // The controller posts 1 before a run, 2 and 3 after it, and 0 on a recalibrate click.
        switch(this.type)
        {
            case 0:
                ((LinearLayout) that.views.cameraMap).setVisibility(View.INVISIBLE);
                LinearLayout area = ((View) that.views.holder).findViewById(R.id.camera_map);
                // Removing the old rows here means the next pass starts from an empty result area.
                area.removeAllViews();
                that.resumeTest();
                break;

            case 1:
                ((LinearLayout) that.views.cameraMap).setVisibility(View.INVISIBLE);
                Context cxt = ((View) that.views.holder).getContext();

                AlertDialog.Builder builder;
                if (cxt == null) {
                    Log.e("GARLEVEL/OisAutoTestView", "getAlertDialogBuilder null context");
                    builder = null;
                } else {
                    builder = new AlertDialog.Builder(cxt);
                }
                if (builder == null) { builder = new AlertDialog.Builder(cxt); }

                String title = cxt.getString(R.string.ois_autotest).toLowerCase(Locale.US);
                // Lowercases the whole title, then uppercases only its first character, so "ABC
                // DEF" becomes "Abc def".
                title = title.substring(0, 1).toUpperCase() + title.substring(1);

                builder.setTitle(title);
                builder.setMessage(R.string.ois_alignment_prompt);
                // The earlier dialog is closed before it is replaced, so at most one prompt stays
                // on screen.
                if (that.views.container != null) { ((AlertDialog) that.views.container).dismiss(); }
                that.views.container = builder.create();

                ((AlertDialog) that.views.container).show();
                break;

            case 2:
                // With no values, no rows are built and any rows left from before stay as they
                // are.
                if (that.autoTestValues.length == 0) { return; }
                ArrayList<String> oisIds = DeviceTotalInfo.getOisCameraIds();
                for (String cameraId : oisIds)
                {
                    String x_out = "";
                    String y_out = "";
                    try
                    {
                        // result_idx is where this camera's block starts, and step is the gap
                        // between entries. X values sit at result_idx + 1 + i*step, and each Y
                        // value sits getFlagWeight further on. For example, with result_idx 0,
                        // step 1 and weight 4, the loop runs for i = 0 and 1, taking X from
                        // indices 1 and 2 and Y from 5 and 6.
                        int result_idx = that.sumWeightsBefore(oisIds, that.autoTestPath, cameraId);
                        int step = OisAutoTestTestlet.getValuesPerEntry(that.autoTestPath);
                        for (int i = 0; i < that.getFlagWeight(cameraId) / 2; i++)
                        {
                            int offset = result_idx + 1 + i * step;
                            x_out += ((TextUtils.isEmpty(x_out) ? "" : ",") + that.autoTestValues[offset]);
                            y_out += ((TextUtils.isEmpty(y_out) ? "" : ",") + that.autoTestValues[offset + that.getFlagWeight(cameraId)]);
                        }
                    }
                    catch (Throwable tr) { Log.e(that.tag, tr.toString()); }
                    // An empty string still splits into one empty element, so a camera with no
                    // values gets a single blank entry.
                    Pair<String[], String[]> values = Pair.create(x_out.split(","), y_out.split(","));
                    // This is true only when the map holds Boolean.TRUE for the camera; a missing
                    // or null entry counts as false.
                    boolean mgLess = Boolean.TRUE.equals(that.mgLessFlags.get(cameraId));

                    // Replace an earlier result of this camera
                    View resultHolder = (View) that.views.holder;
                    LinearLayout cameraList = resultHolder.findViewById(R.id.camera_map);
                    View oldResult = cameraList.findViewWithTag(OisAutoTestResultLayout.getLocalizedName(resultHolder.getContext(), cameraId));
                    if (oldResult != null) {
                        cameraList.removeView(oldResult);
                    }
                    ViewGroup group = resultHolder.findViewById(R.id.camera_map);
                    Context context = resultHolder.getContext();
                    OisAutoTestResultLayout resultLayout;
                    if (context == null) {
                        Log.e("GARLEVEL/OisAutoTestView", "getViewLayout null context");
                        resultLayout = null;
                    } else {
                        resultLayout = new OisAutoTestResultLayout(context);
                    }
                    if (resultLayout == null) {
                        resultLayout = new OisAutoTestResultLayout(context);
                    }
                    // The row is created with match-parent width, wrap-content height, weight 1
                    // and a 10 dp top margin.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                    params.weight = 1.0F;
                    params.topMargin = CameraUtils.dpToPx(context, 10);
                    resultLayout.setLayoutParams(params);
                    Log.i("GARLEVEL/OisAutoTestView",
                            "addResult " + cameraId + " = " + Arrays.toString(values.first) + ","
                            + Arrays.toString(values.second));
                    // The titles array carries the X values and the values array carries the Y
                    // values.
                    resultLayout.titles = values.first;
                    resultLayout.values = values.second;
                    String distance = (String) that.views.context;
                    resultLayout.setTag(OisAutoTestResultLayout.getLocalizedName(resultLayout.getInternalContext(), cameraId));
                    String cameraName = OisAutoTestResultLayout.getLocalizedName(resultLayout.getInternalContext(), cameraId);
                    String resultTitle = resultLayout.getInternalContext()
                            .getString(R.string.ois_camera_name, cameraName,
                            mgLess ? resultLayout.getInternalContext().getString(R.string.ois_mg_less) : "");
                    ((TextView) resultLayout.findViewById(R.id.ois_result_title)).setText(resultTitle);
                    String distanceText = resultLayout.getInternalContext().getString(R.string.ois_distance, distance);
                    ((TextView) resultLayout.findViewById(R.id.ois_distance_text)).setText(distanceText);
                    String xText = "";
                    // Each value is numbered from 1 only when there is more than one; a single
                    // value gets an empty index. Two X values become two formatted parts joined by
                    // ", ".
                    for (int i = 0; i < resultLayout.titles.length; i++) {
                        xText = StringUtils.builderOf(xText).append(!TextUtils.isEmpty(xText) ? ", " : "")
                                .append(resultLayout.getInternalContext()
                                .getString(R.string.ois_x_value, resultLayout.titles.length > 1 ? Integer.valueOf(i + 1) : "", resultLayout.titles[i]))
                                .toString();
                    }
                    String yText = "";
                    for (int i = 0; i < resultLayout.values.length; i++) {
                        yText = StringUtils.builderOf(yText).append(!TextUtils.isEmpty(yText) ? ", " : "")
                                .append(resultLayout.getInternalContext()
                                .getString(R.string.ois_y_value, resultLayout.values.length > 1 ? Integer.valueOf(i + 1) : "", resultLayout.values[i]))
                                .toString();
                    }
                    // The rows are keyed "x_diff" and "y_diff", holding the joined X and Y texts.
                    resultLayout.addRow("x_diff", xText);
                    resultLayout.addRow("y_diff", yText);
                    group.addView(resultLayout);
                }
                break;

            // Any type other than 0 to 2 lands here; the controller uses 3.
            default:
                // The dialog is dismissed.
                if (that.views.container != null && ((AlertDialog) that.views.container).isShowing())
                    ((AlertDialog) that.views.container).dismiss();
                View holder = (View) that.views.holder;
                TextView views1 = holder.findViewById(R.id.appStatus);
                if (!TextUtils.isEmpty((String) that.views.previewCamera)) {
                    // The status is blue when its text equals the pass string, ignoring case, and
                    // red otherwise.
                    views1.setTextColor(holder.getContext().getString(R.string.global_pass).equalsIgnoreCase((String) that.views.previewCamera) ? Color.BLUE : Color.RED);
                    views1.setText((String) that.views.previewCamera);
                    views1.setVisibility(View.VISIBLE);
                } else {
                    // An empty status hides the field, as happens when threshold "0" skips setting
                    // it.
                    views1.setVisibility(View.GONE);
                }
                ((LinearLayout) that.views.cameraMap).setVisibility(View.VISIBLE);
                break;
        }
    }
}
