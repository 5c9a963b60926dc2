/*
 * Immutable pair of double dimensions compared by exact value, with a hash built from the raw bit
 * patterns and an integer-truncated text form.
 */
package app.camera.geometry;

/**
 * Size with double width and height.
 */
public final class SizeF2 {
    public final double width;
    public final double height;

    public SizeF2(double width, double height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Object clone() {
        return new SizeF2(width, height);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SizeF2)) return false;
        final SizeF2 sizeF2 = (SizeF2) obj;
        // Plain == comparison, so two distinct instances holding a NaN dimension are never equal.
        return width == sizeF2.width && height == sizeF2.height;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(height);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(width);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Casting truncates toward zero: 1920.7 by 1080.2 prints as 1920x1080.
        return (int) this.width + "x" + (int) this.height;
    }
}
