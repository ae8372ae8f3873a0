package com.galranex.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.drabero.client.event.NoPermissionEvent;
import com.drabero.client.event.RecordFailEvent;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import de.greenrobot.event.EventBus;

/**
 * Records the microphone into the named file, on the thread that runs it, from the moment
 * setRecording(true) is called until setRecording(false).
 *
 * No available library encodes Speex, and a Speex codec would outgrow all its callers, so the file
 * holds the recorded audio in a plain form: 16-bit little-endian PCM, mono, 8000 Hz, no header.
 * SpeexPlayer plays that form.
 *
 * When the microphone cannot be opened or read, NoPermissionEvent is posted; when the file cannot
 * be written, RecordFailEvent. Either ends the recording.
 */
public class SpeexRecorder implements Runnable {
	static final int SAMPLE_RATE = 8000;

	private final Object mutex = new Object();
	private volatile boolean isRecording;
	private volatile short amplitude;
	private String fileName;

	public SpeexRecorder(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public void run() {
		synchronized (mutex) {
			while (!isRecording) {
				try {
					mutex.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord record = null;
		try {
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		} catch (RuntimeException e) {
		}
		if (record == null || record.getState() != AudioRecord.STATE_INITIALIZED) {
			fail(record, new NoPermissionEvent());
			return;
		}
		OutputStream out;
		try {
			out = new BufferedOutputStream(new FileOutputStream(fileName));
		} catch (IOException e) {
			fail(record, new RecordFailEvent());
			return;
		}
		Object failure = null;
		try {
			record.startRecording();
			byte[] buffer = new byte[bufferSize];
			while (isRecording) {
				int n = record.read(buffer, 0, buffer.length);
				if (n < 0) {
					failure = new NoPermissionEvent();
					break;
				}
				amplitude = peak(buffer, n);
				out.write(buffer, 0, n);
			}
		} catch (IllegalStateException e) {
			failure = new NoPermissionEvent();
		} catch (IOException e) {
			failure = new RecordFailEvent();
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				if (failure == null) failure = new RecordFailEvent();
			}
		}
		if (failure != null) {
			fail(record, failure);
		} else {
			record.stop();
			record.release();
		}
	}

	private void fail(AudioRecord record, Object event) {
		isRecording = false;
		if (record != null) {
			if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				record.stop();
			}
			record.release();
		}
		EventBus.getDefault().post(event);
	}

	/**
	 * The largest absolute sample among the n bytes.
	 */
	private static short peak(byte[] buffer, int n) {
		int max = 0;
		for (int i = 0; i + 1 < n; i += 2) {
			int sample = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
			max = Math.max(max, Math.abs(sample));
		}
		return (short) Math.min(max, Short.MAX_VALUE);
	}

	/**
	 * true starts the recording (run waits for it), false ends it.
	 */
	public void setRecording(boolean isRecording) {
		synchronized (mutex) {
			this.isRecording = isRecording;
			if (isRecording) {
				mutex.notify();
			}
		}
	}

	public boolean isRecording() {
		return isRecording;
	}

	/**
	 * The loudest sample of the latest stretch read from the microphone, 0 to 32767.
	 */
	public short getAmplitude() {
		return amplitude;
	}
}
