/*
 * Base for a test step identified by a key, with its result kept in the app-wide Results store
 * under that key rather than in the object. Each constructor call registers the key with area,
 * group and title. The result setters write through to the store and notify the single listener
 * only when the stored value actually changes. Subclasses override the setters to also refresh
 * their views.
 */
package test.items;

import com.obdadex.nsystest.App;
import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.Results;
import com.obdadex.nsystest.model.eResult;

public abstract class TestItem {

    private final String key;
    private final String title;
    /**
     * At most one listener; setting a new one replaces the old, and null disables notifications.
     */
    private TestItem.Listener listener;

    /**
     * Area and group are only passed to associate.
     */
    public TestItem(String area, String group,
                    String key, String title) {
        this.key = key;
        this.title = title;
        App.Companion.getInstance().getResults().associate(area, group, key, title);
    }

    private void notifyChanged() {
        if (null != listener) {
            listener.onChanged(this);
        }
    }

    public abstract Boolean isAvailable();

    public final Result getResult() {
        return App.Companion.getInstance().getResults().get(key);
    }

    public final eResult getResultValue() {
        // Reports Unknown when nothing is stored under this key.
        return App.Companion.getInstance().getResults().get(key, eResult.Unknown);
    }

    public void onActivated() {
    }

    public void onDeactivated() {
    }

    public abstract boolean syncView();

    public void reset() {
    }

    protected Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setResult(Result result) {
        Results results = App.Companion.getInstance().getResults();
        Result prevResult = results.get(key);
        results.set(key, result);
        // A missing previous result always counts as a change; otherwise the check uses
        // Result.equals.
        if (null == prevResult || !prevResult.equals(result)) {
            notifyChanged();
        }
    }

    public void setEnumResult(eResult value) {
        Results results = App.Companion.getInstance().getResults();
        Result result = results.get(key);
        results.set(key, value);
        // Only the enum value is compared. For example, stored Passed and new Passed sends no
        // notification, while Failed to Passed does.
        if (null == result || result.value != value) {
            notifyChanged();
        }
    }

    public void setPassed(boolean passed) {
        setEnumResult(passed ? eResult.Passed : eResult.Failed);
    }

    public String getDescription() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public interface Listener {
        void onChanged(TestItem item);

        default void onTestFinished(TestItem item) {
            // By default a finished test is reported the same way as a changed one.
            onChanged(item);
        }
    }

}
