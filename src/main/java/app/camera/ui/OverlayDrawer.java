/*
 * Serves two unrelated roles through one target object. As a CanvasPainter it casts target to
 * ResourceHolder and draws a border or line segments. As a TestletListener it casts target to
 * FactoryCameraFragment and forwards each testlet result to that fragment's result handler. Each
 * method works only when target is of the type that method casts to.
 */
package app.camera.ui;

import camera.testlet.BaseTestlet;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;

import app.constraint.ResourceHolder;
import com.sec.android.app.camera.FactoryCameraFragment;
import app.listener.TestletListener;

import java.util.List;

public final class OverlayDrawer implements CanvasPainter, TestletListener {
    public final Object target;

    public OverlayDrawer(Object target) {
        this.target = target;
    }

    @Override
    public void draw(Canvas canvas) {
        ResourceHolder holder = (ResourceHolder) target;
        Paint paint = new Paint();
        paint.setARGB(0, 0, 0, 0);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        paint.setColor(-65281);
        // With no point list, the whole canvas gets a 10 px border. Otherwise the points are taken
        // in pairs as segment ends: four points draw segments 0–1 and 2–3.
        if (((List)holder.auxiliary) == null) {
            canvas.drawRect(0.0f, 0.0f, (float) canvas.getWidth(),
                    (float) canvas.getHeight(), paint);
        } else {
            int i = 0;
            while (i < ((List)holder.auxiliary).size()) {
                canvas.drawLines(new float[]{((PointF) ((List)holder.auxiliary).get(i)).x,
                        ((PointF) ((List)holder.auxiliary).get(i)).y, ((PointF) ((List)holder.auxiliary).get(i + 1)).x,
                        ((PointF) ((List)holder.auxiliary).get(i + 1)).y}, paint);
                i += 2;
            }
        }
    }

    @Override
    public void onTestletExecuted(BaseTestlet testlet, int result) {
        int defaultFlag = FactoryCameraFragment.defaultFlag;
        FactoryCameraFragment factoryFragment = (FactoryCameraFragment) target;
        try {
            // A missing current test case is only logged. Any exception from the handler is
            // printed and not passed back to the caller.
            if (factoryFragment.currentTestCase == null) {
                Log.w(factoryFragment.logTag, "onTestletExecuted: current test is null");
            } else {
                factoryFragment.resultHandler.handleTestletResult(factoryFragment.getActivity(), factoryFragment.currentTestCase, testlet, result, factoryFragment.testCode, factoryFragment.testIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
