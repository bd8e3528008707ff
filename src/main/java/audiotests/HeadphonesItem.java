/*
 * Reuses the non-loud SpeakerItem path, which is the voice call stream with speakerphone off,
 * under its own key, and reverses the headset check of the other speaker items.
 */
package audiotests;

import android.content.Context;

import com.obdadex.nsystest.R;

import app.diagnostics.fragments.AudioTestFragment;

/**
 * The speaker test through wired headphones; it can run only while they are plugged in.
 */
public class HeadphonesItem extends SpeakerItem {

    public HeadphonesItem(Context context, AudioTestFragment owner, boolean simple) {
        super(context, owner, "Headphones", R.string.test_headphones, R.drawable.ic_headphones_120dp, false, simple);
    }

    @Override
    protected boolean isActionable() {
        return owner.isHeadsetPlugged();
    }
}
