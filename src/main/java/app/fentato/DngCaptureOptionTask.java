/*
 * Runs one UI step on a DngCaptureMenuSubTestlet's capture option panel, picked by mode. Because
 * it touches views, it must run on the UI thread. Mode 0 hides the chart guide. Mode 1 resets the
 * shared state and re-enables the option buttons and the EV spinner. Modes 2 and 3 show toasts.
 * Mode 4 tears the panel down. Any other value builds the EV spinner, shows the panel, and then
 * resumes the preview. The steps share the owner's menuHolder, chartGuideView and chartGuideShown
 * fields, along with the static BaseTestlet.sharedState and PreviewManager.instance.
 */
package app.fentato;

import com.sec.android.app.camera.R;

import app.camera.CameraController;
import app.camera.PreviewManager;
import dispatch.CallbackDispatcher;
import camera.testlet.BaseTestlet;
import app.camera.ui.PainterView;

import android.content.Context;
import android.graphics.Color;
import android.hardware.camera2.CameraCharacteristics;
import android.util.Log;
import android.util.Range;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

public final class DngCaptureOptionTask implements Runnable {
    public final DngCaptureMenuSubTestlet owner;
    /**
     * Values other than 0 to 4 all take the default setup path.
     */
    public final int mode;

    public DngCaptureOptionTask(DngCaptureMenuSubTestlet dngcapturemenusubtestlet, int i) {
        mode = i;
        owner = dngcapturemenusubtestlet;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // The chart guide view may not exist, so every access to it is null-checked.
                if (owner.chartGuideView != null) {
                    ((PainterView) owner.chartGuideView.handle).setVisibility(View.INVISIBLE);
                }
                return;
            case 1:
                // sharedState is static and may be null. It is reset before the controls are
                // re-enabled.
                if (BaseTestlet.sharedState != null) {
                    BaseTestlet.sharedState.reset();
                }

                // Enables the six option buttons and the EV spinner, which is menuHolder's
                // secondaryView.
                View optionView = (View) owner.menuHolder.primaryView;
                optionView.findViewById(R.id.btnAeLockUnlock).setEnabled(true);
                optionView.findViewById(R.id.btnCaptureNoAf).setEnabled(true);
                optionView.findViewById(R.id.btnPanPosition).setEnabled(true);
                optionView.findViewById(R.id.btnChartGuide).setEnabled(true);
                optionView.findViewById(R.id.btnChartGuideSmall).setEnabled(true);
                optionView.findViewById(R.id.btnIrLedControl).setEnabled(true);
                ((Spinner) owner.menuHolder.secondaryView).setEnabled(true);
                return;
            case 2:
                Context context = owner.cameraContext.getContext();
                // Integer division truncates to whole seconds: 3500 ms gives 3, and any delay
                // under 1000 ms gives 0.
                Object[] args = new Object[]{Integer.valueOf(owner.captureDelayMs / 1000)};
                String msg = context.getString(R.string.capture_delay, args);
                Toast.makeText(owner.cameraContext.getContext(), msg, Toast.LENGTH_LONG).show();
                return;
            case 3:
                Toast.makeText(owner.cameraContext.getContext(), owner.cameraContext.getContext().getString(R.string.af_fail), Toast.LENGTH_LONG).show();
                return;
            case 4:
                // Teardown hides the panel, dismisses the shared state, hides the overlay, runs
                // runOnAll on the preview manager and hides the chart guide, each step only if its
                // object exists.
                if (owner.menuHolder != null)
                    ((View) owner.menuHolder.primaryView).setVisibility(View.INVISIBLE);

                if (BaseTestlet.sharedState != null)
                    BaseTestlet.sharedState.dismiss();

                if (owner.guideOverlay != null)
                    owner.guideOverlay.hideView();

                if (PreviewManager.instance != null)
                    PreviewManager.instance.runOnAll();
                if (owner.chartGuideView != null) {
                    ((PainterView) owner.chartGuideView.handle).setVisibility(View.INVISIBLE);
                }
                // Clearing the flag means a later default-mode setup does not show the chart guide
                // again.
                owner.chartGuideShown = false;

                return;
            default:
                if (owner.getCameraDevice() != null) {
                    String id = owner.getCameraDevice().getId();
                    // Setup is skipped when there is no camera device or it is a TOF camera, which
                    // has no capture options. The preview resume at the end still runs.
                    if (!owner.cameraManager.isTOFCamera(id)) {
                        CameraController cameraContext = owner.cameraContext;

                        // Only compensation values divisible by 10 are listed, each divided by 10.
                        // For example, a range of -20 to 20 yields Auto, -2, -1, 0, 1 and 2. A
                        // range of -6 to 6 yields only Auto and 0, since Java's -5 % 10 is -5 and
                        // so is skipped.
                        Range<Integer> range = cameraContext.characteristics.get(
                                CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE
                        );
                        ArrayList<String> arrayList = new ArrayList<>();
                        arrayList.add(cameraContext.getContext().getString(R.string.ev_auto));
                        // When the characteristic is absent, the spinner offers only the Auto
                        // entry.
                        if (range != null) {
                            for (int lower = range.getLower(); lower <= range.getUpper(); lower++) {
                                if (lower % 10 == 0) {
                                    arrayList.add(String.valueOf(lower / 10));
                                }
                            }
                        }

                        CallbackDispatcher optionPanel = owner.menuHolder;
                        Log.i("GARLEVEL/DngCaptureOptionView", "initialize");
                        View view = (View) optionPanel.primaryView;
                        // The owner becomes the spinner's selection listener, so EV choices go
                        // back to the testlet.
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(view.getContext(), R.layout.ev_spinner_item,
                                arrayList);
                        ((Spinner) optionPanel.secondaryView).setAdapter(adapter);
                        ((Spinner) optionPanel.secondaryView).setOnItemSelectedListener(owner);
                        ((Button) view.findViewById(R.id.btnPanPosition)).setTextColor(Color.BLACK);
                        ((Button) view.findViewById(R.id.btnIrLedControl)).setText(R.string.close);
                        ((View) owner.menuHolder.primaryView).setVisibility(View.VISIBLE);
                        // The shared state is prepared before the owner is registered with it.
                        if (BaseTestlet.sharedState != null) {
                            BaseTestlet.sharedState.prepare();
                            BaseTestlet.sharedState.register(owner);
                        }
                        // The guide is re-shown only when it was showing before; invalidate forces
                        // it to redraw.
                        if (owner.chartGuideShown && owner.chartGuideView != null) {
                            ((PainterView) owner.chartGuideView.handle).setVisibility(View.VISIBLE);
                            ((PainterView) owner.chartGuideView.handle).invalidate();
                        }

                    }
                }
                // The preview is resumed even when setup was skipped for a missing device or a TOF
                // camera.
                if (PreviewManager.instance != null) {
                    PreviewManager.instance.resumeAll();
                }
                return;
        }
    }
}
