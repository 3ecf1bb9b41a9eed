/*
 * Checks the rider preferences screen: the starting state of its two check boxes, how saved
 * choices reach the tracking screen, and its menu of web pages. openPreferences stores rider
 * 100234's credentials, goes from the splash to the trip list and asks the application to show the
 * preferences over it. The list is kept so track can tap a trip's row and open tracking. The
 * starting state of the boxes follows whether the accessibility service reports itself enabled,
 * which the first test sets before anything opens.
 */
package itc.booking.mars.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import itc.booking.mars.AppTest;
import itc.booking.mars.BookingApplication;
import ralleren.mars.R;

public class RiderPreferencesTest extends AppTest {

    /**
     * Set by openPreferences and used by track and by the reopen step. The preferences screen
     * closes back onto it.
     */
    private AccessTripList list;

    /** Signs rider 100234 in from the splash and opens the rider preferences over the trip list. */
    private ActivityRiderPreferences openPreferences() {
        // With stored credentials the splash skips the login screen and opens the trip list.
        storeCredentials("100234", "Ride2Go!", "5001");
        list = open(screens, Robolectric.buildActivity(ActivitySplash.class).setup().get(), AccessTripList.class);
        // The screen is launched by this static application call rather than by a click; open then
        // picks it up over the list.
        BookingApplication.showRiderPreferencesScreen();
        return open(screens, list, ActivityRiderPreferences.class);
    }

    /** Taps the trip's row in the trip list. */
    private ActivityTrackForDisabled track(String confirmationNo) {
        ListView trips = list.findViewById(R.id.list_booked);
        // A one-element array lets the lambda hand the found row out, because captured locals must
        // be effectively final.
        View[] row = new View[1];
        assertTrue(waitFor(() -> {
            // The list is measured and laid out on every poll so its adapter's rows exist as child
            // views. Without layout, findViewWithTag would find no row tagged with the
            // confirmation number.
            trips.measure(0, 0);
            trips.layout(0, 0, 480, 800);
            return (row[0] = trips.findViewWithTag(confirmationNo)) != null;
        }));
        row[0].performClick();
        return open(screens, list, ActivityTrackForDisabled.class);
    }

    private static CheckBox box(ActivityRiderPreferences preferences, int id) {
        return preferences.findViewById(id);
    }

    @Test
    public void trackingShowsWhatTheRiderChose() {
        AccessibilityManager accessibility = (AccessibilityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Enabled before the screen opens, so both boxes start checked, as the next two assertions
        // show.
        shadowOf(accessibility).setEnabled(true);
        ActivityRiderPreferences preferences = openPreferences();
        assertTrue(box(preferences, R.id.cb_distance_in_miles).isChecked());
        assertTrue(box(preferences, R.id.cb_major_cross_streets).isChecked());
        // The click clears the cross-streets box and leaves distance in miles selected.
        box(preferences, R.id.cb_major_cross_streets).performClick();
        preferences.findViewById(R.id.btn_Continue).performClick();
        // Continue saves the choices and closes the screen.
        assertTrue(preferences.isFinishing());

        ActivityTrackForDisabled tracking = track("4471204");
        // The distance row stays visible, while both the label and the value of the cross-street
        // row are hidden.
        assertEquals(View.VISIBLE, tracking.findViewById(R.id.tv_lbl_distance_in_miles).getVisibility());
        assertEquals(View.GONE, tracking.findViewById(R.id.tv_lbl_major_cross_street).getVisibility());
        assertEquals(View.GONE, tracking.findViewById(R.id.tv_val_major_cross_street).getVisibility());
    }

    @Test
    public void menuOpensAboutTermsAndPrivacyPages() {
        ActivityRiderPreferences preferences = openPreferences();
        // Each entry holds a menu label and the URL it should load. Terms of use and privacy
        // policy share one page.
        String[][] pages = {{preferences.getString(R.string.menu_about_us), "https://www.server.example/about-us"},
                {preferences.getString(R.string.menu_terms_of_use), "https://www.server.example/terms-and-privacy"},
                {preferences.getString(R.string.menu_privacy_policy), "https://www.server.example/terms-and-privacy"}};
        for (String[] page : pages) {
            // The menu button is found by its content description and opened again on each pass,
            // because choosing an item hides the overlay.
            ArrayList<View> menu = new ArrayList<>();
            preferences.getWindow().getDecorView().findViewsWithText(menu, preferences.getString(R.string.menu),
                    View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            menu.get(0).performClick();
            // Reuses ProfileTest's helper to click the menu item by its text.
            ProfileTest.click(preferences.getWindow().getDecorView(), page[0]);
            assertEquals(View.GONE, preferences.findViewById(R.id.overlay_menu).getVisibility());
            // Each item opens a web screen; the URL is read from its WebView's last load.
            ActivityWeb web = open(screens, preferences, ActivityWeb.class);
            assertEquals(page[1], shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
        }
    }

    @Test
    public void withoutScreenReaderBoxesStartClearedAndStoredChoicesComeBack() {
        // Without the accessibility service, both boxes start cleared.
        ActivityRiderPreferences preferences = openPreferences();
        assertFalse(box(preferences, R.id.cb_distance_in_miles).isChecked());
        assertFalse(box(preferences, R.id.cb_major_cross_streets).isChecked());
        // Only distance in miles is checked before saving.
        box(preferences, R.id.cb_distance_in_miles).performClick();
        preferences.findViewById(R.id.btn_Continue).performClick();

        // Back on the trip list, the rider opens the preferences again.
        screens.get(0).pause().resume();
        // Reopening shows what was saved: distance checked, cross streets still clear.
        BookingApplication.showRiderPreferencesScreen();
        ActivityRiderPreferences again = open(screens, list, ActivityRiderPreferences.class);
        assertTrue(box(again, R.id.cb_distance_in_miles).isChecked());
        assertFalse(box(again, R.id.cb_major_cross_streets).isChecked());
    }
}
