/*
 * Groups the callback interfaces that other components implement to receive events: item selection
 * with an ad-display hook, billing success or failure, download start, completion and error, audio
 * player state and timing updates, notification playback state and title changes, and plain
 * activity and dialog callbacks that carry either nothing or a time string. Only the contracts are
 * declared here, and no method has a default body.
 */
package com.belbelio.edu.eslconversation.listener;

import org.json.JSONObject;

public class CallbackListener {
    public interface AdapterCallback {
        void onCallback(JSONObject item);

        void showAds();
    }

    public interface BillingCallbackListener {
        void onSuccess();

        void onError();
    }

    public interface DownloadCallback {
        void onStart();

        void onComplete();

        void onError();
    }

    public interface PlayerViewListener {
        void updateData(JSONObject item);

        void onCache();

        void onDownloading(boolean state);

        void onPreparing(boolean state);

        void onDuration(int duration);

        void onDownloadSuccess();

        void onPlaying();

        void onPaused();

        void onCompletedAudio();

        void onTimeChanged(long time);

        void onPreparedAudio(int duration_seconds);
        void onKill();
    }

    public interface NotificationListener {
        void updateTitle(String nextTitle);

        void onPlaying();

        void onPaused();

        void onCompletedAudio();
    }

    public interface ActivityListener{
        void onCallback();
    }

    public interface DialogListener{
        void onCallback(String time);
    }
}
