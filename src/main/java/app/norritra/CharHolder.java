/*
 * Mutable holder for a char array and a single char.
 */
package app.norritra;

public final class CharHolder {
    public char[] chars;
    public char ch;
}
