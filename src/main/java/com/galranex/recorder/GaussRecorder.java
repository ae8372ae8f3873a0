/*
 * Keeps one shared recorder and player for Speex audio files, together with a status code.
 * Recording runs on its own thread, while playback goes through a SpeexPlayer that can be paused
 * and resumed. Status is set by each start, pause or stop call and re-checked in getStatus.
 */
package com.galranex.recorder;

import com.drabero.client.utils.WangLog;

public class GaussRecorder {
	public static final int STOPPED = 0;
	public static final int RECORDING = 1;
	public static final int PLAYING = 2;
	public static final int PAUSED = 3;
	public static GaussRecorder instance = null;
	SpeexRecorder recorderInstance = null;
	int status = STOPPED;
	String fileName = null;

	SpeexPlayer splayer = null;

	public static GaussRecorder getInstance() {
		if (instance == null)
			instance = new GaussRecorder();
		return instance;
	}

	/**
	 * 获取当前录音状态
	 */
	public int getStatus() {
		// A playback that ends on its own is noticed only here: PLAYING turns into STOPPED once
		// the player reports it has stopped.
		if (status == PLAYING && splayer.isStoped()) {
			status = STOPPED;
		}
		return status;
	}

	/**
	 * 开始录制
	 * 
	 * @param fname
	 *            形式为fileName .spx的文件名
	 */
	public void startRecorder(String fname) {
		// Any earlier recording is told to stop before a new recorder thread is started.
		stopRecorder();
		recorderInstance = new SpeexRecorder(fname);
		Thread th = new Thread(recorderInstance);
		th.start();
		status = RECORDING;
		recorderInstance.setRecording(true);
	}

	/**
	 * 停止录制
	 */
	public void stopRecorder() {
		if (recorderInstance != null && recorderInstance.isRecording())
			recorderInstance.setRecording(false);
		status = STOPPED;
	}

	/**
	 * 开始播放
	 * 
	 * @param fileName
	 *            形式为fileName . spx的文件名
	 */
	public void startPlay(String fileName) {
		// Resumes only a paused, unstopped player for the same file; any other case starts a new
		// player from the beginning.
		if (splayer != null && splayer.getPlayFileName().equals(fileName)
				&& !splayer.isStoped() && splayer.isPaused()) {
			splayer.resumePlay();
		} else {
			splayer = new SpeexPlayer(fileName);
			splayer.startPlay();
			WangLog.log(GaussRecorder.class, "--startPlay---fileName=" + fileName);
		}
		status = PLAYING;
	}

	/**
	 * 暂停播放
	 */
	public void pausePlay() {
		if (splayer != null && !splayer.isStoped() && !splayer.isPaused()) {
			splayer.pausePlay();
		}
		// Status becomes PAUSED even when nothing was playing.
		status = PAUSED;
	}

	/**
	 * 停止播放
	 */
	public void stopPlay() {
		if (splayer != null && !splayer.isStoped()) {
			splayer.stopPlay();
		}
		status = STOPPED;
	}

	/**
	 * 获取当前的声音大小
	 */
	public short getAmplitude() {
		// Reads from the most recently started recorder, so startRecorder must have run first.
		return recorderInstance.getAmplitude();
	}

}
