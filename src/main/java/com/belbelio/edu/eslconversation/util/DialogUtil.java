/*
 * Builds a confirmation dialog for deletions; the caller must show it. Only the positive button
 * calls the listener, passing null, and Cancel just dismisses.
 */
package com.belbelio.edu.eslconversation.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.belbelio.edu.eslconversation.listener.CallbackListener;

public class DialogUtil {

    /**
     * A dialog that asks to confirm a deletion: OK calls the listener, Cancel only closes it.
     */
    public static Dialog deleteDialog(Context context, String message,
            final CallbackListener.DialogListener listener) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onCallback(null))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
