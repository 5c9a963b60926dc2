/*
 * Two signed 16-bit values, read per block by EepromItem.loadPairs.
 */
package app.norritra;

public final class DispPair {
    public short dispX;
    public short dispY;
}
