package com.belbelio.edu.eslconversation.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbelio.edu.eslconversation.MainActivity;
import com.belbelio.edu.eslconversation.R;
import com.belbelio.edu.eslconversation.notifier.CountdownNotifier;
import com.belbelio.edu.eslconversation.notifier.PauseMusicNotifier;
import com.belbelio.edu.eslconversation.timer.TimerManager;
import com.belbelio.edu.eslconversation.util.StorageUtil;

/**
 * Class for the sleep timer dialog fragment. This UI element provides the view for the picker as
 * well as the necessary buttons to begin and cancel the timer.
 */
public class SleepTimerDialog extends DialogFragment {

    /** The logging tag for the class. */
    private static final String LOG_TAG = SleepTimerDialog.class.getName();

    /**
     * Keys are prefixed with MainActivity's class name, not this class, so renaming MainActivity
     * orphans the stored timer length.
     */
    private static final String HOURS_KEY = MainActivity.class.getName() + ".hours";
    private static final String MINUTES_KEY = MainActivity.class.getName() + ".minutes";
    private static final int DEFAULT_HOURS = 1;
    private static final int DEFAULT_MINUTES = 0;
    private static final int MIN_HOURS = 0;
    /**
     * Pickers allow 0 to 9 hours and 0 to 59 minutes, so 0h 0m can be chosen.
     */
    private static final int MAX_HOURS = 9;
    private static final int MIN_MINUTES = 0;
    private static final int MAX_MINUTES = 59;

    // Manager for scheduling timer events.
    private TimerManager timerManager;
    // The number picker for the hours for the timer.
    @BindView(R.id.hours_picker)
    NumberPicker hoursPicker;
    // The number picker for the minutes for the timer.
    @BindView(R.id.minutes_picker)
    NumberPicker minutesPicker;
    // The button to start the timer.
    @BindView(R.id.start_timer_button)
    Button btnStart;
    // The button to cancel the timer.
    @BindView(R.id.cancel_timer_button)
    Button btnCancel;
    // Notifier for displaying whether the timer is running or not.
    private CountdownNotifier countdownNotifier;
    // Notification for the displaying when timer runs out.
    private PauseMusicNotifier pauseMusicNotifier;

    /**
     * Get the instance of the class.
     *
     * @return the instance of the class.
     */
    public static SleepTimerDialog getInstance() {
        return new SleepTimerDialog();
    }

    /**
     * Constructor for the class, as required by DialogFragment.
     */
    public SleepTimerDialog() {
        // Required empty constructor.
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This overload only stores collaborators; it is not Fragment.onCreate(Bundle). It runs in
        // onCreateDialog, before onCreateView, so the fields are set before any button can be
        // clicked.
        onCreate(
            TimerManager.get(getContext()),
            CountdownNotifier.get(getContext()),
            PauseMusicNotifier.get(getContext())
        );
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Set the timer manager and notifiers used by the dialog.
     *
     * @param timerManager The instance of the timer manager to use.
     * @param countdownNotifier The instance of the countdown notifier to use.
     * @param pauseMusicNotifier The instance of the pause music notifier to use.
     */
    protected void onCreate(
        TimerManager timerManager,
        CountdownNotifier countdownNotifier,
        PauseMusicNotifier pauseMusicNotifier
    ) {
        this.timerManager = timerManager;
        this.countdownNotifier = countdownNotifier;
        this.pauseMusicNotifier = pauseMusicNotifier;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.dialog_set_timer, container, false);
        // getDialog() is non-null only when the fragment is shown as a dialog, so this fragment
        // must not be embedded as a plain view.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The picker and button fields stay null until bind runs, so it must precede the picker
        // setup below.
        ButterKnife.bind(this, rootView);

        hoursPicker.setMinValue(MIN_HOURS);
        hoursPicker.setMaxValue(MAX_HOURS);
        // Restores the last started length, or 1h 0m when nothing has been stored.
        hoursPicker.setValue(
            StorageUtil.loadInt(
                getContext(),
                HOURS_KEY,
                DEFAULT_HOURS
            )
        );
        minutesPicker.setMinValue(MIN_MINUTES);
        minutesPicker.setMaxValue(MAX_MINUTES);
        minutesPicker.setValue(
            StorageUtil.loadInt(
                getContext(),
                MINUTES_KEY,
                DEFAULT_MINUTES
            )
        );

        // Start button starts the timer.
        btnStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Passes the inflated root, not the clicked button, so the log shows the root
                // view's id.
                startTimer(rootView);
            }
        });

        // Cancel button just dismisses the dialog.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });

        return rootView;
    }

    /**
     * Start the timer for counting down to music pausing.
     *
     * @param view The view that originated the call to start the timer.
     */
    public void startTimer(View view) {
        Log.d(LOG_TAG, "Sleep timer started by view " + view.getId());
        // Clearing focus commits any value typed into a picker's text field before getValue reads
        // it.
        hoursPicker.clearFocus();
        minutesPicker.clearFocus();
        final int hours = hoursPicker.getValue();
        final int minutes = minutesPicker.getValue();
        // Saved before the timer is set, so the next dialog opens with this length.
        setDefaultTimerLength(hours, minutes);
        // Cancel pause notification if it exists.
        pauseMusicNotifier.cancelNotification();
        // Set timer and then push a notification to display that the timer is active.
        timerManager.setTimer(hours, minutes);
        // Reads the scheduled time only after setTimer, so it reflects the new timer.
        countdownNotifier.postNotification(timerManager.getScheduledTime());
        Toast.makeText(getContext(), R.string.timer_started, Toast.LENGTH_SHORT).show();
        dismiss();
    }

    /**
     * Set the default length of the timer for the next time.
     *
     * @param hours The length of the timer in hours.
     * @param minutes The length of the timer in minutes.
     */
    private void setDefaultTimerLength(int hours, int minutes) {
        StorageUtil.storeInt(getContext(), HOURS_KEY, hours);
        StorageUtil.storeInt(getContext(), MINUTES_KEY, minutes);
    }
}
