/*
 * Fills the sleep timer dialog's hour and minute pickers and its cancel and start buttons with
 * views found in the inflated layout. unbind sets those fields back to null so the dialog stops
 * holding its views. The binder keeps its dialog only until unbind, and a second unbind throws.
 */
package com.belbelio.edu.eslconversation.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbelio.edu.eslconversation.R;

public class SleepTimerDialog_ViewBinding implements Unbinder {
  private SleepTimerDialog target;

  public SleepTimerDialog_ViewBinding(SleepTimerDialog target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the layout or the view is not of the requested
    // type.
    target.hoursPicker = Utils.findRequiredViewAsType(source, R.id.hours_picker, "field 'hoursPicker'", NumberPicker.class);
    target.minutesPicker = Utils.findRequiredViewAsType(source, R.id.minutes_picker, "field 'minutesPicker'", NumberPicker.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.cancel_timer_button, "field 'btnCancel'", Button.class);
    target.btnStart = Utils.findRequiredViewAsType(source, R.id.start_timer_button, "field 'btnStart'", Button.class);
  }

  @Override
  public void unbind() {
    SleepTimerDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hoursPicker = null;
    target.minutesPicker = null;
    target.btnCancel = null;
    target.btnStart = null;
  }
}
