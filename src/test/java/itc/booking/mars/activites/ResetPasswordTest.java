/*
 * Exercises the forgot-password flow from a fresh splash, through the login screen's link, to the
 * reset form. reset fills every field and sets the confirmation equal to the password, so the
 * local checks pass and only the server decides the result. The login activity is kept in a field
 * so the success test can sign in with the new password afterwards. The failure test checks that
 * the stored password is unchanged.
 */
package itc.booking.mars.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

import itc.booking.mars.AppTest;
import ralleren.mars.R;

public class ResetPasswordTest extends AppTest {

    /**
     * Set by resetScreen and used after a successful reset, since the reset form closes back onto
     * this screen.
     */
    private ActivityLogin login;

    /** A new install: the splash opens the login screen, whose link opens the reset screen. */
    private ActivityResetPassword resetScreen() {
        login = next(Robolectric.buildActivity(ActivitySplash.class).setup().get(), ActivityLogin.class);
        withText(login.getWindow().getDecorView(), login.getString(R.string.login_forgot_password)).performClick();
        return next(login, ActivityResetPassword.class);
    }

    /** Types the rider's details and the new password, and submits; month is 1-12, year four digits. */
    private static void reset(ActivityResetPassword screen, String riderId, String lastName, String zip, int month,
                              String year, String password) {
        ((EditText) screen.findViewById(R.id.et_rider_id)).setText(riderId);
        ((EditText) screen.findViewById(R.id.et_last_name)).setText(lastName);
        ((EditText) screen.findViewById(R.id.et_zip_code)).setText(zip);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        ((EditText) screen.findViewById(R.id.et_confirm_password)).setText(password);
        ((Spinner) screen.findViewById(R.id.spinner_month)).setSelection(month - 1);
        // The year is matched by its string form; a year that is not offered leaves the current
        // selection.
        Spinner years = screen.findViewById(R.id.spinner_Year);
        for (int i = 0; i < years.getCount(); i++) {
            if (String.valueOf(years.getItemAtPosition(i)).equals(year)) {
                years.setSelection(i);
            }
        }
        // The form is submitted at once, and callers wait for the asynchronous reply.
        screen.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void newPasswordIsSetAndSignsIn() {
        ActivityResetPassword screen = resetScreen();
        reset(screen, "100234", "Lopez", "20001", 12, "2037", "NewRide77");
        // On success the reset screen finishes itself. Polling covers the delay before the
        // server's reply.
        assertTrue(waitFor(screen::isFinishing));
        assertEquals("Password updated successfully.", latestToast());

        ((EditText) login.findViewById(R.id.et_rider_id)).setText("100234");
        ((EditText) login.findViewById(R.id.et_phone)).setText("2025550143");
        ((EditText) login.findViewById(R.id.et_password)).setText("NewRide77");
        login.findViewById(R.id.btn_login).performClick();
        // The new password is accepted: the sign-in passes through the splash to the trip list.
        next(next(login, ActivitySplash.class), AccessTripList.class);
    }

    @Test
    public void detailsThatDoNotMatchShowTheServersMessage() {
        ActivityResetPassword screen = resetScreen();
        // The zip differs from the one used in the success test (20001 there, 20009 here), so the
        // server refuses the reset.
        reset(screen, "100234", "Lopez", "20009", 12, "2037", "NewRide77");
        assertTrue(waitFor(() -> "The rider details do not match a registered account.".equals(latestToast())));
        // On refusal the form stays open so the rider can correct the details.
        assertFalse(screen.isFinishing());
        assertEquals("Ride2Go!", server.rider("100234").optString("Password"));
    }
}
