/*
 * Wraps a second RenderScript script with fourteen globals, three kernels and two invokable
 * functions, in the same pattern as the blob wrapper: setters push values to the script by slot
 * and cache them, and getters return the cached copy. Several globals have result-like names, such
 * as maxHorPos, blcokMaxResult and finalMaxValue, but their getters only reflect the last
 * Java-side value, never anything the script computed. Each of the three kernel wrappers binds the
 * caller's allocation in the output position of forEach with no input. The invoke_ wrappers call
 * script functions with no argument or with one packed allocation.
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

import java.lang.reflect.Field;

public class ScriptC_iplStripeNoise extends ScriptC {
    /**
     * Picks the 32-bit or 64-bit packer size for invoke_findBiggestStddevBlock; it stays false if
     * detection fails.
     */
    private static boolean is64Bit = false;
    private static final String resourceName = "iplstripenoise";

    static {
        // API 23 and later ask the process directly; older releases read RenderScript's private
        // sPointerSize by reflection, with 8 meaning 64-bit. A failed lookup is swallowed and
        // leaves the 32-bit default.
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
     * Slots 0 to 13 address the script's globals in its exported order; setVar and createFieldID
     * find globals only by these indices.
     */
    private static final int varIdxDebugEnabled = 0;
    private boolean debugEnabled = false;
    private static final int varIdxMaxHorizontalValue = 1;
    private float maxHorizontalValue;
    private static final int varIdxMaxHorPos = 2;
    private int maxHorPos;
    private static final int varIdxMaxVerticalValue = 3;
    private float maxVerticalValue;
    private static final int varIdxMaxVerPos = 4;
    private int maxVerPos;
    private static final int varIdxBlcokStdResult = 5;
    private float blcokStdResult;
    private static final int varIdxBlcokMaxResult = 6;
    private float blcokMaxResult;
    private static final int varIdxFinalMaxValue = 7;
    private float finalMaxValue;
    private static final int varIdxASrc = 8;
    private Allocation aSrc;
    private static final int varIdxAProjectionHor = 9;
    private Allocation aProjectionHor;
    private static final int varIdxAProjectionVer = 10;
    private Allocation aProjectionVer;
    private static final int varIdxHeight = 11;
    private int height;
    private static final int varIdxWidth = 12;
    private int width;
    private static final int varIdxStddevBlockSize = 13;
    private int stddevBlockSize;

    /**
     * Kernel slots 1 to 3 and function slots 0 and 1 must match the script's exported kernels and
     * invokables.
     */
    private static final int forEachIdxProjectionVer = 1;

    private static final int forEachIdxProjectionHor = 2;

    private static final int forEachIdxBlockStddev = 3;

    private static final int funcIdxCompare = 0;

    private static final int funcIdxFindBiggestStddevBlock = 1;

    private Element booleanElement;
    private FieldPacker booleanPacker;
    /**
     * Checked by forEach_blockStddev; f32x4Element serves the two projection kernels.
     */
    private Element f32Element;
    private FieldPacker f32Packer;
    private Element i32Element;
    private FieldPacker i32Packer;
    private Element allocationElement;
    private FieldPacker allocationPacker;
    private Element f32x4Element;

    public ScriptC_iplStripeNoise(RenderScript rs) {
        // The base constructor gets both bitcode variants from iplStripeNoiseBitCode. The values
        // assigned below are Java-side defaults only, with no setVar call, so get_height returns
        // 3024, get_width 4032 and get_stddevBlockSize 20 until the matching setter runs, whatever
        // the script itself holds.
        super(rs, resourceName, iplStripeNoiseBitCode.getBitCode32(), iplStripeNoiseBitCode.getBitCode64());
        booleanElement = Element.BOOLEAN(rs);
        maxHorizontalValue = 0.0f;
        f32Element = Element.F32(rs);
        maxHorPos = 0;
        i32Element = Element.I32(rs);
        maxVerticalValue = 0.0f;
        maxVerPos = 0;
        blcokStdResult = 0.0f;
        blcokMaxResult = 0.0f;
        finalMaxValue = 0.0f;
        allocationElement = Element.ALLOCATION(rs);
        height = 3024;
        width = 4032;
        stddevBlockSize = 20;
        f32x4Element = Element.F32_4(rs);
    }

    /**
     * Reuses one one-byte packer, rewound by reset so each write starts at offset 0; synchronized
     * because the packer and the cached flag are shared.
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

    public Script.FieldID getFieldID_debugEnabled() {
        return createFieldID(varIdxDebugEnabled, null);
    }

    /**
     * Floats use setVar's float overload, so no packer is needed; the cached value is whatever
     * Java passed.
     */
    public synchronized void set_maxHorizontalValue(float v) {
        setVar(varIdxMaxHorizontalValue, v);
        maxHorizontalValue = v;
    }

    public float get_maxHorizontalValue() {
        return maxHorizontalValue;
    }

    public Script.FieldID getFieldID_maxHorizontalValue() {
        return createFieldID(varIdxMaxHorizontalValue, null);
    }

    public synchronized void set_maxHorPos(int v) {
        setVar(varIdxMaxHorPos, v);
        maxHorPos = v;
    }

    /**
     * Returns the last value given to set_maxHorPos, or 0 from the constructor; a position written
     * by the script into this global is not seen here.
     */
    public int get_maxHorPos() {
        return maxHorPos;
    }

    public Script.FieldID getFieldID_maxHorPos() {
        return createFieldID(varIdxMaxHorPos, null);
    }

    public synchronized void set_maxVerticalValue(float v) {
        setVar(varIdxMaxVerticalValue, v);
        maxVerticalValue = v;
    }

    public float get_maxVerticalValue() {
        return maxVerticalValue;
    }

    public Script.FieldID getFieldID_maxVerticalValue() {
        return createFieldID(varIdxMaxVerticalValue, null);
    }

    public synchronized void set_maxVerPos(int v) {
        setVar(varIdxMaxVerPos, v);
        maxVerPos = v;
    }

    public int get_maxVerPos() {
        return maxVerPos;
    }

    public Script.FieldID getFieldID_maxVerPos() {
        return createFieldID(varIdxMaxVerPos, null);
    }

    public synchronized void set_blcokStdResult(float v) {
        setVar(varIdxBlcokStdResult, v);
        blcokStdResult = v;
    }

    public float get_blcokStdResult() {
        return blcokStdResult;
    }

    public Script.FieldID getFieldID_blcokStdResult() {
        return createFieldID(varIdxBlcokStdResult, null);
    }

    public synchronized void set_blcokMaxResult(float v) {
        setVar(varIdxBlcokMaxResult, v);
        blcokMaxResult = v;
    }

    public float get_blcokMaxResult() {
        return blcokMaxResult;
    }

    public Script.FieldID getFieldID_blcokMaxResult() {
        return createFieldID(varIdxBlcokMaxResult, null);
    }

    public synchronized void set_finalMaxValue(float v) {
        setVar(varIdxFinalMaxValue, v);
        finalMaxValue = v;
    }

    /**
     * Like the other getters, this returns the cached Java copy, 0.0f until set_finalMaxValue
     * runs.
     */
    public float get_finalMaxValue() {
        return finalMaxValue;
    }

    public Script.FieldID getFieldID_finalMaxValue() {
        return createFieldID(varIdxFinalMaxValue, null);
    }

    /**
     * Binds the allocation handle to the script global and caches the same reference for get_aSrc.
     */
    public synchronized void set_aSrc(Allocation v) {
        setVar(varIdxASrc, v);
        aSrc = v;
    }

    public Allocation get_aSrc() {
        return aSrc;
    }

    public Script.FieldID getFieldID_aSrc() {
        return createFieldID(varIdxASrc, null);
    }

    public synchronized void set_aProjectionHor(Allocation v) {
        setVar(varIdxAProjectionHor, v);
        aProjectionHor = v;
    }

    public Allocation get_aProjectionHor() {
        return aProjectionHor;
    }

    public Script.FieldID getFieldID_aProjectionHor() {
        return createFieldID(varIdxAProjectionHor, null);
    }

    public synchronized void set_aProjectionVer(Allocation v) {
        setVar(varIdxAProjectionVer, v);
        aProjectionVer = v;
    }

    public Allocation get_aProjectionVer() {
        return aProjectionVer;
    }

    public Script.FieldID getFieldID_aProjectionVer() {
        return createFieldID(varIdxAProjectionVer, null);
    }

    /**
     * Ints use setVar's int overload directly; the cached copy replaces the 3024 default.
     */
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

    public synchronized void set_stddevBlockSize(int v) {
        setVar(varIdxStddevBlockSize, v);
        stddevBlockSize = v;
    }

    public int get_stddevBlockSize() {
        return stddevBlockSize;
    }

    public Script.FieldID getFieldID_stddevBlockSize() {
        return createFieldID(varIdxStddevBlockSize, null);
    }

    /**
     * The signature value 58 is passed through unchanged, and all three kernels here use it.
     */
    public Script.KernelID getKernelID_projectionVer() {
        return createKernelID(forEachIdxProjectionVer, 58, null, null);
    }

    public void forEach_projectionVer(Allocation ain) {
        forEach_projectionVer(ain, null);
    }

    /**
     * The allocation named ain is bound in the output position of forEach, with a null input, so
     * the launch runs over its dimensions. Its element must be F32_4-compatible, or
     * RSRuntimeException is thrown before dispatch.
     */
    public void forEach_projectionVer(Allocation ain, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(f32x4Element)) {
            throw new RSRuntimeException("Type mismatch with F32_4!");
        }
        forEach(forEachIdxProjectionVer, (Allocation) null, ain, null, sc);
    }

    public Script.KernelID getKernelID_projectionHor() {
        return createKernelID(forEachIdxProjectionHor, 58, null, null);
    }

    public void forEach_projectionHor(Allocation ain) {
        forEach_projectionHor(ain, null);
    }

    /**
     * Same binding as forEach_projectionVer: the caller's allocation is the output and must be
     * F32_4.
     */
    public void forEach_projectionHor(Allocation ain, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(f32x4Element)) {
            throw new RSRuntimeException("Type mismatch with F32_4!");
        }
        forEach(forEachIdxProjectionHor, (Allocation) null, ain, null, sc);
    }

    public Script.KernelID getKernelID_blockStddev() {
        return createKernelID(forEachIdxBlockStddev, 58, null, null);
    }

    public void forEach_blockStddev(Allocation ain) {
        forEach_blockStddev(ain, null);
    }

    /**
     * Same output-position binding as the projection kernels, but checked against F32 instead of
     * F32_4.
     */
    public void forEach_blockStddev(Allocation ain, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(f32Element)) {
            throw new RSRuntimeException("Type mismatch with F32!");
        }
        forEach(forEachIdxBlockStddev, (Allocation) null, ain, null, sc);
    }

    public Script.InvokeID getInvokeID_compare() {
        return createInvokeID(funcIdxCompare);
    }

    /**
     * No argument buffer is packed, so the call passes no data of its own.
     */
    public void invoke_compare() {
        invoke(funcIdxCompare);
    }

    public Script.InvokeID getInvokeID_findBiggestStddevBlock() {
        return createInvokeID(funcIdxFindBiggestStddevBlock);
    }

    /**
     * One allocation handle is packed, 4 bytes on 32-bit and 32 bytes on 64-bit, which matches the
     * sizes chosen from is64Bit. A fresh packer is built on each call, so concurrent callers do
     * not share a buffer.
     */
    public void invoke_findBiggestStddevBlock(Allocation aBlock) {
        FieldPacker findBiggestStddevBlock_fp = new FieldPacker(is64Bit ? 32 : 4);
        findBiggestStddevBlock_fp.addObj(aBlock);
        invoke(funcIdxFindBiggestStddevBlock, findBiggestStddevBlock_fp);
    }
}
