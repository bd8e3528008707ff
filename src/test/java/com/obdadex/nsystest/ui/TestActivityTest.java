/*
 * Builds TestActivity and checks that the first view in its content frame is the one tagged
 * all_tags.
 */
package com.obdadex.nsystest.ui;

import static org.junit.Assert.*;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    @Test
    public void opensTheTagView() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals("all_tags", content.getChildAt(0).getTag());
    }
}
