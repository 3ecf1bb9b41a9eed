/*
 * Drives the trip reservation wizard from the trip list through its panels, in order: date and
 * time, addresses, passengers, load, call-out slots and review. Each test checks the dialogs it
 * raises and the trips the test server stores. The helpers at the end act out the rider's taps:
 * signIn, then openWizard, then chooseTime, pick, continueTo and chooseSlot. Each helper waits for
 * the screen to settle before the next step. The tests share the screens list and server from
 * AppTest, as well as static state read from the app: ActivityTripReservation.dueTime and
 * BookingApplication.recents. Wizard screens are found at index 1 of screens.
 */
package itc.booking.mars.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import itc.booking.mars.AppTest;
import itc.booking.mars.BookingApplication;
import ralleren.mars.R;

public class BookingTest extends AppTest {


    @Test
    public void bookATripFromTheTripListMenu() throws Exception {
        AccessTripList list = signIn(screens);
        // Taken before the wizard opens, so the date check below can compare against two readings
        // of the clock.
        String tomorrow = tomorrow();
        ActivityTripReservation wizard = openWizard(screens, list);
        // the trip is for the day after the server's date (API 50)
        String date = text(wizard, R.id.tv_time_in_la);
        // Either reading passes, so a day rollover between opening the wizard and reading the date
        // does not fail the test.
        assertTrue(date, date.equals(tomorrow) || date.equals(tomorrow()));
        // Hour "02" and minutes "00" with the PM tab give 02:00 PM, which the review panel later
        // shows as "@ 02:00 PM".
        chooseTime(wizard, "02", "00", R.id.tv_selection_pm);
        continueTo(wizard, R.id.sv_address_info);
        pick(wizard, R.id.tv_pickup_address, "1250 Maryland");
        pick(wizard, R.id.tv_drop_address, "900 Massachusetts");
        // The chosen pick-up brings these two extra lines onto the address panel, and they must
        // appear together.
        assertTrue(visibleTexts(wizard.findViewById(R.id.sv_address_info)).contains("Lobby doors\nCovered drop-off lane"));
        continueTo(wizard, R.id.sv_passengers_info);
        // Two riders, stored by the server as TotalNumberOfPassengers "2".
        wizard.findViewById(R.id.tv_passenger_2).performClick();
        continueTo(wizard, R.id.sv_load_info);
        ((TextView) wizard.findViewById(R.id.et_equipment_instructions)).setText("Folding walker");
        continueTo(wizard, R.id.sv_call_out_info);
        chooseSlot(wizard, "02:00 PM");
        // The voice call-out is stored as calloutfirstmedium VOICE, checked after submitting.
        wizard.findViewById(R.id.tv_call_out_call_me).performClick();
        continueTo(wizard, R.id.sv_review_info);
        String review = visibleTexts(wizard.findViewById(R.id.sv_review_info));
        assertTrue(review, review.contains("@ 02:00 PM") && review.contains("Folding walker") && review.contains("202-555-0143"));
        wizard.findViewById(R.id.btn_submit).performClick();
        awaitDialog("Booking Status\nYour trip is booked.");

        // newestTrip takes the last entry of the rider's trip array on the server, which is the
        // trip just submitted.
        JSONObject trip = newestTrip("100234");
        assertTrue(dialogText().contains("Confirmation # " + trip.getString("ConfirmationNo")));
        assertEquals("SCHEDULED", trip.getString("Status"));
        assertEquals("2", trip.getString("TotalNumberOfPassengers"));
        assertEquals("Folding walker", trip.getString("loadinstruction"));
        assertEquals("VOICE", trip.getString("calloutfirstmedium"));
        assertEquals("202-555-0143", trip.getString("calloutfirstphone"));

        // Cancel on the booking dialog finishes the wizard. The list is then refreshed so the new
        // trip's row can appear.
        clickInDialog(R.id.btn_cancel);
        assertTrue(wizard.isFinishing());
        list.findViewById(R.id.iv_refresh_trips).performClick();
        // optString is used because, unlike getString, it throws no checked JSONException inside
        // the lambda.
        assertTrue(waitFor(() -> tripRow(list, trip.optString("ConfirmationNo")) != null));
    }

    @Test
    public void aRiderSignedInOnTheLoginScreenGetsTheirPhoneForCallOuts() {
        // This test stores no credentials, so the splash screen is expected to lead to the login
        // screen.
        ActivityLogin login = next(Robolectric.buildActivity(ActivitySplash.class).setup().get(), ActivityLogin.class);
        ((TextView) login.findViewById(R.id.et_rider_id)).setText("100234");
        ((TextView) login.findViewById(R.id.et_phone)).setText("2025550143");
        ((TextView) login.findViewById(R.id.et_password)).setText("Ride2Go!");
        // After login the app returns to the splash screen, which then goes on to the trip list.
        login.findViewById(R.id.btn_login).performClick();
        AccessTripList list = open(screens, next(login, ActivitySplash.class), AccessTripList.class);
        ActivityTripReservation wizard = openWizard(screens, list);
        // The ten digits typed at login come back in the call-out field in dashed form.
        assertEquals("202-555-0143", text(wizard, R.id.et_phone_no_call_out));
    }

    @Test
    public void aSuggestedTimeIsAcceptedOrDeclinedThroughTheServer() throws Exception {
        AccessTripList list = signIn(screens);
        ActivityTripReservation wizard = openWizard(screens, list);
        toSchedule(wizard, "02", "05");
        // slots lie around 02:05 PM; dispatch runs on quarter hours and offers 02:15 PM instead
        chooseSlot(wizard, "02:05 PM");
        continueTo(wizard, R.id.sv_review_info);
        wizard.findViewById(R.id.btn_submit).performClick();
        awaitDialog("Schedule Trip\nWe can pick you up at 02:15 PM");
        // The server already holds the trip as PENDING while the offered time waits for the
        // rider's answer.
        JSONObject offered = newestTrip("100234");
        assertEquals("PENDING", offered.getString("Status"));
        clickInDialog(R.id.btnYES);
        awaitDialog("Booking Status\nYour trip is booked. Confirmation # " + offered.optString("ConfirmationNo"));
        assertEquals("SCHEDULED", newestTrip("100234").getString("Status"));

        // "Book Another Trip" starts the wizard afresh
        clickInDialog(R.id.btn_neutral);
        // The wizard is replaced by a new screen, so the test waits until index 1 of screens holds
        // a different activity.
        assertTrue(waitFor(() -> screens.get(1).get() != wizard));
        ActivityTripReservation again = (ActivityTripReservation) screens.get(1).get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.sv_date_time).getVisibility());
        // As in openWizard, the new wizard must clear its first time before a time can be picked.
        assertTrue(waitFor(() -> !firstTime(again)));
        toSchedule(again, "05", "05");
        chooseSlot(again, "05:05 PM");
        continueTo(again, R.id.sv_review_info);
        again.findViewById(R.id.btn_submit).performClick();
        awaitDialog("Schedule Trip\nWe can pick you up at 05:15 PM");
        String declined = newestTrip("100234").getString("ConfirmationNo");
        clickInDialog(R.id.btnNo);
        // The declined trip's number is read before answering, so the message can be matched
        // against it.
        assertTrue(waitFor(() -> dialogText().contains("You declined the offered time, so trip # " + declined + " was not booked."), 30000));
        // After declining, the newest trip on the server is again the one accepted earlier.
        assertEquals(offered.getString("ConfirmationNo"), newestTrip("100234").getString("ConfirmationNo"));
    }

    @Test
    public void anExpiredTimeOfferAsksForSlotsAgain() {
        AccessTripList list = signIn(screens);
        ActivityTripReservation wizard = openWizard(screens, list);
        toSchedule(wizard, "02", "00");
        chooseSlot(wizard, "02:00 PM");
        // the offer's expiry timer (ScheduleTimeOfferExpirationMins) goes off
        wizard.ScheduleTimeOfferExpirationTimerTask.run();
        assertTrue(dialogText().startsWith("Pick-up Time Offer Has Expired\nWe have to reschedule the pick-up time."));
        clickInDialog(R.id.btnYES);
        // new slots arrive (API 54, 55) and the choice goes back to the first one
        assertTrue(waitFor(() -> ActivityTripReservation.dueTime.equals("01:30 PM")));
        assertTrue(wizard.findViewById(R.id.sv_call_out_info).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aReturnTripSwapsTheAddressesAndGoesStraightToTheSlots() throws Exception {
        AccessTripList list = signIn(screens);
        ActivityTripReservation wizard = openWizard(screens, list);
        toSchedule(wizard, "02", "00");
        chooseSlot(wizard, "02:00 PM");
        continueTo(wizard, R.id.sv_review_info);
        wizard.findViewById(R.id.btn_submit).performClick();
        awaitDialog("Booking Status");
        // Okay on the booking dialog starts the return trip: the wizard goes back to date and time
        // with the addresses swapped.
        clickInDialog(R.id.btn_okay);
        assertTrue(wizard.findViewById(R.id.sv_date_time).getVisibility() == View.VISIBLE);
        assertEquals("900 Massachusetts Ave NW, Washington, DC 20001", text(wizard, R.id.tv_pickup_address));
        assertEquals("1250 Maryland Ave NE, Washington, DC 20002", text(wizard, R.id.tv_drop_address));
        chooseTime(wizard, "05", "00", R.id.tv_selection_pm);
        // A single Continue from date and time lands on the slots, skipping the address, passenger
        // and load panels.
        continueTo(wizard, R.id.sv_call_out_info);
        chooseSlot(wizard, "05:00 PM");
        continueTo(wizard, R.id.sv_review_info);
        wizard.findViewById(R.id.btn_submit).performClick();
        awaitDialog("Booking Status\nYour trip is booked.");
        JSONObject back = newestTrip("100234");
        // The address IDs come back in the opposite order to the first trip's pick-up and
        // drop-off.
        assertEquals("A-1002", back.getString("PickupAddressID"));
        assertEquals("A-1001", back.getString("DropoffAddressID"));
    }

    @Test
    public void editingATripChangesTheStoredTrip() throws Exception {
        AccessTripList list = signIn(screens);
        // 4471203 is one of the rider's seeded trips. Its row is found by the confirmation number
        // carried as the row's tag.
        assertTrue(waitFor(() -> tripRow(list, "4471203") != null));
        tripRow(list, "4471203").findViewById(R.id.iv_edit_icon).performClick();
        ActivityTripReservation wizard = open(screens, list, ActivityTripReservation.class);
        // the booked trip (API 62) comes up for review with its addresses (API 53) and load lists (API 51)
        assertTrue(waitFor(() -> text(wizard, R.id.tv_review_pp_seat).equals("Maria Lopez (Wheelchair)")));
        // In edit mode the submit button reads Update instead of Continue.
        assertEquals("Update", text(wizard, R.id.btn_submit));
        String review = visibleTexts(wizard.findViewById(R.id.sv_review_info));
        assertTrue(review, review.contains("@ 09:30 AM") && review.contains("1250 Maryland Ave NE")
                && review.contains("13th St NE") && review.contains("900 Massachusetts Ave NW"));
        // Submitting with nothing changed is refused with a "not updated" dialog.
        wizard.findViewById(R.id.btn_submit).performClick();
        assertTrue(dialogText().contains("Trip information is not updated."));
        clickInDialog(R.id.btnYES);

        // the library has no stands: the home's stand goes with the old pick-up; a new pick-up asks for the drop-off again
        wizard.findViewById(R.id.ll_address_tab).performClick();
        pick(wizard, R.id.tv_pickup_address, "901 G St");
        pick(wizard, R.id.tv_drop_address, "900 Massachusetts");
        // With the addresses set, Continue leads straight to the call-out panel; the passenger tab
        // is then used to go back.
        continueTo(wizard, R.id.sv_call_out_info);
        wizard.findViewById(R.id.ll_passenger_tab).performClick();
        wizard.findViewById(R.id.tv_passenger_2).performClick();
        continueTo(wizard, R.id.sv_load_info);
        continueTo(wizard, R.id.sv_call_out_info);
        chooseSlot(wizard, "09:30 AM");
        continueTo(wizard, R.id.sv_review_info);
        wizard.findViewById(R.id.btn_submit).performClick();
        awaitDialog("Booking Status\nYour trip has been changed. Confirmation # 4471203");
        JSONObject trip = server.trips("100234").getJSONObject(0);
        assertEquals("4471203", trip.getString("ConfirmationNo"));
        assertEquals("2", trip.getString("TotalNumberOfPassengers"));
        assertEquals("SCHEDULED", trip.getString("Status"));
        assertEquals("A-1003", trip.getString("PickupAddressID"));
        // The new pick-up has no stand, so the stored stand ID is empty.
        assertEquals("", trip.getString("PickupAddress_standId"));

        // no return trip is offered: "Book Another Trip" opens an empty new booking and leaves the trip as it is
        assertEquals("Book Another Trip", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btnYES)).getText().toString());
        clickInDialog(R.id.btnYES);
        assertTrue(waitFor(() -> screens.get(1).get() != wizard));
        ActivityTripReservation again = (ActivityTripReservation) screens.get(1).get();
        assertTrue(waitFor(() -> !firstTime(again)));
        assertEquals(View.VISIBLE, again.findViewById(R.id.sv_date_time).getVisibility());
        assertEquals("Continue", text(again, R.id.btn_submit));
        // The edited trip still has its new pick-up after the new booking opens.
        assertEquals("A-1003", server.trips("100234").getJSONObject(0).getString("PickupAddressID"));
    }

    @Test
    public void aTripWithAMessageCannotBeEdited() {
        // trip 4471204 is scheduled 20 minutes from now, inside the two-hour booking window
        server.setTripStatus("880012", "SCHEDULED");
        AccessTripList list = signIn(screens);
        assertTrue(waitFor(() -> tripRow(list, "4471204") != null));
        tripRow(list, "4471204").findViewById(R.id.iv_edit_icon).performClick();
        assertTrue(dialogText().contains("Trip # 4471204 is less than 2 hours away and can no longer be changed online."));
        // startedScreens drains the started intents, so the wizard was never launched for this
        // trip.
        assertFalse(startedScreens().contains(ActivityTripReservation.class.getName()));
    }

    @Test
    public void theWebLoginComesFirstWhenTheServerAsksForIt() {
        AccessTripList list = signIn(screens);
        // Set after sign-in but before the wizard opens, so the wizard's first check finds web
        // login required.
        server.setWebLoginRequired("100234", true);
        ActivityTripReservation wizard = openWizard(screens, list);
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.sv_login).getVisibility());
        assertEquals("Login", text(wizard, R.id.tv_rp_Header));
        assertEquals(View.GONE, wizard.findViewById(R.id.btn_submit).getVisibility());
        assertEquals(server.url() + "/weblogin?riderid=100234",
                shadowOf((WebView) wizard.findViewById(R.id.web_view_login)).getLastLoadedUrl());
        // The login page's WebView is set never to load mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) wizard.findViewById(R.id.web_view_login)).getSettings().getMixedContentMode());
        // the rider logs in on the page; the wizard polls API 57 every 3 s
        server.setWebLoginRequired("100234", false);
        assertTrue(waitFor(() -> wizard.findViewById(R.id.sv_login).getVisibility() == View.GONE));
        assertEquals("Date & Time", text(wizard, R.id.tv_rp_Header));
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.btn_submit).getVisibility());
        // The wizard's own API 50 answer started a second poll; it ends within 3 s. Let it end
        // here, or it would take the next test's answers (currentCallbackListener).
        waitFor(() -> false, 3500);
    }

    @Test
    public void eachStepChecksWhatTheRiderGave() {
        AccessTripList list = signIn(screens);
        ActivityTripReservation wizard = openWizard(screens, list);
        // 02:00 AM lies outside the service hours: the server's answer to API 63 is shown
        chooseTime(wizard, "02", "00", R.id.tv_selection_am);
        assertEquals("02:00 AM", text(wizard, R.id.tv_time_value));
        wizard.findViewById(R.id.btn_submit).performClick();
        awaitDialog("Time Not Available\nTrips run between 05:00 and 23:30 only.");
        clickInDialog(R.id.btnYES);
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.sv_date_time).getVisibility());

        // Switching to PM makes it 02:00 PM, which is accepted.
        wizard.findViewById(R.id.tv_selection_pm).performClick();
        continueTo(wizard, R.id.sv_address_info);
        // Continue with no pick-up is refused.
        wizard.findViewById(R.id.btn_submit).performClick();
        assertTrue(dialogText().contains("Pickup address should not be empty."));
        clickInDialog(R.id.btnYES);
        // Tapping the drop-off field before a pick-up is set raises the same message and starts no
        // search screen.
        wizard.findViewById(R.id.tv_drop_address).performClick();
        assertTrue(dialogText().contains("Pickup address should not be empty."));
        clickInDialog(R.id.btnYES);
        assertFalse(startedScreens().contains(ActivitySearch.class.getName()));
        pick(wizard, R.id.tv_pickup_address, "1250 Maryland");
        wizard.findViewById(R.id.btn_submit).performClick();
        assertTrue(dialogText().contains("Drop off address should not be empty."));
        clickInDialog(R.id.btnYES);
        pick(wizard, R.id.tv_drop_address, "900 Massachusetts");
        continueTo(wizard, R.id.sv_passengers_info);
        continueTo(wizard, R.id.sv_load_info);
        continueTo(wizard, R.id.sv_call_out_info);
        ViewGroup slots = wizard.findViewById(R.id.rv_time_suggestions);
        // The slot list must be filled before the call-out checks below, or Continue could be
        // refused for another reason.
        assertTrue(waitFor(() -> slots.getChildCount() > 0));

        // a call-out needs a phone number of ten digits
        wizard.findViewById(R.id.tv_call_out_text_me).performClick();
        ((TextView) wizard.findViewById(R.id.et_phone_no_call_out)).setText("202-555");
        // The call-out number was set to "202-555", only seven digits, so Continue must be
        // refused.
        wizard.findViewById(R.id.btn_submit).performClick();
        assertTrue(dialogText().contains("Invaild phone number"));
        clickInDialog(R.id.btnYES);
        wizard.findViewById(R.id.tv_call_out_nothing).performClick();
        continueTo(wizard, R.id.sv_review_info);
        // With no call-out chosen, the review panel shows None.
        assertTrue(visibleTexts(wizard.findViewById(R.id.sv_review_info)).contains("None"));
    }

    @Test
    public void aConflictingTimeOffersTheNextFreeTime() {
        AccessTripList list = signIn(screens);
        ActivityTripReservation wizard = openWizard(screens, list);
        // trip 4471203 is booked for 09:30 AM tomorrow
        chooseTime(wizard, "10", "00", R.id.tv_selection_am);
        continueTo(wizard, R.id.sv_address_info);
        pick(wizard, R.id.tv_pickup_address, "1250 Maryland");
        pick(wizard, R.id.tv_drop_address, "900 Massachusetts");
        continueTo(wizard, R.id.sv_passengers_info);
        continueTo(wizard, R.id.sv_load_info);
        wizard.findViewById(R.id.btn_submit).performClick();
        assertTrue(waitFor(() -> dialogText().contains("Use 11:00 AM"), 30000));
        // The dialog's explanation is HTML loaded into a WebView, so its text is read from the
        // last loaded data.
        assertTrue(shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data
                .contains("You already have trip # 4471203 at 09:30 AM."));
        clickInDialog(R.id.btnYES);
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.sv_date_time).getVisibility());
        // Accepting the offer returns to date and time with the offered time filled in.
        assertTrue(waitFor(() -> text(wizard, R.id.tv_time_value).equals("11:00 AM")));
    }

    @Test
    public void theRidersDecideTheLoadRows() {
        AccessTripList list = signIn(screens);
        ActivityTripReservation wizard = openWizard(screens, list);
        chooseTime(wizard, "02", "00", R.id.tv_selection_pm);
        continueTo(wizard, R.id.sv_address_info);
        pick(wizard, R.id.tv_pickup_address, "1250 Maryland");
        pick(wizard, R.id.tv_drop_address, "900 Massachusetts");
        continueTo(wizard, R.id.sv_passengers_info);
        // one rider: no children; two: at most one child; three: up to two
        assertEquals(View.GONE, wizard.findViewById(R.id.ll_children_count).getVisibility());
        wizard.findViewById(R.id.tv_passenger_2).performClick();
        assertEquals(View.GONE, wizard.findViewById(R.id.tv_children_2).getVisibility());
        wizard.findViewById(R.id.tv_passenger_3).performClick();
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.tv_children_2).getVisibility());
        // One child and one animal are chosen, with three riders.
        wizard.findViewById(R.id.tv_children_1).performClick();
        wizard.findViewById(R.id.tv_animal_1).performClick();
        continueTo(wizard, R.id.sv_load_info);
        // three riders with one child: the attendant's and the child's seats, the child on a child seat
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.ll_personal_care_assistant).getVisibility());
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.ll_child_1).getVisibility());
        assertEquals(View.GONE, wizard.findViewById(R.id.ll_paid_guest_assistant1).getVisibility());
        assertEquals(View.GONE, wizard.findViewById(R.id.ll_child_2).getVisibility());
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.ll_animal_1).getVisibility());
        assertTrue(waitFor(() -> text(wizard, R.id.tv_spinner_1_child_care).equals("Child seat")));
        assertEquals("Guide dog", text(wizard, R.id.tv_spinner_animal_1));

        wizard.findViewById(R.id.ll_passenger_tab).performClick();
        // With three riders, the second children tab takes both companion seats.
        wizard.findViewById(R.id.tv_children_2).performClick();
        continueTo(wizard, R.id.sv_load_info);
        // two children take both companion seats
        assertEquals(View.GONE, wizard.findViewById(R.id.ll_personal_care_assistant).getVisibility());
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.ll_child_2).getVisibility());
        // back to two riders: of the two children, the one allowed stays
        wizard.findViewById(R.id.ll_passenger_tab).performClick();
        wizard.findViewById(R.id.tv_passenger_2).performClick();
        // A selected tab marks itself with a content description beginning "selected".
        assertTrue(wizard.findViewById(R.id.tv_children_1).getContentDescription().toString().startsWith("selected"));
        continueTo(wizard, R.id.sv_load_info);
        continueTo(wizard, R.id.sv_call_out_info);
        chooseSlot(wizard, "02:00 PM");
        continueTo(wizard, R.id.sv_review_info);
        String review = visibleTexts(wizard.findViewById(R.id.sv_review_info));
        assertTrue(review, review.contains("Child seat") && review.contains("Guide dog"));
    }

    // ---- the rider's moves ----

    /** The seed rider signed in, on the trip list. */
    static AccessTripList signIn(List<ActivityController<?>> screens) {
        // Stored credentials let the splash screen skip the login screen.
        storeCredentials("100234", "Ride2Go!", "5001");
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        return open(screens, splash, AccessTripList.class);
    }

    static ActivityTripReservation openWizard(List<ActivityController<?>> screens, AccessTripList list) {
        list.findViewById(R.id.tv_trip_reservation).performClick();
        // open records the wizard in screens and returns it once it has started from the list.
        ActivityTripReservation wizard = open(screens, list, ActivityTripReservation.class);
        // the wizard asks for the rider's addresses again (API 50), and half a second after it opened
        // clears the time it showed, so the rider has to pick one
        assertTrue("recents " + BookingApplication.recents.size() + "; dialog: " + dialogText(),
                waitFor(() -> !BookingApplication.recents.isEmpty() && !firstTime(wizard)));
        return wizard;
    }

    /**
     * Reads the wizard's private firstTime flag by reflection. Any reflective failure becomes an
     * AssertionError, so the test fails with the cause.
     */
    private static boolean firstTime(ActivityTripReservation wizard) {
        try {
            Field firstTime = ActivityTripReservation.class.getDeclaredField("firstTime");
            firstTime.setAccessible(true);
            return (Boolean) firstTime.get(wizard);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Steps 1 to 4 with the given afternoon time, from home to the clinic, one rider: the slots of step 5. */
    private void toSchedule(ActivityTripReservation wizard, String hour, String minutes) {
        // The pick-up and drop-off are fixed, and one rider is left as set, so the slot list
        // depends only on the time.
        chooseTime(wizard, hour, minutes, R.id.tv_selection_pm);
        continueTo(wizard, R.id.sv_address_info);
        pick(wizard, R.id.tv_pickup_address, "1250 Maryland");
        pick(wizard, R.id.tv_drop_address, "900 Massachusetts");
        continueTo(wizard, R.id.sv_passengers_info);
        continueTo(wizard, R.id.sv_load_info);
        continueTo(wizard, R.id.sv_call_out_info);
    }

    /**
     * The pattern gives the full month name, a two-digit day and a four-digit year in US English,
     * in the form the wizard's date field is compared with.
     */
    private static String tomorrow() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        return new SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(day.getTime());
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Picks the hour and minute from their dropdowns and taps AM or PM. */
    static void chooseTime(ActivityTripReservation wizard, String hour, String minutes, int amPm) {
        select(wizard.findViewById(R.id.spinner_hour), hour);
        select(wizard.findViewById(R.id.spinner_minutes), minutes);
        TextView time = wizard.findViewById(R.id.tv_time_value);
        // The dropdowns set only the hour and minutes, so the value starts with "02:00" before the
        // AM or PM tap adds the suffix, as in "02:00 AM".
        assertTrue(waitFor(() -> time.getText().toString().startsWith(hour + ":" + minutes)));
        wizard.findViewById(amPm).performClick();
    }

    /**
     * Matches items by their toString and selects the first match. A missing item fails the test
     * instead of leaving the old selection.
     */
    private static void select(Spinner spinner, String item) {
        Adapter adapter = spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().equals(item)) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no " + item + " in the dropdown");
    }

    /** Taps Continue and waits for the next step's panel (the server may be slow on a busy machine). */
    static void continueTo(ActivityTripReservation wizard, int panel) {
        wizard.findViewById(R.id.btn_submit).performClick();
        // Waits up to 30 seconds. On failure the message carries the dialog text, which shows any
        // check that blocked the step.
        assertTrue("panel not shown: " + dialogText(), waitFor(() -> wizard.findViewById(panel).getVisibility() == View.VISIBLE, 30000));
    }

    /** Opens the address search, taps the recent address that reads text, and hands ActivitySearch's result back. */
    static void pick(ActivityTripReservation wizard, int field, String text) {
        // The search request is kept so its result can be delivered to the wizard by handBack.
        Intent request = tap(wizard, field);
        ActivitySearch search = next(wizard, ActivitySearch.class);
        rowWith(search.findViewById(R.id.lv_recents), text).performClick();
        handBack(wizard, request, search);
        assertTrue(waitFor(() -> visibleTexts(wizard.findViewById(R.id.sv_address_info)).contains(text)));
    }

    /** Taps an address field of the wizard; the request that starts ActivitySearch. */
    static Intent tap(ActivityTripReservation wizard, int field) {
        wizard.findViewById(field).performClick();
        // peekNextStartedActivityForResult reads the request without removing it from the queue of
        // started activities.
        return shadowOf(wizard).peekNextStartedActivityForResult().intent;
    }

    /** Waits for ActivitySearch to finish and gives the wizard the result it set. */
    static void handBack(ActivityTripReservation wizard, Intent request, ActivitySearch search) {
        assertTrue(waitFor(search::isFinishing));
        // Hands the search screen's result code and intent to the wizard, as Android would when
        // that screen returns.
        shadowOf(wizard).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    /**
     * Like findRow, but a missing row fails with the list's visible text in the message.
     */
    static View rowWith(ViewGroup list, String text) {
        View row = findRow(list, text);
        if (row == null) {
            throw new AssertionError("no row with " + text + " in\n" + visibleTexts(list));
        }
        return row;
    }

    static View findRow(ViewGroup list, String text) {
        if (list instanceof ListView) {
            // Robolectric makes a ListView's child views only on request, so without this a
            // ListView shows no children to search.
            shadowOf((ListView) list).populateItems();
        }
        // Returns the first child whose visible text contains the given text, or null when none
        // does.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps a time slot once the slots (API 55) are there. */
    private static void chooseSlot(ActivityTripReservation wizard, String slot) {
        ViewGroup slots = wizard.findViewById(R.id.rv_time_suggestions);
        // The slots come from the server, so both the row and, after the tap, dueTime are awaited.
        assertTrue(waitFor(() -> findRow(slots, slot) != null, 30000));
        findRow(slots, slot).performClick();
        assertTrue(waitFor(() -> ActivityTripReservation.dueTime.equals(slot)));
    }

    /** Class names of the screens started since the last look (other intents left out). */
    static List<String> startedScreens() {
        List<String> names = new ArrayList<>();
        Intent intent;
        // Each call consumes the started intents, so a later call sees only screens started after
        // it. Intents with no component are skipped.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) {
                names.add(intent.getComponent().getClassName());
            }
        }
        return names;
    }

    /** The trip list's row of a trip (rows carry their confirmation number as tag), or null. */
    static View tripRow(AccessTripList list, String confirmationNo) {
        // No layout pass runs, so the rows are created here before they are searched.
        ListView trips = list.findViewById(R.id.list_booked);
        shadowOf(trips).populateItems();
        for (int i = 0; i < trips.getChildCount(); i++) {
            // The comparison is made on confirmationNo, so rows with a null tag are skipped
            // instead of throwing.
            if (confirmationNo.equals(trips.getChildAt(i).getTag())) {
                return trips.getChildAt(i);
            }
        }
        return null;
    }

    private JSONObject newestTrip(String riderId) throws Exception {
        JSONArray trips = server.trips(riderId);
        // An empty trip array gives index -1, and getJSONObject throws.
        return trips.getJSONObject(trips.length() - 1);
    }

    /** Waits for a dialog that starts with the given title and message. */
    static void awaitDialog(String start) {
        // The failure message is the dialog text at the time of the check.
        assertTrue(dialogText(), waitFor(() -> dialogText().startsWith(start), 30000));
    }

    static void clickInDialog(int button) {
        // Clicks in the most recent dialog only, and expects that dialog to have the button.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }
}
