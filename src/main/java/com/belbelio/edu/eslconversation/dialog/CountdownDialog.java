/*
 * Shows how long the sleep timer has left and lets the user stop it. After ButterKnife binds the
 * view, showTimeRemaining reads TimerManager's scheduled time, writes it as hours, minutes and
 * seconds, and re-posts itself on the main looper every second. onDestroyView removes the pending
 * post, so the loop ends with the view. Stop cancels the alarm and the ongoing countdown
 * notification before closing.
 */
package com.belbelio.edu.eslconversation.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbelio.edu.eslconversation.R;
import com.belbelio.edu.eslconversation.notifier.CountdownNotifier;
import com.belbelio.edu.eslconversation.timer.TimerManager;

import java.util.Locale;

/**
 * Shows the time left on a running sleep timer, and lets the user stop the timer.
 */
public class CountdownDialog extends DialogFragment {

    // The time left until music pauses, updated every second while shown.
    @BindView(R.id.time_remaining_view)
    TextView timeRemainingView;
    // The button that closes the dialog and keeps the timer.
    @BindView(R.id.cancel_timer_button)
    Button btnCancel;
    // The button that stops the timer.
    @BindView(R.id.stop_timer_button)
    Button btnStop;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so the removeCallbacks in onDestroyView matches the one that
     * postDelayed queued.
     */
    private final Runnable countdown = this::showTimeRemaining;
    private TimerManager timerManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.dialog_countdown, container, false);
        ButterKnife.bind(this, rootView);
        timerManager = TimerManager.get(getContext());

        btnCancel.setOnClickListener(view -> dismiss());
        btnStop.setOnClickListener(view -> {
            timerManager.cancelTimer();
            CountdownNotifier.get(getContext()).cancelNotification();
            dismiss();
        });
        showTimeRemaining();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(countdown);
        super.onDestroyView();
    }

    private void showTimeRemaining() {
        // Clamped at zero, so a timer that runs out while the dialog is shown reads 0:00:00
        // instead of a negative time. For example, 3,725,400 ms left gives 3725 s, shown as
        // 1:02:05.
        long seconds = Math.max(0, timerManager.getScheduledTime() - System.currentTimeMillis()) / 1000;
        timeRemainingView.setText(String.format(Locale.getDefault(), "%d:%02d:%02d",
                seconds / 3600, seconds / 60 % 60, seconds % 60));
        handler.postDelayed(countdown, 1000);
    }
}
