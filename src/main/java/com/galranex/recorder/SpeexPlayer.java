/*
 * startPlay starts a thread that streams the file into an AudioTrack, in chunks of the track's
 * minimum buffer size. pausePlay, resumePlay and stopPlay only set the volatile flags and wake
 * lock; the thread checks those flags between chunks. A pause halts the track and waits on lock
 * until resume or stop. The finally block releases the track and the stream and sets stopped, even
 * after an error.
 */
package com.galranex.recorder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.drabero.client.event.AudioPlayStopEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import de.greenrobot.event.EventBus;

/**
 * Plays a file written by SpeexRecorder (16-bit little-endian PCM, mono, 8000 Hz) on its own
 * thread. When playing ends, because the file is done or stopPlay was called, isStoped() turns
 * true and AudioPlayStopEvent is posted with the file's name (without its folder).
 */
public class SpeexPlayer {
	/**
	 * resumePlay and stopPlay change their flags and notify under this lock, so they cannot slip
	 * between the wait loop's check and its wait.
	 */
	private final Object lock = new Object();
	private String fileName;
	private volatile boolean paused;
	private volatile boolean stopped;

	public SpeexPlayer(String fileName) {
		this.fileName = fileName;
	}

	public String getPlayFileName() {
		return fileName;
	}

	public void startPlay() {
		stopped = false;
		paused = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				play();
			}
		}).start();
	}

	private void play() {
		InputStream in = null;
		AudioTrack track = null;
		try {
			in = new FileInputStream(fileName);
			int size = AudioTrack.getMinBufferSize(SpeexRecorder.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
			track = new AudioTrack(AudioManager.STREAM_MUSIC, SpeexRecorder.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
			track.play();
			byte[] buffer = new byte[size];
			int n;
			while (!stopped && (n = in.read(buffer)) > 0) {
				if (paused) {
					track.pause();
					synchronized (lock) {
						while (paused && !stopped) {
							lock.wait();
						}
					}
					// A stop during the pause ends playback without restarting the track.
					if (stopped) break;
					track.play();
				}
				// Writing only n bytes keeps a short last read from replaying stale bytes of the
				// buffer.
				track.write(buffer, 0, n);
			}
			track.stop();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (track != null) track.release();
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			// Set after release, so once isStoped() is true the track is gone. The event carries
			// only the file's name, for example "voice1" for "/a/b/voice1".
			stopped = true;
			EventBus.getDefault().post(new AudioPlayStopEvent(new File(fileName).getName()));
		}
	}

	public void pausePlay() {
		paused = true;
	}

	public void resumePlay() {
		synchronized (lock) {
			paused = false;
			lock.notifyAll();
		}
	}

	public void stopPlay() {
		synchronized (lock) {
			stopped = true;
			lock.notifyAll();
		}
	}

	public boolean isPaused() {
		return paused;
	}

	public boolean isStoped() {
		return stopped;
	}
}
