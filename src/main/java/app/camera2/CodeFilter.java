/*
 * IntPredicate that accepts exactly one value, chosen by the code field: codes 1 and 2 accept 6,
 * codes 3 and 5 accept 2, and code 4 accepts 15. Code 0 and every unlisted code accept 1.
 */
package app.camera2;

import java.util.function.IntPredicate;

public final class CodeFilter implements IntPredicate {
    public final int code;

    public CodeFilter(int code) {
        this.code = code;
    }

    @Override
    public final boolean test(int value) {
        boolean result = false;
        switch (this.code) {
            default: {
                if (value == 1) {
                    result = true;
                }
                return result;
            }
            case 5: {
                return value == 2;
            }
            case 4: {
                return value == 15;
            }
            case 3: {
                return value == 2;
            }
            case 2: {
                return value == 6;
            }
            case 1: {
                return value == 6;
            }
            // Code 0 falls through to the final check for 1.
            case 0:
        }
        return value == 1;
    }
}
