/*
 * Drives the GaussRecorder singleton against Robolectric's audio shadows: a fake microphone feeds
 * AudioRecord, a listener collects what AudioTrack is given, and an EventBus subscriber collects
 * the events posted. Each test starts from a fresh recorder, records through record(), and then
 * plays, pauses or breaks the input. The tests compare the file with the fake samples and the
 * played bytes with the file.
 */
package com.galranex.recorder;

import static org.junit.Assert.*;

import android.media.AudioRecord;

import cc.solbevio.client.ApiRule;

import com.drabero.client.event.AudioPlayStopEvent;
import com.drabero.client.event.NoPermissionEvent;
import com.drabero.client.event.RecordFailEvent;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class GaussRecorderTest {

	/**
	 * Collects the posted events; the list is synchronized because they may arrive from the
	 * recorder's or player's threads while the test thread polls it.
	 */
	public static class Events {
		public final List<Object> got = Collections.synchronizedList(new ArrayList<Object>());

		public void onEvent(NoPermissionEvent e) {
			got.add(e);
		}

		public void onEvent(RecordFailEvent e) {
			got.add(e);
		}

		public void onEvent(AudioPlayStopEvent e) {
			got.add(e);
		}
	}

	/** A microphone giving samples of 1000 every 5 ms, or the error code read. */
	static class Mic implements ShadowAudioRecord.AudioRecordSource {
		/**
		 * Zero means a normal read of the whole buffer; any other value is returned in place of
		 * the byte count, as an AudioRecord error code.
		 */
		final int read;
		/**
		 * Volatile because the recording thread writes it and the test thread reads it.
		 */
		volatile long last = System.nanoTime();

		Mic(int read) {
			this.read = read;
		}

		@Override
		public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
			// Each 16-bit sample is little-endian: 0xe8 then 0x03 make 0x03e8 = 1000. With an odd
			// size, the last byte is left unwritten.
			for (int i = off; i + 1 < off + size; i += 2) {
				b[i] = (byte) 0xe8;
				b[i + 1] = 0x03;
			}
			pause(5);
			last = System.nanoTime();
			return read == 0 ? size : read;
		}
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	Events events = new Events();
	GaussRecorder r;
	File file;
	ByteArrayOutputStream played = new ByteArrayOutputStream();
	/**
	 * Synchronized because the player thread writes while the test reads. The 2 ms pause slows
	 * playback enough for a test to catch it midway.
	 */
	ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
		synchronized (played) {
			played.write(data, 0, data.length);
		}
		pause(2);
	};

	@Before
	public void setUp() {
		EventBus.getDefault().register(events);
		ShadowAudioTrack.addAudioDataListener(speaker);
		// Clears the singleton so that no state is left over from an earlier test.
		GaussRecorder.instance = null;
		r = GaussRecorder.getInstance();
		file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "q11.spx");
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(events);
		ShadowAudioTrack.removeAudioDataListener(speaker);
		ShadowAudioRecord.clearSource();
	}

	void record(int ms) {
		Mic mic = new Mic(0);
		ShadowAudioRecord.setSource(mic);
		r.startRecorder(file.getPath());
		assertEquals(GaussRecorder.RECORDING, r.getStatus());
		// Waiting for amplitude 1000 proves the fake samples are being read before the timed
		// recording begins.
		ApiRule.idleUntil(() -> r.getAmplitude() == 1000);
		pause(ms);
		r.stopRecorder();
		assertEquals(GaussRecorder.STOPPED, r.getStatus());
		// Three hundred milliseconds with no read means the recording thread has stopped, so the
		// file is complete before it is examined.
		ApiRule.idleUntil(() -> System.nanoTime() - mic.last > 300_000_000L);
	}

	int played() {
		synchronized (played) {
			return played.size();
		}
	}

	@Test
	public void aRecordingIsWrittenAndPlayedBackToItsEnd() throws Exception {
		record(100);
		byte[] recorded = Files.readAllBytes(file.toPath());
		assertTrue(recorded.length > 1000);
		// The file begins with the raw first sample, so playback can be compared with it byte for
		// byte.
		assertEquals((byte) 0xe8, recorded[0]);
		assertEquals(0x03, recorded[1]);

		r.startPlay(file.getPath());
		assertEquals(GaussRecorder.PLAYING, r.getStatus());
		ApiRule.idleUntil(() -> events.got.size() == 1);
		assertEquals("q11.spx", ((AudioPlayStopEvent) events.got.get(0)).fileName);
		assertEquals(GaussRecorder.STOPPED, r.getStatus());
		synchronized (played) {
			assertArrayEquals(recorded, played.toByteArray());
		}
	}

	@Test
	public void playingPausesResumesTheSameFileAndStopsEarly() {
		// A long recording leaves enough playback to pause, resume and still stop before the end.
		record(1500);
		long size = file.length();
		r.startPlay(file.getPath());
		ApiRule.idleUntil(() -> played() > 0);
		r.pausePlay();
		assertEquals(GaussRecorder.PAUSED, r.getStatus());
		// The first 100 ms lets a write already in progress finish, and the 200 ms after it must
		// add nothing.
		pause(100);
		int atPause = played();
		pause(200);
		assertEquals(atPause, played());
		SpeexPlayer player = r.splayer;
		// Playing the paused file again resumes the same player rather than making a new one.
		r.startPlay(file.getPath());
		assertSame(player, r.splayer);
		ApiRule.idleUntil(() -> played() > atPause + 4096);
		r.stopPlay();
		ApiRule.idleUntil(() -> events.got.size() == 1);
		assertEquals(GaussRecorder.STOPPED, r.getStatus());
		assertTrue(played() < size);
	}

	@Test
	public void anUnreadableMicrophonePostsNoPermissionAndAnUnwritableFileRecordFail() {
		// A read that returns an error code must end in a NoPermissionEvent.
		ShadowAudioRecord.setSource(new Mic(AudioRecord.ERROR_INVALID_OPERATION));
		r.startRecorder(file.getPath());
		ApiRule.idleUntil(() -> events.got.size() == 1);
		assertTrue(events.got.get(0) instanceof NoPermissionEvent);

		ShadowAudioRecord.setSource(new Mic(0));
		// The folder "none" is never created, so the file cannot be written and a RecordFailEvent
		// is expected.
		r.startRecorder(new File(file.getParentFile(), "none/q12.spx").getPath());
		ApiRule.idleUntil(() -> events.got.size() == 2);
		assertTrue(events.got.get(1) instanceof RecordFailEvent);
	}
}
