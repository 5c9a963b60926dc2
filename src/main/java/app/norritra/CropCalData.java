package app.norritra;

/**
 * Working values of one camera's 316-byte calibration block in SensorCropCompensatorV4: focal
 * lengths, shift, principal points of the main (M) and sub (S) sensor, the values as read (*Ori),
 * the computed crop offset px/py with its base, and matchType per slot (0 NO, 1 MA, 2 MC, 3 SC).
 */
public final class CropCalData {
    public int[] matchType;
    public float fxM;
    public float fyM;
    public float fxS;
    public float fyS;
    public float sx;
    public float sy;
    public float sxOri;
    public float syOri;
    public float cxM;
    public float cyM;
    public float cxMOri;
    public float cyMOri;
    public float cx2M;
    public float cy2M;
    public float cx2MOri;
    public float cy2MOri;
    public float cxS;
    public float cyS;
    public float cxSOri;
    public float cySOri;
    public float cx2S;
    public float cy2S;
    public float cx2SOri;
    public float cy2SOri;
    public short px;
    public short py;
    public short dxBase;
    public short dyBase;
}
