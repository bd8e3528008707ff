/*
 * Wraps an inflated row view for a test list: the constructor finds its title and result image and
 * adds it to the parent. The setters then change the title, click handling, text style, background
 * and result icon. setState combines enabled, alpha and highlight in one call.
 */
package views;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.eResult;

import test.items.SelectableItem;

/**
 * One row of a test list: the title and a result mark; its background tells the item's state.
 */
public class TestItemView {
    private final View root;
    private final TextView title;
    private final ImageView result;

    /**
     * The view is added to parent at once, so constructing a TestItemView shows the row.
     */
    public TestItemView(View item, LinearLayout parent) {
        root = item;
        title = item.findViewById(R.id.lbl_title);
        result = item.findViewById(R.id.img_result);
        parent.addView(item);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        root.setOnClickListener(listener);
    }

    public void setStyle(int styleRes) {
        // TextViewCompat applies a text appearance style resource on any API level.
        TextViewCompat.setTextAppearance(title, styleRes);
    }

    public void setHighlighted(boolean highlighted) {
        root.setBackgroundColor(highlighted ? Color.LTGRAY : Color.TRANSPARENT);
    }

    public void setState(SelectableItem.ItemState state) {
        // A disabled row ignores taps and is drawn at half opacity; every other state is enabled
        // and fully opaque.
        root.setEnabled(SelectableItem.ItemState.disabled != state);
        root.setAlpha(SelectableItem.ItemState.disabled == state ? .5f : 1f);
        // Only states other than passive and disabled get the light-grey background; passive rows
        // stay transparent.
        setHighlighted(SelectableItem.ItemState.passive != state && SelectableItem.ItemState.disabled != state);
    }

    public void showResult(eResult value) {
        // Passed and Failed have their own icons; every other value, Missing included, shows the
        // unknown icon.
        result.setImageResource(eResult.Passed == value ? R.drawable.ic_result_passed
                : eResult.Failed == value ? R.drawable.ic_result_failed : R.drawable.ic_result_unknown);
    }
}
