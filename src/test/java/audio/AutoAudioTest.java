/*
 * Drives the automated audio run on MainActivity's Audio page, with input supplied through
 * ShadowAudioRecord sources. Each AudioRecord the app creates gets its own source from a provider,
 * feeding either silence or R.raw.tones at real speed. The tests then wait on the shared Results
 * for the Speaker, LoudSpeaker, PhoneMic and VideoMic keys. openAudioPage must run first in each
 * test, since it sets the configuration, hardware shadows and permissions the page reads. A
 * separate test feeds ClapDetector synthetic blocks to check its vibration threshold.
 */
package audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.view.View;

import com.google.gson.JsonObject;
import com.obdadex.nsystest.App;
import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Configuration;
import com.obdadex.nsystest.model.Results;
import com.obdadex.nsystest.model.eResult;
import com.obdadex.nsystest.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class AutoAudioTest {
    /**
     * These are the result keys every automated run must set; both run tests check all four.
     */
    private static final String[] KEYS = {"Speaker", "LoudSpeaker", "PhoneMic", "VideoMic"};

    /** Feeds 44.1 kHz samples at about real speed: a quiet start, then R.raw.tones as recorded at its own level. */
    private static ShadowAudioRecord.AudioRecordSource source(ShortBuffer tones) {
        // A one-element array lets the anonymous reader advance its position across calls; each
        // source keeps its own position.
        final int[] pos = {0};
        // The first 33075 samples (0.75 s at 44.1 kHz) are silent. After that, position pos reads
        // tone sample (pos - 33075) / 2, wrapped by the buffer's limit; for example, pos 33077
        // reads tone sample 1. A null buffer gives silence throughout.
        return new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
                // the file's 22.05 kHz samples, each twice
                for (int i = 0; i < size; i++, pos[0]++)
                    buf[off + i] = tones == null || pos[0] < 33075 ? 0 : tones.get((pos[0] - 33075) / 2 % tones.limit());
                // Sleeping size / 44100 seconds paces the reads; for example, a 4410-sample read
                // sleeps 100 ms.
                try {
                    Thread.sleep(size * 1000L / 44100);
                } catch (InterruptedException ignored) {
                }
                // The reader always reports the full size as read, so the recorder never sees a
                // short read.
                return size;
            }
        };
    }

    @After
    public void tearDown() {
        // Resets the shadow's source so the provider set in one test does not reach the next.
        ShadowAudioRecord.clearSource();
    }

    /** The Audio page with a camera, the speakers, the microphones and the given AutomatedAudio options. */
    private static ActivityController<MainActivity> openAudioPage(JsonObject options) throws Exception {
        App app = App.Companion.getInstance();
        // Permissions and the microphone feature are set before the activity is built, so the page
        // sees them during setup.
        Host.grantAll();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Every media source reports a 1000 ms duration and no preparation delay, so playback
        // steps end quickly.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The only page is Audio. It has an empty Microphones group and an AutomatedAudio group
        // whose AudioTest carries the given options, which decide whether the automatic run is
        // offered.
        app.getConfiguration().init(Collections.singletonList(new Configuration.Page("Audio", Arrays.asList(
                new Configuration.Group("Speakers", Arrays.asList(new Configuration.Test("Speaker", null), new Configuration.Test("LoudSpeaker", null))),
                new Configuration.Group("Microphones", Collections.emptyList()),
                new Configuration.Group("AutomatedAudio", Collections.singletonList(new Configuration.Test("AudioTest", options)))))));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("START_PAGE", 0)).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static JsonObject auto() {
        JsonObject auto = new JsonObject();
        auto.addProperty("Auto", true);
        return auto;
    }

    private static ShortBuffer tones() throws Exception {
        byte[] wav = App.Companion.getInstance().getResources().openRawResource(R.raw.tones).readAllBytes();
        // Skips the first 44 bytes, the size of a canonical WAV header, and reads the rest as
        // little-endian 16-bit samples.
        return ByteBuffer.wrap(wav, 44, wav.length - 44).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
    }

    @Test
    public void automaticRunOnTheAudioPageFailsEveryStepOnSilenceAndPassesThemOnTheTones() throws Exception {
        ShortBuffer tones = tones();
        // the automatic run on opening the page hears silence, the one started by its button the tones
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> recorders = new IdentityHashMap<>();
        // computeIfAbsent evaluates the size before inserting, and IdentityHashMap keys by
        // instance. The first three recorders therefore see sizes 0, 1 and 2 and get silence,
        // while the fourth and later ones get the tones.
        ShadowAudioRecord.setSourceProvider(record -> recorders.computeIfAbsent(record, r -> source(recorders.size() < 3 ? null : tones)));
        MainActivity main = openAudioPage(auto()).get();
        View page = main.getCurrentFragment().getView();
        // btn_got_it lets the automatic run that came with opening the page go ahead. On silence
        // it must fail every key and stay on page 0.
        page.findViewById(R.id.btn_got_it).performClick();
        View panel = page.findViewById(R.id.cnt_full_auto);
        // The end of the run is detected as the full-auto panel turning GONE.
        assertTrue(Host.await(() -> panel.getVisibility() == View.GONE, 20000));
        Results results = App.Companion.getInstance().getResults();
        for (String key : KEYS)
            assertEquals(key, eResult.Failed, results.get(key, eResult.Unknown));
        assertEquals(0, main.getCurrentPage());

        // The run started by the button creates recorders four to six, which hear the tones. It
        // ends by moving to page 1, so six recorders exist by then, three per run.
        page.findViewById(R.id.btn_start_auto).performClick();
        assertTrue(Host.await(() -> main.getCurrentPage() == 1, 20000));
        assertEquals(6, recorders.size());
        for (String key : KEYS)
            assertEquals(key, eResult.Passed, results.get(key, eResult.Unknown));
        // VideoMic's payload records that its verdict came from the automatic run.
        assertEquals("Auto", results.get("VideoMic").getPayload("Validation").value);
    }

    @Test
    public void pausingTheAppWhileTheAutomaticRunPassesStaysOnTheAudioPage() throws Exception {
        ShortBuffer tones = tones();
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> recorders = new IdentityHashMap<>();
        // Here every recorder hears the tones, so the very first automatic run passes.
        ShadowAudioRecord.setSourceProvider(record -> recorders.computeIfAbsent(record, r -> source(tones)));
        ActivityController<MainActivity> controller = openAudioPage(auto());
        controller.get().getCurrentFragment().requireView().findViewById(R.id.btn_got_it).performClick();
        Results results = App.Companion.getInstance().getResults();
        // every key has passed before the run's last step ends
        assertTrue(Host.await(() -> Arrays.stream(KEYS).allMatch(k -> eResult.Passed == results.get(k, eResult.Unknown)), 20000));
        // Pausing once every key has passed must keep the run's remaining step from moving the
        // pager, so the page is still 0 after the looper idles.
        controller.pause();
        ShadowLooper.idleMainLooper();
        assertEquals(0, controller.get().getCurrentPage());
    }

    @Test
    public void withoutTheAutoOptionTheAudioPageOpensWithoutTheAutomaticRun() throws Exception {
        // An options object without Auto leaves btn_start_auto hidden.
        View page = openAudioPage(new JsonObject()).get().getCurrentFragment().requireView();
        assertEquals(View.GONE, page.findViewById(R.id.btn_start_auto).getVisibility());
    }

    @Test
    public void vibrationPassesOnlyWhenTheEnergyRisesAbovePiTimesTheBaseline() {
        // Both calls share one tester, and each uses a fresh ClapDetector that is closed
        // afterwards.
        FullAutoTester tester = new FullAutoTester(new HashSet<>(Arrays.asList("Vibro", "VideoMic")));
        // Against the baseline of 100, 400 is four times louder and 170 is 1.7 times. So whether
        // energy is taken as amplitude or as its square (16 against about 2.89), only 400 clears
        // pi.
        assertTrue(feedClaps(tester, 400));
        assertFalse(feedClaps(tester, 170));
    }

    /** A baseline of amplitude 100, then the vibration heard at the given amplitude. */
    private static boolean feedClaps(FullAutoTester tester, int loud) {
        ClapDetector detector = new ClapDetector(tester);
        short[] block = new short[4410];
        boolean passed = false;
        // Blocks 0 to 7 carry the baseline of 100, and blocks 8 to 19 carry the loud level. The
        // loop stops at the first block that accept reports as passing.
        for (int n = 0; n < 20 && !passed; n++) {
            Arrays.fill(block, (short) (n < 8 ? 100 : loud));
            passed = detector.accept(block, block.length, null);
            // Idling after each block runs any work the detector posted to the main looper before
            // the next block arrives.
            ShadowLooper.idleMainLooper();
        }
        detector.close();
        return passed;
    }
}
