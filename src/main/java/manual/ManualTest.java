package manual;

import com.obdadex.nsystest.App;
import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Results;

import test.items.TestItem;

/**
 * The LCD brightness page's one test, judged by the person.
 */
public class ManualTest extends TestItem {

    /**
     * Test item for the LCD brightness page with no logic of its own: the title comes from string
     * resources, and availability and view sync both return true unconditionally.
     */
    public ManualTest() {
        super(Results.LCDBrightness, Results.GroupLCDBrightness, Results.LCDBrightness,
                App.Companion.getInstance().getString(R.string.test_lcd_brightness));
    }

    @Override
    public Boolean isAvailable() {
        return true;
    }

    @Override
    public boolean syncView() {
        return true;
    }
}
