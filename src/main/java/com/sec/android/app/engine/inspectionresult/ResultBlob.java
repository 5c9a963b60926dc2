package com.sec.android.app.engine.inspectionresult;

import android.graphics.RectF;

import com.sec.android.app.engine.ipl.ImageProcessor;

import java.util.ArrayList;
import java.util.List;

/** Result of the blob inspection: list of detected blob rectangles. */
public class ResultBlob extends Result {
    /**
     * Starts empty and is never null.
     */
    public List<RectF> blobs = new ArrayList<>();

    public ResultBlob() {
        super(ImageProcessor.IPL.BLOB);
    }

    @Override
    public boolean isSucceeded() {
        // Reports failure whatever the blob list holds.
        return false;
    }
}
