/*
 * Posts the notice that the sleep timer has run out. Like CountdownNotifier, it keeps one instance
 * on the application context and uses the channel that CountdownNotifier.channel creates. Its id 2
 * differs from the countdown's 1, so posting one never replaces the other.
 */
package com.belbelio.edu.eslconversation.notifier;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.belbelio.edu.eslconversation.R;

/**
 * The notification that the sleep timer ran out and music was paused.
 */
public class PauseMusicNotifier {
    private static final int NOTIFICATION_ID = 2;
    private static PauseMusicNotifier instance;
    private final Context context;
    private final NotificationManager notificationManager;

    private PauseMusicNotifier(Context context) {
        this.context = context;
        // Going through channel() makes sure the channel exists even if CountdownNotifier was
        // never created.
        notificationManager = CountdownNotifier.channel(context);
    }

    public static synchronized PauseMusicNotifier get(Context context) {
        if (instance == null) {
            instance = new PauseMusicNotifier(context.getApplicationContext());
        }
        return instance;
    }

    public void postNotification() {
        Notification notification = new Notification.Builder(context, CountdownNotifier.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_headphone_normal)
                .setContentTitle(context.getString(R.string.sleep_timer))
                .setContentText(context.getString(R.string.music_paused))
                .setAutoCancel(true)
                .build();
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    public void cancelNotification() {
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
