/*
 * Copies every element of an ElementSequence into a list and picks the result by size: a shared
 * empty list for zero, an immutable singleton for one, otherwise the fresh ArrayList.
 */
package app.collections;

import app.base.Intrinsics;
import app.collections.empty.EmptyItemList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class CollectionUtils extends AbstractCollectionBase {
    public static List toList(ElementSequence sequence) {
        ArrayList arrayList = new ArrayList();
        for (Iterator iterator = sequence.iterator(); iterator.hasNext();) {
            Object element = iterator.next();
            arrayList.add(element);
        }
        int size = arrayList.size();
        // Only results with two or more elements are the caller's own ArrayList.
        if (size == 0) {
            return EmptyItemList.instance;
        }
        if (size == 1) {
            List singletonList = Collections.singletonList(arrayList.get(0));
            Intrinsics.checkNotNullExpressionValue(singletonList, "singletonList(element)");
            return singletonList;
        }
        return arrayList;
    }
}
