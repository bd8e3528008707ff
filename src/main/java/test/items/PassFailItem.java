/*
 * Shows a question row with a pass/fail radio group tied to this item's stored result. User
 * selections write the result through setPassed. Every result setter, and syncView, redraws the
 * radios through refreshSelection. That method detaches the change listener while it checks a
 * button programmatically, then reattaches it on a later message. This keeps the redraw from being
 * read back as a user choice.
 */
package test.items;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.eResult;

public class PassFailItem extends ContentItem implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup optionGroup;

    public PassFailItem(String area, String group, String title) {
        // The title is used both as the result key and as the display title.
        super(area, group, title, title);
    }

    private void attachChangeListener() {
        optionGroup.setOnCheckedChangeListener(this);
    }

    private void refreshSelection() {
        // Before inflateContent runs there is no group, so setters called early only store the
        // result.
        if (null == optionGroup) {
            return;
        }

        // Without detaching, check() would fire onCheckedChanged, which calls setPassed, which
        // calls refreshSelection again.
        optionGroup.setOnCheckedChangeListener(null);
        eResult state = getResultValue();
        if (eResult.Failed == state) {
            optionGroup.check(R.id.btn_failed);
        } else if (eResult.Passed == state) {
            optionGroup.check(R.id.btn_passed);
        } else {
            optionGroup.clearCheck();
        }
        // Reattached through post, so change events delivered during this redraw find no listener
        // and are dropped.
        optionGroup.post(this::attachChangeListener);
    }

    // region Test

    @Override
    public boolean syncView() {
        refreshSelection();
        return true;
    }

    @Override
    public Boolean isAvailable() {
        return true;
    }

    @Override
    public void setResult(Result result) {
        super.setResult(result);
        refreshSelection();
    }

    @Override
    public void setEnumResult(eResult value) {
        super.setEnumResult(value);
        refreshSelection();
    }

    // endregion

    // region RadioGroup

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        boolean result;
        if (R.id.btn_failed == checkedId) {
            result = false;
        } else if (R.id.btn_passed == checkedId) {
            result = true;
        } else {
            // Any other id, such as the -1 a cleared group reports, leaves the result unchanged.
            return;
        }
        setPassed(result);
    }

    @Override
    public void setPassed(boolean passed) {
        super.setPassed(passed);
        refreshSelection();
    }

    // endregion

    // region ContentItem

    @Override
    public void inflateContent(LinearLayout itemsView, LayoutInflater layoutInflater) {
        View item = layoutInflater.inflate(R.layout.view_test_question, null);
        optionGroup = item.findViewById(R.id.rb_options);
        ((TextView) item.findViewById(R.id.lbl_title)).setText(getDescription());

        // The first redraw is posted to the group's message queue, so it runs after this method
        // has added the row.
        optionGroup.post(this::refreshSelection);
        itemsView.addView(item);
    }

    // endregion

}
