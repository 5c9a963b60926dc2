/*
 * Base for inspection algorithms run on camera frames: a subclass supplies executeImpl,
 * updateResult, getResult and releaseImpl, and callers go through execute and release. While the
 * processor is running, execute calls executeImpl and then updateResult. release stops further
 * work, waits if a frame is flagged busy, and then frees resources through releaseImpl. Both
 * wrappers synchronize on the instance and use a separate lock object for the release wait. Each
 * algorithm reads its own thresholds from the shared spec map by key.
 */
package com.sec.android.app.engine.ipl;

import android.graphics.Bitmap;
import android.os.Environment;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.util.Log;

import com.sec.android.app.engine.inspectionresult.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public abstract class ImageProcessor {
    private final String TAG = "GARLEVEL/ImageProcessor";
    public enum IPL {
        NONE, SHADE, FLARE, VIGNETTE, RESOLUTION, RESOLUTION_TRACKING, NOISE, BLOB;
    }

    protected ImageProcessor(RenderScript rs, Map<String, float[]> spec) {
        mRs = rs;
        mCommonMethod = new CommonMethod(mRs);
        mSpec = spec;
    }

    /**
     * mRs and mCommonMethod stay null with this constructor, so createInputFromBitmap and the
     * common helpers have no RenderScript context.
     */
    protected ImageProcessor(Map<String, float[]> spec) {
        mSpec = spec;
    }

    public Allocation createInputFromBitmap(Bitmap bmp) {
        Allocation a = Allocation.createFromBitmap(mRs, bmp,
                                                   Allocation.MipmapControl.MIPMAP_FULL,
                                                   Allocation.USAGE_SHARED | Allocation.USAGE_SCRIPT);
        return a;
    }

    /**
     * implemented by sub-classes
     * @param  aIn input frame
     * @param  aOut output image, if the algorithm produces one
     */
    public abstract void executeImpl(Allocation aIn, Allocation aOut);


    /**
     * wrapper method over executeImpl()
     * @see #executeImpl(Allocation, Allocation)
     */
    public synchronized void execute(Allocation aIn, Allocation aOut) {
        // Once release has cleared mIsRunning, frames are no longer processed; instead the call
        // notifies a thread waiting on the lock object.
        if (mIsRunning) {
            mIsBusy = true;
            executeImpl(aIn, aOut);
            updateResult();
            mIsBusy = false;
        }
        else {
            unlock();
        }
    }

    public abstract Result getResult();
    protected abstract void updateResult();

    /** release resources of the algorithm. */
    public abstract void releaseImpl();

    public synchronized void release() {
        // Cleared first so any later execute skips processing. The busy wait is bounded by the
        // 2000 ms timeout in lock, after which releaseImpl runs regardless.
        mIsRunning = false;
        Log.d(TAG, "release: E");
        if (mIsBusy) {
            Log.d(TAG, "release: busy. wait");
            lock();
        }

        releaseImpl();
        Log.d(TAG, "release: X");
    }

    protected float[] getSpec(String key) {
        // Returns null for a key that is absent from the map.
        return mSpec.get(key);
    }

    protected void saveAsText(Allocation target, String fileName) {
        Log.i(TAG, "dumpImageAsGray : " + fileName);
        final String dstDir = Environment.
            getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/GARLEVEL_DEBUG";
        File dir = new File(dstDir);
        if(!dir.exists()) dir.mkdirs();

        final String dst = dstDir + File.separator + fileName;
        Log.i(TAG, "saveAllocationAsText : " + dst);
        OutputStream out = null;

        try {
            File file = new File(dst);
            file.createNewFile();
            out = new FileOutputStream(file);

            final int w = target.getType().getX();
            final int h = target.getType().getY();
            float[] buff = new float[w * h];
            target.copyTo(buff);

            // Output is transposed: each text line holds one column x, with that column's h values
            // each preceded by a tab. For example, a 3 by 2 grid writes 3 lines of 2 values.
            for (int x = 0; x < w; x++) {
                String b = "";

                for (int y = 0; y < h; y++) {
                    b += "\t" + buff[y * w + x];
                }

                b += "\n";
                out.write(b.getBytes());
            }
        } catch (Exception e) {
            Log.e(TAG, "saveAsText failed : " + dst, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void lock() {
        synchronized (mLockObject) {
            try {
                // Timed wait, so release proceeds after 2000 ms even if no notify arrives.
                mLockObject.wait(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void unlock() {
        synchronized (mLockObject) {
            mLockObject.notify();
        }
    }

    Object mLockObject = new Object();

    /** renderscript instance */
    protected RenderScript mRs;
    /** specifications of algorithms. Each algorithm use its own entries. */
    protected Map<String, float[]> mSpec;
    protected CommonMethod mCommonMethod;

    private boolean mIsRunning = true;
    private boolean mIsBusy = false;
}
