package com.obdadex.nsystest.tests.audio.audio_comparison.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import com.obdadex.nsystest.R
import sound.SoundState

class ControlSoundButton(
    context: Context,
    attrs: AttributeSet?
) : AppCompatImageButton(context, attrs) {

    var soundState: SoundState? = null

    init {
        setBackgroundResource(R.color.zxing_transparent)
        setImageResource(R.drawable.ic_play)
    }

    /**
     * The state is stored before the icon changes, so soundState always matches the last applied
     * state. Playing and recording both show the stop icon.
     */
    fun applyState(state: SoundState) {
        soundState = state
        when (state) {
            SoundState.IS_PLAYING -> { setImageResource(R.drawable.ic_stop) }
            SoundState.IS_RECORDING -> { setImageResource(R.drawable.ic_stop) }
            SoundState.IS_STOPPED -> { setImageResource(R.drawable.ic_play) }
            SoundState.IS_INITIAL_RECORD -> { setImageResource(R.drawable.ic_record) }
            SoundState.IS_INITIAL -> { setImageResource(R.drawable.ic_play) }
        }
    }
}
