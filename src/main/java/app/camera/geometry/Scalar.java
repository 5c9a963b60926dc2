package app.camera.geometry;

/**
 * Mutable holder of a single double value.
 */
public final class Scalar {
    /**
     * Starts at 0.0; anyone holding the instance can read or overwrite it.
     */
    public double value;
}
