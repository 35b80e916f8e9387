/*
 * Runs when the sleep timer alarm fires. It asks for lasting audio focus so that other players
 * pause, then swaps the countdown notification for the notice that music was paused.
 */
package com.belbelio.edu.eslconversation.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import com.belbelio.edu.eslconversation.notifier.CountdownNotifier;
import com.belbelio.edu.eslconversation.notifier.PauseMusicNotifier;

/**
 * Runs when the sleep timer runs out. The app plays no music itself, so it pauses whatever plays
 * by taking the audio focus.
 */
public class TimerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // AUDIOFOCUS_GAIN asks for focus with no set end, the request that tells other players to
        // stop rather than lower their volume.
        audioManager.requestAudioFocus(new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).build());
        CountdownNotifier.get(context).cancelNotification();
        PauseMusicNotifier.get(context).postNotification();
    }
}
