package com.iflytek.speech;

/** Stand-in for the iFlytek SDK's SpeechError (not served by any registry); onEnd gets null when all went well. */
public class SpeechError extends Exception {
}
