/*
 * UI runnable for a NorritraTestlet, chosen by action. Action 0 hides the test view and shows the
 * result indicator, hiding its good/bad row when allPassed is set. Any other action clears the
 * result rows, hides the indicator, resumes every preview through PreviewManager when an instance
 * exists, and shows errorView. The tableHolder and errorView steps are skipped when those are
 * null.
 */
package app.calibration;

import com.sec.android.app.camera.R;
import android.view.View;
import android.widget.LinearLayout;

import app.camera.PreviewManager;

public final class ViewTask implements Runnable {
    public final int action;
    public final NorritraTestlet owner;

    public ViewTask(NorritraTestlet testlet, int value) {
        action = value;
        owner = testlet;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                NorritraTestlet norritraTestlet = owner;
                norritraTestlet.hideView();
                if (norritraTestlet.tableHolder != null) {
                    if (norritraTestlet.allPassed) {
                        norritraTestlet.tableHolder.indicatorView
                                .findViewById(R.id.check_good_bad_linearlayout)
                                .setVisibility(View.INVISIBLE);
                    }
                    norritraTestlet.tableHolder.indicatorView.setVisibility(View.VISIBLE);
                }
                return;
            default:
                // The result layout's children are removed, so a later display of the indicator
                // starts without the old rows.
                NorritraTestlet norritraTestlet2 = owner;
                if (norritraTestlet2.tableHolder != null) {
                    ((LinearLayout) norritraTestlet2.tableHolder.indicatorView
                            .findViewById(R.id.resultLinearLayout)).removeAllViews();
                    norritraTestlet2.tableHolder.indicatorView.setVisibility(View.INVISIBLE);
                }

                if (PreviewManager.instance != null) {
                    PreviewManager.instance.resumeAll();
                }

                View view = norritraTestlet2.errorView;
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
        }
    }
}
