/*
 * Exercises the sleep timer through its menu entry: starting a timer in SleepTimerDialog, the
 * alarm and notification that follow, the alarm firing, and stopping from CountdownDialog. Each
 * test begins with startTimer, which sets the pickers to 0 hours 30 minutes and presses start. The
 * helpers then read the dialog under the "timer" tag and the shadow AlarmManager and
 * NotificationManager. activity, tap and idle come from ActivityTestBase.
 */
package com.belbelio.edu.eslconversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belbelio.edu.eslconversation.dialog.CountdownDialog;
import com.belbelio.edu.eslconversation.dialog.SleepTimerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

public class SleepTimerTest extends ActivityTestBase {
    /**
     * The same tap opens the setup dialog when no timer runs and the countdown dialog when one
     * does.
     */
    private static final int SLEEP_TIMER = 25;

    /**
     * Both dialogs share the "timer" tag; this returns null when neither is shown.
     */
    private DialogFragment shownDialog() {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("timer");
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Starts a 30 minute timer from the menu's sleep timer entry. */
    private void startTimer() {
        tap(SLEEP_TIMER);
        SleepTimerDialog dialog = (SleepTimerDialog) shownDialog();
        NumberPicker hours = dialog.getView().findViewById(R.id.hours_picker);
        // Checks the 1 hour default before changing it, so a changed default fails here.
        assertEquals(1, hours.getValue());
        hours.setValue(0);
        ((NumberPicker) dialog.getView().findViewById(R.id.minutes_picker)).setValue(30);
        dialog.getView().findViewById(R.id.start_timer_button).performClick();
        idle();
    }

    @Test
    public void startingATimerSchedulesItAndPostsTheCountdown() {
        long before = System.currentTimeMillis();
        startTimer();
        assertNull(shownDialog());
        assertEquals(activity.getString(R.string.timer_started), ShadowToast.getTextOfLatestToast());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The trigger time must lie between the clock before starting plus 30 minutes and the
        // clock now plus 30 minutes; with before at 1,000,000 ms it must be at least 2,800,000.
        assertTrue(alarm.triggerAtTime >= before + 30 * 60 * 1000);
        assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + 30 * 60 * 1000);
        assertNotNull(notifications().getNotification(1));

        tap(SLEEP_TIMER);
        // A second tap while the timer runs shows the countdown instead of the setup dialog.
        assertTrue(shownDialog() instanceof CountdownDialog);
    }

    @Test
    public void timerRunningOutPausesMusicAndSaysSo() throws Exception {
        startTimer();
        // Sending the alarm's PendingIntent stands in for the timer running out.
        alarms().getNextScheduledAlarm().operation.send();
        idle();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The app's request for full audio focus is how this test observes the music pausing.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowOf(audio).getLastAudioFocusRequest().durationHint);
        // Notification 1 is removed and notification 2 is posted in its place.
        assertNull(notifications().getNotification(1));
        assertNotNull(notifications().getNotification(2));
    }

    @Test
    public void countdownStopCancelsTheTimerAndTheStoredLengthReopens() {
        startTimer();
        tap(SLEEP_TIMER);
        CountdownDialog countdown = (CountdownDialog) shownDialog();
        String left = ((TextView) countdown.getView().findViewById(R.id.time_remaining_view)).getText().toString();
        // Accepts 0:29:50 through 0:29:59 or 0:30:00, allowing a few seconds between start and
        // read; the actual text is the failure message.
        assertTrue(left, left.matches("0:(29:5\\d|30:00)"));
        countdown.getView().findViewById(R.id.stop_timer_button).performClick();
        idle();
        assertNull(alarms().peekNextScheduledAlarm());
        assertNull(notifications().getNotification(1));

        tap(SLEEP_TIMER);
        SleepTimerDialog dialog = (SleepTimerDialog) shownDialog();
        // The reopened dialog shows the last started length, 0 and 30, rather than the 1 hour
        // default checked in startTimer.
        assertEquals(0, ((NumberPicker) dialog.getView().findViewById(R.id.hours_picker)).getValue());
        assertEquals(30, ((NumberPicker) dialog.getView().findViewById(R.id.minutes_picker)).getValue());
    }
}
