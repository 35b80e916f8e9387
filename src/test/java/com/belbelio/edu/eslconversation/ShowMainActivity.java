/*
 * Launches the app's launcher activity under Robolectric and prints the text of its visible views
 * as an indented outline, then replays the list taps named in the taps system property and prints
 * the screen after each. show resolves the launch intent to an activity class. Each print first
 * drains the main looper and lays the window out at 480 by 800, so list rows exist before they are
 * read. findList supplies the ListView that each tap goes to.
 */
package com.belbelio.edu.eslconversation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command's host, not a test: it launches the manifest's launcher activity under
 * Robolectric and prints the texts its screen shows; then it taps, one by one, the list rows named
 * in -Dtaps (such as -Dtaps=1,4) and prints the screen after each.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowMainActivity {

    @Test
    public void show() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launch component's class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        print(activity);
        // An unset property splits to a single empty string, which the isEmpty check skips, so no
        // taps run; "1,,4" taps rows 1 and 4.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.isEmpty()) {
                System.out.println("-- tap " + tap);
                // The list is looked up again on each tap, so a tap that replaces the screen is
                // followed on the new list; a screen with no ListView makes findList return null
                // and this throws.
                ListView list = findList(activity.getWindow().getDecorView());
                // A tap that is not a number throws NumberFormatException.
                list.performItemClick(null, Integer.parseInt(tap), 0);
                print(activity);
            }
        }
    }

    private static void print(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Pending main-looper work, such as the results of a tap, must run before the views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // A ListView has no row children until it is measured and laid out, so this fixed size is
        // what makes rows appear in the printout.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("== screen");
        print(root, "");
    }

    private static void print(View view, String indent) {
        // A hidden view's whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text prints its hint in brackets, and a missing hint prints as [null].
            System.out.println(indent + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Only children of a ListView are indented two more spaces, setting rows apart
                // from the rest.
                print(((ViewGroup) view).getChildAt(i), view instanceof ListView ? indent + "  " : indent);
            }
        }
    }

    /**
     * Searches depth first in child order and returns the first ListView found, or null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
