/*
 * Checks that sending the trip list to the background flips the app-wide flags in
 * BookingApplication and that coming back shows the outage notice again. The run goes from the
 * stored sign-in through the splash screen to the trip list. It closes the first outage dialog,
 * stops the list screen and then restarts it. outageShowing picks the outage dialog out of
 * Robolectric's latest dialog by its title, so every wait in the test reads the same condition.
 */
package itc.booking.mars.activites;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import itc.booking.mars.AppTest;
import itc.booking.mars.BookingApplication;

import ralleren.mars.R;

public class BackgroundStateTest extends AppTest {

    @Test
    public void backgroundMarksTheAppMinimizedAndShowsTheOutageAgainOnReturn() {
        storeCredentials("100234", "Ride2Go!", "5001");
        ActivityController<ActivitySplash> splash = Robolectric.buildActivity(ActivitySplash.class).setup();
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda hand the started intent out of itself, because a
        // local captured by a lambda must be effectively final.
        assertTrue(waitFor(() -> (started[0] = shadowOf(splash.get()).getNextStartedActivity()) != null));
        splash.pause().stop().destroy();
        ActivityController<AccessTripList> list = Robolectric.buildActivity(AccessTripList.class, started[0]).setup();

        assertTrue(waitFor(() -> outageShowing() != null));
        Dialog first = outageShowing();
        assertFalse(BookingApplication.showAutoOutage);
        first.findViewById(R.id.btn_close_access_outage).performClick();

        list.pause().stop();
        // Advances the main looper by one second of simulated time, so that work posted for later
        // runs before the flags are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(BookingApplication.isMinimized);
        assertTrue(BookingApplication.showAutoOutage);

        list.restart().start().resume();
        assertFalse(BookingApplication.isMinimized);
        // Requiring a dialog other than first shows that a fresh outage dialog was opened, not the
        // one already closed.
        assertTrue(waitFor(() -> outageShowing() != null && outageShowing() != first));
        assertNotSame(first, outageShowing());
    }

    /** The outage dialog on screen with the company's notification, or null. */
    private static Dialog outageShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title view is looked up before it is read, so a dialog without that view yields null
        // instead of failing on getText.
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.dialog_title) == null) {
            return null;
        }
        TextView title = dialog.findViewById(R.id.dialog_title);
        return title.getText().toString().equals("Holiday service") ? dialog : null;
    }
}
