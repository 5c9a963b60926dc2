package camera.testlet3;

import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

import app.camera.CameraController;
import app.listener.TestletListener;

import com.sec.android.app.camera.feature.Feature;

public final class NorriTraAlignTestlet extends RawCaptureTestlet {
    public boolean skipNorritraCheck = false;

    public NorriTraAlignTestlet(CameraController cameraController, ViewGroup viewGroup, TestletListener testletListener, Intent intent, int i) {
        super(cameraController, viewGroup, testletListener, intent, i);
    }

    @Override
    public final int executeImpl() throws InterruptedException {
        // The cal2 call runs only when a cal1 or cal2 align result is used, skipNorritraCheck is
        // false and arg4 is exactly "RT2". If it returns false, the testlet fails with -2 before
        // the parent capture runs.
        boolean norritraUsed = Feature.getFeatures(this.cameraContext.getContext()).isNorritraAlignResultUsed("cal1") || Feature.getFeatures(this.cameraContext.getContext()).isNorritraAlignResultUsed("cal2");
        if (norritraUsed && !skipNorritraCheck) {
            String stringExtra = this.statusIntent.getStringExtra("arg4");
            if ("RT2".equals(stringExtra)) {
                boolean calFileDeleted = com.sec.android.app.camera.processor.norritra.NorritraManager.areCalFilesPresent(this.cameraContext.getContext(), "cal2");
                if (!calFileDeleted) {
                    Log.e(this.tag, "Failed to delete cal file");
                    setResultCode(-2);
                    return -2;
                }
            }
        }
        return super.executeImpl();
    }
}
