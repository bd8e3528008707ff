package app.diagnostics.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.google.gson.JsonObject;
import com.obdadex.nsystest.App;
import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Configuration;
import com.obdadex.nsystest.model.Results;
import com.obdadex.nsystest.model.eResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;
import java.util.Arrays;
import java.util.Collections;

import app.ui.binding.RecordVoiceTestBinding;
import sound.SoundState;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioTestFragmentTest {
    private ActivityController<TmpHost> controller;
    private AudioTestFragment page;

    @Before
    public void setUp() {
        App app = App.Companion.getInstance();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        app.getConfiguration().init(Collections.singletonList(new Configuration.Page("Audio", Arrays.asList(
                new Configuration.Group("Vibro", Collections.singletonList(new Configuration.Test("Vibro", new JsonObject()))),
                new Configuration.Group("Speakers", Collections.singletonList(new Configuration.Test("ComparisonVoice", null))),
                new Configuration.Group("Microphones", Collections.emptyList())))));
        controller = Robolectric.buildActivity(TmpHost.class).setup();
        page = AudioTestFragment.newInstance();
        controller.get().getSupportFragmentManager().beginTransaction().add(4242, page).commitNow();
        page.setActive(true);
        page.getView().findViewById(R.id.btn_got_it).performClick();
        app.getMicTester().stop();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        ShadowAudioRecord.clearSource();
    }

    private View row(int index) {
        return ((LinearLayout) page.getView().findViewById(R.id.controls)).getChildAt(index);
    }

    private static Results results() {
        return App.Companion.getInstance().getResults();
    }

    @Test
    public void vibrationAsksHowManyPulsesWereFelt() {
        row(0).performClick();
        long[] pattern = shadowOf(page.requireContext().getSystemService(Vibrator.class)).getPattern();
        int pulses = pattern.length / 2;
        ShadowDialog.getLatestDialog().findViewById(new int[]{R.id.img_opt0, R.id.img_opt1, R.id.img_opt2}[pulses - 1]).performClick();
        assertEquals(eResult.Passed, results().get("Vibro", eResult.Unknown));
        row(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.img_error).performClick();
        assertEquals(eResult.Failed, results().get("Vibro", eResult.Unknown));
    }

    @Test
    public void voiceComparisonPlaysRecordsPlaysBackAndIsJudged() {
        row(1).performClick();
        ShadowLooper.idleMainLooper();
        RecordVoiceTestBinding panel = RecordVoiceTestBinding.bind(page.getView().findViewById(R.id.container_compare));
        // the reference track plays to its end, then the user is asked
        panel.testTrack.controlSoundButton.performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, panel.checkResult.getRoot().getVisibility());
        panel.checkResult.passButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, panel.recordVoiceTest.getRoot().getVisibility());
        assertEquals(SoundState.IS_INITIAL_RECORD, panel.recordVoiceTest.controlSoundButton.getStateButton());
        // record, stop, play the recording back
        panel.recordVoiceTest.controlSoundButton.performClick();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(SoundState.IS_RECORDING, panel.recordVoiceTest.controlSoundButton.getStateButton());
        panel.recordVoiceTest.controlSoundButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(SoundState.IS_STOPPED, panel.recordVoiceTest.controlSoundButton.getStateButton());
        panel.recordVoiceTest.controlSoundButton.performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, panel.checkResult.getRoot().getVisibility());
        panel.checkResult.passButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(eResult.Passed, results().get("ComparisonVoice", eResult.Unknown));
        assertEquals("Manual", results().get("ComparisonVoice").getPayload("Validation").value);
    }

    @Test
    public void microphoneRecordingIsJudged() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
                for (int i = 0; i < size; i++) buf[off + i] = (short) (3000 * Math.sin(i / 5.0));
                return size;
            }
        });
        row(2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.fab_record).performClick();
        TextView hint = dialog.findViewById(R.id.lbl_hint);
        String pressToPlay = page.getString(R.string.lbl_press_to_play);
        for (int i = 0; i < 500 && !pressToPlay.contentEquals(hint.getText()); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(pressToPlay, hint.getText().toString());
        dialog.findViewById(R.id.btn_no).performClick();
        assertEquals(eResult.Failed, results().get("PhoneMic", eResult.Unknown));
        assertFalse(dialog.isShowing());
    }
}
