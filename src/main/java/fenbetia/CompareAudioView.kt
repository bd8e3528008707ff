/*
 * Runs a manual audio comparison test: the user plays a reference track, then records their voice,
 * plays it back, and marks the test passed or failed. startTest registers on EventBus, wires the
 * click handlers and collects one state stream on a Main-thread scope; all view updates come from
 * that collector. Click handlers only call use cases or the recording repository, and the
 * resulting state comes back through the stream. stopTest posts a CompareResultEvent, which
 * onEvent turns into a submitted Result. stopTest then releases the view and cancels the scope.
 * bindView must run before startTest.
 */
package fenbetia

import android.content.Context
import android.view.View
import android.widget.Toast
import app.diagnostics.fragments.AudioTestFragment
import app.recording.RecordingRepository
import app.recording.SoundRepository
import app.recording2.ClearRecordingsUseCase
import app.recording2.ObserveRecordingStateUseCase
import app.recording2.ResetRecordingUseCase
import app.recording2.FinishRecordingUseCase
import app.recording2.ResetSoundUseCase
import app.recording2.RecordingState
import app.recording2.PlaySoundUseCase
import app.recording2.SoundPlayingUseCase
import app.recording2.StartRecordingUseCase
import app.recording2.StopRecordingUseCase
import app.recording2.StopSoundUseCase
import app.ui.binding.RecordVoiceTestBinding
import com.obdadex.nsystest.model.Result
import com.obdadex.nsystest.model.eResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import basetest.BaseTestView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import sound.SoundState
import voicecompare.CompareResultEvent

open class CompareAudioView(context: Context, owner: AudioTestFragment, name: String) :
    BaseTestView(context, owner, name) {

    /**
     * Both stay null until bindView runs. Every access is null-safe, so before binding, startTest
     * and the handlers change no views.
     */
    private var rootView: View? = null
    private var binding: RecordVoiceTestBinding? = null
    /**
     * The constructor parameter is kept as a property because stopTest and startTest call it
     * outside of initializers.
     */
    private val owner = owner
    /**
     * Main dispatcher so the state collector touches views on the UI thread. stopTest cancels this
     * scope, and coroutines launched in a cancelled scope do not run, so a stopped instance cannot
     * restart its collector.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private val audioResources = SoundRepository(context)
    /**
     * The recording repository receives the same scope that stopTest cancels.
     */
    private val audioTracker = RecordingRepository(context, scope)
    private val playTrackAction = PlaySoundUseCase(audioResources)
    private val stopAction = StopSoundUseCase(audioResources)
    private val trackPlaying = SoundPlayingUseCase(audioResources)
    private val resetAction = ResetSoundUseCase(audioResources)
    private val resetRecordingAction = ResetRecordingUseCase(audioTracker)
    private val startRecordingAction: StartRecordingUseCase =
        StartRecordingUseCase(audioTracker)
    private val finishRecordingAction: FinishRecordingUseCase = FinishRecordingUseCase(audioTracker)
    private val stopRecordingAction: StopRecordingUseCase =
        StopRecordingUseCase(audioTracker)
    private val cancelAction: ClearRecordingsUseCase =
        ClearRecordingsUseCase(audioTracker)
    /**
     * A single stream built from both repositories, so reference-track and recording states arrive
     * in one place and are handled by the when in startTest.
     */
    private val audioStateSource: ObserveRecordingStateUseCase = ObserveRecordingStateUseCase(
        audioResources,
        audioTracker
    )


    fun bindView(view: View) {
        rootView = view
        binding = view.let(RecordVoiceTestBinding::bind)
    }

    fun startTest() {
        // Registration comes first so the CompareResultEvent posted from stopTest reaches onEvent.
        EventBus.getDefault().register(this)

        owner.setSpeakerphone(true)

        rootView?.visibility = View.VISIBLE

        // Resets both repositories and hides the recording and result panels, so each run starts
        // at the reference-track step.
        resetViews()

        // Both seek bars only display progress; their values are set by the collector below.
        binding?.recordVoiceTest?.waveformSeek?.isEnabled = false
        binding?.testTrack?.waveformSeek?.isEnabled = false

        binding?.testTrack?.controlSoundButton?.setOnClickListener {
            onTrackToggle(it)
        }
        binding?.checkResult?.errorButton?.setOnClickListener {
            onFailClick(it)
        }
        binding?.checkResult?.passButton?.setOnClickListener {
            onPassClick(it)
        }
        binding?.recordVoiceTest?.newRecordButton?.setOnClickListener {
            onNewRecordClick(it)
        }
        binding?.recordVoiceTest?.controlSoundButton?.setOnClickListener {
            onStateButtonClick(it)
        }
        // Each state only sets views and button states; no state here calls back into a use case.
        scope.launch {
            audioStateSource.observeState().collect { state ->
                when (state) {
                    is RecordingState.InitialState -> {
                        binding?.testTrack?.waveformSeek?.setSampleFrom(state.sound)
                        updateTrackControl(SoundState.IS_INITIAL)
                    }

                    RecordingState.IdleState -> {
                        updateTrackControl(SoundState.IS_STOPPED)
                        binding?.checkResult?.root?.visibility = View.VISIBLE
                        // Max and progress are both 100, so once idle the track's seek bar shows
                        // as fully played.
                        binding?.testTrack?.waveformSeek?.setMaxProgress(100f)
                        binding?.testTrack?.waveformSeek?.setProgress(100f)
                    }

                    is RecordingState.PlayingState -> {
                        binding?.testTrack?.waveformSeek?.setMaxProgress(state.maxDuration)
                        binding?.testTrack?.waveformSeek?.setProgress(state.durationTime)
                        updateTrackControl(SoundState.IS_PLAYING)
                    }

                    RecordingState.StoppedState -> {
                        // Returns the track's seek bar to the start.
                        binding?.testTrack?.waveformSeek?.setProgress(0f)
                        updateTrackControl(SoundState.IS_STOPPED)
                    }

                    is RecordingState.InitialRecordState -> {
                        updateRecordControl(SoundState.IS_INITIAL_RECORD)
                        binding?.recordVoiceTest?.timeRecordLabel?.text = state.time
                        binding?.recordVoiceTest?.timeRecordLabel?.visibility = View.VISIBLE
                        binding?.recordVoiceTest?.newRecordButton?.visibility = View.GONE
                        binding?.recordVoiceTest?.waveformSeek?.visibility = View.GONE
                        binding?.checkResult?.root?.visibility = View.GONE
                    }

                    is RecordingState.Recording -> {
                        updateRecordControl(SoundState.IS_RECORDING)
                        binding?.recordVoiceTest?.timeRecordLabel?.text = state.time
                        binding?.checkResult?.root?.visibility = View.GONE
                    }

                    is RecordingState.StopRecordingState -> {
                        updateRecordControl(SoundState.IS_STOPPED)
                        // The recorded voice at voicePath becomes the sample shown in the
                        // recording's waveform.
                        binding?.recordVoiceTest?.waveformSeek?.setSampleFrom(state.voicePath)
                        binding?.recordVoiceTest?.waveformSeek?.visibility = View.VISIBLE
                        binding?.recordVoiceTest?.timeRecordLabel?.visibility = View.GONE
                        binding?.recordVoiceTest?.newRecordButton?.visibility = View.VISIBLE
                    }

                    is RecordingState.PlayedRecordState -> {
                        updateRecordControl(SoundState.IS_STOPPED)
                        binding?.checkResult?.root?.visibility = View.VISIBLE
                        binding?.recordVoiceTest?.timeRecordLabel?.visibility = View.GONE
                        binding?.recordVoiceTest?.newRecordButton?.visibility = View.VISIBLE
                        binding?.testTrack?.waveformSeek?.setMaxProgress(100f)
                        binding?.testTrack?.waveformSeek?.setProgress(100f)
                    }

                    is RecordingState.ErrorState -> {
                        // errorMessage is used as a string resource id.
                        Toast.makeText(context, context.getText(state.errorMessage), Toast.LENGTH_SHORT)
                            .show()
                    }

                    is RecordingState.PlayingRecordState -> {
                        // Setting IS_PLAYING here makes the next control-button click go to
                        // finishRecording in onStateButtonClick.
                        updateRecordControl(SoundState.IS_PLAYING)
                        binding?.recordVoiceTest?.timeRecordLabel?.text = state.duration
                        binding?.recordVoiceTest?.timeRecordLabel?.visibility = View.VISIBLE
                        binding?.recordVoiceTest?.waveformSeek?.setProgress(state.currentPositionCursor)
                        binding?.recordVoiceTest?.waveformSeek?.setMaxProgress(state.maxDuration)
                        binding?.checkResult?.root?.visibility = View.GONE
                    }
                }
            }
        }
    }

    private fun stopTest(passed: Boolean) {
        // Posted before unregistering. Clicks run on the main thread, and with ThreadMode.MAIN
        // EventBus delivers directly during post, so onEvent submits the result while this view is
        // still registered.
        EventBus.getDefault().post(CompareResultEvent(name, passed))
        setPassEnabled(passed)
        rootView?.visibility = View.GONE
        owner.resetAllTests()
        owner.onTestFinished(this)

        // releaseTest unregisters from EventBus, so no later CompareResultEvent reaches this view.
        releaseTest()
        // Cancelling stops the collector, so no later state change touches the hidden views.
        scope.cancel()
        cancelAction.clearRecordings()
    }

    private fun resetViews() {
        // Called from startTest, releaseTest and, through releaseTest, from stopTest, so both
        // repositories are reset on every start and stop.
        resetRecordingAction.resetRecording()
        resetAction.resetSound()
        binding?.recordVoiceTest?.root?.visibility = View.GONE
        binding?.testTrack?.controlSoundButton?.visibility = View.VISIBLE
        binding?.checkResult?.root?.visibility = View.GONE
    }

    override fun releaseTest() {
        // Stops the reference track before resetting, so no sound keeps playing after the view is
        // hidden.
        stopAction.stopSound()
        rootView?.visibility = View.GONE
        resetViews()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Decides from the player's own isPlaying rather than the button state, so a click still
     * toggles correctly if the button lags behind.
     */
    private fun onTrackToggle(view: View) {
        if (trackPlaying.isPlaying()) {
            stopAction.stopSound()
        } else {
            playTrackAction.playSound()
        }
    }

    private fun onFailClick(view: View) {
        stopTest(false)
    }

    private fun onPassClick(view: View) {
        // First press reveals the recording step; a press while it is shown passes the test
        if (binding?.recordVoiceTest?.root?.let { it.visibility != View.VISIBLE } == true) {
            binding?.recordVoiceTest?.root?.visibility = View.VISIBLE
            binding?.testTrack?.controlSoundButton?.visibility = View.GONE
            binding?.checkResult?.root?.visibility = View.GONE
            // Resets the recorder when the recording step appears, so it starts without an earlier
            // take.
            resetRecordingAction.resetRecording()
        } else {
            stopTest(true)
        }
    }

    private fun onNewRecordClick(view: View) {
        // Discards the current take. The recording views then follow whatever state the repository
        // emits next.
        resetRecordingAction.resetRecording()
    }

    private fun onStateButtonClick(view: View) {
        // Reads the state last applied by updateRecordControl from the collector. For example,
        // after StopRecordingState the button is IS_STOPPED, so a click starts playback of the
        // take. A null state (no binding) or IS_INITIAL goes to the else branch and does nothing.
        when (binding?.recordVoiceTest?.controlSoundButton?.soundState) {
            SoundState.IS_PLAYING,
            SoundState.IS_RECORDING -> {
                // Both an active recording and playback of the take are ended through
                // finishRecording.
                finishRecordingAction.finishRecording()
            }

            SoundState.IS_STOPPED -> {
                // Called on the repository itself, not through a use case like the other actions.
                audioTracker.startPlayback()
            }

            SoundState.IS_INITIAL_RECORD -> {
                startRecordingAction.startRecording()
            }

            else -> {

            }
        }
    }

    private fun updateRecordControl(state: SoundState) {
        binding?.recordVoiceTest?.controlSoundButton?.applyState(state)
    }


    private fun updateTrackControl(state: SoundState) {
        binding?.testTrack?.controlSoundButton?.applyState(state)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEvent(event: CompareResultEvent) {
        // Other views may be registered for CompareResultEvent too; only the event carrying this view's
        // name is turned into a result.
        if (name != event.name) {
            return
        }

        // Maps the event's boolean to a Passed or Failed result.
        val testResult = Result(if (event.passed) eResult.Passed else eResult.Failed)
        // Marks the result as validated manually.
        testResult.putPayload("Validation", "Manual", 0, null)
        submitResult(testResult)
    }
}
