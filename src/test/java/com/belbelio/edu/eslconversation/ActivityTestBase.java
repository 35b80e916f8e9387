/*
 * Base for Robolectric tests of MainActivity. Before each test it closes and clears the app's
 * singletons, so every test starts with a fresh database, timer and speech engine, then builds the
 * activity through its full start-up and keeps its list. tap clicks a row and runs the main looper
 * until idle, so posted work finishes before the test checks.
 */
package com.belbelio.edu.eslconversation;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.belbelio.edu.eslconversation.billing.InAppBillingManager;
import com.belbelio.edu.eslconversation.database.DatabaseIO;
import com.belbelio.edu.eslconversation.notifier.CountdownNotifier;
import com.belbelio.edu.eslconversation.notifier.PauseMusicNotifier;
import com.belbelio.edu.eslconversation.timer.TimerManager;
import com.belbelio.edu.eslconversation.util.SpeechUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Starts MainActivity as the launcher does, in a fresh app each test, and taps its list. */
@RunWith(RobolectricTestRunner.class)
public abstract class ActivityTestBase {
    protected MainActivity activity;
    protected ListView listView;

    @Before
    public void startApp() {
        // The app's singletons outlive a test's Application in Robolectric's shared class loader.
        DatabaseIO database = ReflectionHelpers.getStaticField(DatabaseIO.class, "instance");
        if (database != null) {
            // The open database is closed before its instance is dropped, so the next test opens a
            // new one.
            database.close();
        }
        for (Class<?> c : new Class<?>[]{DatabaseIO.class, SpeechUtil.class, TimerManager.class,
                CountdownNotifier.class, PauseMusicNotifier.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        // The billing manager keeps its single instance in a field named INSTANCE, unlike the
        // others.
        ReflectionHelpers.setStaticField(InAppBillingManager.class, "INSTANCE", null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        listView = activity.findViewById(R.id.list);
    }

    protected void tap(int position) {
        listView.performItemClick(null, position, position);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
