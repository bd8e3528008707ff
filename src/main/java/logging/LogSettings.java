/*
 * Keeps the logging level as an int under "logging_level" in the private "logging" preferences,
 * defaulting to Log.ERROR when unset. setLevel saves with apply, which writes in the background.
 */
package logging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class LogSettings {
    private final SharedPreferences prefs;

    public LogSettings(Context context) {
        prefs = context.getSharedPreferences("logging", Context.MODE_PRIVATE);
    }

    public int getLevel() {
        return prefs.getInt("logging_level", Log.ERROR);
    }

    public void setLevel(int level) {
        prefs.edit().putInt("logging_level", level).apply();
    }
}
