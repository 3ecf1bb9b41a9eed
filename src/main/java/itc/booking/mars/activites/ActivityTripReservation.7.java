package itc.booking.mars.activites;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.recyclerview.widget.RecyclerView;

import itc.booking.mars.BookingApplication;
import itc.booking.mars.CallbackResponseListener;
import itc.booking.mars.SpaceServiceEquipmentItem;
import itc.booking.mars.adapters.AdaptiveEquipmentAdapter;
import itc.booking.mars.models.AccessTrip;

import ralleren.mars.R;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Reservation wizard. Each step is one ScrollView that is shown while the others are hidden, and
 * currentStep records the step (1 to 5 here). Step icons one to six are drawn filled up to the
 * current step and grey after it.
 */
public class ActivityTripReservation extends Activity implements CallbackResponseListener,
        TimePicker.OnTimeChangedListener, AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Static, so it is shared by every instance of this screen. It is set to the requested time
     * when no suggestions are offered and emptied each time the load screen is shown.
     */
    public static String dueTime = "";

    private AdaptiveEquipmentAdapter adaptiveEquipmentAdapter;
    private Bundle extras;

    private TextView tv_time_in_la;
    private TextView tv_time_value;

    private ScrollView sv_date_time;
    private ScrollView sv_address_info;
    private ScrollView sv_passengers_info;
    private ScrollView sv_load_info;
    private ScrollView sv_call_out_info;
    private ScrollView sv_review_info;
    private ScrollView sv_login;

    private LinearLayout ll_primary_passenger;

    private LinearLayout ll_personal_care_assistant;
    private LinearLayout ll_child_1;
    private LinearLayout ll_child_2;
    private LinearLayout ll_paid_guest_assistant1;
    private LinearLayout ll_paid_guest_assistant2;
    private View ll_animal_1;
    private View ll_animal_2;

    private Spinner spinner_personal_care;
    private Spinner spinner_child_1_care;
    private Spinner spinner_child_2_care;
    private Spinner spinner_paid_guest1;
    private Spinner spinner_paid_guest2;
    private Spinner spinner_animal_1;
    private Spinner spinner_animal_2;


    private TextView tv_we_can_pick;
    private TextView tv_requested_time;
    private TextView tv_your_requested_time;


    private RecyclerView rv_time_suggestions;

    private ImageView iv_one;
    private ImageView iv_two;
    private ImageView iv_three;
    private ImageView iv_four;
    private ImageView iv_five;
    private ImageView iv_six;

    private Button btn_submit;

    private TextView tv_rp_Header;


    private int currentStep;

    private ArrayList<SpaceServiceEquipmentItem> spaceItemDetailList;
    private ArrayList<SpaceServiceEquipmentItem> animalItemDetailList;

    private String paidGuestAbr1;
    private String paidGuestAbr2;
    private String PCASpaceAbr;
    private String child1;
    private String child2;
    private String animal1;
    private String animal2;

    private Boolean shouldJump;
    private Boolean isCountChanged;

    AccessTrip currentTrip;
    Boolean sendRequest;

    /**
     * Step 5. Like every show method, it does nothing while the login view is visible. Any
     * exception is only printed, and views switched before it stay as they are.
     */
    private void showCalloutScreen() {
        try {
            if (sv_login.getVisibility() != View.VISIBLE) {
                currentStep = 5;
                sendRequest = true;
                shouldJump = true;
                btn_submit.setText("Continue");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    sv_call_out_info.announceForAccessibility("scheduling Screen.");
                }

                tv_requested_time.setText(tv_time_value.getText().toString());
                tv_requested_time.setContentDescription("requested pickup time is " + tv_time_value.getText().toString() + " label");

                sv_date_time.setVisibility(View.GONE);
                sv_address_info.setVisibility(View.GONE);
                sv_passengers_info.setVisibility(View.GONE);
                sv_load_info.setVisibility(View.GONE);
                sv_call_out_info.setVisibility(View.VISIBLE);
                sv_review_info.setVisibility(View.GONE);

                iv_one.setBackgroundResource(R.drawable.one_filled);
                iv_two.setBackgroundResource(R.drawable.two_filled);
                iv_three.setBackgroundResource(R.drawable.three_filled);
                iv_four.setBackgroundResource(R.drawable.four_filled);
                iv_five.setBackgroundResource(R.drawable.five_filled);
                iv_six.setBackgroundResource(R.drawable.six_grey);

                tv_rp_Header.setText("Schedule Your Trip");

                tv_your_requested_time.setText(currentTrip.getPickupAddress().getTimeslotCaptionText());

                // When suggestions are shown, dueTime is not set here. After passing through the
                // load screen it is still empty at this point.
                if (currentTrip.getPickupAddress().getShowScheduleTimeSuggestions()) {
                    tv_we_can_pick.setVisibility(View.VISIBLE);
                    rv_time_suggestions.setVisibility(View.VISIBLE);
                } else {
                    // With no suggestion list, the requested time becomes the due time.
                    dueTime = tv_requested_time.getText().toString();
                    tv_we_can_pick.setVisibility(View.GONE);
                    rv_time_suggestions.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Step 4. It resets isCountChanged and empties dueTime, so a time picked on the schedule
     * screen has to be picked again after coming back here.
     */
    private void showLoadScreen() {
        if (sv_login.getVisibility() != View.VISIBLE) {
            currentStep = 4;
            isCountChanged = false;
            sendRequest = true;
            btn_submit.setText("Continue");
            dueTime = "";
            sv_date_time.setVisibility(View.GONE);
            sv_address_info.setVisibility(View.GONE);
            sv_passengers_info.setVisibility(View.GONE);
            sv_load_info.setVisibility(View.VISIBLE);
            sv_call_out_info.setVisibility(View.GONE);
            sv_review_info.setVisibility(View.GONE);

            iv_one.setBackgroundResource(R.drawable.one_filled);
            iv_two.setBackgroundResource(R.drawable.two_filled);
            iv_three.setBackgroundResource(R.drawable.three_filled);
            iv_four.setBackgroundResource(R.drawable.four_filled);
            iv_five.setBackgroundResource(R.drawable.five_gray);
            iv_six.setBackgroundResource(R.drawable.six_grey);

            tv_rp_Header.setText("Load Details");
            // The equipment list is refreshed before the spinners are set from it.
            adaptiveEquipmentAdapter.notifyDataSetChanged();
            UpdateLoadScreenViews();
        }
    }

    /**
     * Announces the screen now and sends the focus event 3 seconds later. Each call creates a new
     * single-thread scheduler for this.
     */
    private void UpdateLoadScreenViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            sv_load_info.announceForAccessibility("Passenger Load Selection.");
        }
        Runnable task = () -> sv_load_info.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        Executors.newSingleThreadScheduledExecutor().schedule(task, 3, TimeUnit.SECONDS);

        LoadScreenSpinnerUpdates();
    }

    /**
     * Picks which companion, child and animal rows to show from the passenger, child and animal
     * counts. Abbreviations for rows that end up hidden are cleared. A default is filled in only
     * when the field is still empty, so choices made on an earlier visit survive a return to this
     * screen. Adult companions default to spinner index 0 and children to the index of "CRST".
     * Example: 3 passengers, 1 child, PCA not hidden shows the PCA and child 1 rows, defaults
     * PCASpaceAbr to the first item and clears paidGuestAbr1, paidGuestAbr2 and child2.
     */
    private void LoadScreenSpinnerUpdates() {
        int selectedTaxiIndex = getSpaceItemDetailPosition(spaceItemDetailList, "CRST");
        try {
            // Every optional row is hidden first, so only the rows for the current combination
            // remain visible.
            ll_primary_passenger.setVisibility(View.VISIBLE);
            ll_personal_care_assistant.setVisibility(View.GONE);
            ll_paid_guest_assistant1.setVisibility(View.GONE);
            ll_paid_guest_assistant2.setVisibility(View.GONE);
            ll_child_1.setVisibility(View.GONE);
            ll_child_2.setVisibility(View.GONE);

            ll_animal_1.setVisibility(View.GONE);
            ll_animal_2.setVisibility(View.GONE);

            // With 3 passengers and no children, paid guest 1 is always shown. The second seat is
            // paid guest 2 when the pickup hides PCA, otherwise it is the PCA.
            if (currentTrip.getTotalNumberOfPassengers() == 3 && currentTrip.getTotalNumberOfChild() == 0) {
                ll_paid_guest_assistant1.setVisibility(View.VISIBLE);
                if (currentTrip.getPickupAddress().getHidePca())
                    ll_paid_guest_assistant2.setVisibility(View.VISIBLE);
                else
                    ll_personal_care_assistant.setVisibility(View.VISIBLE);

                if (!currentTrip.getPickupAddress().getHidePca()) {
                    if (PCASpaceAbr.isEmpty()) {
                        spinner_personal_care.setSelection(0);
                        // The size check only guards get(0) on an empty list. The spinner is still
                        // moved to 0.
                        if (spaceItemDetailList.size() > 0)
                            PCASpaceAbr = spaceItemDetailList.get(0).getAbbrv();
                    }
                    paidGuestAbr2 = "";
                } else {
                    if (paidGuestAbr2.isEmpty()) {
                        spinner_paid_guest2.setSelection(0);
                        if (spaceItemDetailList.size() > 0)
                            paidGuestAbr2 = spaceItemDetailList.get(0).getAbbrv();
                        PCASpaceAbr = "";
                    }
                }
                if (paidGuestAbr1.isEmpty()) {
                    spinner_paid_guest1.setSelection(0);
                    if (spaceItemDetailList.size() > 0)
                        paidGuestAbr1 = spaceItemDetailList.get(0).getAbbrv();
                }


                child1 = "";
                child2 = "";
            } else if (currentTrip.getTotalNumberOfPassengers() == 3 && currentTrip.getTotalNumberOfChild() == 1) {
                if (currentTrip.getPickupAddress().getHidePca())
                    ll_paid_guest_assistant1.setVisibility(View.VISIBLE);
                else
                    ll_personal_care_assistant.setVisibility(View.VISIBLE);
                ll_child_1.setVisibility(View.VISIBLE);
                if (!currentTrip.getPickupAddress().getHidePca()) {
                    if (PCASpaceAbr.isEmpty()) {
                        spinner_personal_care.setSelection(0);
                        if (spaceItemDetailList.size() > 0)
                            PCASpaceAbr = spaceItemDetailList.get(0).getAbbrv();
                    }
                    paidGuestAbr1 = "";
                } else {
                    if (paidGuestAbr1.isEmpty()) {
                        spinner_paid_guest1.setSelection(0);
                        if (spaceItemDetailList.size() > 0)
                            paidGuestAbr1 = spaceItemDetailList.get(0).getAbbrv();
                        PCASpaceAbr = "";
                    }
                }
                if (child1.isEmpty()) {
                    spinner_child_1_care.setSelection(selectedTaxiIndex);
                    if (spaceItemDetailList.size() > 0)
                        child1 = spaceItemDetailList.get(selectedTaxiIndex).getAbbrv();
                }


                paidGuestAbr2 = "";
                child2 = "";
            } else if (currentTrip.getTotalNumberOfPassengers() == 3 && currentTrip.getTotalNumberOfChild() == 2) {
                ll_child_1.setVisibility(View.VISIBLE);
                ll_child_2.setVisibility(View.VISIBLE);
                // Here the size check is joined to the empty check, so an empty list leaves the
                // spinner untouched.
                if (child1.isEmpty() && spaceItemDetailList.size() > 0) {
                    spinner_child_1_care.setSelection(selectedTaxiIndex);
                    child1 = spaceItemDetailList.get(selectedTaxiIndex).getAbbrv();
                }
                if (child2.isEmpty() && spaceItemDetailList.size() > 0) {
                    spinner_child_2_care.setSelection(selectedTaxiIndex);
                    child2 = spaceItemDetailList.get(selectedTaxiIndex).getAbbrv();
                }

                PCASpaceAbr = "";
                paidGuestAbr1 = "";
                paidGuestAbr2 = "";
            } else if (currentTrip.getTotalNumberOfPassengers() == 2 && currentTrip.getTotalNumberOfChild() == 0) {
                if (currentTrip.getPickupAddress().getHidePca())
                    ll_paid_guest_assistant1.setVisibility(View.VISIBLE);
                else
                    ll_personal_care_assistant.setVisibility(View.VISIBLE);

                if (!currentTrip.getPickupAddress().getHidePca()) {
                    if (PCASpaceAbr.isEmpty()) {
                        spinner_personal_care.setSelection(0);
                        if (spaceItemDetailList.size() > 0)
                            PCASpaceAbr = spaceItemDetailList.get(0).getAbbrv();
                    }
                    paidGuestAbr1 = "";
                } else {
                    if (paidGuestAbr1.isEmpty()) {
                        spinner_paid_guest1.setSelection(0);
                        if (spaceItemDetailList.size() > 0)
                            paidGuestAbr1 = spaceItemDetailList.get(0).getAbbrv();
                        PCASpaceAbr = "";
                    }
                }

                child1 = "";
                child2 = "";
                paidGuestAbr2 = "";
            } else if (currentTrip.getTotalNumberOfPassengers() == 2 && currentTrip.getTotalNumberOfChild() == 1) {
                ll_child_1.setVisibility(View.VISIBLE);
                if (child1.isEmpty()) {
                    spinner_child_1_care.setSelection(selectedTaxiIndex);
                    if (spaceItemDetailList.size() > 0)
                        child1 = spaceItemDetailList.get(selectedTaxiIndex).getAbbrv();
                }
                child2 = "";
                PCASpaceAbr = "";
                paidGuestAbr1 = "";
                paidGuestAbr2 = "";
            } else if (currentTrip.getTotalNumberOfPassengers() == 1) {
                child1 = "";
                child2 = "";
                PCASpaceAbr = "";
                paidGuestAbr1 = "";
                paidGuestAbr2 = "";
            }

            // Animal rows depend only on the animal count, not on the passenger branches above.
            if (currentTrip.getTotalNumberOfAnimals() == 0) {
                animal1 = "";
                animal2 = "";
            } else if (currentTrip.getTotalNumberOfAnimals() == 1) {
                ll_animal_1.setVisibility(View.VISIBLE);
                if (animal1.isEmpty()) {
                    spinner_animal_1.setSelection(0);
                    if (animalItemDetailList.size() > 0)
                        animal1 = animalItemDetailList.get(0).getAbbrv();
                }
                // When the "editTrip" extra is set, animal2 is kept even though only one animal
                // row is shown.
                if (!extras.getBoolean("editTrip"))
                    animal2 = "";
            } else if (currentTrip.getTotalNumberOfAnimals() == 2) {
                ll_animal_1.setVisibility(View.VISIBLE);
                ll_animal_2.setVisibility(View.VISIBLE);

                if (animal1.isEmpty()) {
                    spinner_animal_1.setSelection(selectedTaxiIndex);
                    if (animalItemDetailList.size() > 0)
                        animal1 = animalItemDetailList.get(selectedTaxiIndex).getAbbrv();
                }
                if (animal2.isEmpty()) {
                    spinner_animal_2.setSelection(selectedTaxiIndex);
                    if (animalItemDetailList.size() > 0)
                        animal2 = animalItemDetailList.get(selectedTaxiIndex).getAbbrv();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateLoadData();
    }

    /**
     * Step 3.
     */
    private void showPassengersScreen() {
        if (sv_login.getVisibility() != View.VISIBLE) {
            currentStep = 3;
            sendRequest = true;
            btn_submit.setText("Continue");
            sv_date_time.setVisibility(View.GONE);
            sv_address_info.setVisibility(View.GONE);
            sv_passengers_info.setVisibility(View.VISIBLE);
            sv_load_info.setVisibility(View.GONE);
            sv_call_out_info.setVisibility(View.GONE);
            sv_review_info.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                sv_passengers_info.announceForAccessibility("Passenger count selection.");

            // The focus event waits 3 seconds so it follows the spoken announcement.
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    sv_passengers_info.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            };
            Executors.newSingleThreadScheduledExecutor().schedule(task, 3, TimeUnit.SECONDS);

            iv_one.setBackgroundResource(R.drawable.one_filled);
            iv_two.setBackgroundResource(R.drawable.two_filled);
            iv_three.setBackgroundResource(R.drawable.three_filled);
            iv_four.setBackgroundResource(R.drawable.four_grey);
            iv_five.setBackgroundResource(R.drawable.five_gray);
            iv_six.setBackgroundResource(R.drawable.six_grey);
            tv_rp_Header.setText("Passenger Information");

        }
    }

    /**
     * Step 2. The requested time is stored as the tv_time_in_la text and the tv_time_value text
     * joined by one space.
     */
    private void showAddressScreen() {
        if (sv_login.getVisibility() != View.VISIBLE) {
            currentStep = 2;
            sendRequest = true;
            currentTrip.setRequestedtime(tv_time_in_la.getText().toString() + " " + tv_time_value.getText().toString());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                sv_address_info.announceForAccessibility("Pickup Drop off address screen");
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    sv_address_info.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            };
            Executors.newSingleThreadScheduledExecutor().schedule(task, 3, TimeUnit.SECONDS);
            btn_submit.setText("Continue");
            sv_date_time.setVisibility(View.GONE);
            sv_address_info.setVisibility(View.VISIBLE);
            sv_passengers_info.setVisibility(View.GONE);
            sv_load_info.setVisibility(View.GONE);
            sv_call_out_info.setVisibility(View.GONE);
            sv_review_info.setVisibility(View.GONE);


            iv_one.setBackgroundResource(R.drawable.one_filled);
            iv_two.setBackgroundResource(R.drawable.two_filled);
            iv_three.setBackgroundResource(R.drawable.three_grey);
            iv_four.setBackgroundResource(R.drawable.four_grey);
            iv_five.setBackgroundResource(R.drawable.five_gray);
            iv_six.setBackgroundResource(R.drawable.six_grey);
            tv_rp_Header.setText("Pick-up & Drop-off");
        }
    }

    /**
     * Step 1. The announcement comes after 1 second and the focus event after 4, so focus follows
     * the announcement.
     */
    private void showTimeScreen() {
        if (sv_login.getVisibility() != View.VISIBLE) {
            currentStep = 1;
            sendRequest = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Runnable task1 = new Runnable() {
                    @Override
                    public void run() {
                        sv_date_time.announceForAccessibility("Reservation date & time screen");
                    }
                };
                Executors.newSingleThreadScheduledExecutor().schedule(task1, 1, TimeUnit.SECONDS);
            }
            Runnable task = () -> sv_date_time.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            Executors.newSingleThreadScheduledExecutor().schedule(task, 4, TimeUnit.SECONDS);

            // The summary of existing bookings is reloaded each time this step is shown.
            setPreviousTripsData(BookingApplication.ExistingBookingMessage);
            btn_submit.setText("Continue");
            sv_date_time.setVisibility(View.VISIBLE);
            sv_address_info.setVisibility(View.GONE);
            sv_passengers_info.setVisibility(View.GONE);
            sv_load_info.setVisibility(View.GONE);
            sv_call_out_info.setVisibility(View.GONE);
            sv_review_info.setVisibility(View.GONE);

            iv_one.setBackgroundResource(R.drawable.one_filled);
            iv_two.setBackgroundResource(R.drawable.two_grey);
            iv_three.setBackgroundResource(R.drawable.three_grey);
            iv_four.setBackgroundResource(R.drawable.four_grey);
            iv_five.setBackgroundResource(R.drawable.five_gray);
            iv_six.setBackgroundResource(R.drawable.six_grey);
            tv_rp_Header.setText("Date & Time");
        }
    }

    /**
     * The drop-off address is cleared first for both pick-up and drop-off searches. A drop-off
     * search is refused with an alert while there is no pickup address.
     */
    public void showSearchScreen(Boolean isPickUp) {
        try {
            currentTrip.setDropoffAddress(null);
            Intent searchIntent = new Intent(this, ActivitySearch.class);
            Bundle bundle = new Bundle();
            if (!isPickUp) {
                if (currentTrip.getPickupAddress() == null) {
                    showBookingStatusDialog(0, "Alert!", "Pickup address should not be empty.", false, false);
                    return;
                }
            }
            if (isPickUp)
                bundle.putString("Header", "Pick-up");
            else
                bundle.putString("Header", "Drop-off");
            bundle.putDouble("Latitude", 0);
            bundle.putDouble("Longitude", 0);
            bundle.putString("Address", "");
            bundle.putString("requestedTime", currentTrip.getRequestedtime());
            bundle.putBoolean("isPickUp", isPickUp);
            // "ID" carries the row ID of the opposite end, or "-1". Because the drop-off was
            // cleared above, a pick-up search sends "-1".
            String id = "-1";
            if (isPickUp) {
                if (currentTrip.getDropoffAddress() != null) {
                    id = currentTrip.getDropoffAddress().getAddressRowID();
                }
            } else if (currentTrip.getPickupAddress() != null) {
                id = currentTrip.getPickupAddress().getAddressRowID();
                bundle.putString("InloadAffiliateID", currentTrip.getPickupAddress().getAffiliateID());
            }
            // When editing a trip, the pickup's affiliate ID is sent for either direction.
            if (extras.getBoolean("editTrip"))
                bundle.putString("InloadAffiliateID", currentTrip.getPickupAddress().getAffiliateID());
            bundle.putString("ID", id);
            searchIntent.putExtras(bundle);
            // Request code 96 identifies this search when its result comes back.
            startActivityForResult(searchIntent, 96);
            overridePendingTransition(R.anim.slide_in_right, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Step one can be reached from any step.
     */
    public void gotoStepOne(View v) {
        showTimeScreen();
    }

    /**
     * Step two is reached this way only from step 3 or later, so it cannot be used to move forward
     * from step 1.
     */
    public void gotoStepTwo(View v) {
        if (currentStep > 2)
            showAddressScreen();
    }
}
