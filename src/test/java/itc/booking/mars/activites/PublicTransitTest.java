/*
 * Robolectric tests for the public transit planner: picking origin and destination through
 * SearchAddresswithGoogle, choosing a travel date, and handing the route to Google Maps in a web
 * screen or to Moovit as an app link or a web page. openPublicTransit grants location permission
 * and simulates a GPS fix before sign-in, and the @After method resets the static location
 * afterwards. Address search uses places search when the map service settings are empty, and
 * otherwise the map service limited to the area around the rider. pick drives one search round
 * trip and feeds its result back to the planner.
 */
package itc.booking.mars.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import itc.booking.mars.AppTest;
import itc.booking.mars.BookingApplication;

import ralleren.mars.R;

public class PublicTransitTest extends AppTest {

    /** The device location given here stays in BookingApplication's statics otherwise. */
    @After
    public void forgetLocation() {
        // The location is reset to null and to an Address at latitude and longitude 0, so the next
        // test does not start from this test's position.
        BookingApplication.currentLatLong = null;
        BookingApplication.currentAddress = new Address(Locale.getDefault());
        BookingApplication.currentAddress.setLatitude(0);
        BookingApplication.currentAddress.setLongitude(0);
    }

    @Test
    public void plansATransitTripWithGoogleAndMoovit() {
        // The simulated device position lies near Union Station.
        ActivityPublicTransit transit = openPublicTransit(38.8975, -77.0060);

        Address origin = pick(transit, R.id.et_origin_address, "Union Station", "Union Station");
        // The latitude 38.8973 comes from the chosen suggestion, not from the device fix of
        // 38.8975, so the checks show that the pick replaced the device position.
        assertEquals(38.8973, origin.getLatitude(), 1e-6);
        assertEquals("DC", origin.getAdminArea());
        pick(transit, R.id.et_destination_address, "Eastern Market", "Eastern Market");
        // Each address field shows the place name followed by its full address line.
        assertEquals("Union Station, 50 Massachusetts Ave NE, Washington, DC 20002",
                text(transit, R.id.et_origin_address));
        assertEquals("Eastern Market, 225 7th St SE, Washington, DC 20003",
                text(transit, R.id.et_destination_address));

        transit.findViewById(R.id.ll_date_description).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month index 4 appears as 05 in the
        // month/day/two-digit-year text checked below.
        datePicker.updateDate(2026, 4, 15);
        datePicker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The main looper is idled so that the date callback runs before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05/15/26", text(transit, R.id.tv_travel_date));

        withText(transit, "Google Maps").performClick();
        WebMapsActivity google = next(transit, WebMapsActivity.class);
        // Both addresses are URL-encoded (spaces as '+', commas as %2C), wrapped in parentheses,
        // and sent with api=1 and travelmode=transit.
        assertEquals("https://www.google.com/maps/dir/?api=1"
                + "&origin=(Union+Station%2C+50+Massachusetts+Ave+NE%2C+Washington%2C+DC+20002)"
                + "&destination=(Eastern+Market%2C+225+7th+St+SE%2C+Washington%2C+DC+20003)&travelmode=transit",
                google.getIntent().getStringExtra("url"));
        assertEquals(View.GONE, google.findViewById(R.id.ll_header).getVisibility());

        // No app handles moovit: links, so Moovit's web page opens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        withText(transit, "Moovit").performClick();
        WebMapsActivity moovit = next(transit, WebMapsActivity.class);
        assertTrue(moovit.getIntent().getStringExtra("url").startsWith("https://m.moovitapp.com/"));

        // With the Moovit app installed, the link goes to it.
        ComponentName moovitApp = new ComponentName("com.tranzmate", "com.tranzmate.DirectionsActivity");
        // A Moovit activity with a VIEW/DEFAULT filter for the moovit scheme is registered, so
        // that the link now resolves and is started.
        shadowOf(transit.getPackageManager()).addActivityIfNotPresent(moovitApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("moovit");
        shadowOf(transit.getPackageManager()).addIntentFilterForActivity(moovitApp, filter);
        withText(transit, "Moovit").performClick();
        Intent app = shadowOf(transit).getNextStartedActivity();
        // The app link carries the picked coordinates for origin and destination, and its names
        // are percent-encoded with %20 for spaces, unlike the '+' in the Google address.
        assertEquals("moovit://directions?dest_lat=38.8865&dest_lon=-76.9963"
                        + "&dest_name=Eastern%20Market%2C%20225%207th%20St%20SE%2C%20Washington%2C%20DC%2020003"
                        + "&orig_lat=38.8973&orig_lon=-77.0063"
                        + "&orig_name=Union%20Station%2C%2050%20Massachusetts%20Ave%20NE%2C%20Washington%2C%20DC%2020002",
                app.getData().toString());
    }

    @Test
    public void transitNeedsBothAddresses() {
        // The screen is built directly, without sign-in or location, and both fields start empty.
        ActivityPublicTransit transit = Robolectric.buildActivity(ActivityPublicTransit.class).setup().get();
        TextView origin = transit.findViewById(R.id.et_origin_address);
        TextView destination = transit.findViewById(R.id.et_destination_address);

        // Only the origin, the first empty field, gets the error; the destination is checked only
        // once the origin has text.
        withText(transit, "Google Maps").performClick();
        assertEquals("Please enter a valid address.", String.valueOf(origin.getError()));
        assertNull(destination.getError());

        origin.setText("Union Station, Washington");
        withText(transit, "Moovit").performClick();
        assertEquals("Please enter a valid address.", String.valueOf(destination.getError()));
        // Since validation failed, neither button started any activity.
        assertNull(shadowOf(transit).getNextStartedActivity());
    }

    @Test
    public void placesSearchWhenTheSettingsNameNoMapService() {
        // Empty map service URL and credentials make the search screen use places search.
        BookingApplication.ITCMapServiceURL = "";
        BookingApplication.ITCMapServiceUserName = "";
        BookingApplication.ITCMapServicePassword = "";
        ActivityPublicTransit transit = Robolectric.buildActivity(ActivityPublicTransit.class).setup().get();
        transit.findViewById(R.id.et_origin_address).performClick();
        SearchAddresswithGoogle search = next(transit, SearchAddresswithGoogle.class);
        TextView box = search.findViewById(R.id.et_address_search);
        ListView suggestions = search.findViewById(R.id.lv_suggestions);

        // The number-led route is dropped; the street address stays.
        box.setText("Downey, CA");
        assertTrue(waitFor(() -> suggestions.getVisibility() == View.VISIBLE && suggestions.getCount() > 0));
        assertEquals("Stonewood Center|8425 Firestone Blvd|Rancho Los Amigos Rehabilitation Center|",
                rowTexts(suggestions, R.id.tv_fav_header));

        // Clearing the box hides the list.
        box.setText("");
        // Clearing the box hides the list at once, so no wait is needed.
        assertEquals(View.GONE, suggestions.getVisibility());

        box.setText("Union Station");
        assertTrue(waitFor(() -> suggestions.getVisibility() == View.VISIBLE && suggestions.getCount() == 1));
        row(suggestions, 0).performClick();
        assertTrue(waitFor(search::isFinishing));
        // The search screen finishes with result code 96 and returns the chosen place as the
        // Address extra.
        assertEquals(96, shadowOf(search).getResultCode());
        Address place = shadowOf(search).getResultIntent().getParcelableExtra("Address");
        assertEquals("800 N Alameda St, Los Angeles, CA 90012, USA", place.getAddressLine(0));
        assertEquals(34.056219, place.getLatitude(), 1e-6);
    }

    @Test
    public void mapServiceSearchKeepsToTheAreaAroundTheRider() {
        ActivityPublicTransit transit = openPublicTransit(38.90, -76.88);
        transit.findViewById(R.id.et_origin_address).performClick();
        SearchAddresswithGoogle search = next(transit, SearchAddresswithGoogle.class);
        TextView box = search.findViewById(R.id.et_address_search);
        ListView suggestions = search.findViewById(R.id.lv_suggestions);

        // Washington's markets lie inside the 0.2 degree box around the rider, Arlington outside.
        box.setText("Market");
        assertTrue(waitFor(() -> suggestions.getVisibility() == View.VISIBLE && suggestions.getCount() > 0));
        assertEquals("Eastern Market|Union Market|", rowTexts(suggestions, R.id.tv_fav_header));
        box.setText("Arlington Central Library");
        // The list may still hold rows from the previous query, so the wait is for zero rows
        // rather than a single check.
        assertTrue(waitFor(() -> suggestions.getCount() == 0));
    }

    /** Signs the seed rider in where the device is and opens public transit from the trip list's menu. */
    private ActivityPublicTransit openPublicTransit(double latitude, double longitude) {
        Context app = RuntimeEnvironment.getApplication();
        // Fine-location permission is granted before the fix is simulated so that the app can read
        // it; the fix is stamped with the current time.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        storeCredentials("100234", "Ride2Go!", "5001");
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // With credentials stored, the splash moves on to the trip list, whose public transit
        // entry opens the planner.
        AccessTripList list = next(splash, AccessTripList.class);
        list.findViewById(R.id.tv_public_transit).performClick();
        return next(list, ActivityPublicTransit.class);
    }

    /** Taps the address field, types in the search screen, picks the suggestion and hands the result back. */
    private Address pick(ActivityPublicTransit transit, int field, String typed, String suggestion) {
        transit.findViewById(field).performClick();
        SearchAddresswithGoogle search = next(transit, SearchAddresswithGoogle.class);
        ((TextView) search.findViewById(R.id.et_address_search)).setText(typed);
        ListView suggestions = search.findViewById(R.id.lv_suggestions);
        assertTrue(waitFor(() -> suggestions.getVisibility() == View.VISIBLE && suggestions.getCount() > 0));
        assertEquals(suggestion + "|", rowTexts(suggestions, R.id.tv_fav_header));
        row(suggestions, 0).performClick();
        assertTrue(search.isFinishing());
        assertEquals(96, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        // Robolectric does not send a finished activity's result back on its own, so it is handed
        // to the planner with the search screen's own intent and code 96.
        shadowOf(transit).receiveResult(search.getIntent(), 96, result);
        return result.getParcelableExtra("Address");
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row on each call; the row is not
        // attached to the list.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowTexts(ListView list, int id) {
        // Header texts are joined with a '|' after each, so rows A and B give "A|B|" and an empty
        // list gives "".
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            texts.append(((TextView) row(list, i).findViewById(id)).getText()).append('|');
        }
        return texts.toString();
    }

    private static String text(ActivityPublicTransit transit, int id) {
        return ((TextView) transit.findViewById(id)).getText().toString();
    }

    private static View withText(ActivityPublicTransit transit, String text) {
        // The search for the text covers the planner's whole decor view.
        return withText(transit.getWindow().getDecorView(), text);
    }
}
