/*
 * Keeps the microphone recording on a worker thread and discards every sample it reads. The
 * volatile field holds the current worker, and that worker loops only while the field still points
 * at it. stop() just clears the field, so the loop ends after its next read and the record is
 * released in finally. A later start() begins a new thread.
 */
package audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * The app-wide microphone tester: while running, it captures from the microphone on its own thread.
 */
public class MicBackgroundTester {
    private static final int RATE = 44100;
    private final Context context;
    private volatile Thread thread;

    public MicBackgroundTester(Context context) {
        this.context = context.getApplicationContext();
    }

    @SuppressLint("MissingPermission")
    public synchronized void start() {
        if (thread != null) return;
        thread = new Thread(() -> {
            // getMinBufferSize may return a negative error code. Math.max keeps the record buffer
            // at RATE bytes or more and the read array at 1024 shorts or more.
            int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(size, RATE));
            short[] buffer = new short[Math.max(size, 1024)];
            try {
                record.startRecording();
                while (thread == Thread.currentThread() && record.read(buffer, 0, buffer.length) >= 0) { }
            } catch (RuntimeException ignored) {
            } finally {
                record.release();
            }
        }, "MicBackgroundTester");
        thread.start();
    }

    public synchronized void stop() {
        thread = null;
    }

    public boolean isRunning() {
        return thread != null;
    }

    public boolean isHeadsetPlugged() {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am != null && am.isWiredHeadsetOn();
    }
}
