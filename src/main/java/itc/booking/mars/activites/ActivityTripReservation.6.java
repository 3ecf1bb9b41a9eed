package itc.booking.mars.activites;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import itc.booking.mars.BookingApplication;
import itc.booking.mars.CallbackResponseListener;
import itc.booking.mars.SpaceServiceEquipmentItem;
import itc.booking.mars.models.AccessTrip;

import ralleren.mars.R;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;

/**
 * Reservation flow split into six steps, each shown as its own scroll panel with a numbered
 * indicator. The last step is the review screen.
 */
public class ActivityTripReservation extends Activity implements CallbackResponseListener, TimePicker.OnTimeChangedListener, AdapterView.OnItemSelectedListener, View.OnClickListener {
    private LinearLayout ll_review_trip_fare;
    private ScrollView sv_date_time;
    private ScrollView sv_passengers_info;
    private ScrollView sv_address_info;
    AccessTrip currentTrip;

    private ScrollView sv_load_info;
    private ScrollView sv_call_out_info;
    private ScrollView sv_review_info;
    private Bundle extras;



    private ArrayList<SpaceServiceEquipmentItem> spaceItemDetailList;
    /**
     * This list is static and shared by every instance of this activity. Review labels come from
     * matching its abbreviations.
     */
    public static ArrayList<SpaceServiceEquipmentItem> adaptiveEquipmentList = new ArrayList<>();
    private ArrayList<SpaceServiceEquipmentItem> animalItemDetailList;

    /**
     * Holds abbreviations, not descriptions. Each one is resolved against adaptiveEquipmentList
     * when the review screen is built.
     */
    public static ArrayList<String> selectedAdaptiveEquipmentList = new ArrayList<>();



    /**
     * Abbreviations are matched against spaceItemDetailList, and the animal ones against
     * animalItemDetailList. An empty paidGuestAbr1 means one fare passenger.
     */
    private String primaryClientAbr, paidGuestAbr1, paidGuestAbr2, PCASpaceAbr, child1, child2, animal1, animal2;



    String DueTime;

    private int currentStep;



    /**
     * 0 means no callout, 1 means call and 2 means text, and the review screen labels each of
     * these.
     */
    private int callOutStatus;
    private Boolean shouldJump;


    private ImageView iv_one;
    private ImageView iv_two;
    private ImageView iv_three;
    private ImageView iv_four;
    private ImageView iv_five;
    private ImageView iv_six;
    

    private ScrollView sv_login;
    private  TextView tv_rp_Header;
    private EditText et_phone_no_call_out;

    private EditText et_equipment_instructions;
    private Button btn_submit;

    // Review Screen
    private Boolean isCountChanged;
    private TextView tv_review_fare_miles_lbl;
    private TextView tv_review_fare_amount;
    private TextView tv_review_fare_miles;
    private TextView tv_review_fare_passengers_lbl;
    private TextView tv_review_fare_passengers;
    private TextView tv_review_callout_detail_lbl;
    private TextView tv_review_callout_detail;
    private TextView tv_review_equipment_instructions_lbl;
    private TextView tv_review_equipment_instructions;
    private TextView tv_review_equipment_lbl;
    private TextView tv_review_equipment_list;

    private TextView tv_review_passenger_count;

    private TextView tv_review_drop_address;
    private TextView tv_review_drop_cross_street;
    private TextView tv_review_drop_instructions;

    private TextView tv_review_pick_address;
    private TextView tv_review_pick_cross_street;
    private TextView tv_review_pick_instructions;

    private TextView tv_review_date_time;




    private TextView tv_review_pp_seat;
    private TextView tv_review_pc_seat_lbl;
    private TextView tv_review_pc_seat;
    private TextView tv_review_pg_seat_lbl;
    private TextView tv_review_pg_seat;
    private TextView tv_review_child_count_lbl;
    private TextView tv_review_child_count;
    private TextView tv_review_child1_seat_lbl;
    private TextView tv_review_child1_seat;
    private TextView tv_review_child2_seat_lbl;
    private TextView tv_review_child2_seat;

    private TextView tv_review_animal_count;
    private TextView tv_review_animal_count_lbl;
    private TextView tv_review_animal1_seat_lbl;
    private TextView tv_review_animal1_seat;
    private TextView tv_review_animal2_seat_lbl;
    private TextView tv_review_animal2_seat;

    /**
     * Fills and shows the final review panel from currentTrip and the choices made on earlier
     * steps. Any exception is printed and swallowed.
     */
    private void showReviewScreen() {
        try {
            // Nothing on the review screen changes while the login panel is visible.
            if (sv_login.getVisibility()!=View.VISIBLE){
                isCountChanged = false;
                // Step 6 is the last of the six step indicators, all of which are shown filled
                // below.
                currentStep = 6;
                shouldJump = true;
                // The submit button text depends on whether the extras mark this as an edit of an
                // existing trip.
                if (extras.getBoolean("editTrip")){
                    btn_submit.setText("Update");
                }else{
                    btn_submit.setText("Schedule Trip");
                }
                // announceForAccessibility exists only from API 16, so older devices skip the
                // spoken announcement.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    sv_review_info.announceForAccessibility("Review Screen");
                }
                // The focus event fires two seconds later, after the "Review Screen" announcement
                // has started.
                Runnable runnablemy = () -> sv_review_info.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                Executors.newSingleThreadScheduledExecutor().schedule(runnablemy, 2, TimeUnit.SECONDS);
                // The panels switch before any field is filled, so if a later step throws, the
                // outer catch leaves the review panel visible with partly filled or stale values.
                sv_date_time.setVisibility(View.GONE);
                sv_address_info.setVisibility(View.GONE);
                sv_passengers_info.setVisibility(View.GONE);
                sv_load_info.setVisibility(View.GONE);
                sv_call_out_info.setVisibility(View.GONE);
                sv_review_info.setVisibility(View.VISIBLE);
                iv_one.setBackgroundResource(R.drawable.one_filled);
                iv_two.setBackgroundResource(R.drawable.two_filled);
                iv_three.setBackgroundResource(R.drawable.three_filled);
                iv_four.setBackgroundResource(R.drawable.four_filled);
                iv_five.setBackgroundResource(R.drawable.five_filled);
                iv_six.setBackgroundResource(R.drawable.six_filled);
                tv_rp_Header.setText("Review Your Trip");
                // This has its own try so that a missing or unparsable "fareMiles" hides only the
                // two mileage rows instead of aborting the rest of the screen. The text shown
                // comes from getFareMiles(), but visibility comes from the "fareMiles" key in the
                // fare JSON. For example, "0" or "0.0" hides the rows and "3.5" shows them.
                try {
                    tv_review_fare_miles_lbl.setText("Fare Mileage: ");
                    tv_review_fare_miles.setText(currentTrip.getFareMiles());
                    JSONObject fObj = new JSONObject(currentTrip.getFareobj());
                    if (Double.parseDouble(fObj.getString("fareMiles")) > 0) {
                        tv_review_fare_miles_lbl.setVisibility(View.VISIBLE);
                        tv_review_fare_miles.setVisibility(View.VISIBLE);
                    } else {
                        tv_review_fare_miles_lbl.setVisibility(View.GONE);
                        tv_review_fare_miles.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tv_review_fare_miles_lbl.setVisibility(View.GONE);
                    tv_review_fare_miles.setVisibility(View.GONE);
                }
                tv_review_fare_amount.setText(currentTrip.getFareAmount());
                tv_review_fare_passengers_lbl.setText("Fare Passengers: ");
                // The count is "2" when a first paid guest abbreviation is set and "1" otherwise.
                // paidGuestAbr1 must not be null, because a null here throws and the outer catch
                // skips everything below.
                tv_review_fare_passengers.setText(paidGuestAbr1.length() > 0 ? "2" : "1");
                // The fare panel is shown only when a pickup address exists and that address
                // allows showing the fare.
                if (currentTrip.getPickupAddress() != null && currentTrip.getPickupAddress().getShowFare()) {
                    ll_review_trip_fare.setVisibility(View.VISIBLE);
                } else {
                    ll_review_trip_fare.setVisibility(View.GONE);
                }

                // calloutSummary becomes the content description for screen readers. Dashes are
                // removed and the number goes through ReplaceAfterEveryCharacter, while the
                // visible text keeps the number as typed. Status 0 reads "None". Any status other
                // than 0, 1 or 2 leaves the label and detail texts unchanged and sets an empty
                // description.
                String calloutSummary = "None";
                if (callOutStatus == 0) {
                    tv_review_callout_detail_lbl.setText("None");
                    tv_review_callout_detail.setText("");
                } else if (callOutStatus == 1) {
                    tv_review_callout_detail_lbl.setText("Call me: ");
                    tv_review_callout_detail.setText(et_phone_no_call_out.getText().toString());
                    calloutSummary = "Call me:" + BookingApplication.ReplaceAfterEveryCharacter(et_phone_no_call_out.getText().toString().replace("-", ""));
                } else if (callOutStatus == 2) {
                    tv_review_callout_detail_lbl.setText("Text me: ");
                    tv_review_callout_detail.setText(et_phone_no_call_out.getText().toString());
                    calloutSummary = "Text me:" + BookingApplication.ReplaceAfterEveryCharacter(et_phone_no_call_out.getText().toString().replace("-", ""));
                } else {
                    calloutSummary = "";
                }
                tv_review_callout_detail.setContentDescription(calloutSummary);
                // The instruction rows appear only for non-blank input. The text is shown as
                // typed, without trimming.
                if (et_equipment_instructions.getText().toString().trim().length() > 0) {
                    tv_review_equipment_instructions_lbl.setVisibility(View.VISIBLE);
                    tv_review_equipment_instructions.setVisibility(View.VISIBLE);
                    tv_review_equipment_instructions.setText(et_equipment_instructions.getText().toString());
                } else {
                    tv_review_equipment_instructions_lbl.setVisibility(View.GONE);
                    tv_review_equipment_instructions.setVisibility(View.GONE);
                }
                // For each selected abbreviation in selection order, this appends the description
                // of every matching entry. The separator depends only on position, so an
                // abbreviation with no match still adds ", ". For example, selecting ["A","B"]
                // where only A is known gives "DescA, ".
                if (selectedAdaptiveEquipmentList.size() > 0) {
                    tv_review_equipment_lbl.setVisibility(View.VISIBLE);
                    tv_review_equipment_list.setVisibility(View.VISIBLE);
                    String labels = "";
                    for (int i = 0; i < selectedAdaptiveEquipmentList.size(); i++) {
                        for (int j = 0; j < adaptiveEquipmentList.size(); j++) {
                            if (adaptiveEquipmentList.get(j).getAbbrv().equals(selectedAdaptiveEquipmentList.get(i))) {
                                labels = labels + adaptiveEquipmentList.get(j).getDescription();
                            }
                        }
                        // size - i > 1 holds for every index except the last one, so no separator
                        // follows the final item.
                        if (selectedAdaptiveEquipmentList.size() - i > 1) {
                            labels = labels + ", ";
                        }
                    }
                    tv_review_equipment_list.setText(labels);
                } else {
                    tv_review_equipment_lbl.setVisibility(View.GONE);
                    tv_review_equipment_list.setVisibility(View.GONE);
                }
                // Each description stays "" when no entry matches its abbreviation. If several
                // entries share one abbreviation, the last one in the list wins.
                String primaryClientDesc = "", pcaspaceDesc = "", paidguestDesc1 = "", child1Desc = "", paidguestDesc2 = "", child2Desc = "";
                for (int i = 0; i < spaceItemDetailList.size(); i++) {
                    if (spaceItemDetailList.get(i).getAbbrv().equals(primaryClientAbr)) {
                        primaryClientDesc = spaceItemDetailList.get(i).getDescription();
                    }
                    if (spaceItemDetailList.get(i).getAbbrv().equals(PCASpaceAbr)) {
                        pcaspaceDesc = spaceItemDetailList.get(i).getDescription();
                    }
                    if (spaceItemDetailList.get(i).getAbbrv().equals(paidGuestAbr1)) {
                        paidguestDesc1 = spaceItemDetailList.get(i).getDescription();
                    }
                    if (spaceItemDetailList.get(i).getAbbrv().equals(paidGuestAbr2)) {
                        paidguestDesc2 = spaceItemDetailList.get(i).getDescription();
                    }
                    if (spaceItemDetailList.get(i).getAbbrv().equals(child1)) {
                        child1Desc = spaceItemDetailList.get(i).getDescription();
                    }
                    if (spaceItemDetailList.get(i).getAbbrv().equals(child2)) {
                        child2Desc = spaceItemDetailList.get(i).getDescription();
                    }
                }
                String animal1Desc = "", animal2Desc = "";
                for (int i = 0; i < animalItemDetailList.size(); i++) {
                    if (animalItemDetailList.get(i).getAbbrv().equals(animal1)) {
                        animal1Desc = animalItemDetailList.get(i).getDescription();
                    }
                    if (animalItemDetailList.get(i).getAbbrv().equals(animal2)) {
                        animal2Desc = animalItemDetailList.get(i).getDescription();
                    }
                }
                // The primary row always shows the signed-in user's name, with the space
                // description in parentheses. The parentheses stay empty when no description
                // matches.
                tv_review_pp_seat.setText(BookingApplication.userName + " (" + primaryClientDesc + ")");
                tv_review_passenger_count.setText(String.valueOf(currentTrip.getTotalNumberOfPassengers()));
                tv_review_passenger_count.setContentDescription(String.valueOf(currentTrip.getTotalNumberOfPassengers()));
                // The drop-off and pickup addresses must not be null at this point. Unlike the
                // check for the fare panel above, nothing here guards them, and a null ends
                // filling through the outer catch.
                tv_review_drop_address.setText(currentTrip.getDropoffAddress().getFormatedAddress());
                tv_review_drop_cross_street.setText(currentTrip.getDropoffAddress().getCrossStreet());
                tv_review_drop_instructions.setText(currentTrip.getDropoffAddress().getAddressInstructions());
                tv_review_pick_address.setText(currentTrip.getPickupAddress().getFormatedAddress());
                tv_review_pick_cross_street.setText(currentTrip.getPickupAddress().getCrossStreet());
                tv_review_pick_instructions.setText(currentTrip.getPickupAddress().getAddressInstructions());
                tv_review_date_time.setText(DueTime);
                // The seat rows are picked by the passenger count together with the child count.
                // Any other combination, such as 2 passengers with 2 children or more than 3
                // passengers, matches no branch and keeps the row visibility and texts from the
                // previous call.
                if (currentTrip.getTotalNumberOfPassengers() == 3 && currentTrip.getTotalNumberOfChild() == 0) {
                    tv_review_child_count_lbl.setVisibility(View.GONE);
                    tv_review_child_count.setVisibility(View.GONE);
                    tv_review_pc_seat_lbl.setVisibility(View.VISIBLE);
                    tv_review_pc_seat.setVisibility(View.VISIBLE);
                    tv_review_pg_seat_lbl.setVisibility(View.VISIBLE);
                    tv_review_pg_seat.setVisibility(View.VISIBLE);
                    tv_review_child1_seat_lbl.setVisibility(View.GONE);
                    tv_review_child1_seat.setVisibility(View.GONE);
                    tv_review_child2_seat_lbl.setVisibility(View.GONE);
                    tv_review_child2_seat.setVisibility(View.GONE);
                    // When PCA is hidden, each seat row moves up one: the PCA row shows paid guest
                    // 1 and the guest row shows paid guest 2.
                    if (currentTrip.getPickupAddress().getHidePca()){
                        tv_review_pc_seat.setText(paidguestDesc1);
                        tv_review_pg_seat.setText(paidguestDesc2);
                    }else {
                        tv_review_pc_seat.setText(pcaspaceDesc);
                        tv_review_pg_seat.setText(paidguestDesc1);
                    }
                } else if (currentTrip.getTotalNumberOfPassengers() == 3 && currentTrip.getTotalNumberOfChild() == 1) {
                    tv_review_child_count_lbl.setVisibility(View.VISIBLE);
                    tv_review_child_count.setVisibility(View.VISIBLE);
                    tv_review_pc_seat_lbl.setVisibility(View.VISIBLE);
                    tv_review_pc_seat.setVisibility(View.VISIBLE);
                    tv_review_pg_seat_lbl.setVisibility(View.GONE);
                    tv_review_pg_seat.setVisibility(View.GONE);
                    tv_review_child1_seat_lbl.setVisibility(View.VISIBLE);
                    tv_review_child1_seat.setVisibility(View.VISIBLE);
                    tv_review_child2_seat_lbl.setVisibility(View.GONE);
                    tv_review_child2_seat.setVisibility(View.GONE);
                    if (currentTrip.getPickupAddress().getHidePca()){
                        tv_review_pc_seat.setText(paidguestDesc1);
                    }else {
                        tv_review_pc_seat.setText(pcaspaceDesc);
                    }
                    tv_review_child1_seat.setText(child1Desc);
                    tv_review_child_count.setText(String.valueOf(currentTrip.getTotalNumberOfChild()));
                } else if (currentTrip.getTotalNumberOfPassengers() == 3 && currentTrip.getTotalNumberOfChild() == 2) {
                    tv_review_child_count_lbl.setVisibility(View.VISIBLE);
                    tv_review_child_count.setVisibility(View.VISIBLE);
                    tv_review_pc_seat_lbl.setVisibility(View.GONE);
                    tv_review_pc_seat.setVisibility(View.GONE);
                    tv_review_pg_seat_lbl.setVisibility(View.GONE);
                    tv_review_pg_seat.setVisibility(View.GONE);
                    tv_review_child1_seat_lbl.setVisibility(View.VISIBLE);
                    tv_review_child1_seat.setVisibility(View.VISIBLE);
                    tv_review_child2_seat_lbl.setVisibility(View.VISIBLE);
                    tv_review_child2_seat.setVisibility(View.VISIBLE);
                    tv_review_child1_seat.setText(child1Desc);
                    tv_review_child2_seat.setText(child2Desc);
                    tv_review_child_count.setText(String.valueOf(currentTrip.getTotalNumberOfChild()));
                } else if (currentTrip.getTotalNumberOfPassengers() == 2 && currentTrip.getTotalNumberOfChild() == 0) {
                    tv_review_child_count_lbl.setVisibility(View.GONE);
                    tv_review_child_count.setVisibility(View.GONE);
                    tv_review_pc_seat_lbl.setVisibility(View.VISIBLE);
                    tv_review_pc_seat.setVisibility(View.VISIBLE);
                    tv_review_pg_seat_lbl.setVisibility(View.GONE);
                    tv_review_pg_seat.setVisibility(View.GONE);
                    tv_review_child1_seat_lbl.setVisibility(View.GONE);
                    tv_review_child1_seat.setVisibility(View.GONE);
                    tv_review_child2_seat_lbl.setVisibility(View.GONE);
                    tv_review_child2_seat.setVisibility(View.GONE);
                    if (currentTrip.getPickupAddress().getHidePca()){
                        tv_review_pc_seat.setText(paidguestDesc1);
                    }else {
                        tv_review_pc_seat.setText(pcaspaceDesc);
                    }
                } else if (currentTrip.getTotalNumberOfPassengers() == 2 && currentTrip.getTotalNumberOfChild() == 1) {
                    tv_review_child_count_lbl.setVisibility(View.VISIBLE);
                    tv_review_child_count.setVisibility(View.VISIBLE);
                    tv_review_pc_seat_lbl.setVisibility(View.GONE);
                    tv_review_pc_seat.setVisibility(View.GONE);
                    tv_review_pg_seat_lbl.setVisibility(View.GONE);
                    tv_review_pg_seat.setVisibility(View.GONE);
                    tv_review_child1_seat_lbl.setVisibility(View.VISIBLE);
                    tv_review_child1_seat.setVisibility(View.VISIBLE);
                    tv_review_child2_seat_lbl.setVisibility(View.GONE);
                    tv_review_child2_seat.setVisibility(View.GONE);
                    tv_review_child1_seat.setText(child1Desc);
                    tv_review_child_count.setText(String.valueOf(currentTrip.getTotalNumberOfChild()));
                } else if (currentTrip.getTotalNumberOfPassengers() == 1) {
                    tv_review_child_count_lbl.setVisibility(View.GONE);
                    tv_review_child_count.setVisibility(View.GONE);
                    tv_review_pc_seat_lbl.setVisibility(View.GONE);
                    tv_review_pc_seat.setVisibility(View.GONE);
                    tv_review_pg_seat_lbl.setVisibility(View.GONE);
                    tv_review_pg_seat.setVisibility(View.GONE);
                    tv_review_child1_seat_lbl.setVisibility(View.GONE);
                    tv_review_child1_seat.setVisibility(View.GONE);
                    tv_review_child2_seat_lbl.setVisibility(View.GONE);
                    tv_review_child2_seat.setVisibility(View.GONE);
                }
                // Animals are counted apart from passengers. Only 0, 1 or 2 are handled, and any
                // other count leaves the animal rows as they were.
                if (currentTrip.getTotalNumberOfAnimals() == 0) {
                    tv_review_animal1_seat_lbl.setVisibility(View.GONE);
                    tv_review_animal1_seat.setVisibility(View.GONE);
                    tv_review_animal2_seat_lbl.setVisibility(View.GONE);
                    tv_review_animal2_seat.setVisibility(View.GONE);
                    tv_review_animal_count_lbl.setVisibility(View.GONE);
                    tv_review_animal_count.setVisibility(View.GONE);
                } else if (currentTrip.getTotalNumberOfAnimals() == 1) {
                    tv_review_animal_count.setText(String.valueOf(currentTrip.getTotalNumberOfAnimals()));
                    tv_review_animal1_seat_lbl.setVisibility(View.VISIBLE);
                    tv_review_animal1_seat.setVisibility(View.VISIBLE);
                    tv_review_animal_count_lbl.setVisibility(View.VISIBLE);
                    tv_review_animal_count.setVisibility(View.VISIBLE);
                    tv_review_animal2_seat_lbl.setVisibility(View.GONE);
                    tv_review_animal2_seat.setVisibility(View.GONE);
                    tv_review_animal1_seat.setText(animal1Desc);
                } else if (currentTrip.getTotalNumberOfAnimals() == 2) {
                    tv_review_animal_count.setText(String.valueOf(currentTrip.getTotalNumberOfAnimals()));
                    tv_review_animal1_seat_lbl.setVisibility(View.VISIBLE);
                    tv_review_animal1_seat.setVisibility(View.VISIBLE);
                    tv_review_animal_count_lbl.setVisibility(View.VISIBLE);
                    tv_review_animal_count.setVisibility(View.VISIBLE);
                    tv_review_animal2_seat_lbl.setVisibility(View.VISIBLE);
                    tv_review_animal2_seat.setVisibility(View.VISIBLE);
                    tv_review_animal1_seat.setText(animal1Desc);
                    tv_review_animal2_seat.setText(animal2Desc);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

   
}
