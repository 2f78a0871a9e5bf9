// Stand-in for Baidu TTS's TtsMode: where synthesis would run. The stand-in hands every mode on
// to the device's own engine (android.speech.tts.TextToSpeech).
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE
}
