package app.camera2;

import android.hardware.camera2.CameraCharacteristics;

/**
 * One camera of the CameraIdManager table, filled by CameraIdManager.initialize. For example, the
 * second rear wide camera "2" has facing "R", type "W", index 2, typeCode "RW2" and, as its own
 * base, baseType "RW2". Offset ids (1000 and above) point back to their base id through aliasId;
 * groups (several physical ids) have groupSize above 1 and a typeCode joined with "_".
 */
public final class CameraInfo {
    public String id;
    /** The base id of an offset id, or the +1000 twin of a base id with two sysfs names. */
    public String aliasId;
    public CameraCharacteristics characteristics;
    /** "R", "F" or "U". */
    public String facing;
    /** False for a camera whose master physical id is another camera, and for groups. */
    public boolean standalone;
    public String physicalId;
    /** True for ids of 1000 and above. */
    public boolean offset;
    public int groupSize;
    /** The type char: "W", "B", "T", "S", "D" or "P". */
    public String type;
    /** Counts per facing and type, from 1. */
    public int index;
    public String typeCode;
    /** The type code of the widest camera sharing the sensor. */
    public String baseType;
    /** Counts per facing, from 1, over the cameras that are their own base. */
    public int facingIndex;
    public String sysfsName;
}
