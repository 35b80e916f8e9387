/*
 * Wraps one TextToSpeech engine made on the application context, whose set-up reports back through
 * onInit. Until the engine is ready, say keeps only the latest text, and onInit speaks that text
 * once the language is set.
 */
package com.belbelio.edu.eslconversation.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * One TextToSpeech engine for the app, speaking English. A text said before the engine is ready
 * is spoken once it is.
 */
public class SpeechUtil implements TextToSpeech.OnInitListener {
    private static SpeechUtil instance;
    private final TextToSpeech textToSpeech;
    private boolean ready;
    private String pending;

    private SpeechUtil(Context context) {
        textToSpeech = new TextToSpeech(context, this);
    }

    /**
     * @return the engine, or null when none can be had; the next call tries again.
     */
    public static synchronized SpeechUtil getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new SpeechUtil(context.getApplicationContext());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            // No engine: drop this one, so that the next getInstance tries again.
            synchronized (SpeechUtil.class) {
                instance = null;
            }
            return;
        }
        textToSpeech.setLanguage(Locale.US);
        ready = true;
        if (pending != null) {
            say(pending);
        }
    }

    public void say(String text) {
        if (!ready) {
            // Only the latest text is kept; an earlier one not yet spoken is dropped.
            pending = text;
            return;
        }
        // QUEUE_FLUSH cuts off whatever is being spoken, and the text doubles as the utterance id.
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
    }
}
