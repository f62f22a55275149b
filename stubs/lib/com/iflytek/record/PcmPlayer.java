package com.iflytek.record;

/** Stand-in for the iFlytek SDK's PcmPlayer (not served by any registry): only its play states. */
public class PcmPlayer {

	public enum PLAY_STATE {
		BUFFERING, PLAYING, PAUSED, STOPED
	}
}
