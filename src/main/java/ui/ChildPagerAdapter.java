/*
 * Uses the pager's existing child views as its pages. The count is the child count, and
 * instantiateItem returns the child at a position without adding it to the container. destroyItem
 * does nothing, so no view is ever removed.
 */
package ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class ChildPagerAdapter extends PagerAdapter {
    private final ViewPager pager;

    public ChildPagerAdapter(ViewPager pager) {
        this.pager = pager;
        // The offscreen limit is read once, so children added later are not covered by it.
        pager.setOffscreenPageLimit(pager.getChildCount());
    }

    @Override
    public int getCount() {
        return pager.getChildCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return container.getChildAt(position);
    }
}
