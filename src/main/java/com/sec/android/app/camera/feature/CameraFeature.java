/*
 * Holds camera feature settings that Gson fills from JSON through the @SerializedName keys, with
 * per-id maps for norritra entries, tof points and cal_spec tables. Each getter looks in this
 * feature first and, where the value is missing, asks the feature given to setReferenceFeature,
 * which may ask its own reference in turn. At the end of that chain a getter returns null, a
 * built-in default or a fixed boolean, depending on the getter. For the chain to take part,
 * setReferenceFeature must be called before the lookups. cal_spec is the one setting merged key by
 * key through CAL_SPEC.replace instead of being taken whole.
 */
package com.sec.android.app.camera.feature;

import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CameraFeature {

    private static final String TAG = "GARLEVEL/CameraFeature";
    /**
     * Next feature in the fallback chain, where null ends the chain; each getter recurses through
     * it, so the chain must not loop back on itself.
     */
    public CameraFeature mReferenceFeature;

    /**
     * One entry of the norritra map; every list field may be absent on its own, and the four
     * constants are the only ids that have built-in chart info.
     */
    public static class Norritra {

        public static final String NORRITRA_1 = "cal1";
        public static final String NORRITRA_2 = "cal2";
        public static final String CS_NORRITRA_1 = "as_cal1";
        public static final String CS_NORRITRA_2 = "as_cal2";

        @SerializedName("cameras")
        public List<List<String>> cameras;

        @SerializedName("pairs")
        public List<Integer> pairs;

        @SerializedName("read_pairs")
        public List<String> read_pairs;

        @SerializedName("chart_info")
        public List<String> chart_info;

        @SerializedName("background_result")
        public List<Boolean> background_result;

        @SerializedName("use_align_result")
        public List<Boolean> use_align_result;

        /**
         * Fields are joined with CRLF, and a null list prints as "null".
         */
        @Override
        public String toString() {
            return this.cameras + "\r\n"
                    + this.pairs + "\r\n"
                    + this.read_pairs + "\r\n"
                    + this.chart_info + "\r\n"
                    + this.background_result + "\r\n"
                    + this.use_align_result;
        }
    }

    /**
     * Five points of the tof entry, read by getTofRoi; each list must hold x at index 0 and y at
     * index 1.
     */
    public static class TOF_ROI {

        public static final String ROI = "roi";

        @SerializedName("ct")
        public List<Float> ct;
        @SerializedName("lt")
        public List<Float> lt;
        @SerializedName("rt")
        public List<Float> rt;
        @SerializedName("lb")
        public List<Float> lb;
        @SerializedName("rb")
        public List<Float> rb;

        @Override
        public String toString() {
            return this.ct + "\r\n"
                    + this.lt + "\r\n"
                    + this.rt + "\r\n"
                    + this.lb + "\r\n"
                    + this.rb;
        }
    }

    public static class CAL_SPEC {

        @SerializedName("rx")
        public List<Float> rx;
        @SerializedName("ry")
        public List<Float> ry;
        @SerializedName("rz")
        public List<Float> rz;
        @SerializedName("sx")
        public List<Float> sx;
        @SerializedName("sy")
        public List<Float> sy;
        @SerializedName("range")
        public List<Float> range;
        @SerializedName("max")
        public List<Float> max;
        @SerializedName("avg")
        public List<Float> avg;

        /**
         * Builds a new CAL_SPEC field by field, taking the argument's list when it is non-null and
         * non-empty and this object's list otherwise; the lists are shared and not copied, and
         * calSpecBuffered must be non-null. Example: this.rx=[1,2] with argument rx=[] keeps
         * [1,2], while argument ry=[3] replaces ry with [3].
         */
        public CAL_SPEC replace(CAL_SPEC calSpecBuffered) {
            CAL_SPEC spec = new CAL_SPEC();
            spec.rx = this.rx;
            if (null != calSpecBuffered.rx && !calSpecBuffered.rx.isEmpty()) {
                spec.rx = calSpecBuffered.rx;
            }
            spec.ry = this.ry;
            if (null != calSpecBuffered.ry && !calSpecBuffered.ry.isEmpty()) {
                spec.ry = calSpecBuffered.ry;
            }
            spec.rz = this.rz;
            if (null != calSpecBuffered.rz && !calSpecBuffered.rz.isEmpty()) {
                spec.rz = calSpecBuffered.rz;
            }
            spec.sx = this.sx;
            if (null != calSpecBuffered.sx && !calSpecBuffered.sx.isEmpty()) {
                spec.sx = calSpecBuffered.sx;
            }
            spec.sy = this.sy;
            if (null != calSpecBuffered.sy && !calSpecBuffered.sy.isEmpty()) {
                spec.sy = calSpecBuffered.sy;
            }
            spec.range = this.range;
            if (null != calSpecBuffered.range && !calSpecBuffered.range.isEmpty()) {
                spec.range = calSpecBuffered.range;
            }
            spec.max = this.max;
            if (null != calSpecBuffered.max && !calSpecBuffered.max.isEmpty()) {
                spec.max = calSpecBuffered.max;
            }
            spec.avg = this.avg;
            if (null != calSpecBuffered.avg && !calSpecBuffered.avg.isEmpty()) {
                spec.avg = calSpecBuffered.avg;
            }

            return spec;
        }

        /**
         * Each field is written as its name, a comma, its values joined by commas and a trailing
         * comma, except the last; a null list writes " , ". Example: rx=[1.0,2.0] starts the
         * string with "rx,1.0,2.0,".
         */
        @Override
        public String toString() {
            return "rx," + (this.rx != null ? TextUtils.join(",", this.rx) : " , ") + ","
                    + "ry," + (this.ry != null ? TextUtils.join(",", this.ry) : " , ") + ","
                    + "rz," + (this.rz != null ? TextUtils.join(",", this.rz) : " , ") + ","
                    + "sx," + (this.sx != null ? TextUtils.join(",", this.sx) : " , ") + ","
                    + "sy," + (this.sy != null ? TextUtils.join(",", this.sy) : " , ") + ","
                    + "range," + (this.range != null ? TextUtils.join(",", this.range) : " , ") + ","
                    + "max," + (this.max != null ? TextUtils.join(",", this.max) : " , ") + ","
                    + "avg," + (this.avg != null ? TextUtils.join(",", this.avg) : " , ");
        }
    }

    @SerializedName("reference")
    public String reference;
    /**
     * Keyed by norritra id, such as the constants in Norritra.
     */
    @SerializedName("norritra")
    public Map<String, Norritra> norritra;
    @SerializedName("tof")
    public Map<String, TOF_ROI> tof;
    /**
     * Two levels: the outer key is the id passed to getCalSpec, and the inner key names each
     * CAL_SPEC that is merged with the reference.
     */
    @SerializedName("cal_spec")
    public Map<String, Map<String, CAL_SPEC>> cal_spec;

    /**
     * Gives a one-element list for the four known ids and null for any other id; only
     * getNorritraChartInfo calls it, once no reference feature is left.
     */
    private List<String> getNorritraDefaultChartInfo(String norritraId) {
        Log.d(TAG, "getNorritraDefaultChartInfo " + norritraId);

        ArrayList<String> defNorritraChartInfo = new ArrayList<>();
        // norritraId must be non-null, because a switch on a null String throws
        // NullPointerException.
        switch (norritraId) {
            case Norritra.NORRITRA_1: {
                defNorritraChartInfo.add("22,15,16,1,550");
                break;
            }
            case Norritra.NORRITRA_2: {
                defNorritraChartInfo.add("22,15,16,1,1000");
                break;
            }
            case Norritra.CS_NORRITRA_1: {
                defNorritraChartInfo.add("27,22,16,1,350");
                break;
            }
            case Norritra.CS_NORRITRA_2: {
                defNorritraChartInfo.add("27,22,16,1,800");
                break;
            }
            default:
                return null;
        }
        return defNorritraChartInfo;
    }

    /**
     * True only when the map exists and holds a non-null entry for the id; a defined entry can
     * still have null fields.
     */
    private boolean isNorritraFeatureDefined(String norritraId) {
        return null != this.norritra && null != this.norritra.get(norritraId);
    }

    /**
     * With no table for the id here, the reference answers alone. Otherwise the reference table is
     * copied into a LinkedHashMap, so its order is kept, and this feature's table is merged over
     * it. Example: reference {A: rx=[1], ry=[5]} and this {A: rx=[2], B: ...} give A with rx=[2]
     * and ry=[5], then B.
     */
    public Map<String, CAL_SPEC> getCalSpec(String id) {
        Map<String, CAL_SPEC> calSpecMap = new LinkedHashMap<>();

        if (null == this.cal_spec || null == this.cal_spec.get(id)) {
            return null != this.mReferenceFeature ? this.mReferenceFeature.getCalSpec(id) : null;
        } else {
            if (null != this.mReferenceFeature) {
                Map<String, CAL_SPEC> refCalSpecMap = this.mReferenceFeature.getCalSpec(id);
                if (null != refCalSpecMap) {
                    calSpecMap.putAll(refCalSpecMap);
                }
            }
            Map<String, CAL_SPEC> thisCalSpecMap = this.cal_spec.get(id);
            // When the reference gives nothing, this feature's own map instance is returned, so a
            // caller that changes it changes this feature's data.
            if (calSpecMap.isEmpty()) {
                return thisCalSpecMap;
            }

            // Values defined by this feature override the inherited reference values
            calSpecMap.replaceAll((k, v) -> {
                // The keys come from the reference map only; an id that exists only in this
                // feature's map is added after this merge.
                return thisCalSpecMap.containsKey(k) && thisCalSpecMap.get(k) != null
                        ? v.replace(thisCalSpecMap.get(k)) : v;
            });
            // Adds the keys found only in this feature's table, after all reference keys.
            thisCalSpecMap.forEach(calSpecMap::putIfAbsent);
            return calSpecMap;
        }
    }

    public List<List<String>> getNorritraCameras(String norritraId) {
        // A null field counts as unset and defers to the reference, so a feature can override
        // single fields of a norritra entry while inheriting the rest.
        if (isNorritraFeatureDefined(norritraId) && this.norritra.get(norritraId).cameras != null) {
            return this.norritra.get(norritraId).cameras;
        }
        // The recursion stops at a feature without a reference, which gives null.
        return null != this.mReferenceFeature ? this.mReferenceFeature.getNorritraCameras(norritraId) : null;
    }

    public List<String> getNorritraChartInfo(String norritraId) {
        if (isNorritraFeatureDefined(norritraId) && this.norritra.get(norritraId).chart_info != null) {
            return this.norritra.get(norritraId).chart_info;
        }
        // Unlike the other norritra getters, the end of the chain falls back to the built-in chart
        // info instead of null.
        return null != this.mReferenceFeature ? this.mReferenceFeature.getNorritraChartInfo(norritraId) : getNorritraDefaultChartInfo(norritraId);
    }

    public List<Integer> getNorritraPair(String norritraId) {
        if (isNorritraFeatureDefined(norritraId) && this.norritra.get(norritraId).pairs != null) {
            return this.norritra.get(norritraId).pairs;
        }
        return null != this.mReferenceFeature ? this.mReferenceFeature.getNorritraPair(norritraId) : null;
    }

    public List<String> getNorritraReadPair(String norritraId) {
        if (isNorritraFeatureDefined(norritraId) && this.norritra.get(norritraId).read_pairs != null) {
            return this.norritra.get(norritraId).read_pairs;
        }
        return null != this.mReferenceFeature ? this.mReferenceFeature.getNorritraReadPair(norritraId) : null;
    }

    /**
     * There is no reference fallback here: with no entry for the id, fixed points are used. The
     * list order is the same in both branches: centre, then lt, rt, lb and rb, and the defaults
     * are 0.5/0.5 and the four combinations of 0.15 and 0.85. A configured entry needs all five
     * lists with at least two values, or the get calls throw.
     */
    public ArrayList<PointF> getTofRoi(String id) {
        ArrayList<PointF> tofRoiMap = new ArrayList<>();

        if (null == this.tof || null == this.tof.get(id)) {
            tofRoiMap.add(new PointF(0.5f, 0.5f));
            tofRoiMap.add(new PointF(0.15f, 0.15f));
            tofRoiMap.add(new PointF(0.85f, 0.15f));
            tofRoiMap.add(new PointF(0.15f, 0.85f));
            tofRoiMap.add(new PointF(0.85f, 0.85f));
        } else {
            TOF_ROI tofRoi = this.tof.get(id);

            tofRoiMap.add(new PointF(tofRoi.ct.get(0), tofRoi.ct.get(1)));
            tofRoiMap.add(new PointF(tofRoi.lt.get(0), tofRoi.lt.get(1)));
            tofRoiMap.add(new PointF(tofRoi.rt.get(0), tofRoi.rt.get(1)));
            tofRoiMap.add(new PointF(tofRoi.lb.get(0), tofRoi.lb.get(1)));
            tofRoiMap.add(new PointF(tofRoi.rb.get(0), tofRoi.rb.get(1)));
        }

        return tofRoiMap;
    }

    /**
     * Only the first element counts, and an empty list is treated as unset; the end of the chain
     * gives false.
     */
    public boolean isNorritraAlignResultUsed(String norritraId) {
        if (isNorritraFeatureDefined(norritraId) && this.norritra.get(norritraId).use_align_result != null
                && !this.norritra.get(norritraId).use_align_result.isEmpty()) {
            return this.norritra.get(norritraId).use_align_result.get(0);
        }

        return null != this.mReferenceFeature ? this.mReferenceFeature.isNorritraAlignResultUsed(norritraId) : false;
    }

    /**
     * Same lookup as isNorritraAlignResultUsed, but the end of the chain gives true, so background
     * results count as supported unless some feature sets false.
     */
    public boolean isNorritraBackgroundResultSupported(String norritraId) {
        if (isNorritraFeatureDefined(norritraId) && this.norritra.get(norritraId).background_result != null
                && !this.norritra.get(norritraId).background_result.isEmpty()) {
            return this.norritra.get(norritraId).background_result.get(0);
        }

        return null != this.mReferenceFeature ? this.mReferenceFeature.isNorritraBackgroundResultSupported(norritraId) : true;
    }

    /**
     * Both null and empty become "".
     */
    public String reference() {
        return TextUtils.isEmpty(this.reference) ? "" : this.reference;
    }

    /**
     * Links the feature that every getter except getTofRoi falls back to; until this is called,
     * getters use only this feature and the built-in defaults.
     */
    public void setReferenceFeature(CameraFeature calibrationFeature) {
        this.mReferenceFeature = calibrationFeature;
    }

    /**
     * tof and the reference link are left out of the string.
     */
    @Override
    public String toString() {
        return this.reference + "\r\n" + this.norritra + "\r\n" + this.cal_spec;
    }

}
