package itc.booking.mars.activites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import itc.booking.mars.BookingApplication;
import itc.booking.mars.CallbackResponseListener;
import itc.booking.mars.adapters.TimeSlotAdapter;
import itc.booking.mars.models.AccessTrip;

import ralleren.mars.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * This is the trip reservation screen. The activity is itself the listener for time changes,
 * spinner selections, clicks and server callbacks.
 */
public class ActivityTripReservation extends Activity implements CallbackResponseListener, TimePicker.OnTimeChangedListener, AdapterView.OnItemSelectedListener, View.OnClickListener {
    private Bundle extras;
    private LinearLayout ll_date_description, ll_time_description,
            ll_hour_spinner, ll_minutes_spinner;
    private ImageView iv_hour_spinner, iv_minutes_spinner;
    private ScrollView sv_login;
    private WebView webViewLogin;
    private TextView tv_rp_Header, tv_time_in_la, tv_time_value, tv_spinner_hour, tv_spinner_minutes,
            tv_selection_am, tv_selection_pm,
            tv_passenger_1, tv_passenger_2, tv_passenger_3,
            tv_children_none, tv_children_1, tv_children_2,
            tv_animal_none, tv_animal_1, tv_animal_2,
            tv_call_out_nothing, tv_call_out_call_me, tv_call_out_text_me, tv_requested_time, tv_we_can_pick, tv_your_requested_time,
            tv_review_fare_passengers_lbl, tv_review_fare_passengers, tv_review_fare_miles_lbl, tv_review_fare_miles, tv_review_fare_amount,
            tv_review_equipment_lbl, tv_review_equipment_instructions_lbl, tv_review_equipment_instructions, tv_review_equipment_list,
            tv_review_callout_detail_lbl, tv_review_callout_detail,
            tv_review_animal1_seat_lbl, tv_review_animal1_seat, tv_review_animal2_seat_lbl, tv_review_animal2_seat,
            tv_review_child1_seat_lbl, tv_review_child1_seat, tv_review_child2_seat_lbl, tv_review_child2_seat,
            tv_review_pg_seat_lbl, tv_review_pg_seat, tv_review_pc_seat_lbl, tv_review_pc_seat, tv_review_pp_seat,
            tv_review_animal_count_lbl, tv_review_animal_count, tv_review_child_count_lbl, tv_review_child_count, tv_review_passenger_count,
            tv_review_drop_address, tv_review_drop_cross_street, tv_review_drop_instructions,
            tv_review_pick_address, tv_review_pick_cross_street, tv_review_pick_instructions, tv_review_date_time;
    private EditText et_equipment_instructions, et_phone_no_call_out;
    private RecyclerView rv_time_suggestions;
    private Spinner hour_spinner, minutes_spinner;
    private final String[] hour_list,
            minutes_list;
    boolean autoScreenReaderSpeaking;

    private TimeSlotAdapter timeSlotAdapter;
    private ArrayList<String> timeSuggestionList;
    AccessTrip currentTrip;

    String DueTime;
    @Override
    protected void onPostResume() {
        super.onPostResume();
        final Runnable task = () -> {
            autoScreenReaderSpeaking = false;
            hourSelectionAccessibilityMessage(tv_spinner_hour, "Selected hour ", ll_hour_spinner, iv_hour_spinner);
            hourSelectionAccessibilityMessage(tv_spinner_minutes, "Selected Minute ", ll_minutes_spinner, iv_minutes_spinner);
        };
        // The task runs 13 seconds after resume on a background thread.
        // hourSelectionAccessibilityMessage posts its view changes back through runOnUiThread.
        Executors.newSingleThreadScheduledExecutor().schedule(task, 13000, TimeUnit.MILLISECONDS);
    }

    private void hourSelectionAccessibilityMessage(TextView tv_spinner_hour, String x, LinearLayout ll_hour_spinner, ImageView iv_hour_spinner) {
        // While the spinner text still holds its "Hour" or "Minutes" placeholder, only the prefix
        // is announced. Otherwise the value is appended, e.g. "Selected hour 07".
        String selected_hour_minute = x + (tv_spinner_hour.getText().toString().contains("Hour") || tv_spinner_hour.getText().toString().contains("Minutes") ? "" : tv_spinner_hour.getText().toString());
        // Content descriptions are updated only while autoScreenReaderSpeaking is false.
        if (!autoScreenReaderSpeaking) {
            runOnUiThread(() -> {
                ll_hour_spinner.setContentDescription(selected_hour_minute);
                tv_spinner_hour.setContentDescription(selected_hour_minute);
                iv_hour_spinner.setContentDescription(selected_hour_minute);
            });
        }
    }

    private void setSpinnersData() {
        hour_spinner = findViewById(R.id.spinner_hour);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, hour_list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        hour_spinner.setAdapter(adapter);
        hour_spinner.setOnItemSelectedListener(this);
        hour_spinner.setPrompt("Month");

        minutes_spinner = findViewById(R.id.spinner_minutes);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, minutes_list);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        minutes_spinner.setAdapter(adapter2);
        minutes_spinner.setOnItemSelectedListener(this);
        minutes_spinner.setPrompt("Year");
    }

    @Override
    public void onNewIntent(Intent intent) {
        BookingApplication.handleIntent(this, intent);
        super.onNewIntent(intent);
    }

    private void loadTripData() {
        try {
            // The due time is parsed into the shared server_date_time. A ParseException skips
            // every view update in this method, including UpdateLoadScreenViews.
            BookingApplication.server_date_time.setTime(BookingApplication.newFormat.parse(currentTrip.getDuetime()));
            SimpleDateFormat simpleDateFormatv = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
            System.out.println(simpleDateFormatv.format(BookingApplication.server_date_time.getTime()));
            tv_time_in_la.setText(simpleDateFormatv.format(BookingApplication.server_date_time.getTime()));
            ll_date_description.setContentDescription("Reservation Date: " + simpleDateFormatv.format(BookingApplication.server_date_time.getTime()));
            tv_time_value.setText(BookingApplication.timeFormat.format(BookingApplication.server_date_time.getTime()));
            // An empty time gets an empty description, so a screen reader does not announce a bare
            // "Selected Time: ".
            if (tv_time_value.getText().toString().isEmpty()) {
                tv_time_value.setContentDescription("");
            } else {
                tv_time_value.setContentDescription("Selected Time: " + tv_time_value.getText().toString());
            }
            ll_time_description.setContentDescription("Reservation Time: " + BookingApplication.timeFormat.format(BookingApplication.server_date_time.getTime()));
            // DueTime joins the "MMMM dd, yyyy" date and the timeFormat time with " @ ".
            DueTime = simpleDateFormatv.format(BookingApplication.server_date_time.getTime()) + " @ " + BookingApplication.timeFormat.format(BookingApplication.server_date_time.getTime());
            et_equipment_instructions.setText(currentTrip.getLoadInstruction());
            et_phone_no_call_out.setText(currentTrip.getCalloutfirstphone());
            // This inner try keeps a failure in the time selection from skipping the call-out,
            // passenger, child and animal selections below.
            try {
                int minutes = 0;
                // Both branches read the same minute field. Calendar.get is used from API 23 on
                // and Date.getMinutes below that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    minutes = BookingApplication.server_date_time.get(Calendar.MINUTE);
                } else {
                    minutes = BookingApplication.server_date_time.getTime().getMinutes();
                }
                int hour = BookingApplication.server_date_time.get(Calendar.HOUR_OF_DAY);
                // Minutes above 54 roll over to the next full hour. For example, 10:57 becomes
                // hour 11 with minutes 0, so the minute spinner shows "00".
                if (minutes > 54) {
                    hour++;
                    minutes = 0;
                }
                // This converts 24-hour time to the 12-hour spinner. 13 becomes 1 and PM is
                // clicked, 12 stays 12 with PM, and 0 stays 0.
                if (hour >= 12) {
                    if (hour > 12) {
                        hour = hour % 12;
                    }
                    tv_selection_pm.performClick();
                }
                // Single digits are zero-padded before the lookup, so hour 7 is searched as "07"
                // and 11 as "11".
                selectSpinnerItemByValue(hour_spinner, String.valueOf(hour).length() == 1 ? "0" + hour : String.valueOf(hour));
                selectSpinnerItemByValue(minutes_spinner, String.valueOf(minutes).length() == 1 ? "0" + minutes : String.valueOf(minutes));

                // The final AM/PM choice comes from the suffix of the requested time. Because it
                // runs after the click above, it overrides the PM chosen from the due hour.
                if (currentTrip.getRequestedtime().endsWith("AM")) {
                    tv_selection_am.performClick();
                } else {
                    tv_selection_pm.performClick();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // A medium other than NONE, VOICE or TEXT clicks nothing and leaves the current
            // call-out selection as it is.
            if (currentTrip.getCalloutfirstmedium().equalsIgnoreCase("NONE")) {
                tv_call_out_nothing.performClick();
            } else if (currentTrip.getCalloutfirstmedium().equalsIgnoreCase("VOICE")) {
                tv_call_out_call_me.performClick();
            } else if (currentTrip.getCalloutfirstmedium().equalsIgnoreCase("TEXT")) {
                tv_call_out_text_me.performClick();
            }
            // Passenger counts other than 1 to 3 click nothing. Children and animals instead fall
            // back to "none" for any count other than 1 or 2.
            if (currentTrip.getTotalNumberOfPassengers() == 3){
                tv_passenger_3.performClick();
            } else if (currentTrip.getTotalNumberOfPassengers() == 2){
                tv_passenger_2.performClick();
            } else if (currentTrip.getTotalNumberOfPassengers() == 1){
                tv_passenger_1.performClick();
            }

            if (currentTrip.getTotalNumberOfChild() == 2){
                tv_children_2.performClick();
            } else if (currentTrip.getTotalNumberOfChild() == 1){
                tv_children_1.performClick();
            } else {
                tv_children_none.performClick();
            }

            if (currentTrip.getTotalNumberOfAnimals() == 2){
                tv_animal_2.performClick();
            } else if (currentTrip.getTotalNumberOfAnimals() == 1){
                tv_animal_1.performClick();
            } else {
                tv_animal_none.performClick();
            }

            // This runs after all the clicks above so that it sees the selections they made.
            UpdateLoadScreenViews();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * This only binds the review views. If a lookup throws, every field after it stays null.
     */
    private void setReviewScreen() {
        try {
            tv_review_fare_passengers_lbl = findViewById(R.id.tv_review_fare_passengers_lbl);
            tv_review_fare_passengers = findViewById(R.id.tv_review_fare_passengers);
            tv_review_fare_miles_lbl = findViewById(R.id.tv_review_fare_miles_lbl);
            tv_review_fare_miles = findViewById(R.id.tv_review_fare_miles);
            tv_review_fare_amount = findViewById(R.id.tv_review_fare_amount);

            tv_review_callout_detail_lbl = findViewById(R.id.tv_review_callout_detail_lbl);
            tv_review_callout_detail = findViewById(R.id.tv_review_callout_detail);

            tv_review_equipment_lbl = findViewById(R.id.tv_review_equipment_lbl);
            tv_review_equipment_list = findViewById(R.id.tv_review_equipment_list);
            tv_review_equipment_instructions_lbl = findViewById(R.id.tv_review_equipment_instructions_lbl);
            tv_review_equipment_instructions = findViewById(R.id.tv_review_equipment_instructions);

            tv_review_animal1_seat_lbl = findViewById(R.id.tv_review_animal1_seat_lbl);
            tv_review_animal1_seat = findViewById(R.id.tv_review_animal1_seat);
            tv_review_animal2_seat_lbl = findViewById(R.id.tv_review_animal2_seat_lbl);
            tv_review_animal2_seat = findViewById(R.id.tv_review_animal2_seat);
            tv_review_child1_seat_lbl = findViewById(R.id.tv_review_child1_seat_lbl);
            tv_review_child1_seat = findViewById(R.id.tv_review_child1_seat);
            tv_review_child2_seat_lbl = findViewById(R.id.tv_review_child2_seat_lbl);
            tv_review_child2_seat = findViewById(R.id.tv_review_child2_seat);
            tv_review_pg_seat_lbl = findViewById(R.id.tv_review_pg_seat_lbl);
            tv_review_pg_seat = findViewById(R.id.tv_review_pg_seat);
            tv_review_pc_seat_lbl = findViewById(R.id.tv_review_pc_seat_lbl);
            tv_review_pc_seat = findViewById(R.id.tv_review_pc_seat);
            tv_review_pp_seat = findViewById(R.id.tv_review_pp_seat);
            tv_review_animal_count_lbl = findViewById(R.id.tv_review_animal_count_lbl);
            tv_review_animal_count = findViewById(R.id.tv_review_animal_count);
            tv_review_child_count_lbl = findViewById(R.id.tv_review_child_count_lbl);
            tv_review_child_count = findViewById(R.id.tv_review_child_count);
            tv_review_passenger_count = findViewById(R.id.tv_review_passenger_count);

            tv_review_drop_address = findViewById(R.id.tv_review_drop_address);
            tv_review_drop_cross_street = findViewById(R.id.tv_review_drop_cross_street);
            tv_review_drop_instructions = findViewById(R.id.tv_review_drop_instructions);

            tv_review_pick_address = findViewById(R.id.tv_review_pick_address);
            tv_review_pick_cross_street = findViewById(R.id.tv_review_pick_cross_street);
            tv_review_pick_instructions = findViewById(R.id.tv_review_pick_instructions);

            tv_review_date_time = findViewById(R.id.tv_review_date_time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 22 and above, cookies are removed asynchronously and flush persists the removal.
     * Older versions go through CookieSyncManager.
     */
    private void clearCookies(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    private void showWebLoginScreen() {
        sv_login.setVisibility(View.VISIBLE);
        tv_rp_Header.setText("Login");
        webViewLogin = findViewById(R.id.web_view_login);
        // Cookies are cleared before the login URL loads, so the page starts without cookies from
        // an earlier session.
        clearCookies(this);
        webViewLogin.setWebViewClient(new WebViewClient());
        webViewLogin.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = webViewLogin.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // setMixedContentMode exists only from API 21, which is why it is guarded by SDK_INT > 20.
        if (Build.VERSION.SDK_INT > 20) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webViewLogin.loadUrl(BookingApplication.LoginURL);
        BookingApplication.GetLoginStatus(this);
    }


    private void setCallOutScreen() {
        tv_requested_time = findViewById(R.id.tv_requested_time);
        tv_we_can_pick = findViewById(R.id.tv_we_can_pick);
        tv_your_requested_time = findViewById(R.id.tv_your_requested_time);
        rv_time_suggestions = findViewById(R.id.rv_time_suggestions);
        rv_time_suggestions.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        timeSlotAdapter = new TimeSlotAdapter(this, timeSuggestionList);
        rv_time_suggestions.setAdapter(timeSlotAdapter);

        // This replaces the horizontal layout manager set above, so the time suggestions are laid
        // out three per row.
        rv_time_suggestions.setLayoutManager(new GridLayoutManager(this, 3));


        et_phone_no_call_out = findViewById(R.id.et_phone_no_call_out);
        et_phone_no_call_out.addTextChangedListener(new TextWatcher() {
            // The length before each edit is recorded so the formatting below runs only when text
            // grows. Deleting a dash therefore does not re-insert it.
            int length_before = 0;

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                length_before = charSequence.length();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Formats the phone number as XXX-XXX-XXXX while typing
                if (length_before < editable.length()) {
                    // Typing the third or seventh character appends a dash. For example, "555"
                    // becomes "555-" and "555-123" becomes "555-123-".
                    if (editable.length() == 3 || editable.length() == 7) {
                        editable.append("-");
                    }

                    if (editable.length() > 3) {
                        // A digit sitting where a dash belongs gets a dash inserted before it.
                        // This covers typing after a dash was deleted: "5551" becomes "555-1".
                        if (Character.isDigit(editable.charAt(3))) {
                            editable.insert(3, "-");
                        }
                    }

                    if (editable.length() > 7) {
                        if (Character.isDigit(editable.charAt(7))) {
                            editable.insert(7, "-");
                        }
                    }

                    // This runs only when the text grows, so deletions leave the trip's stored
                    // call-out phone unchanged.
                    currentTrip.setCalloutfirstphone(editable.toString());
                }
            }
        });
        // New trips prefill the phone number without its first two characters. Edited trips keep
        // the field for loadTripData to fill from the trip.
        if (!extras.getBoolean("editTrip")) {
            et_phone_no_call_out.setText(BookingApplication.phoneNumber.substring(2));
        }

        tv_call_out_nothing = findViewById(R.id.tv_call_out_nothing);
        tv_call_out_call_me = findViewById(R.id.tv_call_out_call_me);
        tv_call_out_text_me = findViewById(R.id.tv_call_out_text_me);
        tv_call_out_nothing.setOnClickListener(this);
        tv_call_out_call_me.setOnClickListener(this);
        tv_call_out_text_me.setOnClickListener(this);
        // Call-out defaults to "nothing". The click is handled by this activity's onClick.
        tv_call_out_nothing.performClick();
    }
}
