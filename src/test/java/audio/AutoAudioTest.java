package audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;

import com.obdadex.nsystest.App;
import com.obdadex.nsystest.model.Results;
import com.obdadex.nsystest.model.eResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class AutoAudioTest {

    /** Feeds 44.1 kHz samples at about real speed: a quiet start, then the three tones when toned. */
    private static ShadowAudioRecord.AudioRecordSource source(boolean toned) {
        final int[] pos = {0};
        return new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
                for (int i = 0; i < size; i++, pos[0]++) {
                    double v = 0;
                    if (toned && pos[0] > 33075)
                        for (double f : new double[]{2890, 4913, 6647}) v += .2 * Math.sin(2 * Math.PI * f * pos[0] / 44100);
                    buf[off + i] = (short) (v * 32767);
                }
                try {
                    Thread.sleep(size * 1000L / 44100);
                } catch (InterruptedException ignored) {
                }
                return size;
            }
        };
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void automaticRunPassesOnTonesFailsOnSilenceAndNeverDowngradesAPassedKey() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // the first recording (Speaker to VideoMic) holds the tones, the second (LoudSpeaker to VideoMic) is silent
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> recorders = new IdentityHashMap<>();
        ShadowAudioRecord.setSourceProvider(record -> recorders.computeIfAbsent(record, r -> source(recorders.isEmpty())));
        HashSet<String> keys = new HashSet<>(Arrays.asList("Speaker", "LoudSpeaker", "VideoMic"));
        assertTrue(FullAutoTester.hasAlternativePair(keys));
        assertFalse(FullAutoTester.hasAlternativePair(new HashSet<>(Arrays.asList("Speaker", "PhoneMic"))));

        FullAutoTester tester = new FullAutoTester(keys);
        AtomicBoolean ended = new AtomicBoolean();
        tester.getResult().observeForever(step -> ended.compareAndSet(false, step == null));
        assertTrue(tester.start3());
        for (int i = 0; i < 1500 && !ended.get(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(ended.get());
        assertEquals(2, recorders.size());
        Results results = App.Companion.getInstance().getResults();
        assertEquals(eResult.Passed, results.get("Speaker", eResult.Unknown));
        assertEquals(eResult.Failed, results.get("LoudSpeaker", eResult.Unknown));
        assertEquals(eResult.Passed, results.get("VideoMic", eResult.Unknown));
        assertEquals("Auto", results.get("VideoMic").getPayload("Validation").value);
    }

    @Test
    public void vibrationPassesOnlyWhenTheEnergyRisesAbovePiTimesTheBaseline() {
        FullAutoTester tester = new FullAutoTester(new HashSet<>(Arrays.asList("Vibro", "VideoMic")));
        assertTrue(feedClaps(tester, 400));
        assertFalse(feedClaps(tester, 170));
    }

    /** A baseline of amplitude 100, then the vibration heard at the given amplitude. */
    private static boolean feedClaps(FullAutoTester tester, int loud) {
        ClapDetector detector = new ClapDetector(tester);
        short[] block = new short[4410];
        boolean passed = false;
        for (int n = 0; n < 20 && !passed; n++) {
            Arrays.fill(block, (short) (n < 8 ? 100 : loud));
            passed = detector.accept(block, block.length, null);
            ShadowLooper.idleMainLooper();
        }
        detector.close();
        return passed;
    }
}
