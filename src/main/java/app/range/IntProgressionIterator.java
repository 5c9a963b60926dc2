/*
 * Walks first, first+step and onward, stopping after it returns end. This relies on IntProgression
 * having aligned last so that the running value lands on it exactly.
 */
package app.range;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntProgressionIterator implements Iterator {
    public final int end;
    public boolean hasMore;
    public int nextValue;
    public final int step;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.end = last;
        boolean hasElements = true;
        // The iterator is empty when the step's direction cannot reach last, e.g. first 5 and last
        // 1 with step 1; hasMore then starts false and next throws.
        if (step <= 0 ? first < last : first > last) {
            hasElements = false;
        }
        this.hasMore = hasElements;
        this.nextValue = !hasElements ? last : first;
    }

    @Override // java.util.Iterator
    public final Object next() {
        int value = this.nextValue;
        int end = this.end;
        // Reaching end returns it once and clears hasMore, e.g. 1..10 step 3 yields 1, 4, 7, 10,
        // and the value is never advanced past end.
        if (value == end) {
            if (!this.hasMore) {
                throw new NoSuchElementException();
            }
            this.hasMore = false;
            return value;
        }
        this.nextValue = this.step + value;
        return value;
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.hasMore;
    }
}
