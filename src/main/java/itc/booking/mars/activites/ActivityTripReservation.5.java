package itc.booking.mars.activites;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import itc.booking.mars.BookingApplication;
import itc.booking.mars.CallbackResponseListener;
import itc.booking.mars.SpaceServiceEquipmentItem;
import itc.booking.mars.Stand;
import itc.booking.mars.adapters.AdaptiveEquipmentAdapter;
import itc.booking.mars.models.AccessAddress;
import itc.booking.mars.models.AccessTrip;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/**
 * Multi-step trip booking screen: one ScrollView per step is visible at a time, and this activity
 * is itself the listener for server callbacks, the time picker, the stand spinners and clicks.
 */
public class ActivityTripReservation extends Activity implements CallbackResponseListener, TimePicker.OnTimeChangedListener, AdapterView.OnItemSelectedListener, View.OnClickListener {

    public static ArrayList<String> selectedAdaptiveEquipmentList = new ArrayList<String>();
    public static String dueTime = "";
    private TextView tv_animal_none, tv_pickup_address, tv_drop_address, tv_heading_animal_count, tv_do_cross_street, tv_pu_cross_street;
    private TextView et_do_instructions, et_pu_instructions;
    private EditText et_equipment_instructions;
    private LinearLayout ll_animal_count;
    private RecyclerView rv_adaptive_equipments;
    private TextView tv_spinner_pickup, tv_spinner_drop_off;
    private ImageView iv_spinner_pickup, iv_spinner_drop_off;

    private ArrayList<String> pickup_instructions_list, drop_off_instructions_list;
    private ArrayList<Stand> pickStandList, dropStandList;


    private Spinner spinner_pickup, spinner_drop_off;

    //Estimated fare variables
    private String primaryClientAbr, paidGuestAbr1, paidGuestAbr2, freeGuestAbr, PCASpaceAbr;
    private String child1, child2, animal1, animal2;
    private String TimeSuggestions, TSPID;
    private Boolean isReturnTrip;
    private Boolean shouldJump;
    private AdaptiveEquipmentAdapter adaptiveEquipmentAdapter;
    private Boolean isCountChanged;
    AccessTrip currentTrip;
    String DueTime;
    Boolean sendRequest;

    private ScrollView sv_login, sv_address_info, sv_passengers_info, sv_load_info, sv_review_info, sv_call_out_info,sv_date_time;
    private TextView tv_time_in_la,tv_time_value;
    private EditText et_phone_no_call_out;
    private TextView tv_call_out_text_me, tv_call_out_call_me, tv_call_out_nothing;
    private int callOutStatus;


    /**
     * Returns the index of the first item whose abbreviation equals code. When nothing matches it
     * also returns 0, so a miss cannot be told apart from a match on the first item.
     */
    private int getSpaceItemDetailPosition(ArrayList<SpaceServiceEquipmentItem> arrayList, String code) {
        int position = 0;
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).getAbbrv().equals(code)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Returns the index of the first stand with this ID, or -1 when none matches or the list is
     * empty.
     */
    public int getStandPosition(ArrayList<Stand> standList, String id) {
        int position = -1;
        for (int i = 0; i < standList.size(); i++) {
            if (standList.get(i).getStandID().equals(id)) {
                position = i;
                break;
            }
        }
        return position;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set before any branch so that callbacks started below report back to this screen.
        BookingApplication.callerContext = this;
        if (requestCode == 96) {
            if (data != null) {
                try {
                    if (data.getExtras().getBoolean("TimeAllowed")) {
                        if (!data.getExtras().getBoolean("sessionExpired")) {
                            if (Build.VERSION.SDK_INT >= 16) {
                                // announceForAccessibility exists from API 16 on. The announcement
                                // runs one second later so it is not spoken over the transition
                                // back from the address picker.
                                Runnable task = new Runnable() {
                                    public void run() {
                                        sv_address_info.announceForAccessibility("Pickup Drop off Address screen.");
                                    }
                                };
                                Executors.newSingleThreadScheduledExecutor().schedule(task, 1L, TimeUnit.SECONDS);
                            }
                            boolean isPickUp = data.getExtras().getBoolean("isPickUp");
                            String pickupLocDesc, dropoffLocDesc, pickup_instructionsDesc, dropoff_instructionsDesc;
                            String pickupCS, dropoffCS;
                            if (isPickUp) {
                                pickupCS = "Cross street textbox";
                                pickup_instructionsDesc = "Instruction Textbox";
                                // A new pickup invalidates the stands of both ends. Both lists are
                                // emptied and their spinners re-hidden before the new data is
                                // read.
                                pickup_instructions_list.clear();
                                pickStandList.clear();
                                showHidePickInstructions();
                                drop_off_instructions_list.clear();
                                dropStandList.clear();
                                showHideDropInstructions();
                                currentTrip.setPickupAddress((AccessAddress) data.getExtras().getParcelable("Address"));
                                pickStandList = data.getExtras().getParcelableArrayList("Stand");
                                dropoffCS = "Cross street textbox";
                                dropoff_instructionsDesc = "Instruction Textbox";
                                // When a drop-off was already shown, all six text fields are
                                // blanked. The pickup fields are refilled just below, but the
                                // drop-off fields stay empty. The drop-off address object on the
                                // trip is kept unless the service type check further down clears
                                // it.
                                if (!tv_drop_address.getText().toString().isEmpty()) {
                                    tv_drop_address.setText("");
                                    tv_do_cross_street.setText("");
                                    et_do_instructions.setText("");
                                    tv_pickup_address.setText("");
                                    tv_pu_cross_street.setText("");
                                    et_pu_instructions.setText("");
                                }
                                tv_pickup_address.setText(currentTrip.getPickupAddress().getFormatedAddress());
                                tv_pu_cross_street.setText(currentTrip.getPickupAddress().getCrossStreet());
                                et_pu_instructions.setText(currentTrip.getPickupAddress().getAddressInstructions());
                                pickupLocDesc = "Select Pickup Street Address";
                                // Screen readers speak the field's value, or a generic label when
                                // the value is empty.
                                tv_pickup_address.setContentDescription(currentTrip.getPickupAddress().getFormatedAddress().length() > 0 ? currentTrip.getPickupAddress().getFormatedAddress() : pickupLocDesc);
                                tv_pu_cross_street.setContentDescription(currentTrip.getPickupAddress().getCrossStreet().length() > 0 ? currentTrip.getPickupAddress().getCrossStreet() : pickupCS);
                                et_pu_instructions.setContentDescription(currentTrip.getPickupAddress().getAddressInstructions().length() > 0 ? currentTrip.getPickupAddress().getAddressInstructions() : pickup_instructionsDesc);
                                // This catch also covers a missing "Stand" extra. In that case the
                                // instruction list stays empty and the spinner stays hidden.
                                try {
                                    for (int i = 0; i < pickStandList.size(); i++) {
                                        pickup_instructions_list.add(pickStandList.get(i).getStandLocation());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Stand 0 is preselected so the instruction field reflects a stand
                                // as soon as stands exist.
                                if (pickup_instructions_list.size() > 0) {
                                    showHidePickInstructions();
                                    spinner_pickup.setSelection(0);
                                    spinnerAddressSelection(true, tv_spinner_pickup, spinner_pickup, et_pu_instructions, pickStandList, 0, currentTrip.getPickupAddress(), iv_spinner_pickup);
                                }
                                if (currentTrip.getDropoffAddress() != null) {
                                    // A drop-off under a different service type than the new
                                    // pickup cannot stay. The drop-off and the chosen equipment
                                    // are reset. Detaching and reattaching the adapter and layout
                                    // manager forces the equipment grid to rebind. shouldJump is
                                    // cleared so the user walks through every step again.
                                    if (!currentTrip.getDropoffAddress().getAddressTSPType().equals(currentTrip.getPickupAddress().getAddressTSPType())) {
                                        currentTrip.setDropoffAddress(null);
                                        drop_off_instructions_list.clear();
                                        tv_drop_address.setText("");
                                        tv_do_cross_street.setText("");
                                        et_do_instructions.setText("");
                                        dropoffLocDesc = "Select Drop off Street Address";
                                        tv_drop_address.setContentDescription(dropoffLocDesc);
                                        tv_do_cross_street.setContentDescription(dropoffCS);
                                        et_do_instructions.setContentDescription(dropoff_instructionsDesc);
                                        showHideDropInstructions();
                                        selectedAdaptiveEquipmentList.clear();
                                        rv_adaptive_equipments.setAdapter(null);
                                        rv_adaptive_equipments.setLayoutManager(null);
                                        rv_adaptive_equipments.setAdapter(adaptiveEquipmentAdapter);
                                        rv_adaptive_equipments.setLayoutManager(new GridLayoutManager(this, 3));
                                        adaptiveEquipmentAdapter.notifyDataSetChanged();
                                        shouldJump = false;
                                    }
                                }
                                if (currentTrip.getPickupAddress().getShowServiceAnimals()) {
                                    tv_heading_animal_count.setVisibility(View.VISIBLE);
                                    ll_animal_count.setVisibility(View.VISIBLE);
                                } else {
                                    tv_heading_animal_count.setVisibility(View.GONE);
                                    ll_animal_count.setVisibility(View.GONE);
                                    // Goes through the same click path as a user tap, so the
                                    // hidden animal count ends on the "none" option.
                                    tv_animal_none.performClick();
                                }
                                if (currentTrip.getPickupAddress().getShowTextCallOut()) {
                                    tv_call_out_text_me.setVisibility(View.VISIBLE);
                                    tv_call_out_text_me.setClickable(true);
                                } else {
                                    tv_call_out_text_me.setVisibility(View.INVISIBLE);
                                    tv_call_out_text_me.setClickable(false);
                                    // When text call-out is not offered, the choice moves off
                                    // "text me": callOutStatus 1 maps to "call me", any other
                                    // value to "nothing".
                                    if (callOutStatus == 1) {
                                        tv_call_out_call_me.performClick();
                                    } else {
                                        tv_call_out_nothing.performClick();
                                    }
                                }
                                // Equipment, animal and space options depend on the pickup's
                                // provider, so they are fetched again for every new pickup.
                                BookingApplication.GetServiceAnimalsAndEquipAndSpaceReqs(currentTrip.getPickupAddress().getTSPID(), this);
                            } else {
                                dropoffCS = "Cross street textbox";
                                dropoff_instructionsDesc = "Instruction Textbox";
                                drop_off_instructions_list.clear();
                                dropStandList.clear();
                                showHideDropInstructions();
                                currentTrip.setDropoffAddress((AccessAddress) data.getExtras().getParcelable("Address"));
                                dropStandList = data.getExtras().getParcelableArrayList("Stand");
                                tv_drop_address.setText(currentTrip.getDropoffAddress().getFormatedAddress());
                                tv_do_cross_street.setText(currentTrip.getDropoffAddress().getCrossStreet());
                                et_do_instructions.setText(currentTrip.getDropoffAddress().getAddressInstructions());
                                dropoffLocDesc = "Select Drop off Street Address";

                                tv_drop_address.setContentDescription(currentTrip.getDropoffAddress().getFormatedAddress().length() > 0 ? currentTrip.getDropoffAddress().getFormatedAddress() : dropoffLocDesc);
                                tv_do_cross_street.setContentDescription(currentTrip.getDropoffAddress().getCrossStreet().length() > 0 ? currentTrip.getDropoffAddress().getCrossStreet() : dropoffCS);
                                et_do_instructions.setContentDescription(currentTrip.getDropoffAddress().getAddressInstructions().length() > 0 ? currentTrip.getDropoffAddress().getAddressInstructions() : dropoff_instructionsDesc);
                                try {
                                    for (int i = 0; i < dropStandList.size(); i++) {
                                        drop_off_instructions_list.add(dropStandList.get(i).getStandLocation());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (drop_off_instructions_list.size() > 0) {
                                    showHideDropInstructions();
                                    spinner_drop_off.setSelection(0);
                                    spinnerAddressSelection(false, tv_spinner_drop_off, spinner_drop_off, et_do_instructions, dropStandList, 0, currentTrip.getDropoffAddress(), iv_spinner_drop_off);
                                }
                            }
                        }else{
                            // The session ended while the address was being picked, so the user
                            // must log in again.
                            showWebLoginScreen();
                        }
                    } else {

                        // The picked address breaks the requested time window. The header and
                        // message come from the picker's result.
                        showBookingStatusDialog(-1,data.getExtras().getString("TimeWindowViolationHeader"),data.getExtras().getString("TimeWindowViolationMessage"), false,false);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }


    public void cancelBooking(View view) {
        showBookingStatusDialog(-1, "Alert!", "Do you want to close this trip reservation?", true, false);
    }

    public void continueToNextScreen(View view) {
        // Nothing advances while the login step is showing. Otherwise the visible ScrollView
        // decides which step is validated next.
        if (sv_login.getVisibility() != View.VISIBLE) {
            if (sv_date_time.getVisibility() == View.VISIBLE) {
                if (tv_time_value.getText().toString().trim().length()>0) {
                    // The date label and the picked time joined by one space, in the same form as
                    // the trip's requested time.
                    String requestedTime=tv_time_in_la.getText().toString()+" "+tv_time_value.getText().toString();
                    // Availability is checked with the server only when the time changed. Geo
                    // areas are sent as "" while an address is missing.
                    if (!currentTrip.getRequestedtime().equals(requestedTime)) {
                        BookingApplication.GetTimeAvailability(requestedTime,currentTrip.getPickupAddress()==null?"":currentTrip.getPickupAddress().getGeoArea(),currentTrip.getDropoffAddress()==null?"":currentTrip.getDropoffAddress().getGeoArea(),this);
                        BookingApplication.showCustomProgress(this,"Please wait",false);
                    }else{
                        currentTrip.setRequestedtime(requestedTime);
                        // On a return trip, or when earlier steps are already filled, this goes
                        // straight to time slots. isReturnTrip is cleared so this happens only
                        // once.
                        if (shouldJump || isReturnTrip) {
                            isReturnTrip=false;
                            getAvailableTime();
                        } else {
                            showAddressScreen();
                        }
                    }
                } else {
                    showBookingStatusDialog(0, "Alert!", "Please select pickup time.", false, false);
                }
            } else if (sv_address_info.getVisibility() == View.VISIBLE) {
                if (currentTrip.getPickupAddress() == null) {
                    showBookingStatusDialog(0, "Alert!", "Pickup address should not be empty.", false, false);
                } else if (currentTrip.getDropoffAddress() == null) {
                    showBookingStatusDialog(0, "Alert!", "Drop off address should not be empty.", false, false);
                } else if (shouldJump) {
                    getAvailableTime();
                } else {
                    showPassengersScreen();
                }
            } else if (sv_passengers_info.getVisibility() == View.VISIBLE) {
                // Skipping straight to time slots is allowed only if passenger counts did not
                // change, because a change can alter the load step.
                if (shouldJump && !isCountChanged) {
                    getAvailableTime();
                } else {
                    showLoadScreen();
                }
            } else if (sv_load_info.getVisibility() == View.VISIBLE) {
                // The load arrays must be written into the trip before requesting slots, because
                // that request sends the trip.
                updateLoadData();
                getAvailableTime();
            } else if (sv_call_out_info.getVisibility() == View.VISIBLE) {
                // The number is checked only when a call-out is chosen. Dashes are dropped first,
                // and more than 9 digits passes, e.g. "123-456-7890" gives 10.
                if (et_phone_no_call_out.getText().toString().replace("-", "").length() > 9 || callOutStatus == 0) {
                    // The trip stores date and time joined by a space, and the display copy uses "
                    // @ " instead.
                    currentTrip.setDuetime(tv_time_in_la.getText().toString() + " " + dueTime);
                    DueTime=tv_time_in_la.getText().toString() + " @ " + dueTime;
                    BookingApplication.showCustomProgress(BookingApplication.callerContext, "Please wait", false);
                    BookingApplication.GetTSPEstimatedFare(TSPID, currentTrip, PCASpaceAbr, freeGuestAbr, paidGuestAbr1, paidGuestAbr2, primaryClientAbr, this);
                } else {
                    showBookingStatusDialog(0, "Alert!", "Invaild phone number", false, false);
                }
            } else if (sv_review_info.getVisibility() == View.VISIBLE) {
                // A reservation is sent only once sendRequest is true.
                if (sendRequest) {
                    makeReservation();
                } else {
                    showBookingStatusDialog(0, "Alert!", "Trip information is not updated.", false, false);
                }
            }
        }
    }

    /**
     * Rebuilds all three arrays on every call, so earlier selections are replaced, not appended.
     * Empty child or animal slots are left out, and slot 1 always comes before slot 2.
     */
    private void updateLoadData() {
        JSONArray childArray = new JSONArray();
        if (!child1.equals("")) childArray.put(child1);
        if (!child2.equals("")) childArray.put(child2);
        JSONArray animalArray = new JSONArray();
        if (!animal1.equals("")) animalArray.put(animal1);
        if (!animal2.equals("")) animalArray.put(animal2);
        JSONArray adaptiveEquipmentArray = new JSONArray();
        for (String estr : selectedAdaptiveEquipmentList) {
            adaptiveEquipmentArray.put(estr);
        }
        currentTrip.setChildArray(childArray);
        currentTrip.setAnimalArray(animalArray);
        currentTrip.setEquipmentArray(adaptiveEquipmentArray);

    }

    private void getAvailableTime() {
        // The equipment instructions are copied into the trip first so the slot request carries
        // the current text.
        currentTrip.setLoadInstruction(et_equipment_instructions.getText().toString());
        BookingApplication.GetAvailableTimeSlots(TSPID, currentTrip, PCASpaceAbr, freeGuestAbr, paidGuestAbr1, paidGuestAbr2, primaryClientAbr, this);
        BookingApplication.showCustomProgress(BookingApplication.callerContext, "Please wait", false);
    }
    private void makeReservation() {
        BookingApplication.showCustomProgress(this, "Please Wait", false);
        BookingApplication.saveTrip(TSPID, currentTrip, TimeSuggestions, PCASpaceAbr, freeGuestAbr, paidGuestAbr1, paidGuestAbr2, primaryClientAbr, this);
    }

   }
