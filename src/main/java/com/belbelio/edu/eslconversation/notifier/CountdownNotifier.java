/*
 * Owns the ongoing sleep timer notification and the channel it shares with PauseMusicNotifier. The
 * single instance holds the application context and a NotificationManager got through channel(),
 * which creates the channel on each call. postNotification builds a countdown to the scheduled
 * time that opens MainActivity when tapped, and cancelNotification removes it by its fixed id.
 */
package com.belbelio.edu.eslconversation.notifier;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;

import com.belbelio.edu.eslconversation.MainActivity;
import com.belbelio.edu.eslconversation.R;

/**
 * The ongoing notification that shows the sleep timer running, counting down to the moment music
 * pauses. Tapping it opens the app.
 */
public class CountdownNotifier {
    /** The channel of both sleep timer notifications. */
    static final String CHANNEL_ID = "sleep_timer";
    /**
     * A fixed id, so a new post replaces the one shown and cancel finds it. PauseMusicNotifier
     * uses 2, so the two never replace each other.
     */
    private static final int NOTIFICATION_ID = 1;
    private static CountdownNotifier instance;
    private final Context context;
    private final NotificationManager notificationManager;

    private CountdownNotifier(Context context) {
        this.context = context;
        notificationManager = channel(context);
    }

    public static synchronized CountdownNotifier get(Context context) {
        if (instance == null) {
            instance = new CountdownNotifier(context.getApplicationContext());
        }
        return instance;
    }

    /** The notification manager, with the sleep timer channel created. */
    static NotificationManager channel(Context context) {
        // Creating a channel whose id already exists changes at most its name, so both notifiers
        // may call this from their constructors.
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.sleep_timer), NotificationManager.IMPORTANCE_LOW));
        return manager;
    }

    public void postNotification(long scheduledTime) {
        PendingIntent openApp = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        // setWhen with a counting-down chronometer makes the system show the time left until
        // scheduledTime. The text gives the clock time of the end in the user's 12- or 24-hour
        // format.
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_headphone_normal)
                .setContentTitle(context.getString(R.string.sleep_timer))
                .setContentText(context.getString(R.string.music_pauses_at,
                        DateFormat.getTimeFormat(context).format(scheduledTime)))
                .setWhen(scheduledTime)
                .setUsesChronometer(true)
                .setChronometerCountDown(true)
                .setOngoing(true)
                .setContentIntent(openApp)
                .build();
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    public void cancelNotification() {
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
