/*
 * Converts an Object holding an Integer to int; null or any other type throws.
 */
package app.norritra;

import java.util.function.ToIntFunction;

public final class IntegerUnboxer implements ToIntFunction {

    @Override // java.util.function.ToIntFunction
    public final int applyAsInt(Object value) {
        return ((Integer) value).intValue();
    }
}
