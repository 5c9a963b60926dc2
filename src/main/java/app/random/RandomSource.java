/*
 * Base for int generators; Platform chooses defaultSource, and serializableInstance forwards to
 * it.
 */
package app.random;

import app.platform.Platform;

public abstract class RandomSource {
    public static final SerializableRandomSource serializableInstance = new SerializableRandomSource();
    public static final RandomSource defaultSource = Platform.instance.defaultRandom();

    public abstract int nextInt();
}
