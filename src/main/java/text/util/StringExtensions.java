/*
 * Static string helpers: a character search with a defaultable start index, and the suffix after
 * the last dot.
 */
package text.util;

public abstract class StringExtensions extends AppLog
{
    // Bit 2 of the flags means the start index was not given and defaults to 0.
    public static int indexOfChar(String str, char ch, int i, int flags) {
        if ((flags & 2) != 0) {
            i = 0;
        }
        return str.indexOf(ch, i);
    }

    /**
     * Returns the text after the last '.', or the whole string when it has no dot. For example,
     * "a.b.c" gives "c" and "abc." gives "".
     */
    public static String substringAfterLastDot(String $this$substringAfterLast) {
        char ch = '.';
        int index = $this$substringAfterLast.lastIndexOf(ch, $this$substringAfterLast.length() - 1);
        if (index != -1) 
        {
            String substring = $this$substringAfterLast.substring(index + 1, $this$substringAfterLast.length());
            return substring;
        }
        return $this$substringAfterLast;
    }
}
