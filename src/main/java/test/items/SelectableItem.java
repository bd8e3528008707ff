/*
 * Test item shown through a TestItemView built from a given layout and style. It tracks an
 * ItemState that setState mirrors into the view, and it pushes results to the view when they
 * change. setState, updateView, setEnumResult and updateEnabledState use itemView without a null
 * check, so inflateContent must run first. syncView and setResult do check for null.
 */
package test.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.eResult;

import views.TestItemView;

public abstract class SelectableItem extends ContentItem {

    private final Context context;
    private final int styleRes;
    private final int layoutId;
    /**
     * Starts passive and is kept across inflation, so inflateContent can apply it to the new view.
     */
    private ItemState state = ItemState.passive;
    private TestItemView itemView;

    // region Lifecycle

    public SelectableItem(Context context, String area, String group,
                          String key, int styleId, int layoutId, String title) {
        super(area, group, key, title);
        styleRes = styleId;
        this.context = context;
        this.layoutId = layoutId;
    }

    // endregion

    // region Content

    private void onItemClicked(View itemRoot) {
        isAvailable();
    }

    protected void setState(ItemState value) {
        state = value;
        // Fails if called before inflateContent has created the view.
        itemView.setState(value);
    }

    public void updateView() {
        itemView.showResult(getResultValue());
    }

    public boolean isSelected() {
        return ItemState.selected == state;
    }

    public void setSelected(boolean selected) {
        setState(selected ? ItemState.selected : ItemState.passive);
    }

    public void updateEnabledState() {
        // A non-actionable item is disabled in both the field and the view. An actionable item
        // that was disabled has only its view set to passive, and the stored state is left as is.
        if (!isActionable()) {
            setState(ItemState.disabled);
        } else if (ItemState.disabled == getState()) {
            itemView.setState(ItemState.passive);
        }
    }

    protected abstract boolean isActionable();

    // endregion

    // region SelectableItem

    @Override
    public void reset() {
        super.reset();
        setState(ItemState.passive);
    }

    @Override
    public boolean syncView() {
        if (null != itemView) {
            itemView.showResult(getResultValue());
        }
        return true;
    }

    @Override
    public void setResult(Result result) {
        super.setResult(result);

        eResult value = result.value;
        // With a null value or no view yet, nothing is drawn, but super has already stored the
        // result.
        if (null != value && null != itemView) {
            itemView.showResult(value);
        }
    }

    @Override
    public void setEnumResult(eResult result) {
        super.setEnumResult(result);
        // Unlike setResult, this has no view check.
        itemView.showResult(result);
    }

    // endregion

    // region ContentItem

    @Override
    public void inflateContent(LinearLayout itemsView, LayoutInflater layoutInflater) {
        View item = layoutInflater.inflate(layoutId, null);
        itemView = new TestItemView(item, itemsView);
        itemView.setTitle(getDescription());
        itemView.setOnClickListener(this::onItemClicked);
        itemView.setStyle(styleRes);
        itemView.setHighlighted(false);
        itemView.showResult(getResultValue());
        // Re-applies the stored state, for example one set by reset or setSelected, to the newly
        // built view.
        setState(state);
    }

    // endregion

    protected Context getContext() {
        return context;
    }

    public enum ItemState {
        disabled,
        passive,
        selected,
        playing,
        select
    }

    public ItemState getState() {
        return state;
    }

    protected TestItemView getItemView() {
        return itemView;
    }

}
