/*
 * Holds one integer identifier constant, ROOT_ID, for shared use.
 */
package ids;

public final class ViewIds {

    public static final int ROOT_ID = 2130969344;
}
