/*
 * Robolectric tests for the hub screen that the splash opens once the fake server turns
 * mobility-for-all screens on. Each test reaches the hub through openHome, clicks an entry or
 * presses Back, and then checks the started intent, the dialog shown or the BookingApplication
 * statics. The started-intent, dialog and web-page checks are static helpers borrowed from
 * TripListTest. All tests run under a tall 400 by 1400 dp screen configuration.
 */
package itc.booking.mars.activites;

import static itc.booking.mars.activites.TripListTest.assertStarts;
import static itc.booking.mars.activites.TripListTest.assertWeb;
import static itc.booking.mars.activites.TripListTest.dialogWith;
import static itc.booking.mars.activites.TripListTest.row;
import static itc.booking.mars.activites.TripListTest.startedBy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import itc.booking.mars.AppTest;
import itc.booking.mars.BookingApplication;
import ralleren.mars.R;

/** The home hub (ActivityHome) of the mobility-for-all mode. */
@Config(qualifiers = "w400dp-h1400dp")
public class HomeTest extends AppTest {

    @Test
    public void homeEntriesOpenTheirScreens() throws Exception {
        ActivityHome home = openHome();

        // The editTrip extra is read with a default of true, so the assertFalse below passes only
        // if the hub put false into the intent explicitly.
        item(home, "Book a Trip").performClick();
        Intent reservation = startedBy(home);
        assertEquals(ActivityTripReservation.class.getName(), reservation.getComponent().getClassName());
        assertFalse(reservation.getBooleanExtra("editTrip", true));
        // Starting a booking from the hub also leaves at least one entry in the static
        // BookingApplication.recents.
        assertFalse(BookingApplication.recents.isEmpty());
        // Beta builds hide public transit, SeeingIGo and the profile.
        assertEquals(View.GONE, home.findViewById(R.id.tv_pt).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tv_seeing_i_go).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tv_cp).getVisibility());

        // The company offers wallet charging: the wallet page opens with the charging key.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_wallet).getVisibility());
        // assertWeb gets the wallet view, the page address and the title; the click that follows
        // opens the web screen so its WebView can be inspected directly.
        assertWeb(home, home.findViewById(R.id.tv_wallet), "https://wallet.server.example/my-wallet", "My Wallet");
        home.findViewById(R.id.tv_wallet).performClick();
        ActivityWeb wallet = TripListTest.open(home, ActivityWeb.class).get();
        WebView page = wallet.findViewById(R.id.webView1);
        assertEquals("https://wallet.server.example/my-wallet", shadowOf(page).getLastLoadedUrl());
        // The Authorization header must equal this Basic credential string exactly. The page must
        // also refuse mixed HTTP content.
        assertEquals("Basic d2FsbGV0OjcxMDA=", shadowOf(page).getLastAdditionalHttpHeaders().get("Authorization"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
    }

    @Test
    public void wheresMyRideOpensTheTripListAsASubScreen() {
        ActivityHome home = openHome();
        item(home, "Where's My Ride").performClick();
        AccessTripList list = TripListTest.open(home, AccessTripList.class).get();
        // Rows arrive only after the list has loaded, so waitFor polls until trip 4471204 has a
        // row instead of checking once.
        assertTrue(waitFor(() -> row(list, "4471204") != null));

        // In this mode the list's menu offers my information, and Back returns to the hub.
        list.findViewById(R.id.iv_menu_splash).performClick();
        assertStarts(list, list.findViewById(R.id.tv_my_information), ChangeProfile.class);
        // As a sub-screen of the hub, Back finishes the list at once rather than asking to leave
        // the app.
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    @Test
    public void signOutAndExitAskFirst() {
        ActivityHome home = openHome();

        item(home, "Sign Out").performClick();
        // Confirming starts login, writes "0" as the stored UserID and clears isLoggedIn; the ""
        // default means a missing key would fail the check.
        dialogWith("Do you want to sign out?").findViewById(R.id.btnYES).performClick();
        assertEquals(ActivityLogin.class.getName(), startedBy(home).getComponent().getClassName());
        assertEquals("0", BookingApplication.userInfoPrefs.getString("UserID", ""));
        assertFalse(BookingApplication.isLoggedIn);

        home.onBackPressed();
        // Each Back press opens a new confirmation: No keeps the hub running, and Yes on the
        // second one finishes it.
        dialogWith("Do you want to exit the application?").findViewById(R.id.btnNo).performClick();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        dialogWith("Do you want to exit the application?").findViewById(R.id.btnYES).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aMessageHandedToTheHubShowsAsDialogOrToast() {
        // Each build copies this base intent with new Intent(intent), so the two MessageToShow
        // extras never share one intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityHome.class);
        // A message ending in the ^P marker is shown as an Alert! dialog, and the marker is
        // stripped from the shown text, which is why dialogWith looks for the text without it.
        Robolectric.buildActivity(ActivityHome.class, new Intent(intent).putExtra("MessageToShow", "Your trip is booked.^P")).setup();
        assertTrue(visibleTexts(dialogWith("Your trip is booked.")).contains("Alert!"));

        Robolectric.buildActivity(ActivityHome.class, new Intent(intent).putExtra("MessageToShow", "Your profile is saved.")).setup();
        // A message without the marker becomes a toast; the main looper is idled so that any
        // posted work runs before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Your profile is saved.", latestToast());
        assertEquals(null, dialogWith("Your profile is saved."));
    }

    /** The splash opens the hub instead of the trip list when the company settings ask for the mobility-for-all mode. */
    private ActivityHome openHome() {
        // Mobility-for-all must be switched on and credentials stored before the splash is built,
        // because the splash acts on them during setup.
        server.setMobilityForAllScreens(true);
        storeCredentials("100234", "Ride2Go!", "5001");
        TripListTest.riderPhone();
        ActivityController<ActivitySplash> splash = Robolectric.buildActivity(ActivitySplash.class).setup();
        ActivityHome home = TripListTest.open(splash.get(), ActivityHome.class).get();
        // Once the hub is open the splash is taken through pause, stop and destroy in lifecycle
        // order, so only the hub stays live.
        splash.pause().stop().destroy();
        return home;
    }

    private static View item(Activity home, String text) {
        // The search covers the whole decor view, so entries anywhere in the hub's window can be
        // found by their text.
        return TripListTest.item(home.getWindow().getDecorView(), text);
    }

}
