/*
 * Lets the user plan a public transit trip between two addresses and hand it off to Google Maps or
 * Moovit. Tapping the origin or destination field sets isPickup and starts an address search;
 * onActivityResult reads isPickup to decide which field and stored Place or Address gets the
 * result. A date dialog writes the chosen travel date as MM/dd/yy. The GoWithGoogle and
 * GoWithMoovit button handlers check both fields, then build a URL from pickAdd and dropAdd, which
 * only the request-code-96 result branch sets. If building or opening the Moovit link fails, it
 * falls back to a web page URL.
 */
package itc.booking.mars.activites;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import itc.booking.mars.BookingApplication;
import itc.booking.mars.CallbackResponseListener;

import ralleren.mars.R;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPublicTransit extends Activity implements CallbackResponseListener, TimePicker.OnTimeChangedListener {
    /**
     * Request code for Places Autocomplete results. onActivityResult also handles a second request
     * code, 96, which returns an Address parcelable.
     */
    private static int AUTOCOMPLETE_REQUEST_CODE = 1;
    public Place pickPlace, dropPlace;
    public Address pickAdd, dropAdd;
    TextView et_origin_address, et_destination_address, tv_travel_date;
    LinearLayout ll_date_description;
    private TimePicker timePicker;

    /**
     * Records which field started the last search, because the result arrives later in
     * onActivityResult with no other way to tell the two apart. Defaults to the origin field.
     */
    boolean isPickup = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Registers this activity as the application's current caller context. onResume and
        // onActivityResult set it again after returning from other screens.
        BookingApplication.callerContext = this;
        BookingApplication.setMyLanguage(BookingApplication.userInfoPrefs.getString("lang", "en"));
        BookingApplication.setMyTheme(this);
        setContentView(R.layout.activity_public_transit);
        ll_date_description = findViewById(R.id.ll_date_description);
        timePicker = findViewById(R.id.timePicker1);
        timePicker.setOnTimeChangedListener(this);
        et_origin_address = findViewById(R.id.et_origin_address);
        et_destination_address = findViewById(R.id.et_destination_address);
        tv_travel_date = findViewById(R.id.tv_travel_date);
        et_origin_address.setOnClickListener(v->{
            isPickup = true;

            // Falls back to 0.0, 0.0 as the search bias when no current location is known.
            BookingApplication.SearchAddresswithGoogle(BookingApplication.currentLatLong!=null?BookingApplication.currentLatLong.latitude:0.0,BookingApplication.currentLatLong!=null?BookingApplication.currentLatLong.longitude:0.0);
        });
        et_destination_address.setOnClickListener(v->{
            isPickup = false;
                BookingApplication.SearchAddresswithGoogle(BookingApplication.currentLatLong!=null?BookingApplication.currentLatLong.latitude:0.0,BookingApplication.currentLatLong!=null?BookingApplication.currentLatLong.longitude:0.0);
        });

        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //keeps the screen on
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Shared by the date listener and the dialog, so reopening the dialog starts on the last
        // chosen date. Before any choice it holds the current date.
        final Calendar myCalendar = Calendar.getInstance();

        final DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // monthOfYear is zero-based. So monthOfYear 2 with day 5 prints as 03/05, followed by
            // the two-digit year.
            String myFormat = "MM/dd/yy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

            tv_travel_date.setText(sdf.format(myCalendar.getTime()));
        };
        ll_date_description.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new DatePickerDialog(ActivityPublicTransit.this, date, myCalendar
                                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                    }
                });

    }

    @Override
    public void onNewIntent(Intent intent) {
        // Passes the new intent to the application's handler before the framework processes it.
        BookingApplication.handleIntent(this,intent);
        super.onNewIntent(intent);
    }
    @Override
    protected void onResume() {

        super.onResume();

        BookingApplication.callerContext = this;
        // Marks the app as in the foreground again whenever this screen resumes.
        BookingApplication.isMinimized = false;
    }



    @Override
    protected void onPause() {

        super.onPause();

    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BookingApplication.isMinimized = false;
        BookingApplication.callerContext = this;

        // Only RESULT_OK fills a field. An autocomplete error is only logged, and a cancelled
        // search leaves both fields as they were.
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                if(isPickup) {
                    pickPlace = place;
                    et_origin_address.setText(place.getAddress());
                    et_origin_address.setError(null);
                }
                else {
                    dropPlace = place;
                    et_destination_address.setText(place.getAddress());
                    et_destination_address.setError(null);
                }
                Log.i("TAG", "Place: " + place.getAddress() + ", " + place.getId());
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.i("TAG", status.getStatusMessage());
            }
        }
        else if(requestCode == 96 && data!=null){
            if(isPickup){
                pickAdd = data.getParcelableExtra("Address");
                // The field shows only the first address line of the returned Address.
                et_origin_address.setText(pickAdd.getAddressLine(0));
                et_origin_address.setError(null);
            }
            else{
                dropAdd = data.getParcelableExtra("Address");
                et_destination_address.setText(dropAdd.getAddressLine(0));
                et_destination_address.setError(null);
            }

        }
    }

    public void GoWithGoogle(View view){
        // Any text under five characters is rejected. The origin is checked first, so at most one
        // field gets an error per tap.
        if(et_origin_address.getText().toString().length()<5){
            et_origin_address.setError("Please enter a valid address.");
            return;
        }
        else if(et_destination_address.getText().toString().length()<5){
            et_destination_address.setError("Please enter a valid address.");
            return;
        }

        String url = "";
        try {
          // Each address line is URL-encoded and wrapped in parentheses. travelmode=transit asks
          // Maps for public transport directions.
          url =  "https://www.google.com/maps/dir/?api=1&origin=(" + URLEncoder.encode(pickAdd.getAddressLine(0), "UTF-8") + ")&destination=(" + URLEncoder.encode(dropAdd.getAddressLine(0), "UTF-8") + ")&travelmode=transit";
        }
        catch (Exception e){
            // Reached if encoding throws. Builds the same URL from the raw address lines.
            url =  "https://www.google.com/maps/dir/?api=1&origin=(" + pickAdd.getAddressLine(0) + ")&destination=(" + dropAdd.getAddressLine(0) + ")&travelmode=transit";
        }
        BookingApplication.showWebMapsScreen(url);

    }
    public void GoWithMoovit(View view){
        if(et_origin_address.getText().toString().length()<5){
            et_origin_address.setError("Please enter a valid address.");
            return;
        }
        else if(et_destination_address.getText().toString().length()<5){
            et_destination_address.setError("Please enter a valid address.");
            return;
        }
        String url = "";
        try {
            // Moovit deep link: dest_* is the drop-off address, orig_* the pickup address
            url = "moovit://directions?dest_lat=" + (dropAdd!=null?dropAdd.getLatitude():0.0) + "&dest_lon=" + (dropAdd!=null?dropAdd.getLongitude():0.0) + "&dest_name=" + Uri.encode(dropAdd.getAddressLine(0)) + "&orig_lat=" + (pickAdd!=null?pickAdd.getLatitude():0.0) + "&orig_lon=" + (pickAdd!=null?pickAdd.getLongitude():0.0) + "&orig_name=" + Uri.encode(pickAdd.getAddressLine(0));
            // startActivity throws ActivityNotFoundException when no installed app handles the
            // moovit scheme, which sends control to the web fallback below.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);

        }
        catch (Exception e){
            // Web fallback. It puts both encoded address lines in the path and the pickup and
            // drop-off coordinates in tll and fll, using 0.0 for a missing Address.
            url =  "https://m.moovitapp.com/los_angeles_ca-302/poi/en?" + Uri.encode(dropAdd.getAddressLine(0)) + "/" + Uri.encode(pickAdd.getAddressLine(0)) + "tll=" + (pickAdd!=null?pickAdd.getLatitude():0.0) + "_" + (pickAdd!=null?pickAdd.getLongitude():0.0) + "&fll=" + (dropAdd!=null?dropAdd.getLatitude():0.0) + "_" + (dropAdd!=null?dropAdd.getLongitude():0.0);

            BookingApplication.showWebMapsScreen(url);
        }


    }



    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

        // Converts 24-hour input to a two-digit 12-hour string. For example, 0 becomes 00 and then
        // 12, 15 becomes 03, and 12 stays 12.
        int hour = hourOfDay % 12;
        String shour = (hourOfDay == 12 ? "12" : "" + hour );
        if (shour.length() < 2) {
            shour = "0" + shour;
        }
        if (shour.equalsIgnoreCase("00")) {
            shour = "12";
        }
        // Treats the picker minute as a five-minute step count, wrapped at 60. For example, 1
        // gives 05 and 7 gives 35.
        int min = minute * 5 % 60;
        String smin = (min < 10 ? "0" + min : "" + min);



    }
    /**
     * Required by CallbackResponseListener. This screen ignores every API response.
     */
    @Override
    public void callbackResponseReceived(int apiCalled, Activity from, JSONObject jsonResponse, List<Address> list, boolean success) throws JSONException {

    }
}
