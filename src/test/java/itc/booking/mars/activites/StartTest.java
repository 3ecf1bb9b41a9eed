/*
 * Checks where the splash screen sends a rider on start. With no stored credentials it goes to the
 * login screen. With credentials the server accepts it goes to the trip list and waits for a known
 * trip row. With credentials the server refuses it returns to login and shows a toast.
 */
package itc.booking.mars.activites;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import itc.booking.mars.AppTest;

public class StartTest extends AppTest {

    @Test
    public void newInstallGoesToTheLoginScreen() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        next(splash, ActivityLogin.class);
    }

    @Test
    public void storedRiderGoesToTheTripList() {
        storeCredentials("100234", "Ride2Go!", "5001");
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        AccessTripList list = next(splash, AccessTripList.class);
        assertTrue(waitFor(() -> visibleTexts(list.getWindow().getDecorView()).contains("Trip# 4471204")));
    }

    @Test
    public void storedCredentialsTheServerRefusesGoToTheLoginScreen() {
        // This password differs from the accepted one only in its last character, so the server's
        // refusal alone sends the splash back to the login screen.
        storeCredentials("100234", "Ride2Go?", "5001");
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        next(splash, ActivityLogin.class);
        assertTrue(waitFor(() -> "The rider id or password is not correct.".equals(latestToast())));
    }
}
