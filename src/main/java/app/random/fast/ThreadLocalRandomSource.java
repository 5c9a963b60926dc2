/*
 * Supplies ThreadLocalRandom.current() on each call, so every calling thread draws from its own
 * generator and no state is shared across threads.
 */
package app.random.fast;

import app.base.Intrinsics;
import app.random.RandomSourceBase;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomSource extends RandomSourceBase {

    @Override
    public final Random getRandom() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        Intrinsics.checkNotNullExpressionValue(current, "current()");
        return current;
    }
}
