/*
 * Rebuilds every dot from the pager adapter's count whenever notifyDataSetChanged() runs. It
 * doesn't follow page changes itself, so the current dot moves only on a rebuild.
 */
package com.obdadex.nsystest.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.obdadex.nsystest.R;

/**
 * One dot per page, the current one marked. Tapping a dot opens its page while the indicator is
 * enabled.
 */
public class IconPageIndicator extends LinearLayout {
    private ViewPager pager;

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        // A pager with an adapter must be set before any rebuild.
        this.pager = pager;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        removeAllViews();
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            // Each click handler keeps its own copy of the page index.
            final int page = i;
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(i == pager.getCurrentItem() ? R.drawable.ic_page_current : R.drawable.ic_page);
            dot.setOnClickListener(v -> onDotClicked(page));
            addView(dot);
        }
    }

    private void onDotClicked(int page) {
        // Jumps to the page without a smooth scroll; a disabled indicator ignores taps.
        if (isEnabled()) pager.setCurrentItem(page, false);
    }
}
