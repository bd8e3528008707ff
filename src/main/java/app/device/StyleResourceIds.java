/*
 * Holds three style resource id constants, consecutive ints assigned once in the static block.
 */
package app.device;

public final class StyleResourceIds {
  public static final int FIRST_STYLE_ID;
  public static final int SECOND_STYLE_ID;
  public static final int THIRD_STYLE_ID;

  static {
    FIRST_STYLE_ID  = 2131952059;
    SECOND_STYLE_ID  = 2131952060;
    THIRD_STYLE_ID  = 2131952061;
  }
}
