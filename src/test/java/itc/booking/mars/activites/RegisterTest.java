/*
 * Drives registration through the UI under Robolectric against the booking server held by the base
 * class. Each test starts from a fresh splash, follows the login screen's link to the form, fills
 * it with fillIn and submits with one of two buttons. Results are checked on screen (field errors,
 * toasts, the next activity), in the server's rider record and in the app's user preferences. On
 * success the order is form, SMS code screen, splash, then trip list, so the code must be entered
 * before the splash opens again.
 */
package itc.booking.mars.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

import itc.booking.mars.AppTest;
import itc.booking.mars.BookingApplication;
import ralleren.mars.R;

public class RegisterTest extends AppTest {

    /** A new install: the splash opens the login screen, whose link opens registration. */
    private ActivityRegister registerScreen() {
        // setup() runs the splash through create, start and resume. With nothing stored, it leads
        // to the login screen, which next returns.
        ActivityLogin login = next(Robolectric.buildActivity(ActivitySplash.class).setup().get(), ActivityLogin.class);
        // The link is found by the same string resource the screen shows, so a new wording of
        // login_register does not break the lookup.
        withText(login.getWindow().getDecorView(), login.getString(R.string.login_register)).performClick();
        return next(login, ActivityRegister.class);
    }

    /**
     * The generic findViewById takes EditText from the return type, so an id of another widget
     * type fails here with a ClassCastException.
     */
    private static EditText field(ActivityRegister screen, int id) {
        return screen.findViewById(id);
    }

    /** Types the rider's details; month is 1-12, year four digits. */
    private static void fillIn(ActivityRegister screen, String riderId, String phone, String lastName, String zip,
                               String password, String confirmation, int month, String year) {
        field(screen, R.id.et_rider_id).setText(riderId);
        field(screen, R.id.et_phoneNo_to_register).setText(phone);
        field(screen, R.id.et_last_name).setText(lastName);
        field(screen, R.id.et_zip_code).setText(zip);
        field(screen, R.id.et_email).setText("rider@mail.example");
        field(screen, R.id.et_password).setText(password);
        field(screen, R.id.et_confirm_password).setText(confirmation);
        ((Spinner) screen.findViewById(R.id.spinner_month)).setSelection(month - 1);
        Spinner years = screen.findViewById(R.id.spinner_Year);
        // Entries are compared by their string form. The loop does not stop at a match, so a
        // repeated entry ends on its last position, and a year not offered leaves the spinner's
        // selection unchanged.
        for (int i = 0; i < years.getCount(); i++) {
            if (String.valueOf(years.getItemAtPosition(i)).equals(year)) {
                years.setSelection(i);
            }
        }
    }

    private static void clickContinue(ActivityRegister screen) {
        withText(screen.getWindow().getDecorView(), screen.getString(R.string.continue_)).performClick();
    }

    /**
     * The second way to submit the form; the last test uses it and still gets the server's reply
     * as a toast.
     */
    private static void clickCreateAccount(ActivityRegister screen) {
        withText(screen.getWindow().getDecorView(), screen.getString(R.string.create_account)).performClick();
    }

    @Test
    public void knownRiderRegistersAndIsSignedIn() {
        ActivityRegister screen = registerScreen();
        // Every field passes the local checks: the password and confirmation are equal and longer
        // than six characters.
        fillIn(screen, "100236", "2025550190", "Okafor", "20003", "Okafor2028", "Okafor2028", 3, "2038");
        clickContinue(screen);
        // Not activated yet: the code goes out by SMS and the rider enters it.
        ActivityVerifyNumber verify = next(screen, ActivityVerifyNumber.class);
        ((EditText) verify.findViewById(R.id.et_verification_code)).setText("2690");
        // The server accepts this code for the rider; the activation asserted below depends on it.
        verify.findViewById(R.id.btn_verify).performClick();
        // After verification the app restarts at the splash, which, with the rider now stored,
        // goes straight to the trip list.
        next(next(verify, ActivitySplash.class), AccessTripList.class);
        assertTrue(server.rider("100236").optBoolean("Registered"));
        assertTrue(server.rider("100236").optBoolean("Activated"));
        assertEquals("Okafor2028", server.rider("100236").optString("Password"));
        // The default "0" makes a missing UserID fail the assertion instead of matching by
        // accident.
        assertEquals("5003", BookingApplication.userInfoPrefs.getString("UserID", "0"));
    }

    @Test
    public void fieldChecksShowTheirMessagesAndSendNothing() {
        ActivityRegister screen = registerScreen();
        // Each field breaks one rule: an empty rider id, a six-digit phone, a one-letter last
        // name, a four-digit zip, a five-character password and a confirmation that differs. The
        // month and year are valid.
        fillIn(screen, "", "202555", "O", "2000", "short", "other", 3, "2038");
        clickContinue(screen);
        // getError() is null when no message was set, so a missing message makes the test fail
        // with a NullPointerException rather than an assertion error.
        assertEquals("Invalid Rider ID", field(screen, R.id.et_rider_id).getError().toString());
        assertEquals("Invalid Phone No", field(screen, R.id.et_phoneNo_to_register).getError().toString());
        assertEquals("Invalid Last Name", field(screen, R.id.et_last_name).getError().toString());
        assertEquals("Invalid Zip Code", field(screen, R.id.et_zip_code).getError().toString());
        assertEquals("Password Length must be greater than 6", field(screen, R.id.et_password).getError().toString());
        assertEquals("Password doesn't Match", field(screen, R.id.et_confirm_password).getError().toString());
        // Nothing goes out: the request starts with a progress dialog.
        assertFalse(BookingApplication.customProgressDialog.isShowing());
    }

    @Test
    public void unknownRiderOrTakenAccountShowsTheServersMessage() {
        ActivityRegister screen = registerScreen();
        // Only the rider id is unknown, so the local checks pass and the request reaches the
        // server. Its reply arrives later, which is why the toast is polled with waitFor.
        fillIn(screen, "100299", "2025550190", "Okafor", "20003", "Okafor2028", "Okafor2028", 3, "2038");
        clickContinue(screen);
        assertTrue(waitFor(() -> "No rider matches these details.".equals(latestToast())));

        // The second attempt reuses the same screen. Rider 100234 already has an account, and
        // month 12 selects the last spinner position.
        fillIn(screen, "100234", "2025550143", "Lopez", "20001", "Lopez20277", "Lopez20277", 12, "2037");
        clickCreateAccount(screen);
        assertTrue(waitFor(() -> "This rider id is already registered.".equals(latestToast())));
        // No activity was started, so the rider stays on the form.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The rider's earlier password is still stored, so the refused request changed nothing on
        // the server.
        assertEquals("Ride2Go!", server.rider("100234").optString("Password"));
    }
}
