/*
 * Builds one pass/fail item for each test configured under QuestionsCollection/Questions. Each
 * item inflates its own controls into the page's list, and the items are reported as the page's
 * tests. When nothing is configured, the page stays empty and an error is logged.
 */
package app.diagnostics.fragments;

import logging.AppLog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Configuration;

import java.util.ArrayList;
import java.util.List;

import test.items.ContentItem;
import test.items.PassFailItem;
import test.items.TestItem;

public class QuestionsFragment extends TutorialTestFragment {
    /**
     * Filled in onHostAttached. onCreateView inflates only what is present at that moment.
     */
    private final List<PassFailItem> questionItems = new ArrayList<>();

    public static QuestionsFragment newInstance() {
        return new QuestionsFragment();
    }

    @Override
    protected int getHintResId() {
        return R.string.lbl_hint_questions;
    }

    @Override
    protected void configureActions() {
        TestHost host = getTestHost();
        host.setTopBarVisible(true);
        host.setSwipeEnabled(true);
        host.setActionBarVisible(true);
        host.setTitleVisible(true);
        host.setPagerBarVisible(true);
        host.setDoneVisible(false);
        host.setStepTimeout(120);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_list, null);
        LinearLayout controls = view.findViewById(R.id.controls);
        for (ContentItem item : questionItems) {
            item.inflateContent(controls, inflater);
        }
        return view;
    }

    @Override
    protected void onHostAttached(TestHost host) {
        super.onHostAttached(host);
        List<Configuration.Test> config = getConfiguration().getTests("QuestionsCollection", "Questions");
        if(config != null && !config.isEmpty()) {
            for(Configuration.Test q : config) {
                // Each item takes its name from its configured test, under the same collection and
                // group.
                questionItems.add(new PassFailItem("QuestionsCollection", "Questions", q.getName()));
            }
        } else {
            AppLog.error("QuestionsFragment", "No questions provided. Probably default configuration is running.");
        }
    }

    @Override
    public List<TestItem> getTests() {
        // Returns a copy, so callers cannot change this fragment's list.
        return new ArrayList<>(questionItems);
    }

    @Override
    protected int getVideoRes() {
        return R.raw.ani_questions;
    }
}
