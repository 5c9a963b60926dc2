/*
 * Measures stripe noise in one frame. The YUV input is converted to RGBA, and the script builds a
 * per-column and a per-row projection. It then compares them to find the strongest value and its
 * position in each direction, and finally finds the block with the largest standard deviation.
 * Only scalars read back from the script survive a call, packed into two Float4 values for the
 * getters. Every allocation and the script are created and destroyed inside executeImpl.
 */
package com.sec.android.app.engine.ipl;

import android.renderscript.Allocation;
import android.renderscript.Float4;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.util.Log;

import com.sec.android.app.engine.Utils;
import com.sec.android.app.engine.inspectionresult.Result;
import com.sec.android.app.engine.inspectionresult.ResultBlob;

import java.util.Map;

public class IpStripeNoise extends ImageProcessor {
    private static final String TAG = "GARLEVEL/IpStripeNoise";

    public IpStripeNoise(RenderScript rs, Map<String, float[]> spec) {
        super(rs, spec);
    }

    @Override
    public void executeImpl(Allocation ain, Allocation aout) {
        final int w = ain.getType().getX();
        final int h = ain.getType().getY();
        Log.d(TAG, "executeImpl: w,h" + w + " " + h);
        Allocation yuv = Utils.createSharedUchar4(mRs, ain);

        Allocation a1 = Utils.createSharedFloat4(mRs, w, 1);
        Allocation a2 = Utils.createSharedFloat4(mRs, h, 1);

        ScriptC_iplStripeNoise script = new ScriptC_iplStripeNoise(mRs);

        mCommonMethod.getScript().invoke_convertYuvToRgba(ain, yuv);
        script.set_aSrc(yuv);
        script.set_aProjectionVer(a2);
        script.set_aProjectionHor(a1);
        script.set_width(w);
        script.set_height(h);

        Script.LaunchOptions opt = new Script.LaunchOptions();

        // hor
        opt.setX(0, w);
        // Launches a single row because each projection allocation is one cell high; the vertical
        // pass reuses these options with only X widened to h.
        opt.setY(0, 1);
        script.forEach_projectionHor(a1, opt);

        // ver
        opt.setX(0, h);

        script.forEach_projectionVer(a2, opt);

        script.invoke_compare();
        // Packs the horizontal value and position into x and y, and the vertical value and
        // position into z and w. Positions come from int script variables widened to float.
        mMaxValuePosition = new Float4(script.getVarF(1), script.getVarI(2),
                                       script.getVarF(3), script.getVarI(4));
        // copy horizontal and vertical projections back
        float[] projHor = new float[w*4];
        float[] projVer = new float[h*4];
        a1.copyTo(projHor);
        a2.copyTo(projVer);

        // Grid size uses integer division: a 1440 by 1080 frame gives 1440/20*2-1 = 143 by
        // 1080/20*2-1 = 107 cells.
        Allocation aBlockStddev = Utils.createSharedFloat(mRs, w/20*2-1, h/20*2-1);
        script.invoke_findBiggestStddevBlock(aBlockStddev);
        mBlockStddevRatio = script.getVarF(5);
        mMaxBlockStddev = script.getVarF(6);
        // Holds the stddev ratio in x and the largest block stddev in y; z and w stay zero.
        mBlockStd = new Float4(mBlockStddevRatio, mMaxBlockStddev, 0.0f, 0.0f);

        Log.d(TAG, "executeImpl: Hor. Value & Position " + mMaxValuePosition.x + " " + mMaxValuePosition.y);
        Log.d(TAG, "executeImpl: Ver. Value & Position " + mMaxValuePosition.z + " " + mMaxValuePosition.w);
        Log.d(TAG, "executeImpl: block stddev Value" + mBlockStddevRatio + " " + mMaxBlockStddev);
        aBlockStddev.destroy();
        yuv.destroy();
        a1.destroy();
        a2.destroy();
        script.destroy();
    }

    @Override
    protected void updateResult() {
    }

    @Override
    public void releaseImpl() {
    }

    @Override
    public Result getResult() {
        return mResult;
    }

    public boolean isGood() {
        return mIsGood;
    }
    public Float4 getMaxValuePosition() {
        return mMaxValuePosition;
    }
    public Float4 getBlockStd() {
        return mBlockStd;
    }

    boolean mIsGood;
    Float4 mMaxValuePosition;
    Float4 mBlockStd;
    private ResultBlob mResult = new ResultBlob();
    float mBlockStddevRatio = 0.0f;
    float mMaxBlockStddev = 0.0f;
}
