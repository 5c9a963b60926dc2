package com.sec.android.app.engine.inspectionresult;

import com.sec.android.app.engine.ipl.ImageProcessor;

/** Camera inspection result. all algorithms must report its own result by this class */
public abstract class Result {
    /** algorithm which generated this result */
    public ImageProcessor.IPL algorithmName;
    public int width;
    public int height;

    /** test success */
    public abstract boolean isSucceeded();

    /**
     * Subclasses pass the IPL value naming the algorithm that produced this result.
     */
    protected Result(ImageProcessor.IPL algorithmName) {
        this.algorithmName = algorithmName;
    }
}
