/*
 * Inclusive int range whose equality, hash and text use only first and last and ignore step; every
 * empty range equals every other empty range and hashes to -1.
 */
package app.range;

public final class IntRange extends IntProgression {
    static {
        new IntRange(1, 0, 1);
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof IntRange)) {
            return false;
        }
        if (isEmpty() && ((IntRange) other).isEmpty()) {
            return true;
        }
        IntRange intRange = (IntRange) other;
        int ownFirst = first;
        int otherFirst = intRange.first;
        if (ownFirst != otherFirst) {
            return false;
        }
        int ownLast = last;
        int otherLast = intRange.last;
        return ownLast == otherLast;
    }

    @Override
    public final int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // E.g. 1..10 hashes to 31 + 10 = 41.
        return (this.first * 31) + this.last;
    }

    public final boolean isEmpty() {
        return this.first > this.last;
    }

    @Override
    public final String toString() {
        // Prints first..last with no step, e.g. "1..10".
        return first + ".." + last;
    }

    public IntRange(int start, int endInclusive, int step) {
        super(start, endInclusive, step);
    }
}
