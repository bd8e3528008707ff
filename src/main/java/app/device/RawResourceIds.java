/*
 * Holds one raw resource id, which FeedbackPlayer opens as its beep sound.
 */
package app.device;

public final class RawResourceIds {
  public static final int RAW_SOUND_ID;

  static {
    RAW_SOUND_ID = 2131886110;
  }
}
