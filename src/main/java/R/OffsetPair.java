/*
 * Mutable holder for a start and an end offset.
 */
package R;

public final class OffsetPair {
    public int offsetStart;
    public int offsetEnd;
}
