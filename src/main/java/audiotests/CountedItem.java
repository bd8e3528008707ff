/*
 * Base for audio-page tests that play something and then ask the user about it. isAvailable()
 * selects the item with the owner, marks it playing, calls the subclass's play() and opens a
 * dialog. The answer goes to onAnswer, which stops playback, stores a manual Passed or Failed
 * result and tells the owner the test ended.
 */
package audiotests;

import android.content.Context;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.eResult;

import java.util.Random;

import app.diagnostics.fragments.AudioTestFragment;
import test.items.OptionsItem;

/**
 * A test the user answers after the phone plays something: once with a pass/fail question when
 * simple, else one to three times, and the user picks how many.
 */
abstract class CountedItem extends OptionsItem {
    private static final int[] COUNT_IMAGES = {R.drawable.ic_count_1, R.drawable.ic_count_2, R.drawable.ic_count_3};
    private final Random random = new Random();
    protected final AudioTestFragment owner;
    private final boolean simple;
    private final int iconRes;

    CountedItem(Context context, AudioTestFragment owner, String group, String key, int titleRes, int iconRes, boolean simple) {
        super(context, "Audio", group, key, R.style.AudioTestItem, R.layout.view_audio_item, context.getString(titleRes));
        this.owner = owner;
        this.simple = simple;
        this.iconRes = iconRes;
    }

    /**
     * Plays the output count times.
     */
    protected abstract void play(int count);

    protected void stopPlaying() {
    }

    @Override
    public Boolean isAvailable() {
        if (!isActionable() || !owner.selectTest(this)) return false;
        setState(ItemState.playing);
        if (simple) {
            play(1);
            showSimpleDialog(iconRes, this::onAnswer);
        } else {
            // nextInt(3) gives 0 to 2, so count is 1 to 3. The option at index count - 1 is the
            // right one: count 2 plays twice and expects the second image.
            int count = 1 + random.nextInt(COUNT_IMAGES.length);
            play(count);
            showOptionsDialog(iconRes, COUNT_IMAGES, count - 1, this::onAnswer);
        }
        return true;
    }

    private void onAnswer(Boolean passed) {
        stopPlaying();
        Result result = new Result(passed ? eResult.Passed : eResult.Failed);
        result.putPayload("Validation", "Manual", 0, null);
        setState(ItemState.selected);
        // The result is stored before the owner is told, so onTestFinished already sees it.
        setResult(result);
        owner.onTestFinished(this);
    }

    @Override
    public void reset() {
        // Playback stops first so a reset item doesn't keep beeping or vibrating.
        stopPlaying();
        super.reset();
    }
}
