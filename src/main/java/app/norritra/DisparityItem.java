package app.norritra;

/**
 * One disparity parameter item of the EEPROM, the first 14 of its 26 floats in stored order (see
 * EepromItem.fillItems): disparity, reference distance, flip mode (1 X, 2 Y, 3 both), shift steps,
 * the final offset range and the calibration shift range. compensateFlag 0 skips passing the shift
 * on to the other cameras.
 */
public final class DisparityItem {
    public float dispX;
    public float dispY;
    public float refDistance;
    public float flipMode;
    public float scaleX;
    public float scaleY;
    public float minX;
    public float maxX;
    public float minY;
    public float maxY;
    public float minCalX;
    public float maxCalX;
    public float minCalY;
    public float maxCalY;
    public int compensateFlag;
}
