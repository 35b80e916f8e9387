/*
 * Keeps the one sleep timer alarm and the time it ends. setTimer stores the end time and schedules
 * an exact wake-up alarm for it, and cancelTimer removes the alarm and resets the time to 0.
 * Readers such as CountdownDialog and MainActivity compare getScheduledTime with the clock.
 */
package com.belbelio.edu.eslconversation.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

/**
 * Schedules the sleep timer: an alarm that TimerReceiver takes when the time has come.
 */
public class TimerManager {
    private static TimerManager instance;
    private final Context context;
    private final AlarmManager alarmManager;
    // The wall-clock time, in milliseconds, when music pauses; 0 when no timer is set.
    private long scheduledTime;

    private TimerManager(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public static synchronized TimerManager get(Context context) {
        if (instance == null) {
            instance = new TimerManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Set the timer to run out hours and minutes from now, replacing any timer set before.
     */
    public void setTimer(int hours, int minutes) {
        // For example, 1 hour and 30 minutes gives the current time plus 5,400,000 ms.
        scheduledTime = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(hours)
                + TimeUnit.MINUTES.toMillis(minutes);
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, scheduledTime, alarmIntent());
    }

    public long getScheduledTime() {
        return scheduledTime;
    }

    public void cancelTimer() {
        alarmManager.cancel(alarmIntent());
        scheduledTime = 0;
    }

    private PendingIntent alarmIntent() {
        // Same request code, intent and flags on every call, so cancel finds the PendingIntent
        // that was scheduled, and a new setTimer replaces the earlier alarm.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, TimerReceiver.class),
                PendingIntent.FLAG_IMMUTABLE);
    }
}
