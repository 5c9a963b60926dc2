/*
 * Fixed four-component double vector that normalizes any input array to exactly four values and
 * compares by content.
 */
package app.camera.geometry;

import java.util.Arrays;

/**
 * Vector of four double components; missing components are zero.
 */
public final class Vector4 {
    /**
     * Always length four after construction. The array reference is final, but callers can still
     * write its elements.
     */
    public final double[] components;

    public Vector4(double c1) {
        components = new double[]{c1, 0.0, 0.0, 0.0};
    }

    public Vector4(double[] components) {
        // Wrong-length input is copied into a new zeroed array: {1, 2} becomes [1.0, 2.0, 0.0,
        // 0.0], a longer array keeps only its first four values, and null yields all zeros.
        if (components == null || components.length != 4) {
            this.components = new double[4];
            if (components != null) {
                this.components[0] = components.length > 0 ? components[0] : 0.0;
                this.components[1] = components.length > 1 ? components[1] : 0.0;
                this.components[2] = components.length > 2 ? components[2] : 0.0;
                this.components[3] = components.length > 3 ? components[3] : 0.0;
            }
        }
        else {
            // A length-four array is cloned so the vector never shares storage with the caller's
            // array.
            this.components = components.clone();
        }
    }

    @Override
    public Object clone() {
        return new Vector4(components);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Vector4)) return false;
        Vector4 other = (Vector4) obj;
        return Arrays.equals(components, other.components);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Arrays.hashCode(components);
        return result;
    }

    @Override
    public String toString() {
        return "[" + components[0] + ", " + components[1] + ", " + components[2] + ", " + components[3] + "]";
    }
}
