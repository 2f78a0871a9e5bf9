// Stand-in for Baidu TTS's SpeechSynthesizer: hands on to Android's TextToSpeech (Chinese).
// App id and keys are not needed. PARAM_VOLUME is Baidu's 0-15 scale, turned into
// TextToSpeech's 0-1 volume; PARAM_SPEAKER is left to the device's default voice. Text spoken
// before the engine is ready waits and is spoken once it is (under Robolectric the engine is ready
// once a test calls the TextToSpeech's OnInitListener with SUCCESS).
package com.baidu.tts.client;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SpeechSynthesizer {

    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_VOLUME = "vol";

    private static SpeechSynthesizer instance;

    private Context context;
    private final Map<String, String> params = new HashMap<>();
    private TextToSpeech tts;
    private boolean ready;
    private final List<String> pending = new ArrayList<>();
    private int utterance;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public synchronized int initTts(TtsMode mode) {
        if (context == null) {
            return -1;
        }
        if (tts == null) {
            tts = new TextToSpeech(context, this::onInit);
        }
        return 0;
    }

    private synchronized void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            return;
        }
        tts.setLanguage(Locale.CHINA);
        ready = true;
        for (String text : pending) {
            speakNow(text);
        }
        pending.clear();
    }

    public synchronized int speak(String text) {
        if (tts == null) {
            return -1;
        }
        if (ready) {
            speakNow(text);
        } else {
            pending.add(text);
        }
        return 0;
    }

    private void speakNow(String text) {
        Bundle bundle = new Bundle();
        String volume = params.get(PARAM_VOLUME);
        if (volume != null) {
            bundle.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, Math.min(15, Integer.parseInt(volume)) / 15f);
        }
        tts.speak(text, TextToSpeech.QUEUE_ADD, bundle, "baidu-" + (++utterance));
    }
}
