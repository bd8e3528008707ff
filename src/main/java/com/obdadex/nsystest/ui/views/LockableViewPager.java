/*
 * A ViewPager with a lock flag. While locked, it neither intercepts nor handles touches and
 * reports that it cannot scroll horizontally, so users cannot swipe between pages. Page changes
 * made in code are not blocked by these overrides.
 */
package com.obdadex.nsystest.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * LockableViewPager can disable swiping between pages
 */
public class LockableViewPager extends ViewPager {
	
    private boolean swipeLocked;
	
	public LockableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public boolean getSwipeLocked() {
        return swipeLocked;
    }

    public void setSwipeLocked(boolean swipeLocked) {
        this.swipeLocked = swipeLocked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Interception also requires the view to be enabled. Touch handling below checks only the
        // lock.
        return isEnabled() && !swipeLocked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !swipeLocked && super.onTouchEvent(event);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // While locked, any caller asking whether this view can scroll horizontally is told no.
        return !swipeLocked && super.canScrollHorizontally(direction);
    }
}
