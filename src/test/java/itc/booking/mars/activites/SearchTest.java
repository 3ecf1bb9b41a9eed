/*
 * Covers the address search used by the booking wizard: choosing recent addresses, the filters
 * that keep pick-up and drop-off lists to usable places, type-ahead, the eligibility and
 * visiting-hour checks, and favorites edited from both the search and the My Addresses screen.
 * Most tests go through addressStep, which signs in, opens the wizard, sets a time and moves to
 * the address step. tap then launches the search, and handBack delivers the search's result to the
 * wizard, as a returning activity would. Favorite changes are checked both in the lists and in the
 * rider's records on the server through favoriteNamed.
 */
package itc.booking.mars.activites;

import static itc.booking.mars.activites.BookingTest.chooseTime;
import static itc.booking.mars.activites.BookingTest.clickInDialog;
import static itc.booking.mars.activites.BookingTest.continueTo;
import static itc.booking.mars.activites.BookingTest.findRow;
import static itc.booking.mars.activites.BookingTest.handBack;
import static itc.booking.mars.activites.BookingTest.openWizard;
import static itc.booking.mars.activites.BookingTest.pick;
import static itc.booking.mars.activites.BookingTest.rowWith;
import static itc.booking.mars.activites.BookingTest.signIn;
import static itc.booking.mars.activites.BookingTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import itc.booking.mars.AppTest;
import itc.booking.mars.Stand;
import itc.booking.mars.models.AccessAddress;
import ralleren.mars.R;

public class SearchTest extends AppTest {

    @Test
    public void pickingARecentAddressReturnsItWithItsStands() {
        ActivityTripReservation wizard = addressStep("02", "00", R.id.tv_selection_pm);
        // tap returns the intent the wizard started, and handBack needs it to answer the request
        // later.
        Intent request = tap(wizard, R.id.tv_pickup_address);
        ActivitySearch search = next(wizard, ActivitySearch.class);
        assertEquals("Pick-up", ((TextView) search.findViewById(R.id.tv_searchHeader)).getText().toString());
        rowWith(search.findViewById(R.id.lv_recents), "1250 Maryland Ave NE").performClick();
        // Choosing a row closes the search once the address details have arrived, hence the
        // polling.
        assertTrue(waitFor(search::isFinishing));

        // The result carries the address, its stands and two flags, and the wizard reads all of
        // them.
        Intent result = shadowOf(search).getResultIntent();
        AccessAddress address = result.getParcelableExtra("Address");
        ArrayList<Stand> stands = result.getParcelableArrayListExtra("Stand");
        assertEquals("A-1001", address.getAddressID());
        assertEquals("7", address.getTSPID());
        assertEquals("Choose a pick-up time", address.getTimeslotCaptionText());
        // Two stands came back; the second one's location is checked.
        assertEquals(2, stands.size());
        assertEquals("Side door", stands.get(1).getStandLocation());
        assertTrue(result.getBooleanExtra("isPickUp", false) && result.getBooleanExtra("TimeAllowed", false));
        // After the result is handed back, the wizard's address section shows a stand's
        // description and note.
        handBack(wizard, request, search);
        assertTrue(visibleTexts(wizard.findViewById(R.id.sv_address_info)).contains("Front entrance\nWait by the mailbox"));
    }

    @Test
    public void theListsOfferOnlyAddressesTheTripCanUse() {
        ActivityTripReservation wizard = addressStep("02", "00", R.id.tv_selection_pm);
        tap(wizard, R.id.tv_pickup_address);
        ActivitySearch pickups = next(wizard, ActivitySearch.class);
        ListView recents = pickups.findViewById(R.id.lv_recents);
        // Union Market is no pick-up place
        assertNull(findRow(recents, "1309 5th St NE"));
        // Another recent address stays in the pick-up list, so the list is filtered rather than
        // empty.
        assertTrue(findRow(recents, "1701 N George Mason Dr") != null);
        // The search is closed without a choice, so the next pick starts from the wizard again.
        pickups.finish();

        // Setting the pick-up narrows the drop-off lists opened next.
        pick(wizard, R.id.tv_pickup_address, "1250 Maryland Ave NE");
        tap(wizard, R.id.tv_drop_address);
        ActivitySearch dropOffs = next(wizard, ActivitySearch.class);
        recents = dropOffs.findViewById(R.id.lv_recents);
        ListView favorites = dropOffs.findViewById(R.id.lv_favorites);
        // drop-offs: the pick-up's affiliate only (not Arlington's), never the pick-up itself
        assertTrue(findRow(recents, "1309 5th St NE") != null);
        assertNull(findRow(recents, "1701 N George Mason Dr"));
        assertNull(findRow(recents, "1250 Maryland Ave NE"));
        // Home shares the pick-up's address, as the My Addresses test shows, so that favorite is
        // left out while Doctor stays.
        assertNull(findRow(favorites, "Home"));
        assertTrue(findRow(favorites, "Doctor") != null);
    }

    @Test
    public void typeAheadSearchesTheRidersAddressesFromThreeLetters() {
        ActivityTripReservation wizard = addressStep("02", "00", R.id.tv_selection_pm);
        Intent request = tap(wizard, R.id.tv_pickup_address);
        ActivitySearch search = next(wizard, ActivitySearch.class);
        TextView box = search.findViewById(R.id.et_address_search);
        View noMatch = search.findViewById(R.id.rl_no_type_ahead_found);

        // Two letters are not searched; the no-match panel is already showing when this assertion
        // runs.
        box.setText("Ma");
        assertEquals(View.VISIBLE, noMatch.getVisibility());
        box.setText("zzz");
        // The panel holds a header with the typed text and the server's message, each line ending
        // in a newline.
        assertTrue(waitFor(() -> visibleTexts(noMatch).equals("No Match for zzz\nNo address matches \"zzz\".\n")));
        // Union Market matches, but is no pick-up place
        box.setText("union");
        assertTrue(waitFor(() -> visibleTexts(noMatch).startsWith("No Match for union")));
        box.setText("mass");
        ListView suggestions = search.findViewById(R.id.lv_suggestions);
        // Both conditions must hold together: the panel is hidden and the suggestion row has been
        // laid out.
        assertTrue(waitFor(() -> noMatch.getVisibility() == View.GONE && findRow(suggestions, "900 Massachusetts Ave NW") != null));
        rowWith(suggestions, "900 Massachusetts Ave NW").performClick();
        handBack(wizard, request, search);
        // The stand details of the address reach the wizard after the result is handed back.
        assertTrue(waitFor(() -> visibleTexts(wizard.findViewById(R.id.sv_address_info)).contains("Lobby doors")));
    }

    @Test
    public void eligibilityAndVisitingHoursKeepTheAddressOut() {
        // A 07:00 AM trip falls outside the visiting hours checked below.
        ActivityTripReservation wizard = addressStep("07", "00", R.id.tv_selection_am);
        Intent request = tap(wizard, R.id.tv_pickup_address);
        ActivitySearch search = next(wizard, ActivitySearch.class);
        rowWith(search.findViewById(R.id.lv_recents), "1100 H St NE").performClick();
        // An ineligible address raises a dialog inside the search. Dismissing it with YES keeps
        // the search open for another choice.
        assertTrue(waitFor(() -> dialogText().contains("This address is not eligible for trips.")));
        clickInDialog(R.id.btnYES);
        assertFalse(search.isFinishing());

        // the library opens at 09:00, the trip is for 07:00 AM
        rowWith(search.findViewById(R.id.lv_recents), "901 G St NW").performClick();
        handBack(wizard, request, search);
        // The visiting-hours check runs in the wizard after the address is handed back, and it
        // leaves the pick-up field empty.
        assertTrue(waitFor(() -> dialogText().startsWith(
                "Address Not Available\nMartin Luther King Jr. Library can only be visited between 09:00 and 18:00.")));
        assertEquals("", ((TextView) wizard.findViewById(R.id.tv_pickup_address)).getText().toString());
    }

    @Test
    public void aStarredAddressBecomesAFavoriteToRenameAndRemove() throws Exception {
        ActivityTripReservation wizard = addressStep("02", "00", R.id.tv_selection_pm);
        tap(wizard, R.id.tv_pickup_address);
        ActivitySearch search = next(wizard, ActivitySearch.class);
        ListView recents = search.findViewById(R.id.lv_recents);
        ListView favorites = search.findViewById(R.id.lv_favorites);

        star(rowWith(recents, "901 G St NW"));
        // The naming dialog is captured now, because the empty-name error below becomes the latest
        // dialog.
        Dialog naming = ShadowDialog.getLatestDialog();
        assertEquals("901 G St NW, Washington, DC 20001", dialogTextOf(R.id.fav_address));
        // Saving with no name is refused with a message dialog, which YES dismisses.
        clickInDialog(R.id.btnSAVE);
        assertTrue(dialogText().contains("Favorite name should not empty"));
        clickInDialog(R.id.btnYES);
        ((TextView) naming.findViewById(R.id.fav_name)).setText("Library");
        // The naming dialog's own button is clicked, because the latest dialog may still be the
        // dismissed error.
        naming.findViewById(R.id.btnSAVE).performClick();
        assertTrue(waitFor(() -> findRow(favorites, "Library") != null));
        // The favorite is stored on the server under the address id, not only in the list.
        assertEquals("Library", favoriteNamed("A-1003"));

        star(rowWith(favorites, "Library"));
        // Starring an existing favorite opens the same dialog titled for editing.
        assertEquals("Edit", dialogTextOf(R.id.fav_dialog_title));
        ((TextView) favoriteDialog().findViewById(R.id.fav_name)).setText("MLK Library");
        clickInDialog(R.id.btnSAVE);
        assertTrue(waitFor(() -> findRow(favorites, "MLK Library") != null));
        assertEquals("MLK Library", favoriteNamed("A-1003"));

        star(rowWith(favorites, "MLK Library"));
        // In this dialog, CANCEL removes the favorite.
        clickInDialog(R.id.btnCANCEL);
        assertTrue(waitFor(() -> findRow(favorites, "MLK Library") == null));
        assertNull(favoriteNamed("A-1003"));
        // Removing the favorite also clears the star on the recent row for the same address.
        assertFalse(((CheckBox) rowWith(recents, "901 G St NW").findViewById(R.id.cb_fav)).isChecked());
    }

    @Test
    public void myAddressesShowsTheSameFavorites() throws Exception {
        AccessTripList list = signIn(screens);
        // The same favorites are reached from the trip list's Favorites entry.
        withText(list.getWindow().getDecorView(), "Favorites").performClick();
        ActivityMyAddresses addresses = open(screens, list, ActivityMyAddresses.class);
        ListView favorites = addresses.findViewById(R.id.lv_favorites);
        assertTrue(waitFor(() -> findRow(favorites, "Doctor") != null));
        assertTrue(visibleTexts(rowWith(favorites, "Home")).contains("1250 Maryland Ave NE, Washington, DC 20002"));

        // Here a tap on the row, not on a star, opens the edit dialog.
        rowWith(favorites, "Doctor").performClick();
        ((TextView) favoriteDialog().findViewById(R.id.fav_name)).setText("Clinic");
        clickInDialog(R.id.btnSAVE);
        assertTrue(waitFor(() -> findRow(favorites, "Clinic") != null));
        assertEquals("Clinic", favoriteNamed("A-1002"));

        rowWith(favorites, "Home").performClick();
        // As in the search, CANCEL in the dialog deletes the favorite on the server.
        clickInDialog(R.id.btnCANCEL);
        assertTrue(waitFor(() -> findRow(favorites, "Home") == null));
        assertNull(favoriteNamed("A-1001"));
    }

    // ---- helpers ----

    /** Signed in, the wizard at step 2 for a trip tomorrow at the given time. */
    private ActivityTripReservation addressStep(String hour, String minutes, int amPm) {
        ActivityTripReservation wizard = openWizard(screens, signIn(screens));
        // The time is set before moving on, because the visiting-hours test depends on the chosen
        // hour.
        chooseTime(wizard, hour, minutes, amPm);
        continueTo(wizard, R.id.sv_address_info);
        return wizard;
    }

    /** Taps the star of an address row. */
    private static void star(View row) {
        row.findViewById(R.id.cb_fav).performClick();
    }

    /**
     * Returns whatever dialog opened last, so call it right after the action that opens the
     * favorite dialog.
     */
    private static Dialog favoriteDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogTextOf(int id) {
        return ((TextView) favoriteDialog().findViewById(id)).getText().toString();
    }

    /** The name of the rider's stored favorite for an address, or null. */
    private String favoriteNamed(String addressId) throws Exception {
        // A linear scan that returns the first matching entry's name. null means the rider has no
        // favorite for the address, which the removal checks rely on.
        JSONArray favorites = server.favorites("100234");
        for (int i = 0; i < favorites.length(); i++) {
            if (favorites.getJSONObject(i).getString("AddressID").equals(addressId)) {
                return favorites.getJSONObject(i).getString("FavoriteName");
            }
        }
        return null;
    }
}
