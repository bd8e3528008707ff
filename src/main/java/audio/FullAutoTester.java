/*
 * Runs an automatic audio self-test on a background thread: for each selected output and each
 * selected microphone source, it records 44.1 kHz mono 16-bit audio and hands each buffer to a
 * SampleSink, which decides whether the output was heard. Outcomes are written into the app-wide
 * Results under each mic label and each output label, and a StepResultEvent goes out on EventBus
 * after every finished step. Progress reaches observers as TestStep values through LiveData, and a
 * null value marks the end of a run. start() launches at most one TestThread at a time, and stop()
 * ends it and waits for it. The PhoneMic with Speaker pair is never run.
 */
package audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obdadex.nsystest.App;
import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.Results;
import com.obdadex.nsystest.model.eResult;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import events.PayloadEvent;
import events.StepResultEvent;
import logging.AppLog;
import org.greenrobot.eventbus.ThreadMode;

import app.device2.SystemUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FullAutoTester {
    private static final String TAG = "FullAutoTest";

    /**
     * The test thread and the sinks write here with postValue: one TestStep when a step begins,
     * more as buffers are judged, and null when the run ends.
     */
    private final MutableLiveData<TestStep> resultLiveData = new MutableLiveData<>();
    /**
     * This list and outputList are filled once, in enum declaration order, and that order fixes
     * the order in which pairs are tested.
     */
    private final List<MicSource> micList = new ArrayList<>();
    private final List<OutputType> outputList = new ArrayList<>();
    /**
     * Bound to the main looper, so post() runs sink work such as audio routing and tone playback
     * on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Non-null while a run is active, which makes start() refuse a second run. Both run() and
     * stopTest() clear it.
     */
    private TestThread tester;

    /**
     * Returns true only if the keys contain a mic label and an output label whose pair would
     * actually run. For example, {"PhoneMic","Speaker"} gives false, because that is the skipped
     * pair, while adding "LoudSpeaker" gives true.
     */
    public static boolean hasAlternativePair(Set<String> resultKeys) {
        for(MicSource micSource : MicSource.values()) {
            if(resultKeys.contains(micSource.label))
                for(OutputType outputType : OutputType.values())
                    if(!isPhoneMicSpeaker(micSource, outputType) && resultKeys.contains(outputType.label))
                        return true;
        }
        return false;
    }

    private static boolean isPhoneMicSpeaker(MicSource micSource, OutputType outputType) {
        return MicSource.PhoneMic == micSource && OutputType.Speaker == outputType;
    }

    /**
     * Keys that match no label are ignored. If no labels match, both lists stay empty and a run
     * only posts null.
     */
    public FullAutoTester(Set<String> resultKeys) {
        for(MicSource micSource : MicSource.values())
            if(resultKeys.contains(micSource.label))
                micList.add(micSource);

        for(OutputType outputType : OutputType.values())
            if(resultKeys.contains(outputType.label))
                outputList.add(outputType);
    }

    /**
     * Used for every output except Vibro. The ToneDetector plays the tones itself and listens for
     * them.
     */
    private SampleSink openRecorder(OutputType type) throws IOException {
        return new ToneDetector(this, type);
    }

    private SampleSink openVibroRecorder() {
        return new ClapDetector(this);
    }

    public LiveData<TestStep> getResult() {
        return resultLiveData;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * postValue may be called from any thread. If several values are posted before the main thread
     * handles them, observers see only the latest.
     */
    void postStep(TestStep step) {
        resultLiveData.postValue(step);
    }

    /**
     * Returns false and does nothing while a run is active. Each successful call creates a new
     * thread, because a Thread cannot be started twice.
     */
    public synchronized boolean start() {
        if(null != tester) return false;
        tester = new TestThread();
        tester.start();
        return true;
    }

    public synchronized void stop() {
        // Read once: the thread clears the field without the lock when it ends.
        TestThread thread = tester;
        // stopTest() joins the thread, so this call blocks until the current buffer read ends and
        // run() returns. Because the method is synchronized, start() waits during that time as
        // well.
        if (thread != null) thread.stopTest();
    }

    /**
     * accept receives the shared buffer, the number of valid samples in it and a fresh TestStep it
     * may fill and post. It returns true once the output is detected, which ends the step as
     * passed. close undoes whatever the sink started.
     */
    interface SampleSink extends Closeable {
        boolean accept(short[] samples, int count, TestStep step);
    }

    /**
     * label is the key used in Results and in resultKeys, and audioSource is passed to
     * AudioRecord.
     */
    enum MicSource {
        PhoneMic("PhoneMic", MediaRecorder.AudioSource.MIC, R.string.test_phone_mic, R.drawable.ic_microphone_call_120dp),
        CamcorderMic("VideoMic", MediaRecorder.AudioSource.CAMCORDER, R.string.test_camcorder_mic, R.drawable.ic_microphone_camcorder_120dp);

        final String label;
        final int audioSource;
        final int titleRes;
        final int iconRes;

        MicSource(String label, int audioSource, int titleRes, int iconRes) {
            this.label = label;
            this.audioSource = audioSource;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }
    }
    /**
     * Vibro is judged by a ClapDetector, and each other output by a ToneDetector.
     */
    enum OutputType {
        Vibro("Vibro", R.string.test_vibro, R.drawable.ic_vibro_120dp),
        Speaker("Speaker", R.string.test_speaker, R.drawable.ic_speaker_120dp),
        LoudSpeaker("LoudSpeaker", R.string.test_speakerphone, R.drawable.ic_speakerphone_120dp);

        public final String label;
        public final int titleRes;
        public final int iconRes;

        OutputType(String label, int titleRes, int iconRes) {
            this.label = label;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }
    }

    /**
     * create leaves bandResults null. ToneDetector replaces it with one entry per band on every
     * accept call.
     */
    public static class TestStep {
        public int outputIconRes;
        public int micIconRes;
        public int titleRes;
        public int descRes;
        public Boolean[] bandResults;
        public boolean passed;

        static TestStep create(MicSource micSource, OutputType outputType, boolean passed) {
            TestStep step = new TestStep();
            step.outputIconRes = outputType.iconRes;
            step.micIconRes = micSource.iconRes;
            step.titleRes = outputType.titleRes;
            step.descRes = micSource.titleRes;
            step.passed = passed;
            return step;
        }
    }

    private class TestThread extends Thread {
        /**
         * Cleared from another thread by stopTest(). It is volatile so the loops in run() and
         * readUntilDetected see the change.
         */
        private volatile boolean running = true;
        private PayloadEvent.Payload payload;

        boolean isRunning() {
            return running;
        }

        /**
         * Posts a not-yet-passed step first so observers can show the pair under test. A Recorder
         * that fails to open counts as a failure. If the test is stopped during the step, nothing
         * is posted or saved, so that pair's labels keep the Unknown value written at the start of
         * run().
         */
        private void runStep(MicSource micSource, OutputType outputType, Results results) {
            if (!running) return;
            resultLiveData.postValue(TestStep.create(micSource, outputType, false));
            boolean passed = false;
            try (Recorder recorder = new Recorder(micSource)) {
                passed = recorder.readUntilDetected(outputType);
            } catch (Exception e) {
                AppLog.logException(TAG, "Failed to open " + micSource.label, e);
            }
            if (!running) return;
            EventBus.getDefault().post(new StepResultEvent(passed));
            // The mic and the output both receive the same outcome. Because saveResult never
            // overwrites Passed, a label passes if any of its pairs passed: if PhoneMic fails with
            // LoudSpeaker but CamcorderMic passes with it, LoudSpeaker ends as Passed.
            saveResult(results, outputType.label, passed);
            saveResult(results, micSource.label, passed);
        }

        private void saveResult(Results results, String resultKey, boolean passed) {
            // Save the result only if not passed previously
            eResult prev = results.get(resultKey, eResult.Unknown);
            eResult newResult = passed ? eResult.Passed : eResult.Failed;
            // Unknown and Failed are both replaced. A Passed value stays, so a later Failed cannot
            // override it.
            if (eResult.Passed != prev) {
                Result result = new Result(newResult);
                result.putPayload("Validation", "Auto", 0, null);
                results.set(resultKey, result);
            }
        }

        /**
         * Sets the flag before joining. The running step notices it at the next check of
         * isRunning() in its read loop.
         */
        public void stopTest() {
            running = false;
            try {
                join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The thread may already have cleared the field at the end of run(). Clearing it here
            // as well lets start() be called again.
            tester = null;
        }

        /**
         * Called on the main thread for each PayloadEvent while the thread is registered, which is
         * between the start and end of run().
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(PayloadEvent event) {
            payload = event.payload;
        }

        @Override
        public void run() {
            EventBus.getDefault().register(this);

            Results results = App.Companion.getInstance().getResults();
            // One shared Unknown Result resets every selected label before testing begins, so
            // values from an earlier run do not linger. saveResult later puts new Result objects
            // in place rather than changing this one.
            final Result unknown = new Result(eResult.Unknown);
            unknown.putPayload("Validation", "Auto", 0, null);
            for(MicSource micSource : micList)
                results.set(micSource.label, unknown);
            for(OutputType outputType : outputList)
                results.set(outputType.label, unknown);

            // Outputs form the outer loop, so every mic is tried against one output before moving
            // on. The label lets a stop inside the inner loop leave both loops.
            outer_cycle:
            for(OutputType outputType : outputList) {
                for(MicSource micSource : micList) {
                    if(!running) break outer_cycle;
                    if(!isPhoneMicSpeaker(micSource, outputType))
                        runStep(micSource, outputType, results);
                }
                if(!running) break;
                // Pauses for one second after each output. The pause is skipped once the test has
                // been stopped.
                SystemUtils.sleepQuietly(1000L);
            }

            // Clearing the field makes start() usable again, and the null posted next tells
            // observers the run is over.
            tester = null;
            resultLiveData.postValue(null);
            EventBus.getDefault().unregister(this);
        }

        private class Recorder implements Closeable {
            private final short[] buffer;
            private final AudioRecord audioRecord;
            private final MicSource micType;

            public Recorder(MicSource micType) throws Exception {
                this.micType = micType;

                // Asks for the minimum buffer size for 44.1 kHz mono 16-bit recording. A zero or
                // negative result is treated as an unsupported profile.
                int min = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                if(min <= 0)
                    throw new Exception("Unsupported record profile");
                // The buffer holds min shorts, and the same count is passed to AudioRecord as its
                // buffer size.
                this.buffer = new short[min];

                audioRecord = new AudioRecord(micType.audioSource, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buffer.length);
                // close() is not called when this constructor throws, so a failed start releases
                // the record here.
                try {
                    // A record that is not in the stopped state before starting is treated as
                    // unusable.
                    if(audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED)
                        throw new Exception("Failed to start recording");
                    audioRecord.startRecording();
                } catch (Exception e) {
                    audioRecord.release();
                    throw e;
                }
            }

            /**
             * Opens the sink for this output, then reads buffer after buffer and hands each one to
             * the sink with a fresh TestStep. It stops when the sink detects the output, the test
             * is stopped, a read fails or the timeout passes.
             */
            public boolean readUntilDetected(OutputType outputType) {
                try (SampleSink sampleSink = outputType == OutputType.Vibro
                        ? openVibroRecorder()
                        : openRecorder(outputType)) {
                    int totalRead = 0;
                    while (isRunning()) {
                        int read = audioRecord.read(buffer, 0, buffer.length);
                        // A read of zero samples is retried and does not count toward the timeout.
                        if (read == 0) {
                            continue;
                        } else if (read < 0) {
                            AppLog.error(TAG, "Got error " + outputType.label + " " + read);
                            break;
                        }

                        TestStep step = TestStep.create(micType, outputType, false);
                        if (sampleSink.accept(buffer, read, step)) return true;
                        // totalRead counts samples, and the loop ends once it exceeds 1750 * 44100
                        // / 1000 = 77175, which is about 1.75 s of audio. A ToneDetector spends
                        // its first 33075 samples (0.75 s) measuring background, leaving about one
                        // second for detection.
                        totalRead += read;

                        // Timeout
                        if (1750 * 44100f / 1000 < totalRead)
                            break;
                    }
                } catch (Exception e) {
                    AppLog.logException(TAG, "Failed to open " + outputType.label, e);
                    // Marks the output as failed at once. runStep then saves false for both labels
                    // as well.
                    saveResult(App.Companion.getInstance().getResults(), outputType.label, false);
                }
                return false;
            }

            /**
             * Runs when the try-with-resources block in runStep exits, after the sink has been
             * closed.
             */
            @Override
            public void close() {
                audioRecord.stop();
                audioRecord.release();
            }
        }
    }
}
