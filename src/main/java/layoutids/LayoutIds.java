/*
 * Groups three fixed int constants that other code refers to by name.
 */
package layoutids;

public final class LayoutIds {
    public static final int layoutOne = 2130968620;
    public static final int layoutThree = 2130969274;
    public static final int layoutTwo = 2130969076;
}
