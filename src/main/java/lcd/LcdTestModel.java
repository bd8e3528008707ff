/*
 * Test item for the LCD page with no logic of its own: the title comes from string resources, and
 * both availability and view sync report true unconditionally.
 */
package lcd;

import com.obdadex.nsystest.App;
import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Results;

import test.items.TestItem;

/**
 * The LCD page's one test: the person judges the colour patterns.
 */
public class LcdTestModel extends TestItem {

    public LcdTestModel() {
        super(Results.LCD, Results.GroupLCD, Results.LCD, App.Companion.getInstance().getString(R.string.test_lcd));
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
