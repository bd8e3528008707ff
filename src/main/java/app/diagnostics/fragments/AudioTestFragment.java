/*
 * Runs the audio step of the test flow. When the host attaches, it builds vibration, speaker,
 * headphone, voice-comparison and microphone items from the "Audio" page of the configuration. It
 * inflates their content when the view is created, and it adds an automatic runner when the
 * configuration and a camera allow it. startRunning and stopRunning bracket the active period:
 * they start or stop tests and register or unregister a headset-plug receiver, and startRunning
 * also raises volumes. The running flag makes each of them act once per change. Headset changes
 * and finished tests refresh which controls are enabled, and selectedIndex tracks the one item
 * that may be selected at a time.
 */
package app.diagnostics.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obdadex.nsystest.App;
import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Configuration;
import com.obdadex.nsystest.model.eResult;
import com.obdadex.nsystest.ui.MainActivity;
import com.obdadex.nsystest.ui.views.AdvancedMicTest;
import com.obdadex.nsystest.ui.views.MicrophonesContainer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.device2.CameraUtils;
import app.device2.ViewUtils;
import audio.FullAutoTester;
import fenbetia.CompareAudioView;
import events.StepResultEvent;
import autotest.AutoTestRunner;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import test.items.ContentItem;
import test.items.SelectableItem;
import test.items.TestItem;
import voicecompare.CompareResultEvent;
import audiotests.ComparisonVoiceItem;
import audiotests.HeadphonesItem;
import audiotests.MicrophoneItem;
import audiotests.SpeakerItem;
import audiotests.VibrationItem;

public class AudioTestFragment extends TutorialTestFragment {

    /**
     * True from startRunning until stopRunning, so the receiver is never registered or
     * unregistered twice; the automatic runner's finish also reads it to decide whether to move
     * on.
     */
    private boolean running;

    /**
     * Dialog whose whole content is an inflated AdvancedMicTest view; every dismiss releases that
     * view before the dialog closes, whoever triggers it.
     */
    public static class AdvancedMicDialog extends androidx.appcompat.app.AppCompatDialog {

        public final AdvancedMicTest micView;

        @SuppressLint("InflateParams")
        public AdvancedMicDialog(final Context context, int themeResId) {
            super(context, themeResId);

            final LayoutInflater inflater = LayoutInflater.from(context);
            // A dialog has no parent view yet, so the layout is inflated with a null parent; the
            // SuppressLint annotation covers the lint warning about that.
            micView = (AdvancedMicTest) inflater.inflate(R.layout.dialog_recorder, null);
            setContentView(micView);
        }

        @Override
        public void dismiss() {
            micView.release();
            super.dismiss();
        }
    }

    private AudioManager audioManager;
    private MicrophonesContainer microphones;
    private final HeadsetReceiver headsetReceiver = new HeadsetReceiver();
    private AutoTestRunner autoTest;
    private CompareAudioView compareTest;
    private AdvancedMicDialog micDialog;
    private View startAutoButton;
    private View rootView;

    /**
     * Filled in onHostAttached before any view exists; the order of additions is the order in
     * which content is inflated and the index space that selectedIndex refers to.
     */
    private final List<SelectableItem> testItems = new ArrayList<>();
    /**
     * -1 means no item is selected; configureActions puts it back to -1 each time the step is
     * configured.
     */
    private int selectedIndex = -1;

    /**
     * Three-way answer: false when the whole configuration is empty, null when the group has no
     * test of that name, otherwise the test's "Simple" option. A missing options object or a
     * missing "Simple" key throws NullPointerException inside the try, which leaves false. For
     * example, with an empty configuration a VibrationItem is still added, with simple set to
     * false.
     */
    private static Boolean isTestSimple(final Configuration config, final Configuration.Group grp, final String testName) {
        if (config.isEmpty()) return false;
        final Configuration.Test test = grp.getTest(testName);
        if (null == test) return null;
        boolean testSimple = false;
        try {
            //noinspection ConstantConditions
            testSimple = test.options.get("Simple").getAsBoolean();
        } catch (NullPointerException ignored) {
        }
        return testSimple;
    }

    /**
     * True as soon as any item holds a result other than Unknown or Missing. For example, one
     * Passed item among three Unknown ones gives true, and autoRunIfReady then does not start the
     * automatic run again.
     */
    private boolean hasRunResults() {
        for (final TestItem item : getTests()) {
            final eResult result = item.getResultValue();
            if (eResult.Unknown != result && eResult.Missing != result) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fetched on first use and cached, so the fragment must be attached to an activity the first
     * time this is called.
     */
    private AudioManager getAudioManager() {
        if (null == audioManager) {
            audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    /**
     * Sets the music and voice-call streams to their device maximum; flag 0 asks for no volume UI
     * and no sound with the change.
     */
    private void maximizeVolumes() {
        final AudioManager audioManager = getAudioManager();
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
    }

    /**
     * The compare test hides the main audio layout, and a CompareResultEvent or onResume shows it
     * again.
     */
    private void setRootVisible(Boolean visible) {
        rootView.findViewById(R.id.ll_root_audio).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * False until setMicrophones is called, and updateControls skips every microphone control
     * while it is false.
     */
    private boolean hasMicrophones() {
        return null != microphones;
    }

    private void releaseTests() {
        stopTests();
    }

    /**
     * Undoes startRunning in this order: tests stop, the automatic runner finishes, the compare
     * view is released, the app-wide mic tester stops, the receiver is unregistered and any mic
     * dialog is dismissed.
     */
    private void stopRunning() {
        if (!running) return;
        // Cleared before autoTest.finish is called, so the runner's finish override reads running
        // as false and does not call requestNext.
        running = false;
        releaseTests();

        if (null != autoTest) {
            autoTest.finish();
        }
        if (null != compareTest) {
            compareTest.releaseTest();
        }
        final App app = App.Companion.getInstance();
        app.getMicTester().stop();
        // Runs only while running, which matches the registration in startRunning.
        getActivity().unregisterReceiver(headsetReceiver);
        dismissDialog();
    }

    /**
     * Tests start first, then volumes are raised and controls are enabled to match the current
     * headset state, and only then does the receiver begin listening for plug changes.
     */
    private void startRunning() {
        if (running) return;
        running = true;
        startTests();
        maximizeVolumes();
        updateControls();
        // On UPSIDE_DOWN_CAKE and later the overload with flags is used, and RECEIVER_NOT_EXPORTED
        // keeps other apps from sending to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            getActivity().registerReceiver(headsetReceiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(headsetReceiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
        }
    }

    /**
     * Each item recomputes its own enabled state. When microphones are set, a plugged wired
     * headset disables the microphone container, the open mic dialog's view and the automatic
     * start button, and unplugging enables them again.
     */
    private void updateControls() {
        for (final SelectableItem item : testItems) {
            item.updateEnabledState();
        }
        if (hasMicrophones()) {
            final boolean plugged = isHeadsetPlugged();
            microphones.setTestEnabled(!plugged);
            if (null != micDialog) {
                micDialog.micView.setTestEnabled(!plugged);
            }
            startAutoButton.setEnabled(!plugged);
        }
    }

    //region HeadsetReceiver

    private static void onHeadsetChanged(AudioTestFragment f) {
        f.updateControls();
    }

    /**
     * Non-static inner class, so it can reach the enclosing fragment; one instance lives as long
     * as the fragment and is registered only while running.
     */
    private class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (null == action) return;

            //noinspection ConstantConditions
            if (action.equals(AudioManager.ACTION_HEADSET_PLUG)) {
                // The "state" extra is 0 for unplugged and 1 for plugged; any other value,
                // including the -1 default when the extra is missing, is ignored.
                final int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                    case 1:
                        onHeadsetChanged(AudioTestFragment.this);
                        break;
                }
            }
        }
    }

    /**
     * Asks each item to refresh its view; the automatic runner's finish calls it so the items show
     * the automatic results.
     */
    public void resetAllTests() {
        for (final SelectableItem item : testItems) {
            item.updateView();
        }
    }

    //endregion

    //region BaseFragment Overrides

    @Override
    protected int getHintResId() {
        return R.string.lbl_hint_audio;
    }

    @Override
    protected void configureActions() {
        // Clears any selection, sets the host's bars, swipe and a 120-second step timeout, then
        // starts running and may launch the automatic run.
        selectedIndex = -1;
        final BaseTestFragment.TestHost host = getTestHost();
        host.setTopBarVisible(true);
        host.setTitleVisible(true);
        host.setSwipeEnabled(true);
        host.setActionBarVisible(true);
        host.setStepTimeout(120);
        host.setPagerBarVisible(true);
        host.setDoneVisible(false);
        startRunning();
        autoRunIfReady();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_audio, null);

        final LinearLayout controls = rootView.findViewById(R.id.controls);
        // testItems is already filled here, because onHostAttached runs from onAttach, which comes
        // before onCreateView in the fragment lifecycle.
        for (final ContentItem item : testItems) {
            item.inflateContent(controls, inflater);
        }

        final Configuration config = getConfiguration();
        // When a ComparisonVoice test exists under Audio/Speakers, a compare view is created up
        // front; showCompareTest still builds its own.
        final Configuration.Test compareTestConfig = config.getTest("Audio", "Speakers", "ComparisonVoice");
        if (null != compareTestConfig) {
            compareTest = new CompareAudioView(requireContext(), this, "ComparisonVoice");
        }

        // The automatic runner needs a camera, the AudioTest option "Auto" set to true, and
        // FullAutoTester.hasAlternativePair accepting the set of item keys. The set drops
        // duplicate keys, and the null check keeps one runner when the view is created again.
        if (null == autoTest && CameraUtils.hasCamera()) {
            final Configuration.Test fullAuto = config.getTest("Audio", "AutomatedAudio", "AudioTest");
            if (null != fullAuto && null != fullAuto.options && fullAuto.options.has("Auto") && fullAuto.options.get("Auto").getAsBoolean()) {
                final Set<String> requiredTests = new HashSet<>();
                for (ContentItem item : testItems) {
                    requiredTests.add(item.getKey());
                }
                if (FullAutoTester.hasAlternativePair(requiredTests)) {
                    autoTest = new AutoTestRunner(this, new FullAutoTester(requiredTests)) {
                        @Override
                        public void finish() {
                            super.finish();
                            // Item views are refreshed with the automatic results before moving to
                            // the next step. A run that stopRunning stopped (pause or leaving) does
                            // not move.
                            AudioTestFragment.this.resetAllTests();
                            if (running) AudioTestFragment.this.requestNext();
                        }
                    };
                }
            }
        }

        startAutoButton = rootView.findViewById(R.id.btn_start_auto);
        // With no runner the start button is hidden and gets no click listener, so
        // onStartAutoClicked is only ever reached when autoTest exists.
        if (null != autoTest) {
            autoTest.attachView(rootView.findViewById(R.id.cnt_full_auto));
            startAutoButton.setOnClickListener(this::onStartAutoClicked);
            startAutoButton.setVisibility(View.VISIBLE);
        } else {
            startAutoButton.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    //endregion

    //region Events

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StepResultEvent event) {
        // Shows a pass or fail toast for each step result and cancels it 750 ms later through the
        // toast view's message queue; nothing is shown once the fragment has no activity.
        final androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity != null) {
            final Toast toast = ViewUtils.makeResultToast(activity, event.passed ? eResult.Passed : eResult.Failed);
            View toastView = toast.getView();
            toastView.postDelayed(() -> toast.cancel(), 750);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CompareResultEvent event) {
        // Gives the same short result toast as for step results, and also brings back the main
        // layout that showCompareTest hid.
        final androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity != null) {
            setRootVisible(true);
            final Toast toast = ViewUtils.makeResultToast(activity, event.isPassed() ? eResult.Passed : eResult.Failed);
            View toastView = toast.getView();
            toastView.postDelayed(() -> toast.cancel(), 750);
        }
    }

    //endregion

    //region Compare voice test

    public void showCompareTest() {
        // Builds a new compare view bound to the compare container and hides the main layout. The
        // test starts only when no wired headset is plugged; with one plugged, the view stays
        // bound but does not start.
        final View container = rootView.findViewById(R.id.container_compare);
        compareTest = new CompareAudioView(requireContext(), this, "ComparisonVoice");
        compareTest.bindView(container);
        setRootVisible(false);
        if (!isHeadsetPlugged()) {
            compareTest.startTest();
        }
    }

    //endregion

    //region Mics

    public void setMicrophones(MicrophonesContainer microphones) {
        // Until this is called, hasMicrophones is false and the microphone controls are left
        // alone.
        this.microphones = microphones;
    }

    private void onStartAutoClicked(View v) {
        // autoTest is non-null here, since the click listener is set only when a runner was
        // created.
        autoTest.start();
    }

    public static AudioTestFragment newInstance() {
        return new AudioTestFragment();
    }

    public boolean isHeadsetPlugged() {
        final AudioManager audioManager = getAudioManager();
        // Only a wired headset counts; isWiredHeadsetOn does not report Bluetooth headsets.
        return audioManager.isWiredHeadsetOn();
    }

    public void showMicDialog(MicrophoneItem micTest) {
        // A new dialog is built on each call. It is not cancelable, so back presses and outside
        // touches do not close it; dismissDialog does, and stopRunning calls dismissDialog.
        micDialog = new AdvancedMicDialog(getContext(), R.style.AlertDialogStyle);
        micDialog.micView.bind(this, micTest);
        micDialog.setCancelable(false);
        micDialog.show();
    }

    public void dismissDialog() {
        // Does nothing when no dialog is open; clearing the field afterwards stops updateControls
        // from touching the dismissed view.
        if (null == micDialog) return;
        micDialog.dismiss();
        micDialog = null;
    }

    //endregion

    //region AutoTests

    private void autoRunIfReady() {
        // With a runner, it starts the run only when no item has a result yet, the host reports
        // finished and no wired headset is plugged. Without a runner, the app-wide mic tester
        // starts instead, and stopRunning stops it.
        if (null != autoTest) {
            if (!hasRunResults() && getTestHost().isFinished() && !isHeadsetPlugged()) {
                autoTest.start();
            }
        } else {
            final App app = App.Companion.getInstance();
            app.getMicTester().start();
        }
    }

    public void onTestFinished(TestItem test) {
        // When requestNext does not move the step on, the controls are refreshed in place.
        if (!requestNext()) {
            updateControls();
        }
    }

    //endregion

    public void setSpeakerphone(boolean loud) {
        AudioManager manager = getAudioManager();
        // Loud means normal mode with the speakerphone on; otherwise in-communication mode with
        // the speakerphone off. Volumes are raised to maximum again after the switch.
        manager.setMode(loud ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
        manager.setSpeakerphoneOn(loud);
        maximizeVolumes();
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        stopRunning();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The EventBus registration is undone on every pause, matching the registration in
        // onResume; running stops only when this step is active.
        EventBus.getDefault().unregister(this);
        if (isActive()) {
            stopRunning();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the main layout again in case the compare test left it hidden. When the step is
        // active, it starts running and, unless the tutorial is showing, may start the automatic
        // run.
        setRootVisible(true);
        EventBus.getDefault().register(this);
        if (isActive()) {
            startRunning();
            if (!isTutorialShowing()) {
                autoRunIfReady();
            }
        }
    }

    @Override
    protected void onHostAttached(BaseTestFragment.TestHost host) {
        super.onHostAttached(host);

        // Runs from onAttach and appends items in a fixed order: vibration, two speaker items,
        // headphones, voice comparison, then the two microphones. A configured item is added only
        // when isTestSimple returns non-null, and its value is passed on as the item's simple
        // flag.
        final Configuration config = getConfiguration();
        final Configuration.Page page = config.getPage("Audio");
        final boolean hasVibro = page.hasGroup("Vibro");
        if (hasVibro) {
            Boolean testSimple = isTestSimple(config, page.getGroup("Vibro"), "Vibro");
            if (null != testSimple) {
                testItems.add(new VibrationItem(requireActivity(), this, testSimple));
            }
        }

        final boolean hasSpeakers = page.hasGroup("Speakers");
        if (hasSpeakers) {
            final Configuration.Group speakers = page.getGroup("Speakers");
            final Boolean checkSpeaker = isTestSimple(config, speakers, "Speaker");
            // The SpeakerItem with false as its third argument is left out when the is_tablet
            // resource is true; the one with true is still added.
            if (null != checkSpeaker && !getResources().getBoolean(R.bool.is_tablet)) {
                testItems.add(new SpeakerItem(requireActivity(), this, false, checkSpeaker));
            }
            final Boolean checkLoudspeaker = isTestSimple(config, speakers, "LoudSpeaker");
            if (null != checkLoudspeaker) {
                testItems.add(new SpeakerItem(requireActivity(), this, true, checkLoudspeaker));
            }
            final Boolean checkHeadphones = isTestSimple(config, speakers, "Headphones");
            if (null != checkHeadphones) {
                testItems.add(new HeadphonesItem(requireActivity(), this, checkHeadphones));
            }
            final Boolean checkComparisonVoice = isTestSimple(config, speakers, "ComparisonVoice");
            // Only the presence of the test matters here; its "Simple" value is not passed to
            // ComparisonVoiceItem.
            if (null != checkComparisonVoice) {
                testItems.add(new ComparisonVoiceItem(requireActivity(), this, "ComparisonVoice"));
            }
        }

        final boolean hasMics = page.hasGroup("Microphones");
        // Both microphone items need the Microphones group and the platform microphone feature.
        // They record from the MIC and CAMCORDER sources and never consult isTestSimple.
        if (hasMics && requireActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
            testItems.add(new MicrophoneItem(requireActivity(), this, "PhoneMic", getString(R.string.test_phone_mic), MediaRecorder.AudioSource.MIC));
            testItems.add(new MicrophoneItem(requireActivity(), this, "VideoMic", getString(R.string.test_camcorder_mic), MediaRecorder.AudioSource.CAMCORDER));
        }
    }

    @Override
    public boolean advancePage() {
        return super.advancePage();
    }

    @Override
    public boolean retreatPage() {
        return super.retreatPage();
    }

    @Override
    public void onKeyPressed(MainActivity.KeyPress key) {
        // Keys go to the selected item only while it rests selected, not while it plays. Nothing
        // happens with no selection.
        if (-1 == selectedIndex) return;
        if (!testItems.get(selectedIndex).isSelected()) return;
        testItems.get(selectedIndex).isAvailable();
        super.onKeyPressed(key);
    }

    //region TestItems

    public boolean selectTest(SelectableItem item) {
        // Refuses to switch away from a different item that is playing or in select state, and
        // returns false. Otherwise it stores the item's index and marks only that item selected.
        // For example, with item 0 playing, selectTest(item 2) returns false and selectedIndex
        // stays 0. An item not in the list gives indexOf -1, so the selection is cleared and every
        // item is deselected.
        if ((-1 != selectedIndex)) {
            final SelectableItem currentTest = testItems.get(selectedIndex);
            if ((currentTest != item)) {
                if ((SelectableItem.ItemState.playing == currentTest.getState()) || SelectableItem.ItemState.select == currentTest.getState()) {
                    return false;
                }
            }
        }
        selectedIndex = testItems.indexOf(item);
        for (final SelectableItem testItem : testItems) {
            testItem.setSelected(testItem == item);
        }
        return true;
    }

    //endregion

    //region Test result interface

    @Override
    public List<TestItem> getTests() {
        // Returns a new list, so adding to or removing from it leaves testItems unchanged.
        return new ArrayList<>(testItems);
    }

    //endregion

    //region Test resources

    @Override
    protected int getVideoRes() {
        return R.raw.ani_audio;
    }

    //endregion
}
