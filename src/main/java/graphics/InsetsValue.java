/*
 * Immutable left, top, right and bottom inset values with value equality, converted to the
 * platform Insets type on request.
 */
package graphics;

import android.graphics.Insets;

public final class InsetsValue {
    /**
     * Returned by of whenever all four values are zero; the public constructor can still create
     * other zero instances, so compare with equals rather than ==.
     */
    public static final InsetsValue EMPTY = new InsetsValue(0, 0, 0, 0);
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public InsetsValue(int i, int i2, int i3, int i4) {
        this.left = i;
        this.top = i2;
        this.right = i3;
        this.bottom = i4;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        InsetsValue insetsValue = (InsetsValue) obj;
        if (this.bottom != insetsValue.bottom || this.left != insetsValue.left || this.right != insetsValue.right || this.top != insetsValue.top) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the fields in left, top, right, bottom order with multiplier 31; e.g. (1, 2, 3,
        // 4) gives ((1*31+2)*31+3)*31+4 = 31810.
        return (((((this.left * 31) + this.top) * 31) + this.right) * 31) + this.bottom;
    }

    @Override
    public final String toString() {
        return "Insets{left=" + this.left + ", top=" + this.top + ", right=" + this.right + ", bottom=" + this.bottom + '}';
    }

    public final Insets toPlatformInsets() {
        return PlatformInsets.of(this.left, this.top, this.right, this.bottom);
    }

    public static InsetsValue of(int i, int i2, int i3, int i4) {
        if (i == 0 && i2 == 0 && i3 == 0 && i4 == 0) {
            return EMPTY;
        }
        return new InsetsValue(i, i2, i3, i4);
    }
}
