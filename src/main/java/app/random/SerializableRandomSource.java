/*
 * Serializable generator that forwards each call to RandomSource.defaultSource at call time.
 */
package app.random;

import java.io.Serializable;

public final class SerializableRandomSource extends RandomSource implements Serializable {

    @Override
    public final int nextInt() {
        return defaultSource.nextInt();
    }
}
