/*
 * Holds one fixed int constant that other code refers to by name.
 */
package stringids;

public final class StringIds {
    public static final int stringId = 2131820610;
}
