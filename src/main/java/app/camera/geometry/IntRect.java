/*
 * Immutable integer rectangle with value-based equality, a hash consistent with it, copying and a
 * compact text form. All four fields are public and set once in the constructor.
 */
package app.camera.geometry;

/**
 * Integer rectangle given by x, y, width and height.
 */
public final class IntRect {
    public final int x;
    public final int y;
    public final int width;
    public final int height;

    public IntRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Builds a fresh IntRect from the four fields instead of calling Object.clone, so no Cloneable
     * contract is involved.
     */
    @Override
    public Object clone() {
        return new IntRect(x, y, width, height);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof IntRect)) return false;
        final IntRect rect = (IntRect) obj;
        return x == rect.x && y == rect.y && width == rect.width && height == rect.height;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        // Each int is widened to double and its bit pattern is folded to 32 bits, mixed in the
        // order height, width, x, y. Equal rectangles always give equal hashes.
        temp = Double.doubleToLongBits(height);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(width);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(x);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(y);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // For (1, 2, 30, 40) this yields {1, 2, 30x40}.
        return "{" + x + ", " + y + ", " + width + "x" + height + "}";
    }
}
