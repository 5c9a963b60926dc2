/*
 * A single comparator whose ordering is picked by mode: 0 orders Size objects by ascending pixel
 * area, 1 orders views by descending Z elevation, 2 uses natural order, and any other mode orders
 * SortEntry objects by ascending order field. Arguments must be of the type the mode expects, or
 * the casts throw.
 */
package app.camera2;

import android.util.Size;
import android.view.View;

import androidx.core.view.ViewCompat;

import java.util.Comparator;

import util.SortEntry;

public final class SortComparator implements Comparator {
    public final int mode;

    public SortComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object o, Object o1) {
        switch (this.mode) {
            case 0:
                {
                    // smaller area first
                    Size size = (Size) o;
                    Size size1 = (Size) o1;
                    // Products are taken in long so large sizes cannot overflow before signum
                    // reduces the result to -1, 0 or 1.
                    return Long.signum((long) size.getWidth() * size.getHeight()
                            - (long) size1.getWidth() * size1.getHeight());
                }
            case 1:
                {
                    View view = (View) o;
                    View view1 = (View) o1;
                    float z = ViewCompat.getZ(view);
                    float z1 = ViewCompat.getZ(view1);
                    // higher Z first
                    return z > z1 ? -1 : z < z1 ? 1 : 0;
                }
            case 2:
                return ((Comparable) o).compareTo((Comparable) o1);
            default:
                {
                    SortEntry entry = (SortEntry) o;
                    SortEntry entry1 = (SortEntry) o1;
                    // Ascending by order: entries with 1 and 3 compare as -2, so the first sorts
                    // earlier.
                    return entry.order - entry1.order;
                }
        }
    }
}
