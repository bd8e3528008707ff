/*
 * Exposes two color resource ids as constants set once in a static block.
 */
package app.device;

public final class ColorResourceIds {
  public static final int FIRST_COLOR_ID;
  public static final int SECOND_COLOR_ID;

  static {
    FIRST_COLOR_ID = 2131558561;
    SECOND_COLOR_ID = 2131558562;
  }
}
