/*
 * Builds a map of decode hints from an Intent's extras, where each extra key is a hint type's enum
 * name. It returns null when the Intent has no extras or empty extras, and otherwise returns a map
 * that may be empty. Three hint types are never read from extras.
 */
package app.device;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Pattern;

import com.google.zxing.DecodeHintType;

/**
 * Reads decode hints from the extras of an Intent
 */
public final class IntentHintDecoder {

  private static final String LOG_TAG = "d";
  private static final Pattern COMMA_PATTERN = Pattern.compile(",");

  public static Map<DecodeHintType, Object> decodeHints(Intent intent) {
    Map<DecodeHintType, Object> hints = null;
    Bundle extras = intent.getExtras();
    if (extras != null && !extras.isEmpty()) {
      hints = new EnumMap<>(DecodeHintType.class);
      for (DecodeHintType hintType : DecodeHintType.values()) {
        if (hintType == DecodeHintType.CHARACTER_SET || hintType == DecodeHintType.NEED_RESULT_POINT_CALLBACK || hintType == DecodeHintType.POSSIBLE_FORMATS) {
          continue;
        }

        String hintName = hintType.name();
        if (extras.containsKey(hintName)) {
          Object hintData;
          // A Void-typed hint is turned on by the key's presence alone, and the extra's value is
          // ignored.
          if (hintType.getValueType().equals(Void.class)) {
            // Just a Void, so when it appears its on
            hintData = Boolean.TRUE;
          } else {
            hintData = extras.get(hintName);
            // A value of the wrong type, such as a String for a hint expecting Integer, is logged
            // and dropped instead of stored.
            if (!hintType.getValueType().isInstance(hintData)) {
              Log.w(LOG_TAG, "Ignoring hint " + hintType + " because it is not assignable from " + hintData);
              continue;
            }
          }
          hints.put(hintType, hintData);
        }
      }
      Log.i(LOG_TAG, "Hints from the Intent: " + hints);
    }
    return hints;
  }
}
