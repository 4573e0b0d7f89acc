/*
 * Records microphone audio and plays audio as 8 kHz mono 16-bit PCM. For recording, record()
 * starts the AudioRecord and a thread that reads 320-byte chunks into one reused buffer and passes
 * each to the SoundCallBack until stopRecord clears isRecording. For playback, play() queues
 * buffers to a HandlerThread that writes them to the AudioTrack in order, but only between
 * startPlay and stopPlay. release() stops both, frees the recorder and track, and quits the play
 * thread, so the instance cannot be used again.
 */
package com.valdavel.doctorQH.manager;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class SoundManager {
	private boolean isRecording = false;
	private boolean isPlaying = false;
	private AudioRecord recorder;
	private AudioTrack track;
	private int bufferSize;
	private HandlerThread playThread;
	private Handler playHandler;
	private SoundCallBack mSoundCallBack;

	/**
	 * At 16-bit mono 8000 Hz, 320 bytes hold 160 samples, that is 20 ms of audio per chunk.
	 */
	private static final int SEND_SOUND_BUFFER_SIZE = 320;
	private static final int START = 1;
	private static final int PLAY = 2;
	private final static int FREQUENCE = 8000;// 8kHz音频采样率
	private final static int CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private final static int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

	private final Runnable recordLoop = new Runnable() {
		@Override
		public void run() {
			int recordBufferSize = SEND_SOUND_BUFFER_SIZE;
			// The same array is refilled on every read, so a callback that keeps the data must
			// copy it before returning.
			byte[] buffer = new byte[recordBufferSize];
			while (isRecording) {
				try {
					// AudioRecord.read returns a negative code on error; that value reaches the
					// callback as ret unchanged.
					int ret = recorder.read(buffer, 0, buffer.length);
					if (mSoundCallBack != null) {
						mSoundCallBack.onSoundRecord(buffer, ret);
					}
				} catch (Exception e) {
				}
			}
		}
	};
	/**
	 * This first thread is never started; record() replaces it because it is not alive.
	 */
	Thread recordThread = new Thread(recordLoop);

	// 设置录音监听
	public void setSoundCallBack(SoundCallBack mSoundCallBack) {
		this.mSoundCallBack = mSoundCallBack;
	}

	// 开始录音
	public void record(SoundCallBack callBack) {
		setSoundCallBack(callBack);
		isRecording = true;
		recorder.startRecording();
		// If the previous loop is still running, no new thread starts; it carries on because
		// isRecording is true again.
		if (!recordThread.isAlive()) {
			// A thread that has ended can't be started again, so each recording gets a new one.
			recordThread = new Thread(recordLoop);
			recordThread.start();
		}
	}

	// 停止录音
	public void stopRecord() {
		isRecording = false;
		if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
			recorder.stop();
		}
		// Interrupting does not break the loop; it ends once the current read returns and it sees
		// isRecording false.
		if (!recordThread.isInterrupted()) {
			recordThread.interrupt();
		}
	}

	public void startPlay() {
		track.play();
		isPlaying = true;
	}

	public void stopPlay() {
		if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			track.stop();
		}
		isPlaying = false;
	}

	// 播放
	public void play(byte[] music, int length) {
		// Chunks are dropped silently unless startPlay has run and the buffer is non-empty.
		if (isPlaying && music != null && music.length > 0) {
			// arg1 is the byte count written, so length must not exceed music.length.
			Message msg = Message.obtain(playHandler, PLAY, length,
					length, music);
			msg.sendToTarget();
		}
	}

	public SoundManager() {
		// The same minimum buffer size is used for both the recorder and the track.
		bufferSize = AudioRecord.getMinBufferSize(FREQUENCE, CHANNEL_CONFIG,
				AUDIO_ENCODING);
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, FREQUENCE,
				CHANNEL_CONFIG, AUDIO_ENCODING, bufferSize);
		track = new AudioTrack(AudioManager.STREAM_MUSIC, FREQUENCE,
				CHANNEL_CONFIG, AUDIO_ENCODING, bufferSize,
				AudioTrack.MODE_STREAM);
		playThread = new HandlerThread("client_sound_play_thread");
		playThread.start();
		// Bound to playThread's looper, so every write happens on that thread rather than on the
		// caller's.
		playHandler = new Handler(playThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case PLAY:
					int ret = msg.arg1;
					byte[] music = (byte[]) msg.obj;
					// Writes run on the play HandlerThread in the order play() queued them. release()
					// may null the track meanwhile, so it is read once.
					AudioTrack playTrack = track;
					if (playTrack != null) {
						playTrack.write(music, 0, ret);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	public void release() {
		stopRecord();
		stopPlay();
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		if (track != null) {
			track.release();
			track = null;
		}
		// The play thread is stopped and pending PLAY messages are removed, so no chunk still
		// queued is written.
		playThread.quit();
		playHandler.removeMessages(START);
		playHandler.removeMessages(PLAY);
	}

	/**
	 * Unlike recordLoop, this starts and stops the recorder itself and reads chunks of bufferSize
	 * instead of 320 bytes.
	 */
	class RecordTask extends AsyncTask<Void, Integer, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			isRecording = true;
			try {
				byte[] buffer = new byte[bufferSize];
				recorder.startRecording();
				while (isRecording) {
					int recordSize = recorder.read(buffer, 0, buffer.length);
					if (mSoundCallBack != null) {
						mSoundCallBack.onSoundRecord(buffer, recordSize);
					}
				}
				recorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	public interface SoundCallBack {
		/**
		 * Only the first ret bytes of buffer are valid, and ret can be negative on a read error.
		 */
		void onSoundRecord(byte[] buffer, int ret);
	}
}
