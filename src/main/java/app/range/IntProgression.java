/*
 * Stores an arithmetic progression of ints as first, an aligned last and a non-zero step, and is
 * iterated through IntProgressionIterator.
 */
package app.range;

import java.util.Iterator;

public abstract class IntProgression implements Iterable {
    public final int first;
    public final int last;
    public final int step;

    public IntProgression(int start, int endInclusive, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        // Negating MIN_VALUE overflows, and the descending branch below divides by -step.
        if (step == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        }
        this.first = start;
        // Align the last element so that it is reachable from the first by whole steps.
        if (step > 0) {
            // When start is not below the end, last stays as given: equal values give one element,
            // and a greater start gives an empty progression.
            if (start < endInclusive) {
                // Remainders are normalized to [0, step) and compared, which avoids subtracting
                // start from endInclusive and the overflow that could cause. E.g. 1..9 step 3
                // gives remainders 0 and 1; the difference -1 becomes 2, so last is 7.
                int endMod = endInclusive % step;
                int endRemainder = endMod < 0 ? endMod + step : endMod;
                int startMod = start % step;
                int difference = (endRemainder - (startMod < 0 ? startMod + step : startMod)) % step;
                endInclusive -= difference < 0 ? difference + step : difference;
            }
        } else {
            if (step >= 0) {
                throw new IllegalArgumentException("Step is zero.");
            }
            // Mirror case with divisor -step, which raises last; e.g. 10 down to 2 step -3 gives
            // remainders 1 and 2, the difference -1 becomes 2, and last is 4.
            if (start > endInclusive) {
                int divisor = -step;
                int startMod = start % divisor;
                int startRemainder = startMod < 0 ? startMod + divisor : startMod;
                int endMod = endInclusive % divisor;
                int difference = (startRemainder - (endMod < 0 ? endMod + divisor : endMod)) % divisor;
                endInclusive += difference < 0 ? difference + divisor : difference;
            }
        }
        this.last = endInclusive;
        this.step = step;
    }

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        return new IntProgressionIterator(this.first, this.last, this.step);
    }
}
