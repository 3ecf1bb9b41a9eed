/*
 * Exercises the trip list screen against the server the tests control. It checks row texts, spoken
 * statuses and icons; cancelling and paying with their confirmation dialogs; the outage notice;
 * the drop-off detection after the app closes; both menus; the back dialog; and beacon scanning.
 * Every test calls openTripList first. That call grants the phone permissions, signs the seed
 * rider in through the splash, keeps the list's controller in listScreen and waits until the first
 * fetch has laid out a row. The checks rely on static helpers that find a row by its tag, read a
 * row's spoken status, find a showing dialog by its text and take the next intent an activity
 * started. trip, which reads a trip record from the server, is also imported by TrackingTest.
 */
package itc.booking.mars.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import itc.booking.mars.AppTest;
import itc.booking.mars.BookingApplication;
import ralleren.mars.R;

/** The trip list (AccessTripList): listing, cancelling, paying, notifications, beacons and menus. */
@Config(qualifiers = "w400dp-h1400dp")
public class TripListTest extends AppTest {

    /**
     * The UUID the beacon helper advertises; only betaBuildsDoNotScanForBeacons uses it, as a
     * vehicle beacon already in range when the list opens.
     */
    private static final String VEHICLE_BEACON = "7D2A4C1E9B3F4E8AA1C5D6E7F8091A2B";

    /** The trip list openTripList opened. */
    private ActivityController<AccessTripList> listScreen;

    @Test
    public void listsTheRidersTripsInTheirSections() throws Exception {
        // Without the visually impaired menu the rows carry icons instead of text buttons.
        server.setVisuallyImpairedMenuStatus(0);
        AccessTripList list = openTripList();

        String screen = visibleTexts(list.getWindow().getDecorView());
        // assertInOrder proves that the current trips come before the history header and that each
        // trip sits in its own section.
        assertInOrder(screen, "Current Trips", "Trip# 4471204", "Trip# 4471203", "Trip History", "Trip# 4470990", "Trip# 4470871");
        View tomorrow = row(list, "4471203");
        // 880011 is the server record behind confirmation 4471203. Its row must show the pickup
        // time in US month-day-year, 12-hour form.
        long pickup = trip("880011").getLong("PickupTime");
        assertTrue(visibleTexts(tomorrow).contains(new SimpleDateFormat("MM-dd-yyyy - hh:mm a", Locale.US).format(new Date(pickup))));
        assertTrue(visibleTexts(tomorrow).contains("1250 Maryland Ave NE, Washington, DC 20002\n900 Massachusetts Ave NW, Washington, DC 20001"));
        // assertStatus checks both the end of what a screen reader hears for the time field and
        // the resource of the status icon.
        assertStatus(tomorrow, "Trip status, Scheduled", R.drawable.icon_trip_scheduled);
        assertStatus(row(list, "4471204"), "Driver is on his way to pickup", R.drawable.icon_trip_driver);
        assertStatus(row(list, "4470990"), "Trip status, Completed", R.drawable.icon_trip_completed);
        assertStatus(row(list, "4470871"), "Trip status, Cancelled", R.drawable.icon_trip_canceled);
        // Controls as the trip's flags say: only a scheduled trip may be edited, finished ones offer none.
        assertShown(tomorrow, true, true, true);
        assertShown(row(list, "4471204"), false, true, true);
        assertShown(row(list, "4470990"), false, false, false);
        // The edit icon starts the reservation screen in edit mode. The intent carries the trip's
        // confirmation number and company id as extras.
        tomorrow.findViewById(R.id.iv_edit_icon).performClick();
        Intent edit = startedBy(list);
        assertEquals(ActivityTripReservation.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("editTrip", false));
        assertEquals("4471203", edit.getStringExtra("confirmationNumber"));
        assertEquals("7", edit.getStringExtra("companyId"));

        // The first list also loads the favorites, then the cards, then registers for push (API 15, 20, 26).
        assertTrue(waitFor(() -> server.rider("100234").has("PushRegistrationId")));
        assertFalse(BookingApplication.favorites.isEmpty());

        // The refresh icon fetches the list again (bManuallyFetchTrips).
        server.setTripStatus("880011", "ACCEPTED");
        // The status change is made on the server after the list loaded, so only a new fetch can
        // show it; refresh clicks the icon and then waits.
        refresh(list, () -> status(row(list, "4471203")).endsWith("Trip status, accepted"));
    }

    @Test
    public void tripsMoveBetweenSectionsAndShowTheirStates() throws Exception {
        // Both statuses are set before the list opens, so the first fetch already shows them.
        server.setTripStatus("880012", "CALLOUT");
        server.setTripStatus("880011", "NOSHOWREQ");
        AccessTripList list = openTripList();
        assertStatus(row(list, "4471204"), "Driver calling out", R.drawable.icon_trip_at_location);
        assertStatus(row(list, "4471203"), "No show requested by driver", R.drawable.icon_trip_driver);

        server.setTripStatus("880012", "PICKEDUP");
        server.setTripStatus("880011", "NOSHOW");
        // The wait is on 4471203's new status. 4471204's status is then checked without waiting,
        // relying on the same fetch to have updated it.
        refresh(list, () -> status(row(list, "4471203")).endsWith("Trip status, NOSHOW"));
        assertStatus(row(list, "4471204"), "Trip is in picked up state", R.drawable.icon_trip_pickedup);
        // A finished trip leaves the current trips for the history.
        assertInOrder(visibleTexts(list.getWindow().getDecorView()), "Trip# 4471204", "Trip History", "Trip# 4471203");
        assertStatus(row(list, "4471203"), "Trip status, NOSHOW", R.drawable.icon_trip_no_show);
        // A NOSHOW row is covered by its transparent overlay.
        assertEquals(View.VISIBLE, row(list, "4471203").findViewById(R.id.transparent_overlay).getVisibility());

        // No current trip left: the current section says so.
        server.setTripStatus("880012", "DROPPED");
        refresh(list, () -> status(row(list, "4471204")).endsWith("Trip status, Completed"));
        assertInOrder(visibleTexts(list.getWindow().getDecorView()), "Current Trips", "No upcoming trips.", "Trip History", "Trip# 4471204");
    }

    @Test
    public void cancelsATrip() throws Exception {
        AccessTripList list = openTripList();

        // The delete icon of the scheduled trip asks first. dialogWith finds the showing dialog by
        // a piece of its text.
        row(list, "4471203").findViewById(R.id.iv_delete_icon).performClick();
        View question = dialogWith("Are you sure you want to cancel trip # 4471203");
        assertNotNull(question);
        question.findViewById(R.id.btnYES).performClick();

        // The cancellation is confirmed asynchronously (API 61 polled every 3 s).
        assertTrue(waitFor(() -> dialogWith("Trip # 4471203 has been cancelled.") != null));
        // By the time the result dialog shows, the server already records the trip as CANCELLED.
        assertEquals("CANCELLED", trip("880011").getString("Status"));
        // Only after the result dialog is dismissed does the test wait for the row to move into
        // the history.
        dialogWith("Trip # 4471203 has been cancelled.").findViewById(R.id.btnYES).performClick();
        assertTrue(waitFor(() -> status(row(list, "4471203")).endsWith("Trip status, Cancelled")));
        assertInOrder(visibleTexts(list.getWindow().getDecorView()), "Trip History", "Trip# 4471203");
    }

    @Test
    public void aTripTheServerWontCancelShowsItsMessage() throws Exception {
        AccessTripList list = openTripList();
        // The rider is picked up while the list still offers the cancellation.
        server.setTripStatus("880012", "PICKEDUP");

        // The row still shows the delete icon from the first fetch, so the request goes out for a
        // trip the server now holds as PICKEDUP.
        row(list, "4471204").findViewById(R.id.iv_delete_icon).performClick();
        dialogWith("Are you sure you want to cancel trip # 4471204").findViewById(R.id.btnYES).performClick();

        assertTrue(waitFor(() -> dialogWith("Trip # 4471204 can no longer be cancelled.") != null));
        // The refusal leaves the server's status unchanged.
        assertEquals("PICKEDUP", trip("880012").getString("Status"));
    }

    @Test
    public void paysATripFromTheWallet() throws Exception {
        AccessTripList list = openTripList();
        ImageView pay = row(list, "4471203").findViewById(R.id.iv_pay_status_icon);
        // An unpaid trip's icon is described to screen readers as a payment action.
        assertEquals("click to pay for trip", pay.getContentDescription());

        // The wallet is empty: the server refuses the charge.
        pay.performClick();
        dialogWith("Do you want to pay Trip# 4471203 from your wallet?").findViewById(R.id.btnYES).performClick();
        // optBoolean gives false when Paid is missing, so this check holds whether the refused
        // charge leaves no flag at all or a false one.
        assertTrue(waitFor(() -> dialogWith("Your wallet balance of $0.00 does not cover the fare of $4.50.") != null));
        assertFalse(trip("880011").optBoolean("Paid"));
        dialogWith("does not cover the fare").findViewById(R.id.btnYES).performClick();

        // After a top-up of 10, the 4.50 fare leaves 10 - 4.50 = 5.50, the balance the success
        // message quotes.
        server.topUpWallet("100234", 10);
        pay.performClick();
        dialogWith("Do you want to pay Trip# 4471203 from your wallet?").findViewById(R.id.btnYES).performClick();
        assertTrue(waitFor(() -> dialogWith("Paid $4.50 for trip # 4471203. Wallet balance: $5.50.") != null));
        assertTrue(trip("880011").getBoolean("Paid"));

        // The paid state reaches the row only with a new fetch. The refreshed row is looked up
        // again instead of reusing pay.
        refresh(list, () -> "Trip already Paid".equals(row(list, "4471203").findViewById(R.id.iv_pay_status_icon).getContentDescription()));
        ImageView paid = row(list, "4471203").findViewById(R.id.iv_pay_status_icon);
        assertEquals(R.drawable.already_paid, shadowOf(paid.getDrawable()).getCreatedFromResId());
        // A paid trip offers no payment.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Counting the shown dialogs before and after the click proves that no payment dialog
        // opened.
        paid.performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void notificationsShowTheOutageDialogOnceAndOnTheirScreen() throws Exception {
        AccessTripList list = openTripList();
        // Right after the first fetch the outage icon is visible and the notification dialog is
        // already showing without any click.
        assertEquals(View.VISIBLE, list.findViewById(R.id.iv_tsp_outage).getVisibility());
        View outage = dialogWith("On public holidays trips run on the Sunday schedule.");
        assertNotNull(outage);
        assertTrue(visibleTexts(outage).contains("Holiday service"));
        outage.findViewById(R.id.btn_close_access_outage).performClick();

        // Not again while the app stays in front.
        server.setTripStatus("880011", "ACCEPTED");
        // A refresh makes the list fetch again; the notification dialog must not come back with
        // it.
        refresh(list, () -> status(row(list, "4471203")).endsWith("Trip status, accepted"));
        // dialogWith returns only dialogs that are showing, so null means the closed dialog stayed
        // closed.
        assertNull(dialogWith("Holiday service"));

        // The outage icon opens it on demand; View lists the notifications.
        list.findViewById(R.id.iv_tsp_outage).performClick();
        // In the dialog opened on demand, YES is the View button that starts the notifications
        // screen.
        dialogWith("Holiday service").findViewById(R.id.btnYES).performClick();
        // This file's open takes the list's next started intent, checks that it targets
        // ActivityNotifications and builds that screen.
        ActivityNotifications notifications = open(list, ActivityNotifications.class).get();
        assertTrue(visibleTexts(notifications.getWindow().getDecorView())
                .contains("Holiday service\nOn public holidays trips run on the Sunday schedule."));
    }

    @Test
    public void nearTheDropOffAPickedUpTripIsDroppedAndSeeingIGoAsked() throws Exception {
        // The trip is on board before the list opens; that is the state the drop detection acts
        // on.
        server.setTripStatus("880012", "PICKEDUP");
        // The phone is at the library, the trip's drop-off, which SeeingIGo covers.
        riderPhone();
        Location library = new Location(LocationManager.GPS_PROVIDER);
        library.setLatitude(38.8987);
        library.setLongitude(-77.0247);
        library.setTime(System.currentTimeMillis());
        // The last known GPS fix is placed at the drop-off before the list opens, so the list's
        // first reading of the phone's position finds it there.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, library);
        AccessTripList list = openTripList();
        assertStatus(row(list, "4471204"), "Trip is in picked up state", R.drawable.icon_trip_pickedup);

        // The rider closes the app; a minute after the list saw the phone there, the trip is dropped.
        listScreen.pause().stop().destroy();
        // The rider's notice log on the server is read as one string, looking for a navigation
        // notice at the drop-off latitude. waitFor gets a second argument of 90000 here.
        assertTrue(waitFor(() -> sigNotices().contains("\"Type\":\"NotifySIGofNavigation\",\"Latitude\":\"38.8987\""), 90000));
        // Once the notice has arrived, the server holds the trip as DROPPED.
        assertEquals("DROPPED", status("880012"));
    }

    @Test
    public void menuItemsDoWhatTheySay() throws Exception {
        AccessTripList list = openTripList();

        // The pop-up menu. My information needs the mobility-for-all mode; beta builds hide public transit.
        list.findViewById(R.id.iv_menu_splash).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.overlay_menu).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.tv_my_information).getVisibility());
        // A new reservation is started with editTrip false, and BookingApplication.recents must be
        // filled by then.
        list.findViewById(R.id.tv_trip_reservation).performClick();
        Intent reservation = startedBy(list);
        assertEquals(ActivityTripReservation.class.getName(), reservation.getComponent().getClassName());
        assertFalse(reservation.getBooleanExtra("editTrip", true));
        assertFalse(BookingApplication.recents.isEmpty());
        assertEquals(View.GONE, list.findViewById(R.id.tv_public_transit).getVisibility());
        // assertWeb clicks the entry, then checks the started ActivityWeb's url and title extras.
        assertWeb(list, list.findViewById(R.id.tv_about_us), "https://www.server.example/about-us", "About Us");
        assertWeb(list, list.findViewById(R.id.tv_Terms_of_use), "https://www.server.example/terms-and-privacy", "Terms of Use");
        assertWeb(list, list.findViewById(R.id.tv_privacy_policy), "https://www.server.example/terms-and-privacy", "Privacy Policy");

        // The side menu.
        list.findViewById(R.id.iv_menu_side).performClick();
        View side = list.findViewById(R.id.layout_menu);
        assertEquals(View.VISIBLE, side.getVisibility());
        // Side menu entries are found through item by their exact text.
        assertStarts(list, item(side, "Profile"), ChangeProfile.class);
        assertStarts(list, item(side, "Favorites"), ActivityMyAddresses.class);
        assertStarts(list, item(side, "Feedback"), ActivityFeedback.class);
        // Rates and Our Fleet open the web screen with an empty title.
        assertWeb(list, item(side, "Rates"), "https://www.server.example/rates", "");
        assertWeb(list, item(side, "Our Fleet"), "https://www.server.example/fleet", "");
        assertWeb(list, item(side, "About Us"), "https://www.server.example/about-us", "About Us");
        assertWeb(list, item(side, "Terms of Use"), "https://www.server.example/terms-and-privacy", "Terms of Use");
        item(side, "Promotions").performClick();
        // The promotions text is waited for, unlike the payment dialogs below, which are checked
        // at once. Each promotion is shown as its name with code, then balance and expiry, with a
        // blank line between promotions.
        assertTrue(waitFor(() -> ("Spring Rides (SPRING5)\nBalance: $15.00\nExpires: 06/30/2037\n\n"
                + "Clinic Visits (CLINIC2)\nBalance: $8.00\nExpires: 12/31/2037").equals(latestDialogText())));
        item(side, "Payment Options").performClick();
        // This rider has no saved cards, so the payment options dialog says so.
        assertEquals("No saved cards.", latestDialogText());
        item(side, "PPV").performClick();
        assertTrue(latestDialogText().startsWith("Supported payment methods: Wallet"));
        item(side, "Share App").performClick();
        Intent share = startedBy(list);
        // Share App wraps the share intent in a chooser; the shared text is in the wrapped
        // intent's EXTRA_TEXT.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("Book your paratransit rides with the Access rider app.",
                share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        assertWeb(list, list.findViewById(R.id.tv_help), "https://www.server.example/help", "");

        // Sign out asks first, then opens the login screen signed out.
        list.findViewById(R.id.menu_logout).performClick();
        dialogWith("Do you want to sign out?").findViewById(R.id.btnYES).performClick();
        assertEquals(ActivityLogin.class.getName(), startedBy(list).getComponent().getClassName());
        // Signing out stores UserID "0" in the rider's preferences and clears the logged-in flag.
        assertEquals("0", BookingApplication.userInfoPrefs.getString("UserID", ""));
        assertFalse(BookingApplication.isLoggedIn);
    }

    @Test
    public void visuallyImpairedRidersGetTextButtonsAndTheirPreferences() throws Exception {
        // This test leaves the visually impaired menu status at the server's setting, whereas the
        // first test sets it to 0, so rows here carry text buttons.
        AccessTripList list = openTripList();

        // Row text starts with the trip number and pickup date. It ends with the labelled
        // addresses, the status and the text buttons the trip allows: Pay, Edit and Delete for the
        // scheduled trip, Pay and Delete for the one under way, none for the completed one.
        assertTrue(visibleTexts(row(list, "4471203")).startsWith("Trip# 4471203\n"
                + new SimpleDateFormat("MM-dd-yyyy", Locale.US).format(new Date(trip("880011").getLong("PickupTime")))));
        assertTrue(visibleTexts(row(list, "4471203")).endsWith("Pick-up\n1250 Maryland Ave NE, Washington, DC 20002\n"
                + "Drop-off\n900 Massachusetts Ave NW, Washington, DC 20001\nScheduled\nPay\nEdit\nDelete\n"));
        assertTrue(visibleTexts(row(list, "4471204")).endsWith("Driver is on his way!\nPay\nDelete\n"));
        assertTrue(visibleTexts(row(list, "4470990")).endsWith("Completed\n"));
        // The delete icon is gone, and the Delete text button opens the same cancel question.
        assertEquals(View.GONE, row(list, "4471203").findViewById(R.id.iv_delete_icon).getVisibility());
        row(list, "4471203").findViewById(R.id.tv_trip_delete).performClick();
        assertNotNull(dialogWith("Are you sure you want to cancel trip # 4471203"));

        list.findViewById(R.id.iv_menu_splash).performClick();
        assertStarts(list, list.findViewById(R.id.tv_visual_impairment), ActivityRiderPreferences.class);
    }

    @Test
    public void backAsksBeforeLeavingTheApp() {
        AccessTripList list = openTripList();
        // onBackPressed is called directly. No in the exit dialog keeps the activity, and YES
        // makes it finish.
        list.onBackPressed();
        View exit = dialogWith("Do you want to exit the application?");
        exit.findViewById(R.id.btnNo).performClick();
        assertFalse(list.isFinishing());
        list.onBackPressed();
        dialogWith("Do you want to exit the application?").findViewById(R.id.btnYES).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void betaBuildsDoNotScanForBeacons() throws Exception {
        // The phone is ready and a vehicle beacon is already queued in the scanner before the list
        // opens; the test checks that no scan starts, no nearby dialog shows and the trip status
        // stays IRTPU.
        riderPhone();
        shadowOf(scanner()).addScanResult(beacon(VEHICLE_BEACON, -55));
        openTripList();
        assertTrue(shadowOf(scanner()).getActiveScans().isEmpty());
        assertNull(dialogWith("Your vehicle is nearby."));
        assertEquals("IRTPU", status("880012"));
    }

    // ---- helpers ----

    /** The rider's phone: Bluetooth on and the app's permissions granted, as after the first start. */
    static void riderPhone() {
        // The permissions are granted on the application's shadow, so every activity built
        // afterwards has them. Bluetooth is switched on through the default adapter's shadow, the
        // same adapter scanner() reads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Signs the seed rider in from the splash screen and waits for the trip list's first fetch. */
    private AccessTripList openTripList() {
        storeCredentials("100234", "Ride2Go!", "5001");
        riderPhone();
        // setup creates, starts and resumes the splash, so that it can start its next screen.
        ActivityController<ActivitySplash> splash = Robolectric.buildActivity(ActivitySplash.class).setup();
        // This file's open takes the splash's started intent, checks that it targets
        // AccessTripList and builds the list with it.
        listScreen = open(splash.get(), AccessTripList.class);
        AccessTripList list = listScreen.get();
        // The splash finished itself; the system destroys it.
        splash.pause().stop().destroy();
        // Row 4471204 exists only after the first fetch has filled and laid out the list.
        assertTrue(waitFor(() -> row(list, "4471204") != null));
        return list;
    }

    /** Builds the screen the activity starts next. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
        // startedBy takes the next started intent off the queue, so every open consumes a
        // different one. The new screen is built with that intent, extras included, and set up.
        Intent intent = startedBy(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The menu entry with the text. */
    static View item(View menu, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches every view whose text contains the search text, ignoring case.
        // The loop keeps only the view whose whole text equals it, and throws instead of returning
        // null so that a missing entry fails right here.
        menu.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError("no menu entry " + text);
    }

    static void assertStarts(Activity from, View clicked, Class<? extends Activity> screen) {
        // The click must start the given activity; only the started intent's class name is
        // compared.
        clicked.performClick();
        assertEquals(screen.getName(), startedBy(from).getComponent().getClassName());
    }

    static void assertWeb(Activity from, View clicked, String url, String title) {
        clicked.performClick();
        Intent web = startedBy(from);
        assertEquals(ActivityWeb.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("url"));
        assertEquals(title, web.getStringExtra("title"));
    }

    /** The next screen the activity starts. */
    static Intent startedBy(Activity from) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns. The assignment inside the
        // condition keeps it for the caller, and the next call sees the following intent.
        assertTrue(waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null));
        return started[0];
    }

    /** Pulls the list again (refresh icon) and waits until it shows what is expected. */
    private static void refresh(AccessTripList list, BooleanSupplier shows) {
        // The refresh icon makes the list fetch again; the supplier says when the new answer is on
        // screen.
        list.findViewById(R.id.iv_refresh_trips).performClick();
        assertTrue(waitFor(shows));
    }

    /** The list row of a trip (rows carry their confirmation number as tag). */
    static View row(AccessTripList list, String confirmationNo) {
        // A ListView has children only for the rows it has laid out, so a trip outside the visible
        // part gives null. The class's tall screen qualifier, w400dp-h1400dp, gives room for the
        // rows these tests look up.
        ListView listView = list.findViewById(R.id.list_booked);
        for (int i = 0; i < listView.getChildCount(); i++) {
            if (confirmationNo.equals(listView.getChildAt(i).getTag())) {
                return listView.getChildAt(i);
            }
        }
        return null;
    }

    /** What a screen reader says about the row's pick-up time, ending with the trip's status. */
    private static String status(View row) {
        // A missing row gives an empty string rather than an exception, so conditions passed to
        // waitFor using endsWith simply stay false until the row appears.
        return row == null ? "" : String.valueOf(row.findViewById(R.id.tv_time).getContentDescription());
    }

    private static void assertStatus(View row, String spoken, int icon) {
        // The status text is passed as the message, so a failure shows what a screen reader would
        // hear.
        assertTrue(status(row), status(row).endsWith(spoken));
        ImageView statusIcon = row.findViewById(R.id.iv_status_icon);
        assertEquals(icon, shadowOf(statusIcon.getDrawable()).getCreatedFromResId());
    }

    private static void assertShown(View row, boolean edit, boolean cancel, boolean pay) {
        // Only VISIBLE counts as shown; GONE and INVISIBLE both read as false.
        assertEquals(edit, row.findViewById(R.id.iv_edit_icon).getVisibility() == View.VISIBLE);
        assertEquals(cancel, row.findViewById(R.id.iv_delete_icon).getVisibility() == View.VISIBLE);
        assertEquals(pay, row.findViewById(R.id.iv_pay_status_icon).getVisibility() == View.VISIBLE);
    }

    private static void assertInOrder(String text, String... parts) {
        // Each part is searched from one past the previous match's start. For parts A and B, at
        // starts at -1, A found at 0 moves at to 0, and B is searched from 1. A missing part gives
        // -1, which is never above at, so the assertion fails with the text.
        int at = -1;
        for (String part : parts) {
            int next = text.indexOf(part, at + 1);
            assertTrue(part + " after position " + at + " in\n" + text, next > at);
            at = next;
        }
    }

    /** The shown dialog whose texts contain the text, or null. */
    static View dialogWith(String text) {
        // getShownDialogs also holds dismissed dialogs, so isShowing filters them out. The first
        // match wins, and its decor view is returned so that buttons can be found in it.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && visibleTexts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog.getWindow().getDecorView();
            }
        }
        return null;
    }

    static JSONObject trip(String serviceId) throws Exception {
        // Looks the trip up by ServiceID among rider 100234's trips on the server; no match throws
        // an AssertionError.
        JSONArray trips = server.trips("100234");
        for (int i = 0; i < trips.length(); i++) {
            if (trips.getJSONObject(i).getString("ServiceID").equals(serviceId)) {
                return trips.getJSONObject(i);
            }
        }
        throw new AssertionError("no trip " + serviceId);
    }

    /**
     * Turns the checked exceptions from trip into an AssertionError so that a plain String can be
     * returned.
     */
    private String status(String serviceId) {
        try {
            return trip(serviceId).getString("Status");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private String sigNotices() {
        // String.valueOf turns a missing SIGNotices array into "null", so a contains check stays
        // false instead of failing.
        return String.valueOf(server.rider("100234").optJSONArray("SIGNotices"));
    }

    private static BluetoothLeScanner scanner() {
        // Reads the LE scanner from the same default adapter riderPhone enables.
        return BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
    }


    /** An iBeacon advertisement (Apple company id 76) with the UUID, sent at -59 dBm at 1 m, heard at rssi. */
    private static ScanResult beacon(String uuid, int rssi) {
        byte[] advertisement = new byte[27];
        advertisement[0] = 26;
        advertisement[1] = (byte) 0xFF;
        advertisement[2] = 0x4C;
        advertisement[3] = 0x00;
        advertisement[4] = 0x02;
        advertisement[5] = 0x15;
        // Each pair of hex digits in uuid becomes one byte, so uuid must hold 32 hex digits with
        // no dashes; a shorter string makes substring throw.
        for (int i = 0; i < 16; i++) {
            advertisement[6 + i] = (byte) Integer.parseInt(uuid.substring(2 * i, 2 * i + 2), 16);
        }
        advertisement[23] = 1;
        advertisement[25] = 7;
        advertisement[26] = -59;
        // The scan record is parsed from the bytes above, and the result carries the rssi passed
        // in, so each caller sets how strongly the beacon is heard.
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C4:7C:8D:6A:3E:01"), 0x11, 1, 0, 0xFF,
                -59, rssi, 0, ScanRecord.parseFromBytes(advertisement), SystemClock.elapsedRealtimeNanos());
    }
}
