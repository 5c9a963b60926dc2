/*
 * A Predicate that is true when the tested List's size differs from the size of items at the time
 * test is called.
 */
package app.util;

import java.util.List;
import java.util.function.Predicate;

public final class SizeDifferPredicate implements Predicate {
    public final List items;

    public SizeDifferPredicate(List items) {
        this.items = items;
    }

    @Override
    public final boolean test(Object obj) {
        List list = (List) obj;
        return list.size() != items.size();
    }
}
