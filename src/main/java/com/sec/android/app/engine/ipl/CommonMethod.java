/*
 * Wraps one RenderScript helper script that handles pixel format conversion, inversion and
 * resizing for the other processors. Each conversion method first classifies its allocations with
 * getAllocationFormat, then picks the script kernel that matches the input and output formats.
 * Unsupported pairs either throw IllegalArgumentException or, in invert, do nothing. The resize
 * methods and yuvToRgba pass their allocations straight to script invocations with no format
 * check. The script is created once in the constructor and reached by other classes in the package
 * through getScript.
 */
package com.sec.android.app.engine.ipl;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.util.Log;

/** list of common functions used by multiple test algorithms */
public class CommonMethod {
    private static final String TAG = "GARLEVEL/CommonMethod";

    public CommonMethod(RenderScript rs) {
        mScript = new ScriptC_iplCommon(rs);
        // The script's roi invocation is called only here, with 0, 0, 1440 and 1080, so later
        // calls on this instance run with those values.
        mScript.invoke_roi(0, 0, 1440, 1080);
    }


    /**
     * The suffix _3 or _4 is the vector width; RGBA and YUV come from pixel data kinds rather than
     * from USER element types.
     */
    enum AllocationFormat {
        UNKNOWN,
        F32, F32_3, F32_4,
        F64, F64_3, F64_4,
        U8, U8_3, U8_4,
        I32, I32_3, I32_4,
        RGBA,
        YUV
    }


    /**
     * Classifies by the element's data kind first, then, for USER kinds, by data type plus total
     * element byte size. Any other kind, type or size falls through to UNKNOWN, for example
     * UNSIGNED_8 elements of 2 bytes.
     */
    public AllocationFormat getAllocationFormat(Allocation a) {
        Element.DataKind kd = a.getType().getElement().getDataKind();
        switch (kd) {
            case PIXEL_YUV:
                return AllocationFormat.YUV;
            case PIXEL_RGBA:
                return AllocationFormat.RGBA;
            case USER:
                // Unpadded byte size of the whole vector element: FLOAT_32 with 12 bytes is three
                // 4-byte components, so F32_3.
                final Element elem = a.getType().getElement();
                // RenderScript pads a 3-component vector to 4, so a float3 element reports 16
                // bytes; 16 / 4 * 3 restores 12 and keeps it from matching F32_4.
                final int elemSize = elem.getVectorSize() == 3 ? elem.getBytesSize() / 4 * 3 : elem.getBytesSize();
                Element.DataType dt = a.getType().getElement().getDataType();
                switch (dt) {
                    case FLOAT_32:
                        if (elemSize == 4) return AllocationFormat.F32;
                        else if (elemSize == 12) return AllocationFormat.F32_3;
                        else if (elemSize == 16) return AllocationFormat.F32_4;
                        break;
                    case FLOAT_64:
                        if (elemSize == 8) return AllocationFormat.F64;
                        else if (elemSize == 24) return AllocationFormat.F64_3;
                        else if (elemSize == 32) return AllocationFormat.F64_4;
                        break;
                    case UNSIGNED_8:
                        if (elemSize == 1) return AllocationFormat.U8;
                        else if (elemSize == 3) return AllocationFormat.U8_3;
                        else if (elemSize == 4) return AllocationFormat.U8_4;
                        break;
                    case SIGNED_32:
                        if (elemSize == 4) return AllocationFormat.I32;
                        else if (elemSize == 12) return AllocationFormat.I32_3;
                        else if (elemSize == 16) return AllocationFormat.I32_4;
                        break;
                }
                break;
        }
        return AllocationFormat.UNKNOWN;
    }


    /**
     * Chooses a kernel from the input format. RGBA and U8_4 share the uchar4 kernel, U8 uses the
     * single-channel one, and F32 input is handled only when the output is U8. Any other pair
     * returns without touching aout.
     */
    public void invert(Allocation ain, Allocation aout) {
        // TODO: check dst format
        if (getAllocationFormat(ain) == AllocationFormat.RGBA ||
            getAllocationFormat(ain) == AllocationFormat.U8_4) {
            mScript.forEach_invert_uchar4(ain, aout);
        }
        else if (getAllocationFormat(ain) == AllocationFormat.U8) {
            mScript.forEach_invert_uchar(ain, aout);
        }
        else if (getAllocationFormat(ain) == AllocationFormat.F32 &&
                 getAllocationFormat(aout) == AllocationFormat.U8) {
            mScript.forEach_invert_FloatToUchar(ain, aout);
        }
    }

    /** resize image by taking average. */
    public void resizeAverage(Allocation ain, Allocation aout) {
        mScript.invoke_average(ain, aout);
    }

    /** resize image by taking average of lightness. */
    public void resizeAverageLightness(Allocation ain, Allocation aout) {
        mScript.invoke_averageLightness(ain, aout);
    }

    /** resize image by subsampling. */
    public void resizeSubsample(Allocation ain, Allocation aout) {
        mScript.invoke_subsampleToUchar4(ain, aout);
    }

    /**
     * Produces one luminance value per pixel. RGBA or U8_4 input goes to a per-type kernel for U8,
     * F32 or I32 output, while YUV input goes to one invocation that accepts U8, F32, I32 or RGBA
     * output. Every other pairing throws, with both formats in the message.
     */
    public void toLuminace(Allocation ain, Allocation aout) {
        AllocationFormat src = getAllocationFormat(ain);
        AllocationFormat dst = getAllocationFormat(aout);
        if (src == AllocationFormat.RGBA || src == AllocationFormat.U8_4) {
            if (dst == AllocationFormat.U8) {
                mScript.forEach_convertToLuminance_RgbaToUchar(ain, aout);
            }
            else if (dst == AllocationFormat.F32) {
                mScript.forEach_convertToLuminance_RgbaToFloat(ain, aout);
            }
            else if (dst == AllocationFormat.I32) {
                mScript.forEach_convertToLuminance_RgbaToInt(ain, aout);
            }
            else throw new IllegalArgumentException("unsupported output allocation format : " +
                                                    getAllocationFormat(ain) + " , " + getAllocationFormat(aout));
        }
        else if (src == AllocationFormat.YUV) {
            if (dst == AllocationFormat.U8 ||
                dst == AllocationFormat.F32 ||
                dst == AllocationFormat.I32 ||
                dst == AllocationFormat.RGBA) {
                mScript.invoke_convertYuvToLuminance(ain, aout);
            }
            else throw new IllegalArgumentException("unsupported output allocation format : " +
                                                    getAllocationFormat(ain) + " , " + getAllocationFormat(aout));
        }
        else throw new IllegalArgumentException("unsupported intput allocation format : " +
                                                getAllocationFormat(ain) + " , " + getAllocationFormat(aout));
    }

    public void toRgba(Allocation ain, Allocation aout) {
        // The output must classify as RGBA, and this is checked before the input is examined, so a
        // U8_4 output is rejected even though U8_4 input is accepted.
        if (getAllocationFormat(aout) != AllocationFormat.RGBA) {
            throw new IllegalArgumentException("toRgba : unsupported input allocation format : " +
                                               getAllocationFormat(ain) + " , " +
                                               getAllocationFormat(aout));
        }
        // RGBA and U8_4 inputs share one kernel and YUV goes through an invocation.
        // Three-component, F64 and UNKNOWN inputs reach the default branch and throw.
        switch (getAllocationFormat(ain)) {
            case U8:
                mScript.forEach_convert_UcharToRgba(ain, aout);
                break;

            case I32:
                mScript.forEach_convert_IntToRgba(ain, aout);
                break;

            case F32:
                Log.d(TAG, "toRgba: forEach_convertF32ToRgba");
                mScript.forEach_convert_FloatToRgba(ain, aout);
                break;

            case RGBA:
            case U8_4:
                mScript.forEach_convert_Uchar4ToRgba(ain, aout);
                break;

            case I32_4:
                mScript.forEach_convert_Int4ToRgba(ain, aout);
                break;

            case F32_4:
                Log.d(TAG, "toRgba: forEach_convertF32_4ToRgba");
                mScript.forEach_convert_Float4ToRgba(ain, aout);
                break;

            case YUV:
                mScript.invoke_convertYuvToRgba(ain, aout);
                break;

            default:
                throw new IllegalArgumentException("unsupported output allocation format : " +
                                                   getAllocationFormat(ain) + " , " +
                                                   getAllocationFormat(aout));
        }
    }

    /** convert YUV allocation to RGBA. */
    public boolean yuvToRgba(Allocation ain, Allocation aout) {
        // Unlike toRgba, no format is checked and true is returned on every call.
        mScript.invoke_convertYuvToRgba(ain, aout);
        return true;
    }

    /**
     * Gives package classes direct access to the shared script, which the stripe noise processor
     * uses for its YUV to RGBA conversion.
     */
    ScriptC_iplCommon getScript() {
        return mScript;
    }

    ScriptC_iplCommon mScript;
}
