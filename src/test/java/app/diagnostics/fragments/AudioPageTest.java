/*
 * Robolectric tests that open the pager on a configured Audio page and use its rows as a person
 * would. Setup grants audio and vibration permissions, gives every shadowed media file a
 * one-second length, configures the Vibro, Speakers and Microphones groups, starts MainActivity on
 * page 0 and taps the got-it button. Each test then taps a row and answers the dialog or panel it
 * opens. It idles the main looper so posted work runs, then checks the result stored under the
 * test's name.
 */
package app.diagnostics.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdadex.nsystest.App;
import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Configuration;
import com.obdadex.nsystest.model.Results;
import com.obdadex.nsystest.model.eResult;
import com.obdadex.nsystest.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.ui.binding.RecordVoiceTestBinding;
import sound.SoundState;

/** The Audio page as the pager shows it: rows Vibro, LoudSpeaker, Headphones, ComparisonVoice, then the microphones. */
@RunWith(RobolectricTestRunner.class)
public class AudioPageTest {
    /**
     * The activity under test and the Audio page's root view, rebuilt before each test.
     */
    private MainActivity activity;
    private View page;

    @Before
    public void openTheAudioPage() {
        App app = App.Companion.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.VIBRATE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        // Every media source reports a duration of 1000 ms, so a track ends once the looper has
        // idled past one second.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        JsonObject simple = new JsonObject();
        simple.addProperty("Simple", true);
        // A single Audio page: LoudSpeaker and Headphones get the Simple flag, ComparisonVoice has
        // no settings, and the Microphones group lists no tests.
        app.getConfiguration().init(Collections.singletonList(new Configuration.Page("Audio", Arrays.asList(
                new Configuration.Group("Vibro", Collections.singletonList(new Configuration.Test("Vibro", new JsonObject()))),
                new Configuration.Group("Speakers", Arrays.asList(new Configuration.Test("LoudSpeaker", simple),
                        new Configuration.Test("Headphones", simple), new Configuration.Test("ComparisonVoice", null))),
                new Configuration.Group("Microphones", Collections.emptyList())))));
        // START_PAGE 0 opens the pager on the Audio page, the only page configured.
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("START_PAGE", 0)).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getCurrentFragment() instanceof AudioTestFragment);
        page = activity.getCurrentFragment().getView();
        // Taps the page's got-it button and lets the looper settle before any row is used.
        page.findViewById(R.id.btn_got_it).performClick();
        ShadowLooper.idleMainLooper();
    }

    private View row(int index) {
        // Rows are the children of the controls layout in page order, so index 0 is Vibro and 3 is
        // ComparisonVoice.
        return ((LinearLayout) page.findViewById(R.id.controls)).getChildAt(index);
    }

    private void holdVolumeDown() {
        long t = SystemClock.uptimeMillis();
        // Down and up share one down time, and the up event is stamped 1500 ms later, so the
        // activity sees the key held for 1.5 seconds.
        activity.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 0));
        activity.dispatchKeyEvent(new KeyEvent(t, t + 1500, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN, 0));
    }

    private static Results results() {
        return App.Companion.getInstance().getResults();
    }

    @Test
    public void vibrationAsksHowManyPulsesWereFelt() {
        row(0).performClick();
        // The shadow vibrator keeps the last pattern played.
        long[] pattern = shadowOf(activity.getSystemService(Vibrator.class)).getPattern();
        // The pattern starts with a delay and then alternates on and off, so length/2 is the pulse
        // count; e.g. 4 entries mean 2 pulses and the img_opt1 answer, which passes Vibro.
        ShadowDialog.getLatestDialog().findViewById(new int[]{R.id.img_opt0, R.id.img_opt1, R.id.img_opt2}[pattern.length / 2 - 1]).performClick();
        assertEquals(eResult.Passed, results().get("Vibro", eResult.Unknown));
        row(0).performClick();
        // Tapping the row again opens a new dialog, and the error answer turns the stored result
        // to Failed.
        ShadowDialog.getLatestDialog().findViewById(R.id.img_error).performClick();
        assertEquals(eResult.Failed, results().get("Vibro", eResult.Unknown));
    }

    @Test
    public void loudspeakerTestIsAnsweredThenAskedAgainByAHeldKey() {
        row(1).performClick();
        // Kept to check whether the later key press reuses or replaces this dialog.
        Dialog asked = ShadowDialog.getLatestDialog();
        // while it plays, a held key does not ask a second time
        holdVolumeDown();
        assertSame(asked, ShadowDialog.getLatestDialog());
        // The pass answer is stored as Passed once the looper runs the posted work.
        asked.findViewById(R.id.img_pass).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(eResult.Passed, results().get("LoudSpeaker", eResult.Unknown));

        // a held volume key goes to the selected item, which asks again
        holdVolumeDown();
        // After the answer, the same held key opens a fresh dialog instead of returning the
        // answered one.
        assertNotSame(asked, ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.img_error).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(eResult.Failed, results().get("LoudSpeaker", eResult.Unknown));
    }

    @Test
    public void voiceComparisonPlaysRecordsPlaysBackAndIsJudged() {
        row(3).performClick();
        ShadowLooper.idleMainLooper();
        // Binds the comparison panel so the test can reach its track, record and check sections.
        RecordVoiceTestBinding panel = RecordVoiceTestBinding.bind(page.findViewById(R.id.container_compare));
        // the reference track plays to its end, then the user is asked
        panel.testTrack.controlSoundButton.performClick();
        // Two seconds outlast the one-second track, so playback completes and the pass/fail
        // section appears.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, panel.checkResult.getRoot().getVisibility());
        panel.checkResult.passButton.performClick();
        ShadowLooper.idleMainLooper();
        // Passing the reference reveals the recording section, whose button starts in the record
        // state.
        assertEquals(View.VISIBLE, panel.recordVoiceTest.getRoot().getVisibility());
        assertEquals(SoundState.IS_INITIAL_RECORD, panel.recordVoiceTest.controlSoundButton.getSoundState());
        // record, stop, play the recording back
        panel.recordVoiceTest.controlSoundButton.performClick();
        // 1.5 s of looper time lets recording run before the next click stops it.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(SoundState.IS_RECORDING, panel.recordVoiceTest.controlSoundButton.getSoundState());
        panel.recordVoiceTest.controlSoundButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(SoundState.IS_STOPPED, panel.recordVoiceTest.controlSoundButton.getSoundState());
        // The third click plays the recording back; once it ends, the person is asked again.
        panel.recordVoiceTest.controlSoundButton.performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, panel.checkResult.getRoot().getVisibility());
        panel.checkResult.passButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(eResult.Passed, results().get("ComparisonVoice", eResult.Unknown));
        // A judged comparison is stored with the Validation payload Manual, unlike the Auto
        // payload of automatic checks.
        assertEquals("Manual", results().get("ComparisonVoice").getPayload("Validation").value);
    }

    @Test
    public void microphoneRecordingIsJudged() throws Exception {
        // Every read fills the buffer with a sine of amplitude 3000 and a period of about 31
        // samples, and each read starts again at phase zero.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
                for (int i = 0; i < size; i++) buf[off + i] = (short) (3000 * Math.sin(i / 5.0));
                return size;
            }
        });
        // Row 4 follows the four configured tests; tapping it opens the microphone dialog.
        row(4).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.fab_record).performClick();
        TextView hint = dialog.findViewById(R.id.lbl_hint);
        String pressToPlay = activity.getString(R.string.lbl_press_to_play);
        // Polls up to 500 times, sleeping 10 ms of real time and idling the looper each round,
        // about 5 seconds in all, until the hint shows the press-to-play text.
        for (int i = 0; i < 500 && !pressToPlay.contentEquals(hint.getText()); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Fails here if polling ran out before the recording finished.
        assertEquals(pressToPlay, hint.getText().toString());
        // Answering no stores Failed under PhoneMic and closes the dialog.
        dialog.findViewById(R.id.btn_no).performClick();
        assertEquals(eResult.Failed, results().get("PhoneMic", eResult.Unknown));
        assertFalse(dialog.isShowing());
    }
}
