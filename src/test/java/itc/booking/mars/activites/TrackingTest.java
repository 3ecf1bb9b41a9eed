/*
 * Drives the tracking screen of a trip the rider picks from the trip list. The tests first change
 * trip status, vehicle position or vehicle assignment on the server they control. openTripList
 * signs the rider in once per test and keeps the list in a field. track then tears down any
 * earlier tracking screen, scrolls the list to the trip's row, clicks it and waits for the new
 * screen's first status answer. Results are read from the screen's visible texts, the
 * screen-reader announcements, its dialogs and the trip record the server stored, including a
 * shared location and a submitted rating.
 */
package itc.booking.mars.activites;

import static itc.booking.mars.activites.TripListTest.trip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import itc.booking.mars.AppTest;
import itc.booking.mars.BookingApplication;
import ralleren.mars.R;

public class TrackingTest extends AppTest {

    /**
     * JUnit builds a fresh instance for each test, so this starts null and track signs in on first
     * use; later track calls in the same test reuse it.
     */
    private AccessTripList list;

    /** Signs rider 100234 in from the splash: the trip list with the rider's trips. */
    private void openTripList() {
        storeCredentials("100234", "Ride2Go!", "5001");
        list = open(screens, Robolectric.buildActivity(ActivitySplash.class).setup().get(), AccessTripList.class);
        // More than one row means the first trip fetch has filled the list, which track needs
        // before it searches rows by tag.
        assertTrue(waitFor(() -> ((ListView) list.findViewById(R.id.list_booked)).getCount() > 1));
    }

    /** Back on the trip list, taps the trip's row and waits for the tracking screen's first status answer. */
    private ActivityTrackForDisabled track(String confirmationNo) {
        if (list == null) {
            openTripList();
        }
        // When screens holds more than one controller, the one at index 1, the tracking screen an
        // earlier track call opened, is paused, stopped and destroyed. That way a test can track
        // several trips in turn and each step reads a newly opened screen.
        if (screens.size() > 1) {
            screens.remove(1).pause().stop().destroy();
        }
        ListView trips = list.findViewById(R.id.list_booked);
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand the found row back out.
        View[] row = new View[1];
        assertTrue(waitFor(() -> {
            // A ListView has child views only for rows laid out on screen. Each position is
            // therefore selected and the main looper idled before findViewWithTag searches the
            // attached rows, and the loop stops at the first match.
            for (int i = 0; i < trips.getCount() && row[0] == null; i++) {
                trips.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                row[0] = trips.findViewWithTag(confirmationNo);
            }
            return row[0] != null;
        }));
        // The row click makes the list start the tracking screen, which open then builds from the
        // list and adds to screens.
        row[0].performClick();
        ActivityTrackForDisabled track = open(screens, list, ActivityTrackForDisabled.class);
        // Waiting on the header hint instead of a particular text lets track serve every trip
        // state; each test then waits for its own expected line.
        assertTrue(waitFor(() -> ((TextView) track.findViewById(R.id.tv_header_tracking)).getHint() != null));
        return track;
    }

    /**
     * Both the GPS question and the not-available message are read from dialog_msg through this
     * helper.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String screen(ActivityTrackForDisabled track) {
        // The expected strings show visibleTexts joining texts with newlines, so a label and its
        // value are matched together, as Distance followed by 1.3 miles.
        return visibleTexts(track.getWindow().getDecorView());
    }

    private static AccessibilityManager accessibility() {
        // The same manager is used both to switch accessibility on and to read back the events the
        // screen sent.
        return (AccessibilityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    /** What was announced to the screen reader. */
    private static List<String> announcements() {
        List<String> texts = new ArrayList<>();
        // Only announcements are kept; other accessibility events are skipped. getText is a list
        // of char sequences, so its toString wraps the text in brackets, which is why the expected
        // strings read like [Estimated distance is 1.3 miles].
        for (AccessibilityEvent event : shadowOf(accessibility()).getSentAccessibilityEvents()) {
            if (event.getEventType() == AccessibilityEvent.TYPE_ANNOUNCEMENT) {
                texts.add(event.getText().toString());
            }
        }
        return texts;
    }

    private static int star(ActivityTrackForDisabled track, int id) {
        // Returns the drawable resource the star's image was created from, which tests compare
        // with R.drawable.star_solid to tell a filled star.
        return shadowOf(((ImageView) track.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tripListRowOpensTrackingWithEtaVehicleAndDistance() {
        // AccessibilityManager delivers events only while accessibility is enabled, so it is
        // switched on before the screen opens, letting its announcements be recorded.
        shadowOf(accessibility()).setEnabled(true);
        ActivityTrackForDisabled track = track("4471204");
        assertTrue(waitFor(() -> screen(track).contains("ETA: 5 min")));
        String screen = screen(track);
        // The screen text is passed as the assertion message, so a failure prints everything that
        // was shown.
        assertTrue(screen, screen.contains("Vehicle #301\nVan\nCapital Access Transit"));
        assertTrue(screen, screen.contains("Distance\n1.3 miles"));
        assertTrue(announcements().toString(), announcements().contains("[Estimated distance is 1.3 miles]"));
    }

    @Test
    public void crossStreetFollowsTheVehicle() {
        // Accessibility is switched on again here because the cross-street announcement is checked
        // below.
        shadowOf(accessibility()).setEnabled(true);
        ActivityTrackForDisabled track = track("4471204");
        assertTrue(waitFor(() -> screen(track).contains("Major cross street\nFlorida Ave NE & 5th St NE")));
        assertTrue(announcements().contains("[Major Cross street is Florida Ave NE & 5th St NE]"));
        // 1.3 km south: farther than the company's 300 m, so the next poll looks the street up again.
        server.setVehiclePosition("301", 38.9001, -76.9950);
        // The screen is polled until the cross street changes. ETA and distance are then checked
        // without waiting, so they must be updated by the same answer or an earlier one.
        assertTrue(waitFor(() -> screen(track).contains("Major cross street\nH St NE & 8th St NE")));
        assertTrue(screen(track), screen(track).contains("ETA: 3 min"));
        assertTrue(screen(track), screen(track).contains("0.6 miles"));
    }

    @Test
    public void preferencesOffHideDistanceAndCrossStreet() {
        // commit writes both switches synchronously before track opens the screen, so the screen
        // starts with distance and cross street turned off.
        BookingApplication.userInfoPrefs.edit().putBoolean("show_tracking_distance_in_miles", false)
                .putBoolean("show_tracking_major_cross_streets", false).commit();
        ActivityTrackForDisabled track = track("4471204");
        // Waiting for the ETA first proves a status answer was drawn, so the missing distance and
        // street cannot simply be not drawn yet.
        assertTrue(waitFor(() -> screen(track).contains("ETA: 5 min")));
        assertFalse(screen(track), screen(track).contains("Distance"));
        assertFalse(screen(track), screen(track).contains("miles"));
        assertFalse(screen(track), screen(track).contains("Major cross street"));
        assertFalse(screen(track), screen(track).contains("Florida"));
    }

    @Test
    public void menuShowsTheTripQrCode() {
        ActivityTrackForDisabled track = track("4471204");
        Dialog[] shown = new Dialog[1];
        // The two clicks sit inside the condition, so they are repeated each time waitFor
        // evaluates it, until a showing dialog holding the QR image exists.
        assertTrue(waitFor(() -> {
            track.findViewById(R.id.iv_menu_track).performClick();
            track.findViewById(R.id.tv_qr_code).performClick();
            shown[0] = ShadowDialog.getLatestDialog();
            return shown[0] != null && shown[0].isShowing() && shown[0].findViewById(R.id.iv_qr) != null;
        }));
        ImageView qr = shown[0].findViewById(R.id.iv_qr);
        // The QR image must be a real bitmap with a width above zero, not just any drawable.
        assertTrue(qr.getDrawable() instanceof BitmapDrawable);
        assertTrue(((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() > 0);
        // Close must hide the dialog right away; no wait is used for that check.
        shown[0].findViewById(R.id.btnCLOSE).performClick();
        assertFalse(shown[0].isShowing());
    }

    @Test
    public void locateMeSendsTheLastLocationAndHintToTheDriver() throws Exception {
        // Fine location permission is granted, location and GPS are enabled, and a last known fix
        // is set before the screen opens. Locate Me therefore passes every check that
        // locateMeChecksPermissionGpsAndTheTrip goes through one by one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(38.8946);
        here.setLongitude(-76.9863);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ActivityTrackForDisabled track = track("4471204");
        assertTrue(waitFor(() -> screen(track).contains("ETA: 5 min")));
        // Locate Me first opens a hint dialog. Saving hides it at once, while the send to the
        // server happens afterwards, hence the wait below.
        track.findViewById(R.id.iv_share_location).performClick();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        ((EditText) hint.findViewById(R.id.fav_name)).setText("Blue jacket, at the side door");
        hint.findViewById(R.id.btnSAVE).performClick();
        assertFalse(hint.isShowing());
        // 880012 is the server record behind confirmation 4471204. JSON errors while the record is
        // still incomplete count as not yet.
        assertTrue(waitFor(() -> {
            try {
                return trip("880012").has("SharedLocation");
            } catch (Exception e) {
                return false;
            }
        }));
        JSONObject shared = trip("880012").getJSONObject("SharedLocation");
        assertEquals("Blue jacket, at the side door", shared.getString("hint"));
        // Lat and Long are stored as strings, so they are parsed and compared within 1e-9 of the
        // fix set above.
        assertEquals(38.8946, Double.parseDouble(shared.getString("Lat")), 1e-9);
        assertEquals(-76.9863, Double.parseDouble(shared.getString("Long")), 1e-9);
        // The map service names the nearest known place; the address stays at the rider's position.
        assertTrue(waitFor(() -> "Eastern Market, 225 7th St SE, Washington, DC 20003".equals(BookingApplication.currentAddress.getAddressLine(0))));
        assertEquals(38.8946, BookingApplication.currentAddress.getLatitude(), 1e-9);
        assertEquals(-76.9863, BookingApplication.currentAddress.getLongitude(), 1e-9);
    }

    @Test
    public void locateMeChecksPermissionGpsAndTheTrip() {
        // Nothing in this test has granted location permission yet, so the first click may only
        // request it.
        ActivityTrackForDisabled track = track("4471204");
        assertTrue(waitFor(() -> screen(track).contains("ETA: 5 min")));
        // No location permission: it is asked for.
        track.findViewById(R.id.iv_share_location).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(track).getLastRequestedPermission().requestedPermissions[0]);
        // Permission, but GPS off: the rider is offered the location settings.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Coarse location is enough to get past the permission step. The GPS provider is switched
        // off so that the settings offer appears.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        track.findViewById(R.id.iv_share_location).performClick();
        Dialog gps = ShadowDialog.getLatestDialog();
        assertEquals("Your GPS seems to be disabled, do you want to enable it?", text(gps, R.id.dialog_msg));
        gps.findViewById(R.id.btnYES).performClick();
        // YES starts the system location settings screen; only the started intent's action is
        // compared.
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(track).getNextStartedActivity().getAction());
        // Once the rider is on board the status answer no longer enables it.
        server.setTripStatus("880012", "PICKEDUP");
        // The status line is waited for so that the next Locate Me click runs against the PICKEDUP
        // answer and not the earlier one.
        assertTrue(waitFor(() -> screen(track).contains("On the way to your destination.")));
        track.findViewById(R.id.iv_share_location).performClick();
        assertEquals("Feature to \"Locate Me\" is not available for this trip.", text(ShadowDialog.getLatestDialog(), R.id.dialog_msg));
    }

    @Test
    public void droppedTripOpensTheRatingPanelAndSendsTheRating() throws Exception {
        // DROPPED is set before the screen opens, so its first answer already brings up the rating
        // panel.
        server.setTripStatus("880012", "DROPPED");
        ActivityTrackForDisabled track = track("4471204");
        View panel = track.findViewById(R.id.ll_rating);
        assertTrue(waitFor(panel::isShown));
        // Each row of stars feeds one field of the stored rating. The third sr star gives
        // iEtiquetteQuality 3, the fourth cd star gives iServiceQuality 4, and the fifth cv star
        // gives iCleanQuality 5.
        track.findViewById(R.id.iv_star_sr_3).performClick();
        track.findViewById(R.id.iv_star_cd_4).performClick();
        track.findViewById(R.id.iv_star_cv_5).performClick();
        ((EditText) track.findViewById(R.id.comments)).setText("Smooth ride");
        track.findViewById(R.id.btn_submit_rating).performClick();
        // Submitting hides the panel at once, while the rating reaches the server later, so the
        // stored comment is waited for before the scores are read.
        assertFalse(panel.isShown());
        assertTrue(waitFor(() -> {
            try {
                return trip("880012").optString("vComments").equals("Smooth ride");
            } catch (Exception e) {
                return false;
            }
        }));
        JSONObject trip = trip("880012");
        assertEquals(3, trip.getInt("iEtiquetteQuality"));
        assertEquals(4, trip.getInt("iServiceQuality"));
        assertEquals(5, trip.getInt("iCleanQuality"));
        // No late report was made on the panel, so iTaxiLate is stored as 0.
        assertEquals(0, trip.getInt("iTaxiLate"));
    }

    @Test
    public void ratedTripShowsItsRatingReadOnly() {
        // 4470990 is a finished trip the server already holds as rated, with a comment of its own.
        ActivityTrackForDisabled track = track("4470990");
        assertTrue(waitFor(() -> screen(track).contains("Your trip is complete.")));
        // A rated trip does not open the panel by itself; only the menu's rate entry shows it.
        assertFalse(track.findViewById(R.id.ll_rating).isShown());
        track.findViewById(R.id.iv_menu_track).performClick();
        assertTrue(track.findViewById(R.id.tv_rateRide).isShown());
        track.findViewById(R.id.tv_rateRide).performClick();
        assertTrue(track.findViewById(R.id.ll_rating).isShown());
        assertEquals("Very kind driver", ((EditText) track.findViewById(R.id.comments)).getText().toString());
        // Clicking the first star leaves every fifth star solid, which shows the stored rating
        // cannot be changed from this panel.
        track.findViewById(R.id.iv_star_sr_1).performClick();
        assertEquals(R.drawable.star_solid, star(track, R.id.iv_star_sr_5));
        assertEquals(R.drawable.star_solid, star(track, R.id.iv_star_cd_5));
        assertEquals(R.drawable.star_solid, star(track, R.id.iv_star_cv_5));
    }

    @Test
    public void statusAnswerDecidesTheEtaLine() {
        // Each track call below closes the previous tracking screen and opens a new one after the
        // server change, so every step reads a fresh first answer.
        openTripList();
        // Scheduled, no vehicle yet: the server's status text.
        ActivityTrackForDisabled scheduled = track("4471203");
        assertTrue(waitFor(() -> screen(scheduled).contains("Your trip is scheduled for 09:30 AM")));
        // On its way but no vehicle assigned.
        server.setTripStatus("880011", "IRTPU");
        ActivityTrackForDisabled unassigned = track("4471203");
        assertTrue(waitFor(() -> screen(unassigned).contains("Vehicle not assigned yet")));
        assertFalse(screen(unassigned).contains("Vehicle #"));
        // A vehicle assigned that has not reported its position: no ETA yet.
        server.assignVehicle("880011", "303");
        ActivityTrackForDisabled assigned = track("4471203");
        // ETA: Coming soon is what the screen shows for a vehicle that is assigned but has no
        // reported position.
        assertTrue(waitFor(() -> screen(assigned).contains("ETA: Coming soon")));
        // At the pick-up: the status text, and no distance.
        server.setTripStatus("880012", "ATLOCATION");
        ActivityTrackForDisabled arrived = track("4471204");
        assertTrue(waitFor(() -> screen(arrived).contains("Your ride has arrived.")));
        assertFalse(screen(arrived).contains("miles"));
        // On board: the distance is to the drop-off.
        server.setTripStatus("880012", "PICKEDUP");
        ActivityTrackForDisabled onBoard = track("4471204");
        assertTrue(waitFor(() -> screen(onBoard).contains("On the way to your destination.")));
        // 1.9 miles differs from the 1.3 miles shown before pick-up, because the distance is now
        // measured to the drop-off.
        assertTrue(screen(onBoard), screen(onBoard).contains("1.9 miles"));
        // The driver asks for a no-show: the server's text and "Contact Support".
        server.setTripStatus("880012", "NOSHOWREQ");
        ActivityTrackForDisabled noShow = track("4471204");
        // The trailing newline makes sure the server's text stands as a line of its own.
        assertTrue(waitFor(() -> screen(noShow).contains("Your driver could not find you and asked to mark a no-show.\n")));
        assertTrue(screen(noShow).contains("Contact Support"));
    }

    @Test
    public void cancelledOrNoShowTripAsksForNoRating() {
        openTripList();
        server.setTripStatus("880011", "CANCELLED");
        ActivityTrackForDisabled cancelled = track("4471203");
        // Both endings show the experience prompt without opening the rating panel, and the
        // cancelled trip shows no ETA at all.
        assertTrue(waitFor(() -> screen(cancelled).contains("Share Your Experience")));
        assertFalse(screen(cancelled).contains("ETA"));
        assertFalse(cancelled.findViewById(R.id.ll_rating).isShown());
        server.setTripStatus("880012", "NOSHOW");
        ActivityTrackForDisabled noShow = track("4471204");
        assertTrue(waitFor(() -> screen(noShow).contains("Share Your Experience")));
        assertFalse(noShow.findViewById(R.id.ll_rating).isShown());
    }
}
