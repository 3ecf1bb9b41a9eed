/*
 * Tests sign-in and sign-out. loginScreen starts a fresh splash that lands on the login screen;
 * signIn fills the form and submits it; stored reads the user preferences with "0" as the default
 * for a missing value; logged gathers logcat and the app's log files so tests can check what was
 * written. The cases are a successful sign-in with what it stores and logs, a phone-only sign-in
 * being remembered, field and password errors, activation with and without SMS, signing out from
 * two screens, and pointing the app at another server.
 */
package itc.booking.mars.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import bookingserver.BookingServer;
import itc.booking.mars.AppTest;
import itc.booking.mars.BookingApplication;
import ralleren.mars.R;

public class SignInTest extends AppTest {

    /** A new install: the splash loads the settings and opens the login screen. */
    private ActivityLogin loginScreen() {
        return next(Robolectric.buildActivity(ActivitySplash.class).setup().get(), ActivityLogin.class);
    }

    private static void signIn(ActivityLogin login, String riderId, String phone, String password) {
        ((EditText) login.findViewById(R.id.et_rider_id)).setText(riderId);
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    private static String stored(String key) {
        // The "0" default lets assertions see that a value was cleared or never stored.
        return BookingApplication.userInfoPrefs.getString(key, "0");
    }

    /** Everything the app logged: logcat and the files of its log folder. */
    private static String logged() throws IOException {
        StringBuilder all = new StringBuilder();
        // Logcat messages come first, then each file of the AccessLogs folder in the cache
        // directory. File contents are decoded with the platform's default charset.
        ShadowLog.getLogs().forEach(item -> all.append(item.msg));
        for (File file : new File(RuntimeEnvironment.getApplication().getCacheDir(), "AccessLogs").listFiles()) {
            all.append(new String(Files.readAllBytes(file.toPath())));
        }
        return all.toString();
    }

    private AccessTripList tripList() {
        storeCredentials("100234", "Ride2Go!", "5001");
        AccessTripList list = next(Robolectric.buildActivity(ActivitySplash.class).setup().get(), AccessTripList.class);
        // Waits until the known trip appears, so the list has loaded before a test acts on it.
        assertTrue(waitFor(() -> visibleTexts(list.getWindow().getDecorView()).contains("Trip# 4471204")));
        // The list asks for its permissions on opening; that prompt is not a screen of these jobs.
        shadowOf(list).clearNextStartedActivities();
        return list;
    }

    @Test
    public void rightCredentialsStoreTheRiderAndOpenTheTripList() throws IOException {
        ActivityLogin login = loginScreen();
        // Both the rider id and the phone are given. The stored phone gains a leading +1, so
        // 2025550143 is kept as +12025550143.
        signIn(login, "100234", "2025550143", "Ride2Go!");
        AccessTripList list = next(next(login, ActivitySplash.class), AccessTripList.class);
        assertEquals("5001", stored("UserID"));
        assertEquals("Ride2Go!", stored("pin"));
        assertEquals("+12025550143", stored("phone"));
        assertEquals("100234", stored("riderid"));
        assertTrue(waitFor(() -> visibleTexts(list.getWindow().getDecorView()).contains("Trip# 4471204")));
        // The sign-in and the settings are logged without the PIN and the map service's password
        String logged = logged();
        // The map service key name must appear, showing that the settings were in fact logged.
        assertTrue(logged.contains("100234") && logged.contains("ITCMapServiceUserName"));
        assertFalse(logged.contains("Ride2Go!") || logged.contains("map-pass-7"));
    }

    @Test
    public void aRiderSignedInByPhoneIsRememberedAtTheNextStart() {
        ActivityLogin login = loginScreen();
        // An empty rider id means the sign-in goes by phone and password only.
        signIn(login, "", "2025550143", "Ride2Go!");
        next(next(login, ActivitySplash.class), AccessTripList.class);
        // Clearing the in-memory flag makes the second splash decide from the stored preferences
        // alone.
        BookingApplication.isLoggedIn = false;
        AccessTripList list = next(Robolectric.buildActivity(ActivitySplash.class).setup().get(), AccessTripList.class);
        assertTrue(waitFor(() -> visibleTexts(list.getWindow().getDecorView()).contains("Trip# 4471204")));
    }

    @Test
    public void noPhoneOrAWrongPasswordStaysOnTheScreen() {
        ActivityLogin login = loginScreen();
        // The empty phone is refused locally. The progress dialog that starts every request is not
        // showing, so nothing was sent.
        signIn(login, "100234", "", "Ride2Go!");
        assertEquals("Invalid Phone No", ((EditText) login.findViewById(R.id.et_phone)).getError().toString());
        assertFalse(BookingApplication.customProgressDialog.isShowing());

        // The password differs from the stored one only in its last character.
        signIn(login, "100234", "2025550143", "Ride2Go?");
        assertTrue(waitFor(() -> "The rider id or password is not correct.".equals(latestToast())));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed sign-in stores no user id.
        assertEquals("0", stored("UserID"));
    }

    @Test
    public void accountNotActivatedIsActivatedAtOnceWithoutSms() {
        // With SMS off, the server activates the account at sign-in and no code screen appears.
        server.setSendSMS(false);
        ActivityLogin login = loginScreen();
        signIn(login, "100235", "2025550178", "Welcome22");
        next(next(login, ActivitySplash.class), AccessTripList.class);
        assertTrue(server.rider("100235").optBoolean("Activated"));
        assertEquals("5002", stored("UserID"));
    }

    @Test
    public void withSmsTheRiderVerifiesThePhoneNumber() {
        ActivityLogin login = loginScreen();
        signIn(login, "100235", "2025550178", "Welcome22");
        // Here setSendSMS(false) is not called, so sign-in stops at the code screen instead of
        // opening the splash.
        ActivityVerifyNumber verify = next(login, ActivityVerifyNumber.class);
        EditText code = verify.findViewById(R.id.et_verification_code);

        // A wrong code is refused with a toast, and no screen follows.
        code.setText("1234");
        verify.findViewById(R.id.btn_verify).performClick();
        assertTrue(waitFor(() -> "The activation code is not correct.".equals(latestToast())));
        assertNull(shadowOf(verify).getNextStartedActivity());

        // The code the server accepts for this rider finishes activation, and the app goes through
        // the splash to the trip list.
        code.setText("7315");
        verify.findViewById(R.id.btn_verify).performClick();
        next(next(verify, ActivitySplash.class), AccessTripList.class);
        assertTrue(server.rider("100235").optBoolean("Activated"));
    }

    @Test
    public void signingOutFromTheTripListMenuLeadsToTheLoginScreen() {
        AccessTripList list = tripList();
        list.findViewById(R.id.tv_logout).performClick();
        // Logging out asks for confirmation; YES in that dialog clears the stored rider.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYES).performClick();
        next(list, ActivityLogin.class);
        assertEquals("0", stored("UserID"));
        // A fresh splash now opens the login screen, so the credentials are gone and not only
        // hidden.
        next(Robolectric.buildActivity(ActivitySplash.class).setup().get(), ActivityLogin.class);
    }

    @Test
    public void signingOutFromTheHomeScreenLeadsToTheLoginScreen() {
        storeCredentials("100234", "Ride2Go!", "5001");
        // The home screen is built directly, without the splash, so the sign-in flag is set by
        // hand.
        BookingApplication.isLoggedIn = true;
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        withText(home.getWindow().getDecorView(), home.getString(R.string.home_log_out)).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYES).performClick();
        next(home, ActivityLogin.class);
        assertEquals("0", stored("UserID"));
        next(Robolectric.buildActivity(ActivitySplash.class).setup().get(), ActivityLogin.class);
    }

    @Test
    public void serverSettingPointsTheAppAtAnotherServer() throws Exception {
        AccessTripList list = tripList();
        // Port 0 lets the new server take any free port. Swapping the base class's server and
        // stopping the first one means only the new one can answer.
        BookingServer other = BookingServer.start(0);
        BookingServer first = server;
        server = other;
        first.stop();

        // A long press on the logo opens a dialog whose view is the URL field.
        list.findViewById(R.id.triplist_logo).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(other.url());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The new URL is saved asynchronously, so the test polls the preferences for it.
        assertTrue(waitFor(() -> other.url().equals(BookingApplication.userInfoPrefs.getString("ServerURL", ""))));

        // Only the other server answers now: the next start signs in there.
        BookingApplication.isLoggedIn = false;
        // The first server is stopped, so reaching the trip list shows the app signed in at the
        // new URL.
        next(Robolectric.buildActivity(ActivitySplash.class).setup().get(), AccessTripList.class);
    }
}
