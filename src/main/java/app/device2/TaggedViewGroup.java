/*
 * Collects the views under a ViewGroup whose String tag equals a given tag, optionally descending
 * into nested groups. It then applies one visibility value to all of them. findByTag builds the
 * list once, so views added to or removed from the tree later are not reflected.
 */
package app.device2;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper to access views with a string tag and set their visibility.
 * */
public class TaggedViewGroup {

    private final List<View> views;

    public TaggedViewGroup(List<View> views) {
        // The list is kept as passed, not copied.
        this.views = views;
    }

    private static void collectByTag(ViewGroup vg, String tag, boolean recursive, List<View> ret) {
        ArrayList<View> childs = ViewUtils.getChildViews(vg);
        for (View child : childs) {
            Object tmp = child.getTag();
            // Non-String tags never match, and a null search tag matches nothing because
            // equals(null) is false.
            if (tmp instanceof String && tmp.equals(tag)) {
                ret.add(child);
            }
            // A matching group is both added and searched, so tagged descendants of a tagged group
            // are collected too, each parent before its children.
            if (recursive && child instanceof ViewGroup) {
                collectByTag((ViewGroup) child, tag, recursive, ret);
            }
        }
    }

    public static TaggedViewGroup findByTag(ViewGroup vg, String tag, boolean recursive) {
        List<View> ret = new ArrayList<>();
        collectByTag(vg, tag, recursive, ret);
        return new TaggedViewGroup(ret);
    }

    public void setAllVisibility(int visibility) {
        for (View v : this.views) {
            v.setVisibility(visibility);
        }
    }
}
