/*
 * All views are built in the constructor. The icon, and a new title when no title view is given,
 * go into a horizontal row. The row and then the info line are appended to the container. Later
 * calls only change those views or the container.
 */
package cards;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdadex.nsystest.model.eResult;

/**
 * A card row added to a container: icon, title, an info line, and a status shown as the title's
 * colour. The title view, if given, is used instead of a new one.
 */
public class TestCard {
    private final ViewGroup container;
    private final ImageView icon;
    private final TextView title;
    private final TextView info;

    public TestCard(ViewGroup container, TextView titleView) {
        this.container = container;
        LinearLayout row = new LinearLayout(container.getContext());
        icon = new ImageView(container.getContext());
        title = null != titleView ? titleView : new TextView(container.getContext());
        info = new TextView(container.getContext());
        row.addView(icon);
        // A given title view is not moved. It stays where it already is, and later calls only set
        // its text and colour.
        if (null == titleView) row.addView(title);
        container.addView(row);
        container.addView(info);
    }

    public void setIcon(int drawableRes) {
        icon.setImageResource(drawableRes);
    }

    public void setTitle(int stringRes) {
        title.setText(stringRes);
    }

    public void setExpandable(boolean expandable) {
        info.setVisibility(expandable ? View.GONE : View.VISIBLE);
    }

    public void setClickListener(View.OnClickListener listener) {
        // The listener and the enabled state go on the whole container, so they cover everything
        // else it holds too.
        container.setOnClickListener(listener);
    }

    public void setEnabled(boolean enabled) {
        container.setEnabled(enabled);
        container.setAlpha(enabled ? 1f : .5f);
    }

    public void setInfoMessage(int stringRes) {
        info.setText(stringRes);
    }

    public void setInfoMessage(String message) {
        info.setText(message);
    }

    public void setStatus(eResult status) {
        // Anything other than Passed or Failed, null included, shows grey.
        title.setTextColor(eResult.Passed == status ? Color.GREEN : eResult.Failed == status ? Color.RED : Color.GRAY);
    }
}
