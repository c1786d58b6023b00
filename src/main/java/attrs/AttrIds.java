/*
 * Holds integer constants for shared use: an off/on flag pair, seven index values running 0 to 6,
 * and two int arrays of attribute identifiers, a two-entry subset and a seven-entry full list.
 */
package attrs;

public final class AttrIds {

    public static final int FLAG_OFF = 0x0;
    public static final int FLAG_ON = 0x1;

    public static final int INDEX_0 = 0x0;
    public static final int INDEX_1 = 0x1;
    public static final int INDEX_2 = 0x2;
    public static final int INDEX_3 = 0x3;
    public static final int INDEX_4 = 0x4;
    public static final int INDEX_5 = 0x5;
    public static final int INDEX_6 = 0x6;

    public static final int[] ATTRS_SUBSET = {
            2130969075,
            2130969417,
    };

    public static final int[] ATTRS_ALL = {
            16842931,
            2130969089,
            2130969090,
            2130969091,
            2130969140,
            2130969150,
            2130969151,
    };
}
