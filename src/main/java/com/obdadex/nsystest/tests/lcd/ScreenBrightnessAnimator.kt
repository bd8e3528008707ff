/*
 * Drives the window brightness of a weakly held activity, either pinning it at full or pulsing it
 * along a sine wave from a repeating timer. The brightness read at construction is restored
 * whenever the animation stops. Lifecycle callbacks stop the animation on pause and start it again
 * on resume. Once the activity has been collected, every brightness change silently does nothing.
 */
package com.obdadex.nsystest.tests.lcd

import android.app.Activity
import android.os.CountDownTimer
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import java.lang.ref.WeakReference
import kotlin.math.sin

class ScreenBrightnessAnimator(private val activityRef: WeakReference<Activity>) : LifecycleObserver {
    /**
     * Overwritten once in init with the window's own value; 0.5 remains only if the activity was
     * already gone.
     */
    private var originalBrightness: Float = 0.5f
    private var timer: CountDownTimer? = null

    init {
        activityRef.get()?.let { activity ->
            originalBrightness = activity.window.attributes.screenBrightness
        }
    }

    private fun setScreenBrightness(brightness: Float) {
        activityRef.get()?.let { activity ->
            val layoutParams = activity.window.attributes
            layoutParams.screenBrightness = brightness
            // The attributes are assigned back to the window so the new brightness is applied.
            activity.window.attributes = layoutParams
        }
    }

    fun setFullBrightness() {
        stopAnimation()
        setScreenBrightness(1f)
    }

    fun startAnimation() {
        // Stopping first keeps at most one timer alive even when this is called repeatedly, as on
        // every resume.
        stopAnimation()

        // With a Long.MAX_VALUE duration the countdown effectively never finishes, so only
        // cancel() ends the 100 ms ticks.
        timer = object : CountDownTimer(Long.MAX_VALUE, 100L) {
            private val startTime = System.currentTimeMillis()
            override fun onTick(millis: Long) {
                val currentTime = System.currentTimeMillis()
                // Sine wave with a period of five seconds
                val phase = (currentTime - startTime) * 0.001256637f
                // Maps sin from [-1, 1] to [0, 1]; for example, 1250 ms in, the phase is about
                // 1.571 and the brightness about 1.
                val brightness = ((sin(phase.toDouble()) + 1) / 2).toFloat()
                setScreenBrightness(brightness)
            }

            override fun onFinish() {
            }
        }
        timer?.start()
    }

    fun stopAnimation() {
        timer?.cancel()
        timer = null
        setScreenBrightness(originalBrightness)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        stopAnimation()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        startAnimation()
    }

    companion object
}
