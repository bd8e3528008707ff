/*
 * Lets the user pick one grade from a set of toggleable radio buttons and enter a free-text
 * comment, both stored in a GradeAnswer that is the page's only test item. Choices come from the
 * CustomValues option of the Grading/Grade/Grade test, falling back to twelve letter grades. The
 * GradeAnswer is created in onHostAttached and must exist before onCreateView or getTests run.
 * Each answer change, and leaving the page, asks the host to reset its results.
 */
package app.diagnostics.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import grading.GradeAnswer;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging.AppLog;

import test.items.TestItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

public class GradeFragment extends TutorialTestFragment {
    /**
     * Replaced with a fresh, empty answer on every host attach. onCreateView dereferences it, so
     * the host must be attached first.
     */
    private GradeAnswer gradeAnswer;
    /**
     * Stays null until the view is built, which is why onInactive and onAnswerChanged check it.
     */
    EditText commentField = null;

    public static GradeFragment newInstance() {
        return new GradeFragment();
    }

    @Override
    protected int getHintResId() {
        return R.string.lbl_hint_grade;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void configureActions() {
        TestHost host = getTestHost();
        host.setTopBarVisible(true);
        host.setSwipeEnabled(true);
        host.setActionBarVisible(true);
        host.setTitleVisible(true);
        host.setPagerBarVisible(true);
        host.setDoneVisible(true);
        host.setStepTimeout(120);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_body, null);

        List<String> answers = null;
        Configuration.Test config = getConfiguration().getTest("Grading", "Grade", "Grade");
        if (config != null) {
            try {
                JsonObject options = config.options;
                if (options != null) {
                    JsonArray customValues = options.getAsJsonArray("CustomValues");
                    // An empty CustomValues array is treated like an absent one and leads to the
                    // defaults.
                    if (customValues != null && customValues.size() > 0) {
                        answers = new ArrayList<>();
                        for (int i = 0; customValues.size() != i; ++i) {
                            answers.add(customValues.get(i).getAsString());
                        }
                    }
                }
            } catch (JsonParseException e) {
                // On a parse error the exception is logged, and any answers already collected are
                // kept.
                AppLog.logException("BodyFragment", "Failed to parse body test options " + e.getMessage(), e);
                e.printStackTrace();
            }
        }

        // The defaults give three grades per letter, +A, A, -A through +D, D, -D: 12 entries,
        // matching the initial capacity.
        if (answers == null || answers.isEmpty()) {
            answers = new ArrayList<>(12);
            for (char a : "ABCD".toCharArray()) {
                answers.add("+" + a);
                answers.add("" + a);
                answers.add("-" + a);
            }
        }

        // The listener shares this array so it can uncheck the other buttons. The loop below fills
        // it before any tap can occur.
        RadioButton[] buttons = new RadioButton[answers.size()];
        RadioChoiceListener listener = new RadioChoiceListener(buttons);

        // Re-checks the stored answer when the view is recreated.
        String answered = gradeAnswer.getAnswer();
        ViewGroup group = view.findViewById(R.id.ctn_rb_buttons);

        for (int i = 0; i < answers.size(); ++i) {
            String answer = answers.get(i);
            buttons[i] = (RadioButton) inflater.inflate(R.layout.view_grade_checkbox, group, false);
            buttons[i].setText(answer);
            // Turning off state saving stops Android's view restore from overriding the checked
            // state set here from gradeAnswer.
            buttons[i].setSaveEnabled(false);

            // The restored button gets the click listener so a second tap clears it. It is checked
            // before the change listener is attached, so restoring does not report a change.
            if (answer.equals(answered)) {
                buttons[i].setChecked(true);
                buttons[i].setOnClickListener(listener);
            }

            buttons[i].setOnCheckedChangeListener(listener);
            group.addView(buttons[i]);
        }

        commentField = view.findViewById(R.id.ed_comment);

        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(2000);
        // Limits the comment to 2000 characters.
        commentField.setFilters(filters);

        commentField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Each edit is copied straight into the answer.
                gradeAnswer.setComment(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        // The text is set after the watcher is attached, so afterTextChanged writes the same
        // comment back once.
        String comment = gradeAnswer.getComment();
        if(comment != null) {
            commentField.setText(comment);
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void onHostAttached(TestHost host) {
        super.onHostAttached(host);
        gradeAnswer = new GradeAnswer();
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        // Leaving the page also triggers a results reset on the host.
        notifyAnswerDone();

        if (null != commentField) {
            commentField.clearFocus();
        }
    }

    /**
     * Keeps at most one button checked by hand, since the buttons are plain children of a
     * ViewGroup. Tapping the checked button again unchecks it.
     */
    private class RadioChoiceListener implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
        private final RadioButton[] buttons;

        public RadioChoiceListener(RadioButton[] buttons) {
            this.buttons = buttons;
        }

        private void resetClickListener(final CompoundButton button) {
            button.setOnClickListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (!isChecked) {
                return;
            }

            // The button's text becomes the stored answer.
            gradeAnswer.setAnswer(button.getText().toString());

            for (RadioButton rb : buttons) {
                if (rb != button && rb.isChecked()) {
                    rb.setChecked(false);
                    rb.setOnClickListener(null);
                    // Stops at the first other checked button, because this listener never lets
                    // more than one stay checked.
                    break;
                }
            }

            // CompoundButton toggles before it calls its click listener. Attaching the listener on
            // a later message keeps the same tap that checked the button from reaching onClick and
            // unchecking it.
            button.postDelayed(() -> resetClickListener(button), 0);
            onAnswerChanged();
        }

        @Override
        public void onClick(View button) {
            // Runs only for the checked button. Removing the listener first means a later tap
            // checks it again instead of clearing it. The setChecked(false) call reaches
            // onCheckedChanged, which returns early.
            button.setOnClickListener(null);
            gradeAnswer.setAnswer(null);

            ((CompoundButton) button).setChecked(false);
            onAnswerChanged();
        }
    }

    private void onAnswerChanged() {
        notifyAnswerDone();

        if (null != commentField) {
            commentField.clearFocus();
        }
    }

    private void notifyAnswerDone() {
        // The host is null when the fragment is not attached, and then nothing is reset.
        TestHost host = getTestHost();
        if (host != null) {
            host.resetResults();
        }
    }

    @Override
    public List<TestItem> getTests() {
        // Always a single item: the answer created on host attach.
        return Collections.singletonList(gradeAnswer);
    }

    @Override
    protected int getVideoRes() {
        return R.raw.ani_grade;
    }
}
