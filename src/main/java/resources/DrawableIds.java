/*
 * Holds four fixed integer drawable resource identifiers as constants.
 */
package resources;

public final class DrawableIds {
    public static final int iconFirst = 2130837535;
    public static final int iconFourth = 2130837536;
    public static final int iconSecond = 2130837537;
    public static final int iconThird = 2130837538;
}
