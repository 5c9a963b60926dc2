/*
 * Holds an IndexedArray cache in an H_2 subclass; a() empties it by nulling each slot below size
 * and resetting size to zero.
 */
package app.viewmodel;

import app.collection.IndexedArray;
import app.constraint.FontMatcher;

import app.log.LogHelper;

import androidx.lifecycle.H_2;

public final class ResultStoreViewModel extends H_2 {
    public final IndexedArray cache = new IndexedArray();
    public static final FontMatcher CLEAR_FACTORY = new FontMatcher(7);

    @Override
    public final void a() {
        int size = cache.size;
        if (size > 0) {
            LogHelper.accept(cache.values[0]);
            throw null;
        }
        // Nulling the slots lets the backing array drop its references.
        Object[] values = cache.values;
        for (int i = 0; i < size; i++) {
            values[i] = null;
        }
        cache.size = 0;
    }
}
