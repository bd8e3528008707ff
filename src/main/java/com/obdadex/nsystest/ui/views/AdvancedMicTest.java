/*
 * A microphone test view. Before a recording exists, the button starts or stops recording up to
 * five seconds of mono 16-bit audio at 44.1 kHz on a background thread. Afterwards the same button
 * plays the recording back or stops it. The recording thread posts silence and level messages to a
 * handler on the main thread, which updates a hint and a progress circle. bind must run before any
 * click because it sets the views, handler, callback and step. The user's Yes/No choice, or a
 * recording thread that won't stop, writes a Result to the step and ends the test.
 */
package com.obdadex.nsystest.ui.views;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.diagnostics.fragments.AudioTestFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.eResult;

import java.nio.ShortBuffer;

import logging.AppLog;
import testing.TestResultSink;
import audio.SilenceDetector;

public class AdvancedMicTest extends LinearLayout implements View.OnClickListener, AudioTrack.OnPlaybackPositionUpdateListener {

	@SuppressWarnings("WeakerAccess")
	private class RecordingThread extends Thread {
		private final short[] readBuffer;
		
		RecordingThread() throws Exception {
			// Returns 0 or a negative error code when this rate or format is unsupported.
			int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNELS == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
			if (minBufferSize <= 0)
				throw new Exception("Unsupported record profile");
			
			// The minimum size is in bytes, but it is used here as a count of shorts. This one
			// buffer is reused for every read.
			readBuffer = new short[minBufferSize];
		}
		
		private short[] recordSamples(int source) {
			// Capacity is SAMPLES_COUNT, which is 44100 × 1 × 5 = 220500 samples, zero-filled at
			// the start.
			ShortBuffer writeBuffer = ShortBuffer.allocate(SAMPLES_COUNT);
			AudioRecord recorder = null;
			try {
				recorder = new AudioRecord(source, SAMPLE_RATE, CHANNELS == 1? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, readBuffer.length);
				// A recorder in any state other than stopped is treated as unusable, and no
				// recording happens.
				if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
					return null;
				}
				SilenceDetector silence = new SilenceDetector(SAMPLE_RATE, SILENCE_RMS_THRESHOLD_DB, MIN_SILENCE_DURATION, CONSECUTIVE_SILENT_RMS_TO_ABORT);
				recorder.startRecording();
				while (!Thread.interrupted()) {
					int read = recorder.read(readBuffer, 0, readBuffer.length);
					if (read == AudioRecord.ERROR_INVALID_OPERATION || read == AudioRecord.ERROR_BAD_VALUE) {
						continue;
					}
					if (read <= 0) {
						continue;
					}
					
					// Silent chunks are not stored and do not advance progress. They only make the
					// hint show the silence message.
					if (silence.isSilent(readBuffer, read)) {
						messageHandler.sendEmptyMessage(MSG_SILENCE);
						continue;
					}
					
					// Save what we read from the MIC into recorded sound buffer
					writeBuffer.put(readBuffer, 0, Math.min(read, writeBuffer.remaining()));
					
					// This is checked after the copy, so recording ends once the free space is
					// smaller than this chunk. For example, with 1000 free and 800 read, 200
					// remain and the loop stops, leaving those 200 as zeros.
					if (read > writeBuffer.remaining()) {
						// stop recording after we have enough data
						break;
					}
					
					// Evaluate recorded data and issue UI update
					int maxVal = Math.abs(readBuffer[0]);
					// Only the first quarter of the chunk is scanned for the peak. A read of 1024
					// samples checks indices 0 to 255.
					for (int i = 1; read / 4 > i; i++)
						maxVal = Math.max(maxVal, Math.abs(readBuffer[i]));
					// arg1 carries the number of samples stored so far and arg2 the peak, both
					// read by updateLevel.
					Message.obtain(messageHandler, MSG_LEVEL, writeBuffer.position(), maxVal).sendToTarget();
				}
				recorder.stop();
				// Returns the full backing array, so after an early stop the unfilled tail is
				// zeros.
				return writeBuffer.array();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (recorder != null)
					recorder.release();
			}
			
			return null;
		}
		
		@Override
		public void run() {
			// Runs off the main thread. Clearing recordingThread makes later stopRecording calls
			// return at once, and the UI reset is posted to the main thread.
			recordedSamples = recordSamples(step.getAudioSource());
			recordingThread = null;
			messageHandler.post(() -> resetPlayUi());
		}
	}
	
	private AudioTestFragment callback;
	private TestResultSink step;
	private FloatingActionButton recordButton;
	private TextView hintLabel;
	private CircleProgress progressCircle;
	private RecordingThread recordingThread;
	/**
	 * Assigned only by the recording thread. Once it is non-null, clicks play back instead of
	 * recording.
	 */
	private short[] recordedSamples;
	private AudioTrack playbackTrack;
	private Handler messageHandler;
	
	private void updateLevel(Message msg) {
		if (MSG_SILENCE == msg.what) {
			hintLabel.setText(R.string.lbl_silence);
		} else if (MSG_LEVEL == msg.what) {
			if (!hintLabel.getText().equals(""))
				hintLabel.setText("");
			int maxVal = Math.abs(msg.arg2);
			// Scales the peak onto 0..30. For example, 3000 × 30 / 6000 gives 15 and a border of
			// 15. Peaks of 6000 or more cap at 30, which gives a border of 0.
			int level = Math.min(maxVal * MAX_RADIUS / MAX_AMPLITUDE, MAX_RADIUS);
			progressCircle.setBorderWidth(MAX_RADIUS - level);
			// The fraction of the buffer filled: 110250 of 220500 gives 0.5.
			progressCircle.setProgress(msg.arg1 / (float) SAMPLES_COUNT);
		}
	}
	
	public AdvancedMicTest(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void bind(AudioTestFragment callback, TestResultSink step) {

		this.callback = callback;
		this.step = step;

		// Setup UI
		TextView titleView = this.findViewById(R.id.lbl_title);
		titleView.setText(step.getTitle());

		recordButton = this.findViewById(R.id.fab_record);
		recordButton.setOnClickListener(this);

		hintLabel = this.findViewById(R.id.lbl_hint);

		progressCircle = this.findViewById(R.id.circle_progress);
		progressCircle.setIncrementDuration(16);
		progressCircle.setBorderColor(getResources().getColor(R.color.colorPrimaryDark));

		View btnPass = findViewById(R.id.btn_yes);
		btnPass.setOnClickListener(this::onYesClicked);

		View btnFail = findViewById(R.id.btn_no);
		btnFail.setOnClickListener(this::onNoClicked);
		
		// The handler is bound to the main looper so messages from the recording thread touch
		// views only on the UI thread.
		messageHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				updateLevel(msg);
			}
		};
	}

	public void release() {
		stopRecording();

		if (playbackTrack != null) {
			playbackTrack.stop();
			playbackTrack.release();
			playbackTrack = null;
		}
	}

	private void onYesClicked(View v) {
		Result result = new Result(eResult.Passed);
		result.putPayload("Validation", "Manual", 0, null);
		step.setResult(result);
		callback.onTestFinished(null);
	}
	
	private void onNoClicked(View v) {
		Result result = new Result(eResult.Failed);
		result.putPayload("Validation", "Manual", 0, null);
		step.setResult(result);
		callback.onTestFinished(null);
	}

	private void resetPlayUi() {
		recordButton.setImageResource(R.drawable.ic_play_50dp);
		hintLabel.setText(R.string.lbl_press_to_play);
		progressCircle.setVisibility(INVISIBLE);
	}

	private void startRecording() {
		try {
			recordingThread = new RecordingThread();
			recordingThread.start();
			recordButton.setImageResource(R.drawable.ic_stop_50dp);
			hintLabel.setText("");
			progressCircle.setVisibility(VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopPlayback() {
		if (playbackTrack != null) {
			playbackTrack.stop();
			recordButton.setImageResource(R.drawable.ic_play_50dp);
			hintLabel.setText(R.string.lbl_press_to_play);
		}
	}

	private void startPlayback() {
		if (recordedSamples == null || recordedSamples.length == 0)
			return;

		// A click during playback stops it instead of restarting it.
		if (playbackTrack != null && AudioTrack.PLAYSTATE_STOPPED != playbackTrack.getPlayState()) {
			stopPlayback();
			return;
		}

		try {
			if (playbackTrack != null) {
				// A static track keeps its data, so rewinding to 0 replays the same recording
				// without writing it again.
				playbackTrack.setPlaybackHeadPosition(0);
			} else {
				// The size is given in bytes, at 2 per sample: 220500 samples need 441000 bytes.
				playbackTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, recordedSamples.length *
					// One short needs 2 bytes
					2, AudioTrack.MODE_STATIC);
				playbackTrack.write(recordedSamples, 0, recordedSamples.length);
				// The marker sits at the last frame, so onMarkerReached fires at the end and
				// restores the play UI.
				playbackTrack.setNotificationMarkerPosition(recordedSamples.length);
				playbackTrack.setPlaybackPositionUpdateListener(this);
			}
			playbackTrack.play();
			recordButton.setImageResource(R.drawable.ic_stop_50dp);
			hintLabel.setText(R.string.lbl_press_to_stop);
		} catch (IllegalArgumentException | IllegalStateException e) {
			e.printStackTrace();
			// Dropping the track makes the next click build a new one.
			playbackTrack = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (recordedSamples == null) {
			// A plugged-in headset blocks recording and shows a message instead.
			if (callback.isHeadsetPlugged()) {
				Toast.makeText(getContext(), R.string.msg_headset_plugged, Toast.LENGTH_SHORT).show();
			} else if (recordingThread == null) {
				startRecording();
			} else {
				stopRecording();
			}
		} else {
			startPlayback();
		}
	}

	public void stopRecording() {
		Thread thread = recordingThread;
		if (thread == null)
			return;
		// The interrupt ends the read loop at its next check, and join waits at most 500 ms.
		thread.interrupt();
		try {
			thread.join(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// If the thread is still running after the wait, its reference is dropped and the test is
		// recorded as failed and finished.
		if (thread.isAlive()) {
			recordingThread = null;
			AppLog.error("AdvancedMicTest", "Failed to interrupt the recording thread");
			Toast.makeText(getContext(), R.string.msg_test_failed, Toast.LENGTH_LONG).show();
			Result result = new Result(eResult.Failed);
			result.putPayload("Validation", "Manual", 0, null);
			step.setResult(result);
			callback.onTestFinished(null);
		}
	}

	@Override
	public void onMarkerReached(AudioTrack track) {
		stopPlayback();
	}

	@Override
	public void onPeriodicNotification(AudioTrack track) {
	}

	public void setTestEnabled(boolean enabled) {
		// Once a recording exists, the hint belongs to playback and is left unchanged.
		if (recordedSamples != null && recordedSamples.length != 0)
			return;
		
		hintLabel.setText(!enabled ? R.string.msg_headset_plugged : R.string.lbl_press_to_test);
	}
	
	private static final int SAMPLE_RATE = 44100;
	private static final int SECONDS_TIMEOUT = 5;
	private static final int CONSECUTIVE_SILENT_RMS_TO_ABORT = 10;
	private static final int MSG_SILENCE = 1;
	private static final int MSG_LEVEL = 2;
	private static final int CHANNELS = 1;
	private static final float SILENCE_RMS_THRESHOLD_DB = 1;
	private static final int MIN_SILENCE_DURATION = 750;
	private static final int SAMPLES_COUNT = SAMPLE_RATE * CHANNELS * SECONDS_TIMEOUT;
	private static final int MAX_AMPLITUDE = 6000;
	private static final int MAX_RADIUS = 30;
}
