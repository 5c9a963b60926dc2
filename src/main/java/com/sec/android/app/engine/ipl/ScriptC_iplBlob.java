/*
 * Wraps a RenderScript script so Java code can set its globals, launch its seven kernels and call
 * its two invokable functions. Each set_ method writes a value into the script with setVar at a
 * fixed slot and keeps a Java copy, which the matching get_ returns; nothing is ever read back
 * from the script. The forEach_ wrappers check element types, and for the two-allocation kernels
 * also matching dimensions, before dispatching by slot number. The invoke_ wrappers pack
 * allocation handles into a FieldPacker whose size depends on the pointer width found in the
 * static initializer.
 */
package com.sec.android.app.engine.ipl;

import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;
import android.renderscript.Type;

import java.lang.reflect.Field;

public class ScriptC_iplBlob extends ScriptC {
    /**
     * Chooses the packer size used by invoke_absDifference and invoke_fitSurface; it stays false
     * if detection fails.
     */
    private static boolean is64Bit = false;
    private static final String resourceName = "iplblob";

    static {
        // From API 23 the process bitness is read directly; earlier releases fall back to
        // reflection on RenderScript's private static sPointerSize, where a size of 8 bytes means
        // 64-bit. Any Throwable from that lookup is swallowed, which leaves is64Bit false and
        // selects the 32-bit packer sizes.
        if (Build.VERSION.SDK_INT >= 23) {
            is64Bit = android.os.Process.is64Bit();
        } else {
            try {
                Field f = RenderScript.class.getDeclaredField("sPointerSize");
                f.setAccessible(true);
                is64Bit = (f.getInt(null) == 8);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Each varIdx constant is the slot of one script global, used by setVar and createFieldID;
     * these numbers must follow the script's exported-variable order, or a write lands on the
     * wrong global.
     */
    private static final int varIdxDebugEnabled = 0;
    private boolean debugEnabled = false;
    private static final int varIdxSrc = 1;
    private Allocation src;
    private static final int varIdxDst = 2;
    private Allocation dst;
    private static final int varIdxWidth = 3;
    private int width;
    private static final int varIdxHeight = 4;
    private int height;
    private static final int varIdxGMagnitude = 5;
    private int gMagnitude;
    private static final int varIdxGBlurSize = 6;
    private int gBlurSize;

    /**
     * forEachIdx values are the kernel slots given to forEach and createKernelID, and must follow
     * the script's exported kernel order in the same way.
     */
    private static final int forEachIdxResize = 1;
    /**
     * Built once in the constructor; forEach_resize, forEach_dif, forEach_clamp255 and
     * forEach_blur compare allocation elements against it and throw on a mismatch.
     */
    private Element f32Element;

    private static final int forEachIdxToRgba = 2;
    /**
     * Checked only by forEach_toRgba, whose output must be U8_4-compatible.
     */
    private Element u8x4Element;

    private static final int forEachIdxDif = 3;

    private static final int forEachIdxClamp255 = 4;

    private static final int forEachIdxConvexHullHor = 5;

    private static final int forEachIdxBlur = 6;

    private static final int forEachIdxConvexHullVer = 7;

    /**
     * Slots passed to invoke() and createInvokeID for the two invokable functions.
     */
    private static final int funcIdxAbsDifference = 0;

    private static final int funcIdxFitSurface = 1;

    private Element booleanElement;
    private FieldPacker booleanPacker;
    private FieldPacker allocationPacker;
    private Element allocationElement;
    private FieldPacker i32Packer;
    private Element i32Element;

    public ScriptC_iplBlob(RenderScript rs) {
        // The base constructor gets the resource name and both bitcode variants from
        // iplBlobBitCode; the Element objects are then created once against the same RenderScript
        // context.
        super(rs, resourceName, iplBlobBitCode.getBitCode32(), iplBlobBitCode.getBitCode64());
        booleanElement = Element.BOOLEAN(rs);
        allocationElement = Element.ALLOCATION(rs);
        i32Element = Element.I32(rs);
        // Only the Java copies receive these defaults, with no setVar call, so get_gMagnitude and
        // get_gBlurSize report 10 and 3 until a setter runs, whatever the script itself holds.
        gMagnitude = 10;
        gBlurSize = 3;
        f32Element = Element.F32(rs);
        u8x4Element = Element.U8_4(rs);
    }

    /**
     * The boolean is written through a one-byte FieldPacker that is kept and reused; reset rewinds
     * it so every call writes at offset 0. The method is synchronized because the shared packer
     * and the cached field are both changed.
     */
    public synchronized void set_debugEnabled(boolean v) {
        if (booleanPacker != null) {
            booleanPacker.reset();
        } else {
            booleanPacker = new FieldPacker(1);
        }
        booleanPacker.addBoolean(v);
        setVar(varIdxDebugEnabled, booleanPacker);
        debugEnabled = v;
    }

    public boolean get_debugEnabled() {
        return debugEnabled;
    }

    /**
     * Returns an identifier for this global, for RenderScript APIs that take a Script.FieldID
     * instead of a direct setter call.
     */
    public Script.FieldID getFieldID_debugEnabled() {
        return createFieldID(varIdxDebugEnabled, null);
    }

    /**
     * Binds the allocation handle to the script global and caches the same reference; get_src
     * returns that reference, not anything read from the script.
     */
    public synchronized void set_src(Allocation v) {
        setVar(varIdxSrc, v);
        src = v;
    }

    public Allocation get_src() {
        return src;
    }

    public Script.FieldID getFieldID_src() {
        return createFieldID(varIdxSrc, null);
    }

    public synchronized void set_dst(Allocation v) {
        setVar(varIdxDst, v);
        dst = v;
    }

    public Allocation get_dst() {
        return dst;
    }

    public Script.FieldID getFieldID_dst() {
        return createFieldID(varIdxDst, null);
    }

    /**
     * Ints use setVar's int overload directly, so no packer is needed, unlike set_debugEnabled.
     */
    public synchronized void set_width(int v) {
        setVar(varIdxWidth, v);
        width = v;
    }

    public int get_width() {
        return width;
    }

    public Script.FieldID getFieldID_width() {
        return createFieldID(varIdxWidth, null);
    }

    public synchronized void set_height(int v) {
        setVar(varIdxHeight, v);
        height = v;
    }

    public int get_height() {
        return height;
    }

    public Script.FieldID getFieldID_height() {
        return createFieldID(varIdxHeight, null);
    }

    public synchronized void set_gMagnitude(int v) {
        setVar(varIdxGMagnitude, v);
        gMagnitude = v;
    }

    public int get_gMagnitude() {
        return gMagnitude;
    }

    public Script.FieldID getFieldID_gMagnitude() {
        return createFieldID(varIdxGMagnitude, null);
    }

    public synchronized void set_gBlurSize(int v) {
        setVar(varIdxGBlurSize, v);
        gBlurSize = v;
    }

    public int get_gBlurSize() {
        return gBlurSize;
    }

    public Script.FieldID getFieldID_gBlurSize() {
        return createFieldID(varIdxGBlurSize, null);
    }

    /**
     * The second argument of createKernelID is the kernel signature value, passed through
     * unchanged; resize, toRgba and dif all use 58.
     */
    public Script.KernelID getKernelID_resize() {
        return createKernelID(forEachIdxResize, 58, null, null);
    }

    public void forEach_resize(Allocation aout) {
        forEach_resize(aout, null);
    }

    /**
     * Output-only launch: the input slot is null and aout is bound as the output. The element
     * check runs before dispatch, so a non-F32 allocation throws RSRuntimeException and nothing is
     * launched; sc may be null, as the one-argument overload passes.
     */
    public void forEach_resize(Allocation aout, Script.LaunchOptions sc) {
        if (!aout.getType().getElement().isCompatible(f32Element)) {
            throw new RSRuntimeException("Type mismatch with F32!");
        }
        forEach(forEachIdxResize, (Allocation) null, aout, null, sc);
    }

    public Script.KernelID getKernelID_toRgba() {
        return createKernelID(forEachIdxToRgba, 58, null, null);
    }

    public void forEach_toRgba(Allocation aout) {
        forEach_toRgba(aout, null);
    }

    /**
     * Same output-only pattern as forEach_resize, except that aout must be U8_4-compatible.
     */
    public void forEach_toRgba(Allocation aout, Script.LaunchOptions sc) {
        if (!aout.getType().getElement().isCompatible(u8x4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(forEachIdxToRgba, (Allocation) null, aout, null, sc);
    }

    public Script.KernelID getKernelID_dif() {
        return createKernelID(forEachIdxDif, 58, null, null);
    }

    public void forEach_dif(Allocation aout) {
        forEach_dif(aout, null);
    }

    /**
     * Same output-only launch and F32 check as forEach_resize, on the dif slot.
     */
    public void forEach_dif(Allocation aout, Script.LaunchOptions sc) {
        if (!aout.getType().getElement().isCompatible(f32Element)) {
            throw new RSRuntimeException("Type mismatch with F32!");
        }
        forEach(forEachIdxDif, (Allocation) null, aout, null, sc);
    }

    public Script.KernelID getKernelID_clamp255() {
        return createKernelID(forEachIdxClamp255, 35, null, null);
    }

    public void forEach_clamp255(Allocation ain, Allocation aout) {
        forEach_clamp255(ain, aout, null);
    }

    /**
     * Both allocations must be F32, and their types must agree in element count, X, Y, Z, faces
     * and mipmaps; for example, a 640x480 input with a 640x240 output fails the Y comparison and
     * throws before any launch.
     */
    public void forEach_clamp255(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(f32Element)) {
            throw new RSRuntimeException("Type mismatch with F32!");
        }
        if (!aout.getType().getElement().isCompatible(f32Element)) {
            throw new RSRuntimeException("Type mismatch with F32!");
        }
        Type t0, t1;
        t0 = ain.getType();
        t1 = aout.getType();
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces() != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        forEach(forEachIdxClamp255, ain, aout, null, sc);
    }

    public Script.KernelID getKernelID_convexHullHor() {
        return createKernelID(forEachIdxConvexHullHor, 40, null, null);
    }

    /**
     * No input or output allocation is bound, so only the launch options are forwarded; there is
     * no overload without sc, and a null sc goes straight to forEach.
     */
    public void forEach_convexHullHor(Script.LaunchOptions sc) {
        forEach(forEachIdxConvexHullHor, (Allocation) null, null, null, sc);
    }

    public Script.KernelID getKernelID_blur() {
        return createKernelID(forEachIdxBlur, 59, null, null);
    }

    public void forEach_blur(Allocation ain, Allocation aout) {
        forEach_blur(ain, aout, null);
    }

    /**
     * Runs the same type and dimension checks as forEach_clamp255, then launches the blur slot
     * from ain into aout.
     */
    public void forEach_blur(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(f32Element)) {
            throw new RSRuntimeException("Type mismatch with F32!");
        }
        if (!aout.getType().getElement().isCompatible(f32Element)) {
            throw new RSRuntimeException("Type mismatch with F32!");
        }
        Type t0, t1;
        t0 = ain.getType();
        t1 = aout.getType();
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces() != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        forEach(forEachIdxBlur, ain, aout, null, sc);
    }

    public Script.KernelID getKernelID_convexHullVer() {
        return createKernelID(forEachIdxConvexHullVer, 40, null, null);
    }

    /**
     * Like forEach_convexHullHor, this binds no allocations and forwards only sc.
     */
    public void forEach_convexHullVer(Script.LaunchOptions sc) {
        forEach(forEachIdxConvexHullVer, (Allocation) null, null, null, sc);
    }

    public Script.InvokeID getInvokeID_absDifference() {
        return createInvokeID(funcIdxAbsDifference);
    }

    /**
     * The three allocations are packed in argument order as object handles, 4 bytes each on 32-bit
     * (3 x 4 = 12) and 32 bytes each on 64-bit (3 x 32 = 96), so a wrong is64Bit gives the buffer
     * the wrong size. A new packer is built on each call rather than shared like the boolean one.
     */
    public void invoke_absDifference(Allocation colorData, Allocation indexData, Allocation program) {
        FieldPacker absDifference_fp = new FieldPacker(is64Bit ? 96 : 12);
        absDifference_fp.addObj(colorData);
        absDifference_fp.addObj(indexData);
        absDifference_fp.addObj(program);
        invoke(funcIdxAbsDifference, absDifference_fp);
    }

    public Script.InvokeID getInvokeID_fitSurface() {
        return createInvokeID(funcIdxFitSurface);
    }

    /**
     * Packs its arguments exactly as invoke_absDifference does but calls the fitSurface slot.
     */
    public void invoke_fitSurface(Allocation colorData, Allocation indexData, Allocation program) {
        FieldPacker fitSurface_fp = new FieldPacker(is64Bit ? 96 : 12);
        fitSurface_fp.addObj(colorData);
        fitSurface_fp.addObj(indexData);
        fitSurface_fp.addObj(program);
        invoke(funcIdxFitSurface, fitSurface_fp);
    }
}
