/*
 * Holds three fixed integer string resource identifiers as constants.
 */
package resources;

public final class StringIds {
    public static final int stringFirst = 2131427330;
    public static final int stringSecond = 2131427367;
    public static final int stringThird = 2131427379;
}
