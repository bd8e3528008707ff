/*
 * Binds the voice recording layout: a RelativeLayout root holding a new-record button, a sound
 * control button, two labels and a waveform seek bar. bind checks the five child ids in a fixed
 * order and returns a binding only when all of them are present. Otherwise it throws with the name
 * of the first missing id, and getRoot hands back the root the binding was built from.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.masoudss.lib.WaveformSeekBar;
import com.obdadex.nsystest.R;
import com.obdadex.nsystest.tests.audio.audio_comparison.ui.ControlSoundButton;

import androidx.viewbinding.ViewBindings;

/**
 * View binding for the voice recording layout.
 */
public final class VoiceRecordBinding {
    /**
     * The root passed to bind. getRoot returns this same reference.
     */
    private final RelativeLayout root;
    public final Button newRecordButton;
    public final ControlSoundButton controlSoundButton;
    public final TextView recordVoiceLabel;
    public final WaveformSeekBar waveformSeek;
    public final TextView timeRecordLabel;

    private VoiceRecordBinding(RelativeLayout root, Button newRecordButton,
            ControlSoundButton controlSoundButton, TextView recordVoiceLabel,
            WaveformSeekBar waveformSeek, TextView timeRecordLabel) {
        this.root = root;
        this.newRecordButton = newRecordButton;
        this.controlSoundButton = controlSoundButton;
        this.recordVoiceLabel = recordVoiceLabel;
        this.waveformSeek = waveformSeek;
        this.timeRecordLabel = timeRecordLabel;
    }

    /**
     * As in the other binders, id tracks the lookup in progress. For example, if a layout lacks
     * only time_record, the first four lookups succeed and the exception names time_record.
     */
    public static VoiceRecordBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = R.id.bnt_make_a_new_record;
            Button newRecordButton = ViewBindings.findChildViewById(rootView, R.id.bnt_make_a_new_record);
            if (newRecordButton == null) {
                break missingId;
            }
            id = R.id.control_sound_btn;
            ControlSoundButton controlSoundButton =
                    ViewBindings.findChildViewById(rootView, R.id.control_sound_btn);
            if (controlSoundButton == null) {
                break missingId;
            }
            id = R.id.lbl_record_voice;
            TextView recordVoiceLabel = ViewBindings.findChildViewById(rootView, R.id.lbl_record_voice);
            if (recordVoiceLabel == null) {
                break missingId;
            }
            id = R.id.seek;
            WaveformSeekBar waveformSeek = ViewBindings.findChildViewById(rootView, R.id.seek);
            if (waveformSeek == null) {
                break missingId;
            }
            id = R.id.time_record;
            TextView timeRecordLabel = ViewBindings.findChildViewById(rootView, R.id.time_record);
            if (timeRecordLabel == null) {
                break missingId;
            }
            // Reached only after all five lookups found a view. rootView must be a RelativeLayout
            // or this cast throws.
            return new VoiceRecordBinding((RelativeLayout) rootView,
                    newRecordButton, controlSoundButton, recordVoiceLabel,
                    waveformSeek, timeRecordLabel);
        }
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }

    /** Returns the root view this binding covers. */
    public RelativeLayout getRoot() {
        return root;
    }
}
