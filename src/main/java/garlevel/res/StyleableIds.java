/*
 * Three fixed arrays of attribute resource ids. When one is passed to obtainStyledAttributes, each
 * id's position is its index in the returned TypedArray, so reordering or inserting entries shifts
 * every index that reads from it.
 */
package garlevel.res;

public abstract class StyleableIds {
    public static final int[] themeAttrIds = new int[]{
            16843173,
            16843551,
            16844359,
            2130903084,
            2130903297};

    public static final int[] customAttrIds = new int[]{
            2130903262,
            2130903263,
            2130903264,
            2130903265,
            2130903266,
            2130903267,
            2130903268
    };

    public static final int[] extraAttrIds = new int[]{
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130903260,
            2130903269,
            2130903270,
            2130903271,
            2130903601};
}
