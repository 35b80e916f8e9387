/*
 * Looks up the countdown dialog's time label and its cancel and stop buttons in an inflated view
 * and stores them in the dialog's fields. unbind clears those fields again. Each binder serves one
 * dialog, and unbind can be called only once.
 */
package com.belbelio.edu.eslconversation.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbelio.edu.eslconversation.R;

public class CountdownDialog_ViewBinding implements Unbinder {
  private CountdownDialog target;

  public CountdownDialog_ViewBinding(CountdownDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type.
    target.timeRemainingView = Utils.findRequiredViewAsType(source, R.id.time_remaining_view, "field 'timeRemainingView'", TextView.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.cancel_timer_button, "field 'btnCancel'", Button.class);
    target.btnStop = Utils.findRequiredViewAsType(source, R.id.stop_timer_button, "field 'btnStop'", Button.class);
  }

  @Override
  public void unbind() {
    CountdownDialog target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timeRemainingView = null;
    target.btnCancel = null;
    target.btnStop = null;
  }
}
