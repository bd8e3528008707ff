/*
 * This item starts only while no wired headset is plugged in and only once the owning fragment
 * accepts it as the selected test; then it shows the comparison panel.
 */
package audiotests;

import android.content.Context;

import com.obdadex.nsystest.R;

import app.diagnostics.fragments.AudioTestFragment;
import test.items.SelectableItem;

/**
 * Opens the voice comparison panel, which stores the result under the same key.
 */
public class ComparisonVoiceItem extends SelectableItem {
    private final AudioTestFragment owner;

    public ComparisonVoiceItem(Context context, AudioTestFragment owner, String key) {
        super(context, "Audio", "Speakers", key, R.style.AudioTestItem, R.layout.view_audio_item,
                context.getString(R.string.test_comparison_voice));
        this.owner = owner;
    }

    @Override
    public Boolean isAvailable() {
        // Returning false keeps the panel closed when a headset is in or the owner refuses the
        // selection.
        if (!isActionable() || !owner.selectTest(this)) return false;
        owner.showCompareTest();
        return true;
    }

    @Override
    protected boolean isActionable() {
        return !owner.isHeadsetPlugged();
    }
}
