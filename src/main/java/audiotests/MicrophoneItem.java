/*
 * Starts only without a wired headset and once the owner selects it, then passes itself to
 * showMicDialog. As a TestResultSink it offers getAudioSource() for the source to record and
 * setResult(), which stores the result and then dismisses the dialog.
 */
package audiotests;

import android.content.Context;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Result;

import app.diagnostics.fragments.AudioTestFragment;
import test.items.SelectableItem;
import testing.TestResultSink;

/**
 * Opens the recorder dialog for one microphone; the user's answer there is its result.
 */
public class MicrophoneItem extends SelectableItem implements TestResultSink {
    private final AudioTestFragment owner;
    private final int audioSource;

    public MicrophoneItem(Context context, AudioTestFragment owner, String key, String title, int audioSource) {
        super(context, "Audio", "Microphones", key, R.style.AudioTestItem, R.layout.view_audio_item, title);
        this.owner = owner;
        this.audioSource = audioSource;
    }

    @Override
    public Boolean isAvailable() {
        if (!isActionable() || !owner.selectTest(this)) return false;
        owner.showMicDialog(this);
        return true;
    }

    @Override
    protected boolean isActionable() {
        return !owner.isHeadsetPlugged();
    }

    @Override
    public String getTitle() {
        return getDescription();
    }

    @Override
    public int getAudioSource() {
        return audioSource;
    }

    @Override
    public void setResult(Result result) {
        // The result is stored first, so it exists before the dialog goes away.
        super.setResult(result);
        owner.dismissDialog();
    }
}
