/*
 * Shows the combined microphone test state on a TestCard that it builds in onFinishInflate and
 * places inside this layout. Each call to addMicrophone or onMicrophoneChanged recounts every
 * microphone's result into a single card status. A click on the card resets every microphone
 * result to Unknown, unless the shared background tester is already running. setTestEnabled
 * switches the card on or off and sets its info message. The card only exists after inflation has
 * finished, so addMicrophone and setTestEnabled depend on that order.
 */
package com.obdadex.nsystest.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obdadex.nsystest.App;
import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.eResult;

import java.util.ArrayList;
import java.util.List;

import audio.MicBackgroundTester;
import audio.Microphone;

import cards.TestCard;

public class MicrophonesContainer extends LinearLayout implements View.OnClickListener {

    private final List<Microphone> microphones = new ArrayList<>();
    private TestCard card;

    public MicrophonesContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void refreshOverallResult() {

        // Unknown or Failed on any microphone decides the status at once, and Missing and null
        // results are skipped. The card shows Passed only if at least one result is Passed. For
        // example, Passed and Missing gives Passed, Passed and Failed gives Failed, and an empty
        // list or all Missing gives Unknown.
        boolean passed = false;

        for (final Microphone microphone : microphones) {

            final eResult result = microphone.getResult();
            if (null == result) {
                continue;
            }
            switch (result) {
                case Unknown:
                case Failed:
                    card.setStatus(result);
                    return;
                case Missing:
                    continue;
                default:
                    if (!passed)
                        passed = result == eResult.Passed;
            }
        }
        card.setStatus(passed ? eResult.Passed : eResult.Unknown);
    }

    public void addMicrophone(final Microphone microphone) {
        microphones.add(microphone);
        refreshOverallResult();
    }

    public void onMicrophoneChanged(final Microphone microphone) {
        refreshOverallResult();
    }

    @Override
    public void onClick(View view) {
        final MicBackgroundTester microphoneTester = App.Companion.getInstance().getMicTester();
        if (microphoneTester.isRunning()) {
            return;
        }

        for (Microphone microphone : microphones) {
            microphone.setResult(eResult.Unknown);
        }

        if (!microphoneTester.isHeadsetPlugged()) {
            Toast.makeText(getContext(), R.string.msg_headset_plugged, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        card = new TestCard(this, null);
        card.setIcon(R.drawable.ic_microphone);
        card.setTitle(R.string.lbl_microphones);
        card.setExpandable(false);
        card.setClickListener(this);
    }

    public void setTestEnabled(final boolean hasPrerequisites) {
        card.setEnabled(hasPrerequisites);
        if (!hasPrerequisites) {
            card.setInfoMessage(R.string.msg_headset_plugged);
        } else {
            card.setInfoMessage("");
        }
    }
}
