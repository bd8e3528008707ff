/*
 * Holds four string resource id constants assigned once in a static block; the values are not all
 * consecutive.
 */
package app.device;

public final class StringResourceIds {
  public static final int FIRST_TEXT_ID;
  public static final int SECOND_TEXT_ID;
  public static final int THIRD_TEXT_ID;
  public static final int FOURTH_TEXT_ID;

  static {
    FIRST_TEXT_ID = 2131100453;
    SECOND_TEXT_ID = 2131100454;
    THIRD_TEXT_ID = 2131100457;
    FOURTH_TEXT_ID = 2131100458;
  }
}
