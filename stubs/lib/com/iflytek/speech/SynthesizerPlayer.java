package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.iflytek.record.PcmPlayer;

/**
 * Stand-in for the iFlytek SDK's SynthesizerPlayer (not served by any registry): makes no sound;
 * playing a text takes 100 ms a character (at most 3 s) on the main looper and reports to the
 * listener. pause keeps the remaining time for resume; cancel and destory stop without onEnd, and
 * a destroyed player plays nothing more.
 */
public class SynthesizerPlayer {

	private static final long MS_PER_CHAR = 100, MAX_MS = 3000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private PcmPlayer.PLAY_STATE state = PcmPlayer.PLAY_STATE.STOPED;
	private SynthesizerPlayerListener listener;
	private long remaining, startedAt;
	private boolean destroyed;

	private final Runnable end = new Runnable() {
		@Override
		public void run() {
			state = PcmPlayer.PLAY_STATE.STOPED;
			SynthesizerPlayerListener l = listener;
			listener = null;
			if (l != null) {
				l.onPlayPercent(100, 0, 0);
				l.onEnd(null);
			}
		}
	};

	private SynthesizerPlayer() {
	}

	public static SynthesizerPlayer createSynthesizerPlayer(Context context, String params) {
		return new SynthesizerPlayer();
	}

	public PcmPlayer.PLAY_STATE getState() {
		return state;
	}

	public void playText(String text, String params, final SynthesizerPlayerListener listener) {
		cancel();
		if (destroyed)
			return;
		this.listener = listener;
		state = PcmPlayer.PLAY_STATE.PLAYING;
		remaining = Math.min(MAX_MS, MS_PER_CHAR * (text == null ? 0 : text.length()));
		startedAt = SystemClock.uptimeMillis();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null && SynthesizerPlayer.this.listener == listener) {
					listener.onBufferPercent(100, 0, 0);
					listener.onPlayBegin();
				}
			}
		});
		handler.postDelayed(end, remaining);
	}

	public void pause() {
		if (state != PcmPlayer.PLAY_STATE.PLAYING)
			return;
		handler.removeCallbacks(end);
		remaining = Math.max(0, remaining - (SystemClock.uptimeMillis() - startedAt));
		state = PcmPlayer.PLAY_STATE.PAUSED;
		if (listener != null)
			listener.onPlayPaused();
	}

	public void resume() {
		if (state != PcmPlayer.PLAY_STATE.PAUSED)
			return;
		state = PcmPlayer.PLAY_STATE.PLAYING;
		startedAt = SystemClock.uptimeMillis();
		handler.postDelayed(end, remaining);
		if (listener != null)
			listener.onPlayResumed();
	}

	public void cancel() {
		handler.removeCallbacks(end);
		listener = null;
		state = PcmPlayer.PLAY_STATE.STOPED;
	}

	public void destory() {
		cancel();
		destroyed = true;
	}
}
