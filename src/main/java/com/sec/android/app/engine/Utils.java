/*
 * RenderScript helpers that create script-usable shared allocations and turn allocations into
 * ARGB_8888 bitmaps or JPEG files. Each createShared method builds a typed allocation with one
 * element kind, using USAGE_SCRIPT and USAGE_SHARED. Its size comes either from explicit
 * dimensions or from a reference allocation's X and Y. Allocations that are IO-bound or hold YUV
 * pixels are first converted into a temporary RGBA allocation through CommonMethod.toRgba. That
 * temporary allocation is destroyed once its pixels have been copied out, while any other
 * allocation is copied directly.
 */
package com.sec.android.app.engine;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Type;

import com.sec.android.app.engine.ipl.CommonMethod;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {
    /**
     * Returns a new bitmap with the allocation's width and height.
     */
    public static Bitmap convertAllocationToBitmap(RenderScript rs, Allocation allocation) {
        Bitmap bitmap = Bitmap.createBitmap(allocation.getType().getX(), allocation.getType().getY(), Bitmap.Config.ARGB_8888);

        // IO-bound allocations are not copied straight into the bitmap. They are converted into an
        // RGBA allocation of the same size first.
        if((allocation.getUsage() & (Allocation.USAGE_IO_INPUT | Allocation.USAGE_IO_OUTPUT)) > 0) {
            Allocation rgbaAllocation = Utils.createSharedRgba(rs, allocation.getType().getX(), allocation.getType().getY());

            new CommonMethod(rs).toRgba(allocation, rgbaAllocation);
            rgbaAllocation.copyTo(bitmap);
            // The bitmap already holds the pixels, so the temporary allocation can be released
            // here.
            rgbaAllocation.destroy();
        } else if (allocation.getType().getElement().getDataKind() == Element.DataKind.PIXEL_YUV) {
            Allocation rgbaAllocation = Utils.createSharedRgba(rs, allocation.getType().getX(), allocation.getType().getY());

            new CommonMethod(rs).toRgba(allocation, rgbaAllocation);
            rgbaAllocation.copyTo(bitmap);
            rgbaAllocation.destroy();
        } else {
            // This direct copy relies on the allocation's element already matching the bitmap's
            // 8888 layout.
            allocation.copyTo(bitmap);
        }
        return bitmap;
    }

    public static Allocation createSharedFloat(RenderScript rs, Allocation refer) {
        return createSharedFloat(rs, refer.getType().getX(), refer.getType().getY());
    }

    /**
     * A y of 0 or less leaves the type one-dimensional with x elements. Any positive y makes it an
     * x-by-y grid. The sibling builders below follow the same rule, except the int2 builder.
     */
    public static Allocation createSharedFloat(RenderScript rs, int x, int y){
        Type.Builder type = new Type.Builder(rs, Element.F32(rs));
        type.setX(x);
        if (y > 0) type.setY(y);
        return Allocation.createTyped(rs, type.create(), Allocation.USAGE_SCRIPT | Allocation.USAGE_SHARED);
    }

    public static Allocation createSharedFloat4(RenderScript rs, Allocation refer) {
        return createSharedFloat4(rs, refer.getType().getX(), refer.getType().getY());
    }

    public static Allocation createSharedFloat4(RenderScript rs, int x, int y){
        Type.Builder type = new Type.Builder(rs, Element.F32_4(rs));
        type.setX(x);
        if (y > 0) type.setY(y);
        return Allocation.createTyped(rs, type.create(), Allocation.USAGE_SCRIPT | Allocation.USAGE_SHARED);
    }

    public static Allocation createSharedInt(RenderScript rs, Allocation refer) {
        return createSharedInt(rs, refer.getType().getX(), refer.getType().getY());
    }

    public static Allocation createSharedInt(RenderScript rs, int x, int y){
        Type.Builder type = new Type.Builder(rs, Element.I32(rs));
        type.setX(x);
        if(y > 0) type.setY(y);
        return Allocation.createTyped(rs, type.create(), Allocation.USAGE_SCRIPT | Allocation.USAGE_SHARED);
    }

    public static Allocation createSharedInt2(RenderScript rs, Allocation refer) {
        return createSharedInt2(rs, refer.getType().getX(), refer.getType().getY());
    }

    /**
     * Unlike the other builders, this one sets Y unconditionally.
     */
    public static Allocation createSharedInt2(RenderScript rs, int x, int y){
        Type.Builder type = new Type.Builder(rs, Element.I32_2(rs));
        type.setX(x);
        type.setY(y);
        return Allocation.createTyped(rs, type.create(), Allocation.USAGE_SCRIPT | Allocation.USAGE_SHARED);
    }

    public static Allocation createSharedInt4(RenderScript rs, Allocation refer) {
        return createSharedInt4(rs, refer.getType().getX(), refer.getType().getY());
    }

    public static Allocation createSharedInt4(RenderScript rs, int x, int y){
        Type.Builder type = new Type.Builder(rs, Element.I32_4(rs));
        type.setX(x);
        if (y > 0) type.setY(y);
        return Allocation.createTyped(rs, type.create(), Allocation.USAGE_SCRIPT | Allocation.USAGE_SHARED);
    }

    public static Allocation createSharedRgba(RenderScript rs, Allocation refer) {
        return createSharedRgba(rs, refer.getType().getX(), refer.getType().getY());
    }

    public static Allocation createSharedRgba(RenderScript rs, int x, int y){
        Type.Builder type = new Type.Builder(rs, Element.RGBA_8888(rs));
        type.setX(x);
        if (y > 0) type.setY(y);
        return Allocation.createTyped(rs, type.create(), Allocation.USAGE_SCRIPT | Allocation.USAGE_SHARED);
    }

    public static Allocation createSharedUchar(RenderScript rs, Allocation refer) {
        return createSharedUchar(rs, refer.getType().getX(), refer.getType().getY());
    }

    public static Allocation createSharedUchar(RenderScript rs, int x, int y){
        Type.Builder type = new Type.Builder(rs, Element.U8(rs));
        type.setX(x);
        if (y > 0) type.setY(y);
        return Allocation.createTyped(rs, type.create(), Allocation.USAGE_SCRIPT | Allocation.USAGE_SHARED);
    }

    public static Allocation createSharedUchar4(RenderScript rs, Allocation refer) {
        return createSharedUchar4(rs, refer.getType().getX(), refer.getType().getY());
    }

    public static Allocation createSharedUchar4(RenderScript rs, int x, int y){
        Type.Builder type = new Type.Builder(rs, Element.U8_4(rs));
        type.setX(x);
        if (y > 0) type.setY(y);
        return Allocation.createTyped(rs, type.create(), Allocation.USAGE_SCRIPT | Allocation.USAGE_SHARED);
    }

    /**
     * Uses the same conversion rule as convertAllocationToBitmap, merged into one condition. The
     * temporary RGBA allocation is destroyed only after the JPEG has been written.
     */
    public static void saveAllocationAsJpeg(RenderScript rs, Allocation allocation, String path) {
        if((allocation.getUsage() & (Allocation.USAGE_IO_INPUT | Allocation.USAGE_IO_OUTPUT)) > 0
                || allocation.getType().getElement().getDataKind() == Element.DataKind.PIXEL_YUV) {
            Allocation rgbaAllocation = Utils.createSharedRgba(rs, allocation.getType().getX(), allocation.getType().getY());
            new CommonMethod(rs).toRgba(allocation, rgbaAllocation);
            saveAsJpeg(rgbaAllocation, path);
            rgbaAllocation.destroy();
        } else {
            saveAsJpeg(allocation, path);
        }
    }

    /**
     * Compresses at JPEG quality 99 into the given path, replacing any existing file. A file that
     * cannot be opened is only logged through printStackTrace, and the stream is closed in every
     * case.
     */
    public static void saveAsJpeg(final Bitmap bitmap, final String path) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 99, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The allocation must already be in a layout that copyTo can place in an ARGB_8888 bitmap.
     * saveAllocationAsJpeg makes sure of this before calling.
     */
    private static void saveAsJpeg(Allocation allocation, String path) {
        Bitmap bitmap = Bitmap.createBitmap(allocation.getType().getX(), allocation.getType().getY(), Bitmap.Config.ARGB_8888);
        allocation.copyTo(bitmap);
        saveAsJpeg(bitmap, path);
    }
}
