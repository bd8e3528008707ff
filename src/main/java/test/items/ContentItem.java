/*
 * Base for test items that add their own views to a LinearLayout through inflateContent.
 * isTextOnly returns false unless a subclass overrides it.
 */
package test.items;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

public abstract class ContentItem extends TestItem {

    protected ContentItem(String area, String group,
                          String key, String title) {
        super(area, group, key, title);
    }

    protected boolean isTextOnly() {
        return false;
    }

    public abstract void inflateContent(LinearLayout itemsView, LayoutInflater layoutInflater);

}
