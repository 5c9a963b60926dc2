/*
 * Takes each int from the java.util.Random that the subclass returns on every call.
 */
package app.random;

import java.util.Random;

public abstract class RandomSourceBase extends RandomSource {

    @Override
    public final int nextInt() {
        return getRandom().nextInt();
    }

    public abstract Random getRandom();
}
