/*
 * Runnable that performs one of several UI updates, chosen by an integer type code, on a target
 * whose class depends on that code. Type 0 toggles a viewfinder's left split view, 1 shows a
 * camera list test's pass or fail status, and 2 fills and reveals an on/off result panel. Type 3
 * projects a tilted chart into a guide box and publishes it, and any other code tints a capture
 * panel. The meaning of value changes with each branch, so the target, value and type must be
 * paired consistently.
 */
package app.camera;

import com.sec.android.app.camera.R;

import camera.testlet.BaseTestlet;

import android.graphics.PointF;
import android.hardware.camera2.CameraCharacteristics;
import android.text.TextUtils;
import android.util.Log;
import android.util.SizeF;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calibration.CaptureTestlet;
import app.camera.testlet.NorritraCaptureTestlet;
import app.camera2.CalibrationInfoSource;
import app.camera.sysfs.FoldUtil;
import app.camera.ui.VisibilityConsumer;
import app.constraint.ResourceHolder;
import app.hwtest.CameraListTest;
import app.test.view.SwitchCameraTestlet;

import com.sec.android.app.camera.feature.Feature;
import com.sec.android.app.camera.processor.norritra.NorritraManager;

import app.log.LogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public final class ViewUpdateTask implements Runnable {
    /**
     * Selects the switch branch in run and with it the class that target is cast to.
     */
    public final int type;

    public final Object target;

    /**
     * Branch-specific argument: a split index, a pass count, an on/off flag, a row of OFFSETS, or
     * a colour.
     */
    public final int value;

    public ViewUpdateTask(Object target, int value, int type) {
        this.type = type;
        this.target = target;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int value = this.value;
        Object target = this.target;
        // Each branch casts target to its own class, so a mismatched type code throws
        // ClassCastException.
        switch (this.type) {
            case 0:
                Viewfinder viewfinder = (Viewfinder) target;
                View splitLeft = viewfinder.manager.splitLeft;
                if (splitLeft != null) {
                    // A non-negative value shows the left split view (VISIBLE, 0) and a negative
                    // one removes it (GONE, 8). A missing split view makes this branch a no-op.
                    splitLeft.setVisibility(value >= 0 ? 0 : 8);
                    return;
                }
                return;
            case 1:
                BaseTestlet baseTestlet = (CameraListTest) target;
                View errorView = baseTestlet.errorView;
                if (errorView != null) {
                    errorView.setVisibility(0);
                }
                CameraController cameraController = baseTestlet.cameraContext;
                // Any positive value counts as a pass and is shown in blue. Zero or negative shows
                // the fail text with the test's detail appended, in red.
                if (value > 0) {
                    baseTestlet.showStatusError(cameraController.getContext().getString(R.string.camera_list_pass), -16776961, 0);
                    return;
                } else {
                    baseTestlet.showStatusError(cameraController.getContext().getString(R.string.camera_list_fail) + baseTestlet.detail, -65536, 0);
                    return;
                }
            case 2:
                SwitchCameraTestlet switchCameraTestlet = (SwitchCameraTestlet) target;
                ResourceHolder holder = switchCameraTestlet.resourceHolder;
                if (holder != null) {
                    Log.i("GARLEVEL/PreUpperOnOffView", "initialize");
                    // The holder's auxiliary map is filled with the five panel views keyed 1 to 5.
                    // Keys 3 and 5 are the result fields written below.
                    HashMap textViews = (HashMap) holder.auxiliary;
                    View view = (View) holder.primary;
                    textViews.put(1, view.findViewById(R.id.onoff_title));
                    textViews.put(2, view.findViewById(R.id.onoff_on_label));
                    textViews.put(3, view.findViewById(R.id.onoff_on_result));
                    textViews.put(4, view.findViewById(R.id.onoff_off_label));
                    textViews.put(5, view.findViewById(R.id.onoff_off_result));
                    // Both results come from the same value > 0 test, so the on and off fields
                    // always show the same outcome.
                    boolean cameraOn = value > 0;
                    boolean cameraOff = value > 0;
                    Log.i("GARLEVEL/PreUpperOnOffView", "showResult on : " + cameraOn + ", off : " + cameraOff);
                    ((LinearLayout) holder.extra).setBackgroundColor(-1);
                    // A false return is only logged, and the panel is still made visible
                    // afterwards.
                    if (!ResourceHolder.setUpperOnOffText((TextView) textViews.get(3), cameraOn)) {
                        Log.e("GARLEVEL/PreUpperOnOffView", "showResult failed to show result for camera on");
                    }
                    if (!ResourceHolder.setUpperOnOffText((TextView) textViews.get(5), cameraOff)) {
                        Log.e("GARLEVEL/PreUpperOnOffView", "showResult failed to show result for camera off");
                    }
                    Log.i("GARLEVEL/PreUpperOnOffView", "setVisibilityViews " + true);
                    textViews.values().forEach(new VisibilityConsumer());
                    view.setVisibility(0);
                    return;
                }
                return;
            case 3:
                NorritraCaptureTestlet norritraCaptureTestlet = (NorritraCaptureTestlet) target;
                norritraCaptureTestlet.getClass();
                String chartDistance = null;
                // Chart info is used only when the manager instance exists and its string is
                // non-empty. Its fifth comma-separated field is the chart distance, so the string
                // needs at least five fields for the split below.
                String chartInfo = NorritraManager.instance != null ? TextUtils.isEmpty(NorritraManager.instance.chartInfo) ? null : NorritraManager.instance.chartInfo : null;
                if (!TextUtils.isEmpty(chartInfo)) {
                    chartDistance = chartInfo.split(",")[4];
                }
                // Without a distance, no guide box is computed.
                if (TextUtils.isEmpty(chartDistance)) {
                    Log.e(norritraCaptureTestlet.tag, "Chart distance is not defined");
                    return;
                }
                CameraController controller = norritraCaptureTestlet.cameraContext;
                // The preview view supplies the measured pixel size that the guide box is fitted
                // to.
                if (controller.getPreviewView() == null) {
                    Log.e(norritraCaptureTestlet.tag, "Preview surface is not available");
                    return;
                }
                int measuredWidth = controller.getPreviewView().getMeasuredWidth();
                int measuredHeight = controller.getPreviewView().getMeasuredHeight();
                Log.i(norritraCaptureTestlet.tag, "viewWidth: " + measuredWidth + ", viewHeight: " + measuredHeight);
                // A failing fold check falls back to showing the chart distance
                boolean onMainLcd;
                try {
                    onMainLcd = Feature.isDeviceTypeFold() && FoldUtil.isMainLcd(controller.getContext());
                } catch (Throwable e) {
                    e.printStackTrace();
                    onMainLcd = false;
                }
                if (onMainLcd) {
                    norritraCaptureTestlet.showStatusError(controller.getContext().getString(R.string.tilt_use_cover_screen), -65536, 90);
                } else {
                    // The distance is divided by ten with integer division, so 355 is shown as 35.
                    norritraCaptureTestlet.setStatusText(controller.getContext().getString(R.string.chart_distance, Integer.valueOf(Integer.parseInt(chartDistance) / 10)), 90);
                }
                CameraCharacteristics characteristics = controller.characteristics;
                CameraCharacteristics.Key<SizeF> physicalSizeKey = CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE;
                float sensorWidth = characteristics.get(physicalSizeKey).getWidth();
                CameraCharacteristics.Key<float[]> focalLengthsKey = CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS;
                // The field of view comes from the sensor's physical width and the first listed
                // focal length. The vertical value repeats this with the sensor height.
                double horizontalFov = CalibrationInfoSource.computeFov(sensorWidth, characteristics.get(focalLengthsKey)[0]);
                Log.i("GARLEVEL/CameraCapability", "computeHorizontalFov: horizontal " + sensorWidth + " fov " + horizontalFov);
                CameraCharacteristics verticalCharacteristics = controller.characteristics;
                float sensorHeight = verticalCharacteristics.get(physicalSizeKey).getHeight();
                double verticalFov = CalibrationInfoSource.computeFov(sensorHeight, verticalCharacteristics.get(focalLengthsKey)[0]);
                Log.i("GARLEVEL/CameraCapability", "computeVerticalFov: vertical " + sensorHeight + " fov " + verticalFov);
                Log.i(norritraCaptureTestlet.tag, "horizontalFov: " + horizontalFov + ", verticalFov: " + verticalFov);
                // This is the extent covered at the chart distance, 2·d·tan(fov/2). For example, a
                // 90 degree fov at d = 300 gives 2·300·1 = 600.
                double cameraWidth = Math.tan(Math.toRadians(horizontalFov / 2.0d)) * ((double) Integer.parseInt(chartDistance)) * 2.0d;
                double cameraHeight = Math.tan(Math.toRadians(verticalFov / 2.0d)) * ((double) Integer.parseInt(chartDistance)) * 2.0d;
                Log.i(norritraCaptureTestlet.tag, "chartDistance: " + chartDistance + ", cameraWidth: " + cameraWidth + ", cameraHeight: " + cameraHeight);
                // Row value of OFFSETS holds two angles in degrees: element 0 rotates about the y
                // axis and element 1 about the x axis.
                double cosX = Math.cos(Math.toRadians((double) NorritraCaptureTestlet.OFFSETS[value][0]));
                double cosY = Math.cos(Math.toRadians((double) NorritraCaptureTestlet.OFFSETS[value][1]));
                double sinX = Math.sin(Math.toRadians((double) NorritraCaptureTestlet.OFFSETS[value][0]));
                double sinY = Math.sin(Math.toRadians((double) NorritraCaptureTestlet.OFFSETS[value][1]));
                Log.i(norritraCaptureTestlet.tag, "cx = " + cosX + ", cy = " + cosY + ", sx = " + sinX + ", sy = " + sinY);
                // Two identical copies of the chart's four corners (±238, ±198, z = 0) are kept
                // because each rotation pass reads one array while writing the other.
                double[][] points = {new double[]{-238.0d, -198.0d, 0.0d}, new double[]{238.0d, -198.0d, 0.0d}, new double[]{238.0d, 198.0d, 0.0d}, new double[]{-238.0d, 198.0d, 0.0d}};
                double[][] rotatedPoints = {new double[]{-238.0d, -198.0d, 0.0d}, new double[]{238.0d, -198.0d, 0.0d}, new double[]{238.0d, 198.0d, 0.0d}, new double[]{-238.0d, 198.0d, 0.0d}};
                // Rotate the chart corners around the y axis
                for (int index = 0; index < 4; index++) {
                    rotatedPoints[index][0] = (points[index][0] * cosX) + (points[index][2] * sinX);
                    rotatedPoints[index][1] = points[index][1];
                    rotatedPoints[index][2] = (points[index][0] * (-sinX)) + (points[index][2] * cosX);
                    Log.i(norritraCaptureTestlet.tag, LogHelper.newBuilder("point2[", index, "]=").append(rotatedPoints[index][0]).append(", ").append(rotatedPoints[index][1]).append(", ").append(rotatedPoints[index][2]).toString());
                }
                // Then around the x axis
                for (int index = 0; index < 4; index++) {
                    points[index][0] = rotatedPoints[index][0];
                    points[index][1] = (rotatedPoints[index][1] * cosY) - (rotatedPoints[index][2] * sinY);
                    points[index][2] = (rotatedPoints[index][1] * sinY) + (rotatedPoints[index][2] * cosY);
                    Log.i(norritraCaptureTestlet.tag, LogHelper.newBuilder("point[", index, "]=").append(points[index][0]).append(", ").append(points[index][1]).append(", ").append(points[index][2]).toString());
                }
                // Perspective projection at the chart distance
                float[] projected = new float[8];
                for (int index = 0; index < 4; index++) {
                    int offset = index * 2;
                    // Each corner is scaled by d / (d − z), so corners tilted toward the camera
                    // (positive z) spread outward. For example, d = 300, x = 238 and z = 60 give
                    // 238·300/240 = 297.5.
                    projected[offset] = (float) ((((double) Integer.parseInt(chartDistance)) * points[index][0]) / (((double) Integer.parseInt(chartDistance)) - points[index][2]));
                    projected[offset + 1] = (float) ((((double) Integer.parseInt(chartDistance)) * points[index][1]) / (((double) Integer.parseInt(chartDistance)) - points[index][2]));
                }
                Log.i(norritraCaptureTestlet.tag, "points: " + Arrays.toString(projected));
                // Chart units are mapped to pixels by the view width over the vertical camera
                // extent, because the projected x and y are swapped onto screen height and width
                // below.
                double scale = ((double) measuredWidth) / cameraHeight;
                Log.i(norritraCaptureTestlet.tag, "scale: " + scale);
                int halfWidth = measuredWidth / 2;
                int halfHeight = measuredHeight / 2;
                ArrayList guideBoxPoints = new ArrayList();
                ArrayList drawingPoints = new ArrayList();
                int corner = 0;
                while (corner < 4) {
                    int offset = (corner % 4) * 2;
                    // Projected x drives the screen y and projected y drives the screen x, so the
                    // box is turned a quarter turn relative to the chart.
                    float pointY = (float) (((double) halfHeight) + (((double) projected[offset]) * scale));
                    float pointX = (float) (((double) halfWidth) + (((double) projected[offset + 1]) * scale));
                    guideBoxPoints.add(Float.valueOf(pointY));
                    // Guide box entries store y first, then x mirrored across the view width.
                    guideBoxPoints.add(Float.valueOf(((float) measuredWidth) - pointX));
                    // Each pass adds one edge as two points, the current corner and the next, with
                    // corner 3 wrapping to 0. That gives eight drawing points in all.
                    int next = corner + 1;
                    int nextOffset = (next % 4) * 2;
                    drawingPoints.add(new PointF(pointX, pointY));
                    drawingPoints.add(new PointF((float) (((double) halfWidth) + (((double) projected[nextOffset + 1]) * scale)), (float) (((double) halfHeight) + (((double) projected[nextOffset]) * scale))));
                    corner = next;
                }
                Log.d(norritraCaptureTestlet.tag, "showGuideBox : guideBoxPoints " + guideBoxPoints);
                Log.d(norritraCaptureTestlet.tag, "showGuideBox : drawingPoints " + drawingPoints);
                ResourceHolder resourceHolder = norritraCaptureTestlet.infoBinding;
                resourceHolder.getClass();
                // Drawing points must come in pairs, one pair per edge, and the loop above always
                // yields eight.
                if (drawingPoints.size() % 2 != 0) {
                    throw new IllegalArgumentException("Point count error");
                }
                // The points are stored on the binding first, and then DispatchTask code 14 is
                // handed to runOnUi. Finally the manager receives the view height and width, the
                // comma-joined guide box and the OFFSETS row index.
                resourceHolder.auxiliary = drawingPoints;
                norritraCaptureTestlet.runOnUi(new DispatchTask(14, norritraCaptureTestlet));
                NorritraManager.setGuideBoxPoints(measuredHeight, measuredWidth, TextUtils.join(",", guideBoxPoints), value);
                return;
            default:
                // Any type code outside 0 to 3 lands here.
                CaptureTestlet captureTestlet = (CaptureTestlet) target;
                // For this branch value is the colour the focus indicator is tinted with.
                captureTestlet.imagePanel.setColor(value);
                return;
        }
    }
}
