/*
 * Pager adapter over a fixed list of page entries. Fragments are made on first use by each entry's
 * factory and cached by position. The cache is kept pointing at the fragment the fragment manager
 * really attaches. When the selection changes, the BaseTestFragment being left is deactivated, the
 * new one is activated, and the position is passed to the results.
 */
package ui;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obdadex.nsystest.App;
import com.obdadex.nsystest.ui.views.IconPageIndicator;

import java.util.List;

import app.diagnostics.fragments.BaseTestFragment;

/**
 * The test pages of the pager. On each page change the page left becomes inactive, the page shown
 * active, and the furthest page reached is recorded in the results.
 */
public class Pages extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * Builds a page's fragment; called at most once per position unless the manager supplies its
     * own instance.
     */
    public interface Factory {
        Fragment create();
    }

    /**
     * Title, id and area of a page, with the factory that builds it.
     */
    public static class PageEntry {
        final Factory factory;
        final String title;
        final String id;
        final String area;

        public PageEntry(Factory factory, String title, String id, String area) {
            this.factory = factory;
            this.title = title;
            this.id = id;
            this.area = area;
        }
    }

    private final List<PageEntry> entries;
    /**
     * One slot per entry, filled lazily; positions index both this array and entries.
     */
    private final Fragment[] fragments;
    private IconPageIndicator indicator;
    /**
     * The selected position; starts at 0, the page shown first.
     */
    private int current = 0;

    public Pages(FragmentManager fm, List<PageEntry> entries) {
        // Only the current page's fragment reaches the resumed state; the others stay at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.entries = entries;
        this.fragments = new Fragment[entries.size()];
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    public String getTitle(int position) {
        return entries.get(position).title;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTitle(position);
    }

    /**
     * The page's fragment, made on first use.
     */
    public Fragment getFragment(int position) {
        // Builds the fragment the first time its position is asked for and returns the same
        // instance after that.
        if (null == fragments[position]) {
            fragments[position] = entries.get(position).factory.create();
        }
        return fragments[position];
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Goes through the cache, so the pager and getFragment share one instance per position.
        return getFragment(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // After a restart the fragment manager hands back the page it kept.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Overwrites the cache with the attached fragment, so onPageSelected activates the
        // instance on screen rather than one that was built but never added.
        fragments[position] = fragment;
        return fragment;
    }

    public void setIndicator(IconPageIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Keeps the icon indicator in step with the pages once one is set.
        if (null != indicator) indicator.notifyDataSetChanged();
    }

    @Override
    public void onPageSelected(int position) {
        // Selecting the shown page again changes nothing, so it is not deactivated and
        // reactivated.
        if (current == position) return;
        // getFragment may build a page that was never made; only BaseTestFragment pages get
        // setActive. E.g. moving from 0 to 2 deactivates page 0, then activates page 2.
        if (getFragment(current) instanceof BaseTestFragment) {
            ((BaseTestFragment) getFragment(current)).setActive(false);
        }
        current = position;
        if (getFragment(position) instanceof BaseTestFragment) {
            ((BaseTestFragment) getFragment(position)).setActive(true);
        }
        // Every real change reports the new position, including moves backwards.
        App.Companion.getInstance().getResults().setLastPage(position);
    }

    /**
     * Scroll progress is not used; only completed selections matter.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
