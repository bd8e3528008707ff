/*
 * Binds a card layout to its sound control button and waveform seek bar. bind looks up both under
 * the given root in order. It either returns a binding that holds them with the root cast to
 * CardView, or throws a NullPointerException naming the first id it could not find.
 */
package app.ui.binding;

import android.view.View;

import androidx.cardview.widget.CardView;

import com.masoudss.lib.WaveformSeekBar;
import com.obdadex.nsystest.R;
import com.obdadex.nsystest.tests.audio.audio_comparison.ui.ControlSoundButton;

import androidx.viewbinding.ViewBindings;

/**
 * View binding for a sound playback card with a waveform seek bar.
 */
public final class SoundCompareBinding {
    private final CardView root;
    public final ControlSoundButton controlSoundButton;
    public final WaveformSeekBar waveformSeek;

    private SoundCompareBinding(CardView root, ControlSoundButton controlSoundButton,
            WaveformSeekBar waveformSeek) {
        this.root = root;
        this.controlSoundButton = controlSoundButton;
        this.waveformSeek = waveformSeek;
    }

    /**
     * The generic lookup infers the target type from the variable, so no explicit cast is written,
     * yet a view of another type still fails on assignment. rootView must also be a CardView for
     * the final cast to succeed.
     */
    public static SoundCompareBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = R.id.control_sound_btn;
            ControlSoundButton controlSoundButton =
                    ViewBindings.findChildViewById(rootView, R.id.control_sound_btn);
            if (controlSoundButton == null) {
                break missingId;
            }
            id = R.id.seek;
            WaveformSeekBar waveformSeek = ViewBindings.findChildViewById(rootView, R.id.seek);
            if (waveformSeek == null) {
                break missingId;
            }
            return new SoundCompareBinding((CardView) rootView,
                    controlSoundButton, waveformSeek);
        }
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
