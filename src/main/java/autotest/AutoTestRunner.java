/*
 * Follows the tester's LiveData for the life of the given owner and redraws the panel for each
 * step. A null step means the run is over, and finish() then stops the tester and hides the panel.
 * Steps that arrive before attachView() are skipped because there is no panel to draw on.
 */
package autotest;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import app.ui.binding.BandsBinding;
import audio.FullAutoTester;

/**
 * Runs the automatic audio test and shows each step in its panel: the output, the microphone and
 * which of the three tone bands were heard.
 */
public class AutoTestRunner {
    private final FullAutoTester tester;
    private View panelView;
    private BandsBinding panel;

    public AutoTestRunner(LifecycleOwner owner, FullAutoTester tester) {
        this.tester = tester;
        tester.getResult().observe(owner, this::onStep);
    }

    public void attachView(View view) {
        panelView = view;
        panel = BandsBinding.bind(view);
        panel.manualLayout.setVisibility(View.GONE);
    }

    public void start() {
        // The panel shows only if the tester actually started.
        if (!tester.start()) return;
        if (null != panelView) panelView.setVisibility(View.VISIBLE);
    }

    public void finish() {
        tester.stop();
        if (null != panelView) panelView.setVisibility(View.GONE);
    }

    private void onStep(FullAutoTester.TestStep step) {
        if (null == step) {
            finish();
            return;
        }
        if (null == panel) return;
        panel.fromImage.setImageResource(step.outputIconRes);
        panel.fromLabel.setText(step.titleRes);
        panel.toImage.setImageResource(step.micIconRes);
        panel.toLabel.setText(step.descRes);
        TextView[] bands = {panel.freq0Label, panel.freq1Label, panel.freq2Label};
        for (int i = 0; i < bands.length; i++) {
            // A null array greys all three bands. Otherwise the array needs at least three
            // entries, and each band is grey when its entry is null, green when heard and red when
            // not.
            Boolean heard = null == step.bandResults ? null : step.bandResults[i];
            bands[i].setTextColor(null == heard ? Color.GRAY : heard ? Color.GREEN : Color.RED);
        }
    }
}
