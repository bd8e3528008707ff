/*
 * Builds a collapsible list of result rows under a header that has a state icon. addResultEntry
 * inflates one row per result, picks its check icon from the result value and appends a sub-row
 * for each named extra. setOverallResult sets the header icon and opens the list only on failure.
 * Both the expand toggle and the state icon flip the visibility of the rows container. The child
 * views are looked up in onFinishInflate, which skips this in edit mode, so the other methods need
 * a real inflated layout.
 */
package com.obdadex.nsystest.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.eResult;

public class ResultsListHeader extends LinearLayout implements android.view.View.OnClickListener {

    private LinearLayout resultsContainer;
    private ImageView expandToggle;
    private ImageView stateIcon;

    public ResultsListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addResultEntry(final LayoutInflater inflater, final String title, final Result result) {

        final View container = inflater.inflate(R.layout.view_result_entry, this, false);
        ((TextView) container.findViewById(R.id.lbl_title)).setText(title);

        final ImageView indicator = container.findViewById(R.id.img_check);
        // Missing shows a grey check and Unknown clears the icon. Any other value shows the passed
        // icon only for Passed and the failed icon otherwise.
        if (eResult.Missing == result.value) {
            indicator.setImageResource(R.drawable.ic_check_grey);
        } else if (eResult.Unknown == result.value) {
            indicator.setImageDrawable(null);
        } else {
            indicator.setImageResource(eResult.Passed == result.value ? R.drawable.ic_check_passed : R.drawable.ic_check_failed);
        }

        if (null != result.extras) {
            final ViewGroup listContainer = container.findViewById(R.id.cnt_extras);
            for (final Result.Extra extra : result.extras.values()) {
                // Extras whose name is 0 get no row; the name is handed to setText as an int.
                if (0 == extra.name) {
                    continue;
                }
                final View itemView = inflater.inflate(R.layout.view_result_entry_extra, listContainer, false);
                ((TextView) itemView.findViewById(R.id.lbl_extras_title)).setText(extra.name);
                ((TextView) itemView.findViewById(R.id.lbl_extras_value)).setText(extra.visual);
                listContainer.addView(itemView);
            }
        }

        resultsContainer.addView(container);
    }

    public void setExpanded(boolean expanded) {
        resultsContainer.setVisibility(expanded ? VISIBLE : GONE);
        expandToggle.setImageResource(expanded ? R.drawable.ic_expand : R.drawable.ic_collapse);
    }

    @Override
    public void onClick(View view) {
        // The list counts as collapsed only when its visibility is GONE, so from any other state a
        // click collapses it.
        setExpanded(View.GONE == resultsContainer.getVisibility());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (isInEditMode()) {
            return;
        }

        resultsContainer = findViewById(R.id.results);
        expandToggle = findViewById(R.id.btn_expand_toggle);
        expandToggle.setOnClickListener(this);

        stateIcon = findViewById(R.id.img_state);
        stateIcon.setOnClickListener(this);
    }

    public void setOverallResult(final boolean passed) {
        stateIcon.setImageResource(passed ? R.drawable.ic_result_cmn_ok : R.drawable.ic_result_cmn_error);
        // A failing run opens the list so its rows are visible, and a passing run collapses it.
        setExpanded(!passed);
    }

    public void setTitle(final String text) {
        ((TextView) findViewById(R.id.header_title)).setText(text);
    }
}
