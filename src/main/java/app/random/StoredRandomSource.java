/*
 * Draws from a Random held in RandomStorage, which is fetched and cast on each call; a null stored
 * value fails the non-null check.
 */
package app.random;

import app.base.Intrinsics;

import java.util.Random;

public final class StoredRandomSource extends RandomSourceBase {
    public final RandomStorage storage = new RandomStorage();

    @Override
    public Random getRandom() {
        Object obj = storage.get();
        Intrinsics.checkNotNullExpressionValue(obj, "implStorage.get()");
        return (Random) obj;
    }

    public StoredRandomSource() {
    }
}
