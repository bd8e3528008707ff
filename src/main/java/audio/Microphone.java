/*
 * Every read and write goes straight to the app instance's results store, so nothing is cached
 * here; a key that was never set reads as Unknown.
 */
package audio;

import com.obdadex.nsystest.App;
import com.obdadex.nsystest.model.eResult;

/**
 * A microphone whose result is kept in the app's results under its key.
 */
public class Microphone {
    private final String key;

    public Microphone(String key) {
        this.key = key;
    }

    public eResult getResult() {
        return App.Companion.getInstance().getResults().get(key, eResult.Unknown);
    }

    public void setResult(eResult result) {
        App.Companion.getInstance().getResults().set(key, result);
    }
}
