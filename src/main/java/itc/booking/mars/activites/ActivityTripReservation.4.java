package itc.booking.mars.activites;

import android.app.Activity;
import android.location.Address;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import itc.booking.mars.BookingApplication;
import itc.booking.mars.CallbackResponseListener;
import itc.booking.mars.SpaceServiceEquipmentItem;
import itc.booking.mars.Stand;
import itc.booking.mars.adapters.TimeSlotAdapter;
import itc.booking.mars.models.AccessAddress;
import itc.booking.mars.models.AccessTrip;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTripReservation extends Activity implements CallbackResponseListener, TimePicker.OnTimeChangedListener, AdapterView.OnItemSelectedListener, View.OnClickListener {

    private int currentStep;
    private ScrollView sv_call_out_info;
    private ScrollView sv_review_info;
    private ScrollView sv_login;

    private Button btn_submit;

    private LinearLayout ll_header;
    private TextView tv_rp_Header;

    //for picker load
    private Spinner spinner_primary_passenger;
    private Spinner spinner_personal_care;
    private Spinner spinner_paid_guest1;
    private Spinner spinner_paid_guest2;

    private ArrayList<String> spaceRequirementList;


    private String primaryClientAbr;
    private String paidGuestAbr1;
    private String paidGuestAbr2;
    private String PCASpaceAbr;
    private Spinner spinner_child_2_care;
    private Spinner spinner_child_1_care;
    private Spinner spinner_animal_1;
    private Spinner spinner_animal_2;

    private ArrayList<String> serviceAnimalList;
    private String child1;
    private String child2;
    private String animal1;
    private String animal2;
    private ArrayList<Stand> pickStandList;
    private ArrayList<Stand> dropStandList;

    private ArrayList<String> pickup_instructions_list;
    private ArrayList<String> drop_off_instructions_list;
    private Spinner spinner_pickup;
    private Spinner spinner_drop_off;

    private String tokenIDToTrack;
    private String tokenIDBookTripToTrack;

    private TextView tv_time_in_la;
    private TextView tv_time_value;
    private TextView tv_instruction_Message;
    private TextView tv_drop_address;
    private TextView tv_pickup_address;
    private TextView tv_pu_cross_street;


    //PICKUP on NEXT screen
    private TextView et_pu_instructions;
    private TextView et_do_instructions;

    private TextView tv_review_drop_address;
    private TextView tv_review_pick_address;
    private TextView tv_review_pick_cross_street;
    private TextView tv_review_pick_instructions;
    private TextView tv_do_cross_street;
    private TextView tv_review_drop_cross_street;
    private TextView tv_review_drop_instructions;
    private Bundle extras;

    AccessTrip currentTrip;
    Boolean sendRequest;

    private String TSPID;
    private Boolean shouldJump;

    private ArrayList<String> timeSuggestionList;
    private TimeSlotAdapter timeSlotAdapter;

    private String TimeSuggestions;

    private ArrayList<SpaceServiceEquipmentItem> spaceItemDetailList;
    private ArrayList<SpaceServiceEquipmentItem> animalItemDetailList;
    /**
     * This field is static, so every instance of the screen shares one selected slot index.
     */
    public static int selectedPosition = 0;

    /**
     * This value is in minutes. Zero means no expiry warning is scheduled.
     */
    public int ScheduleTimeOfferExpirationMins;
    private String lastResponse;
    private Boolean isReturnTrip;
    public int ScheduleTimeOfferExpirationCode;
    public int noTimeSuggestions;

    /**
     * These static lists are shared by all instances. Each 51 reply clears and rebuilds them.
     */
    public static ArrayList<SpaceServiceEquipmentItem> adaptiveEquipmentList = new ArrayList<>();

    public static ArrayList<String> selectedAdaptiveEquipmentList = new ArrayList<>();

    public Timer ScheduleTimeOfferExpirationTimer;
    public TimerTask ScheduleTimeOfferExpirationTimerTask;
    private ArrayAdapter<String> primary_passenger_adapter;
    private ArrayAdapter<String> personal_care_adapter;
    private ArrayAdapter<String> paid_guest_adapter;
    private ArrayAdapter<String> child_1_adapter;
    private ArrayAdapter<String> child_2_adapter;
    private ArrayAdapter<String> animal_1_adapter;
    private ArrayAdapter<String> animal_2_adapter;

    /**
     * Every server reply for this booking flow arrives here, routed by apiCalled. Only
     * JSONException is caught at this level, and each branch swallows its own exceptions, so a
     * reply with a missing key usually ends its branch without any visible message.
     */
    @Override
    public void callbackResponseReceived(int apiCalled, Activity callingActivity, JSONObject jsonResponse, List<Address> addressList, boolean isSuccess) {
        try {

            String message = jsonResponse.has("TimeWindowViolationMessage") ? jsonResponse.getString("TimeWindowViolationMessage") : "";

            // A non-empty TimeWindowViolationMessage takes priority over every apiCalled branch.
            // The response is then reduced to the violation dialog.
            if (message.equals(""))
            {
                BookingApplication.LoginURL = jsonResponse.has("LoginURL") ? jsonResponse.getString("LoginURL") : "";
                // Every response overwrites the shared LoginURL, and a missing key becomes "". Any
                // value shorter than seven characters counts as no login URL and lets the response
                // be handled. A longer one switches to the web login screen.
                if (BookingApplication.LoginURL.length() < 7) {
                    if (apiCalled == 62)
                    {
                        try {
                            if (isSuccess) {
                                String message62 = jsonResponse.has("TimeWindowViolationMessage") ? jsonResponse.getString("TimeWindowViolationMessage") : "";

                                String message62_1 = jsonResponse.has("Message") ? jsonResponse.getString("Message") : "";

                                // A successful reply that carries either a violation or a Message
                                // does nothing at all. Only a reply with neither loads the trip.
                                if (message62.equals("") && message62_1.equals(""))
                                {
                                    // fromJSON throws when TripDetail is missing, so nothing below
                                    // runs.
                                    currentTrip.fromJSON(jsonResponse.getJSONObject("TripDetail"));

                                    BookingApplication.getASIRiderAddressDetails(
                                            currentTrip.getPickupAddress().getAffiliateID(),
                                            currentTrip.getRequestedtime(),
                                            currentTrip.getPickupAddress().getAddressID(),
                                            currentTrip.getPickupAddress().getAddressType(),
                                            currentTrip.getPickupAddress().getAddressRowID(),
                                            currentTrip.getPickupAddress().getAddressTSPType(), ActivityTripReservation.this);

                                    BookingApplication.getASIRiderAddressDetails(
                                            currentTrip.getDropoffAddress().getAffiliateID(),
                                            currentTrip.getRequestedtime(),
                                            currentTrip.getDropoffAddress().getAddressID(),
                                            currentTrip.getDropoffAddress().getAddressType(),
                                            currentTrip.getPickupAddress().getAddressRowID(),
                                            currentTrip.getPickupAddress().getAddressTSPType(), ActivityTripReservation.this);

                                    // The progress dialog is shown after both address lookups have
                                    // been sent. It is skipped when it is already visible.
                                    if (!BookingApplication.customProgressDialog.isShowing())
                                        BookingApplication.showCustomProgress(BookingApplication.callerContext, "Please wait", false);

                                    paidGuestAbr1 = currentTrip.getPaid_guest_space_abbr1();
                                    paidGuestAbr2 = currentTrip.getPaid_guest_space_abbr2();

                                    loadTripData();

                                    showReviewScreen();

                                    sendRequest = false;
                                }
                            } else {
                                // A missing TimeWindowViolationHeader or ReasonPhrase throws, and
                                // the catch swallows it, so no dialog appears.
                                showBookingStatusDialog(-1, jsonResponse.getString("TimeWindowViolationHeader"), jsonResponse.getString("ReasonPhrase"), false, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (apiCalled == 51) {

                        if (jsonResponse != null) {
                            try {
                                JSONArray serviceAnimals = jsonResponse.getJSONArray("SourceData");
                                // An empty SourceData array leaves all existing lists untouched.
                                // getJSONArray throws when the key is missing, which ends this
                                // branch.
                                if (serviceAnimals.length() > 0) {

                                    serviceAnimalList.clear();
                                    spaceRequirementList.clear();
                                    adaptiveEquipmentList.clear();
                                    selectedAdaptiveEquipmentList.clear();


                                    // Bundle.getBoolean returns false when "editTrip" is absent,
                                    // so a missing extra means a new booking.
                                    if(extras.getBoolean("editTrip"))
                                    {
                                        // The trip's adaptive equipment is stored as a JSON array
                                        // string. A value that is not a JSON array throws here,
                                        // and the catch below abandons the rest of this response.
                                        JSONArray arrayOfSelectedItems = new JSONArray(currentTrip.getAdaptive_equipment_list());

                                        for(int i=0;i<arrayOfSelectedItems.length();i++)
                                            selectedAdaptiveEquipmentList.add(arrayOfSelectedItems.getString(i));
                                    }

                                    spaceItemDetailList.clear();
                                    animalItemDetailList.clear();

                                    for (int i = 0;i < serviceAnimals.length();i++) {

                                        SpaceServiceEquipmentItem item = new SpaceServiceEquipmentItem();
                                        item.fromJson(serviceAnimals.getJSONObject(i));

                                        // The Type match ignores case. Items of any other type are
                                        // dropped. Space requirements and service animals keep
                                        // their descriptions for the spinners and their full item
                                        // for the abbreviation lookup, with matching indexes.
                                        if (item.getType().equalsIgnoreCase("SPACEREQUIREMENTS")) {
                                            spaceRequirementList.add(item.getDescription());
                                            spaceItemDetailList.add(item);
                                        } else if (item.getType().equalsIgnoreCase("SERVICEANIMAL")) {
                                            serviceAnimalList.add(item.getDescription());
                                            animalItemDetailList.add(item);
                                        }else if (item.getType().equalsIgnoreCase("ADAPTIVEEQUIPMENT")) {
                                            adaptiveEquipmentList.add(item);
                                        }
                                    }


                                    // The adapters are refreshed after all lists are rebuilt. The
                                    // spinners are wired to this listener only once data exists,
                                    // and every 51 reply wires them again.
                                    primary_passenger_adapter.notifyDataSetChanged();
                                    personal_care_adapter.notifyDataSetChanged();
                                    paid_guest_adapter.notifyDataSetChanged();
                                    child_1_adapter.notifyDataSetChanged();
                                    child_2_adapter.notifyDataSetChanged();
                                    animal_1_adapter.notifyDataSetChanged();
                                    animal_2_adapter.notifyDataSetChanged();

                                    spinner_primary_passenger.setOnItemSelectedListener(this);
                                    spinner_personal_care.setOnItemSelectedListener(this);
                                    spinner_paid_guest1.setOnItemSelectedListener(this);
                                    spinner_child_1_care.setOnItemSelectedListener(this);
                                    spinner_child_2_care.setOnItemSelectedListener(this);
                                    spinner_animal_1.setOnItemSelectedListener(this);
                                    spinner_animal_2.setOnItemSelectedListener(this);

                                    if(extras.getBoolean("editTrip"))
                                    {
                                        primaryClientAbr = currentTrip.getPrimary_client_space_abbr();
                                        PCASpaceAbr = currentTrip.getPca_space_abbr();

                                        paidGuestAbr1 = currentTrip.getPaid_guest_space_abbr1();
                                        paidGuestAbr2 = currentTrip.getPaid_guest_space_abbr2();

                                        int position = 0;
                                        position = getSpaceItemDetailPosition(spaceItemDetailList,currentTrip.getPrimary_client_space_abbr());
                                        spinner_primary_passenger.setSelection(position);

                                        position = getSpaceItemDetailPosition(spaceItemDetailList, currentTrip.getPca_space_abbr());
                                        spinner_personal_care.setSelection(position);

                                        // A paid guest spinner is moved only when the trip has an
                                        // abbreviation for it. An empty one keeps the spinner's
                                        // current selection.
                                        if(!currentTrip.getPaid_guest_space_abbr1().isEmpty()) {
                                            position = getSpaceItemDetailPosition(spaceItemDetailList, currentTrip.getPaid_guest_space_abbr1());
                                            spinner_paid_guest1.setSelection(position);
                                        }

                                        if(!currentTrip.getPaid_guest_space_abbr2().isEmpty()) {
                                            position = getSpaceItemDetailPosition(spaceItemDetailList, currentTrip.getPaid_guest_space_abbr2());
                                            spinner_paid_guest2.setSelection(position);
                                        }

                                        if(currentTrip.getTotalNumberOfChild() > 0)
                                        {
                                            if(currentTrip.getChildArray().length() > 0)
                                                position = getSpaceItemDetailPosition(spaceItemDetailList, currentTrip.getChildArray().getString(0) );
                                            spinner_child_1_care.setSelection(position);

                                            // When the child array is empty, the name is taken
                                            // from the raw list string. For example, ["WC","AM"]
                                            // loses its brackets to give "WC","AM", is split at
                                            // the comma to give "WC", and loses the quotes to give
                                            // WC.
                                            if(currentTrip.getChildArray().length() > 0)
                                                child1 = currentTrip.getChildArray().getString(0);
                                            else
                                                child1 = currentTrip.getChildList().replace("[","").replace("]","").split(",")[0].replace("\"","");

                                            if(currentTrip.getTotalNumberOfChild() > 1)
                                            {
                                                if(currentTrip.getChildArray().length() > 1)
                                                    position = getSpaceItemDetailPosition(spaceItemDetailList, currentTrip.getChildArray().getString(1) );
                                                spinner_child_2_care.setSelection(position);

                                                // Index 1 needs at least two entries in the child
                                                // list. With one entry the split throws, and the
                                                // catch abandons the rest of this response.
                                                if(currentTrip.getChildArray().length() > 1)
                                                    child2 = currentTrip.getChildArray().getString(1);
                                                else
                                                    child2 = currentTrip.getChildList().replace("[","").replace("]","").split(",")[1].replace("\"","");
                                            }
                                        }

                                        if(currentTrip.getTotalNumberOfAnimals() > 0)
                                        {
                                            if(currentTrip.getAnimalArray().length() > 0)
                                                position = getSpaceItemDetailPosition(animalItemDetailList, currentTrip.getAnimalArray().getString(0) );
                                            spinner_animal_1.setSelection(position);

                                            // The same parsing applies to animals. With fewer than
                                            // two entries, index 1 below throws and ends this
                                            // branch.
                                            if(currentTrip.getAnimalArray().length() > 0)
                                                animal1 = currentTrip.getAnimalArray().getString(0);
                                            else
                                                animal1 = currentTrip.getAnimal_list().replace("[","").replace("]","").split(",")[0].replace("\"","");

                                            if(currentTrip.getTotalNumberOfAnimals() > 1)
                                            {
                                                if(currentTrip.getAnimalArray().length() > 1)
                                                    position = getSpaceItemDetailPosition(animalItemDetailList, currentTrip.getAnimalArray().getString(1) );
                                                spinner_animal_2.setSelection(position);

                                                if(currentTrip.getAnimalArray().length() > 1)
                                                    animal2 = currentTrip.getAnimalArray().getString(1);
                                                else
                                                    animal2 = currentTrip.getAnimal_list().replace("[","").replace("]","").split(",")[1].replace("\"","");
                                            }
                                        }


                                        // The review screen is redrawn if it is already open, so
                                        // it shows the abbreviations restored above.
                                        if(sv_review_info.getVisibility() == View.VISIBLE)
                                            showReviewScreen();
                                    }
                                    else {
                                        int position = 0;

                                        // A new booking starts from the pickup address defaults.
                                        // An empty default, or one with no matching abbreviation,
                                        // falls back to the first space item.
                                        if (!currentTrip.getPickupAddress().getDefaultPassengerSpaceType().isEmpty()) {
                                            for (int i = 0; i < spaceItemDetailList.size(); i++) {
                                                if (spaceItemDetailList.get(i).getAbbrv().equals(currentTrip.getPickupAddress().getDefaultPassengerSpaceType())) {
                                                    position = i;
                                                    break;
                                                }
                                            }
                                        }

                                        int pos = 0;

                                        // When the pickup address hides PCA, the personal care
                                        // abbreviation is blanked and its spinner is left as it
                                        // is.
                                        if (!currentTrip.getPickupAddress().getHidePca()) {
                                            if (!currentTrip.getPickupAddress().getDefaultPCASpaceType().isEmpty()) {
                                                for (int i = 0; i < spaceItemDetailList.size(); i++) {
                                                    if (spaceItemDetailList.get(i).getAbbrv().equals(currentTrip.getPickupAddress().getDefaultPCASpaceType())) {
                                                        pos = i;
                                                        break;
                                                    }
                                                }
                                            }

                                            // get(pos) and get(position) need at least one
                                            // SPACEREQUIREMENTS item. With none, both throw and
                                            // the catch ends this branch.
                                            PCASpaceAbr = spaceItemDetailList.get(pos).getAbbrv();
                                            spinner_personal_care.setSelection(pos);
                                        }
                                        else
                                            PCASpaceAbr = "";

                                        primaryClientAbr = spaceItemDetailList.get(position).getAbbrv();
                                        spinner_primary_passenger.setSelection(position);

                                        // A new booking clears the paid guests and children so
                                        // values from an earlier trip are not sent.
                                        paidGuestAbr1 = "";
                                        paidGuestAbr2 = "";
                                        child1 = "";
                                        child2 = "";
                                        LoadScreenSpinnerUpdates();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    else if (apiCalled == 53)
                    {
                        try {

                            String AddressEligibilityMessage = jsonResponse.has("AddressEligibilityMessage") ? jsonResponse.getString("AddressEligibilityMessage") : "";

                            if (AddressEligibilityMessage.equals("")) {

                                JSONArray addressesDetails = jsonResponse.getJSONArray("AddressesDetails");

                                // Only the first entry of AddressesDetails is used. It is matched
                                // by AddressID, ignoring case, against the pickup and the
                                // drop-off, and it updates both when both share the ID.
                                JSONObject address = addressesDetails.getJSONObject(0);

                                String DefaultPCASpaceType = jsonResponse.has("DefaultPCASpaceType") ? jsonResponse.getString("DefaultPCASpaceType") : "";

                                String DefaultPassengerSpaceType = jsonResponse.has("DefaultPassengerSpaceType") ? jsonResponse.getString("DefaultPassengerSpaceType") : "";

                                // Missing defaults become "", and a missing HidePCA counts as
                                // false.
                                boolean HidePCA = jsonResponse.has("HidePCA") && jsonResponse.getBoolean("HidePCA");

                                JSONArray stands = jsonResponse.getJSONArray("Stands");

                                if ( (currentTrip.getPickupAddress() != null) && (currentTrip.getPickupAddress().getAddressID().equalsIgnoreCase(address.getString("AddressID"))) ) {

                                    // The instruction list and the stand list are rebuilt together
                                    // so their indexes stay aligned for the spinner.
                                    pickup_instructions_list.clear();

                                    pickStandList.clear();

                                    currentTrip.getPickupAddress().fromJson(address, DefaultPCASpaceType, DefaultPassengerSpaceType, HidePCA);

                                    tv_pickup_address.setText(currentTrip.getPickupAddress().getFormatedAddress());
                                    tv_pu_cross_street.setText(currentTrip.getPickupAddress().getCrossStreet());
                                    et_pu_instructions.setText(currentTrip.getPickupAddress().getAddressInstructions());

                                    // When a field is empty, accessibility services read a
                                    // placeholder instead of an empty description.
                                    tv_pickup_address.setContentDescription(currentTrip.getPickupAddress().getFormatedAddress().length() > 0 ? currentTrip.getPickupAddress().getFormatedAddress() : "Select Pickup Street Address");
                                    tv_pu_cross_street.setContentDescription(currentTrip.getPickupAddress().getCrossStreet().length() > 0 ? currentTrip.getPickupAddress().getCrossStreet() : "Cross street textbox");
                                    et_pu_instructions.setContentDescription(currentTrip.getPickupAddress().getAddressInstructions().length() > 0 ? currentTrip.getPickupAddress().getAddressInstructions() : "Instructions Textbox");


                                    tv_review_pick_address.setText(currentTrip.getPickupAddress().getFormatedAddress());
                                    tv_review_pick_cross_street.setText(currentTrip.getPickupAddress().getCrossStreet());
                                    tv_review_pick_instructions.setText(currentTrip.getPickupAddress().getAddressInstructions());

                                    try {
                                        // A stand that fails to parse stops the loop. Stands
                                        // parsed before it are kept.
                                        for (int i = 0;i < stands.length();i++) {

                                            Stand instance = new Stand();
                                            instance.fromJson(stands.getJSONObject(i));

                                            pickStandList.add(instance);
                                            pickup_instructions_list.add(instance.getStandLocation());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    showHidePickInstructions();

                                    // A stand chosen earlier is restored once. The ID is cleared
                                    // before the selection, so a later 53 reply for the same
                                    // address does not force it again.
                                    if(currentTrip.getPreviousPickStandId() != null && !currentTrip.getPreviousPickStandId().equals("") && pickStandList.size() > 0) {

                                        try {

                                            int position = getStandPosition(pickStandList, currentTrip.getPreviousPickStandId());
                                            currentTrip.setPreviousPickStandId("");
                                            spinner_pickup.setSelection(position);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Missing keys give "" for the strings and false for the
                                    // flags.
                                    currentTrip.getPickupAddress().setTSPID(jsonResponse.has("TSPID") ? jsonResponse.getString("TSPID") : "");
                                    currentTrip.getPickupAddress().setTimeslotCaptionText(jsonResponse.has("TimeslotCaptionText") ? jsonResponse.getString("TimeslotCaptionText") : "");

                                    currentTrip.getPickupAddress().setShowServiceAnimals(jsonResponse.has("ShowServiceAnimals") && jsonResponse.getBoolean("ShowServiceAnimals"));
                                    currentTrip.getPickupAddress().setShowTextCallOut(jsonResponse.has("ShowTextCallOut") && jsonResponse.getBoolean("ShowTextCallOut"));
                                    currentTrip.getPickupAddress().setShowFare(jsonResponse.has("ShowFare") && jsonResponse.getBoolean("ShowFare"));
                                    currentTrip.getPickupAddress().setShowScheduleTimeSuggestions(jsonResponse.has("ShowScheduleTimeSuggestions") && jsonResponse.getBoolean("ShowScheduleTimeSuggestions"));

                                    // Only a pickup match requests the service animal, equipment
                                    // and space lists. Those lists therefore follow the pickup
                                    // TSPID, and their reply comes back as 51.
                                    BookingApplication.GetServiceAnimalsAndEquipAndSpaceReqs(currentTrip.getPickupAddress().getTSPID(), this);
                                }

                                if ( (currentTrip.getDropoffAddress() != null) && (currentTrip.getDropoffAddress().getAddressID().equalsIgnoreCase(address.getString("AddressID"))) ) {

                                    drop_off_instructions_list.clear();

                                    dropStandList.clear();

                                    currentTrip.getDropoffAddress().fromJson(address, DefaultPCASpaceType, DefaultPassengerSpaceType, HidePCA);

                                    tv_drop_address.setText(currentTrip.getDropoffAddress().getFormatedAddress());
                                    tv_do_cross_street.setText(currentTrip.getDropoffAddress().getCrossStreet());
                                    et_do_instructions.setText(currentTrip.getDropoffAddress().getAddressInstructions());

                                    tv_review_drop_address.setText(currentTrip.getDropoffAddress().getFormatedAddress());
                                    tv_drop_address.setContentDescription(currentTrip.getDropoffAddress().getFormatedAddress().length() > 0 ? currentTrip.getDropoffAddress().getFormatedAddress() : "Select Drop off Street Address");
                                    tv_do_cross_street.setContentDescription(currentTrip.getDropoffAddress().getCrossStreet().length() > 0 ? currentTrip.getDropoffAddress().getCrossStreet() : "Cross street textbox");
                                    et_do_instructions.setContentDescription(currentTrip.getDropoffAddress().getAddressInstructions().length() > 0 ? currentTrip.getDropoffAddress().getAddressInstructions() : "Instructions Textbox");

                                    tv_review_drop_cross_street.setText(currentTrip.getDropoffAddress().getCrossStreet());
                                    tv_review_drop_instructions.setText(currentTrip.getDropoffAddress().getAddressInstructions());

                                    try {
                                        for (int i = 0;i < stands.length();i++) {

                                            Stand instance = new Stand();
                                            instance.fromJson(stands.getJSONObject(i));

                                            dropStandList.add(instance);
                                            drop_off_instructions_list.add(instance.getStandLocation());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    showHideDropInstructions();

                                    if(currentTrip.getPreviousDropStandID() != null && !currentTrip.getPreviousDropStandID().equals("") && dropStandList.size() > 0) {

                                        try {

                                            int position = getStandPosition(dropStandList, currentTrip.getPreviousDropStandID());
                                            currentTrip.setPreviousDropStandID("");
                                            spinner_drop_off.setSelection(position);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    currentTrip.getPickupAddress().setTSPID(jsonResponse.has("TSPID") ? jsonResponse.getString("TSPID") : "");
                                    currentTrip.getDropoffAddress().setTimeslotCaptionText(jsonResponse.has("TimeslotCaptionText") ? jsonResponse.getString("TimeslotCaptionText") : "");

                                    currentTrip.getDropoffAddress().setShowServiceAnimals(jsonResponse.has("ShowServiceAnimals") && jsonResponse.getBoolean("ShowServiceAnimals"));
                                    currentTrip.getDropoffAddress().setShowTextCallOut(jsonResponse.has("ShowTextCallOut") && jsonResponse.getBoolean("ShowTextCallOut"));
                                    currentTrip.getDropoffAddress().setShowFare(jsonResponse.has("ShowFare") && jsonResponse.getBoolean("ShowFare"));
                                    currentTrip.getDropoffAddress().setShowScheduleTimeSuggestions(jsonResponse.has("ShowScheduleTimeSuggestions") && jsonResponse.getBoolean("ShowScheduleTimeSuggestions"));
                                }

                            }
                            else
                            {
                                // An eligibility message replaces all address handling. Neither
                                // address is updated.
                                showBookingStatusDialog(0, "Alert!", AddressEligibilityMessage, false, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    else if (apiCalled == 57)
                    {
                        try {
                            if (jsonResponse.has("Success") && jsonResponse.getBoolean("Success")) {

                                sv_login.setVisibility(View.GONE);

                                BookingApplication.getASIRiderAddresses(true,this);
                                BookingApplication.getFavorites();

                                // The header is restored for steps 1 to 6. Any other step keeps
                                // whatever text is already there.
                                if (currentStep == 1)
                                    tv_rp_Header.setText("Date & Time");
                                else if (currentStep == 2)
                                    tv_rp_Header.setText("Pick-up & Drop-off");
                                else if (currentStep == 3)
                                    tv_rp_Header.setText("Passenger Information");
                                else if (currentStep == 4)
                                    tv_rp_Header.setText("Load Details");
                                else if (currentStep == 5)
                                    tv_rp_Header.setText("Schedule Your Trip");
                                else if (currentStep == 6)
                                    tv_rp_Header.setText("Review Your Trip");

                                ll_header.setVisibility(View.VISIBLE);

                                btn_submit.setVisibility(View.VISIBLE);

                                // After login, an edited trip is fetched again using the
                                // confirmation number from the extras.
                                if(extras.getBoolean("editTrip")) {

                                    BookingApplication.GetASIBookedTripDetails(TSPID, extras.getString("confirmationNumber"), this);
                                }

                            } else {

                                // not logged in yet: poll the login status again
                                new Timer().schedule(new TimerTask() {
                                    @Override
                                    public void run() {

                                        runOnUiThread(() -> BookingApplication.GetLoginStatus(ActivityTripReservation.this));
                                    }
                                }, 3000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    else if (apiCalled == 50)
                    {
                        try {

                            String ass = jsonResponse.has("TimeWindowViolationMessage") ? jsonResponse.getString("TimeWindowViolationMessage") : "";

                            if (ass.equals("")) {

                                BookingApplication.LoginURL = jsonResponse.has("LoginURL") ? jsonResponse.getString("LoginURL") : "";

                                BookingApplication.InstructionExtraInfo = jsonResponse.has("InstructionExtraInfo") ? jsonResponse.getString("InstructionExtraInfo") : "";

                                // The instruction message is shown only when InstructionExtraInfo
                                // is non-empty, and is hidden otherwise.
                                if (BookingApplication.InstructionExtraInfo.equals(""))
                                    tv_instruction_Message.setVisibility(View.GONE);
                                else {
                                    tv_instruction_Message.setVisibility(View.VISIBLE);
                                    tv_instruction_Message.setText(BookingApplication.InstructionExtraInfo);
                                }

                                BookingApplication.ExistingBookingMessage = jsonResponse.has("ExistingBookingMessage") ? jsonResponse.getString("ExistingBookingMessage") : "";

                                if (!BookingApplication.ExistingBookingMessage.equals(""))
                                    setPreviousTripsData(BookingApplication.ExistingBookingMessage);

                                // getJSONArray throws when AddressesList is absent. Because the
                                // read comes before the clear below, the existing recents are kept
                                // in that case.
                                JSONArray jsonAddressList = jsonResponse.getJSONArray("AddressesList");

                                String DefaultPCASpaceType = jsonResponse.has("DefaultPCASpaceType") ? jsonResponse.getString("DefaultPCASpaceType") : "";

                                String DefaultPassengerSpaceType = jsonResponse.has("DefaultPassengerSpaceType") ? jsonResponse.getString("DefaultPassengerSpaceType") : "";

                                boolean HidePCA = jsonResponse.has("HidePCA") && jsonResponse.getBoolean("HidePCA");

                                BookingApplication.recents.clear();

                                if (jsonAddressList != null) {

                                    for (int i = 0; i < jsonAddressList.length(); i++) {

                                        JSONObject jsonAddressData = jsonAddressList.getJSONObject(i);
                                        AccessAddress address = new AccessAddress();
                                        address.fromJson(jsonAddressData, DefaultPCASpaceType, DefaultPassengerSpaceType, HidePCA);

                                        // take over the caption of a matching favorite
                                        for (AccessAddress adr : BookingApplication.favorites) {
                                            if (address.getAddressID().equals(adr.getAddressID())) {
                                                address.setCaption(adr.getCaption());
                                                break;
                                            }
                                        }

                                        BookingApplication.recents.add(address);
                                    }
                                }
                            } else {
                                showBookingStatusDialog(-1, jsonResponse.getString("TimeWindowViolationHeader"), ass, false, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (apiCalled == 54) {
                        try {

                            if (BookingApplication.customProgressDialog.isShowing())
                                BookingApplication.customProgressDialog.dismiss();

                            tokenIDToTrack = jsonResponse.getString("TokenIDToTrack");

                            // A blank token means no time slot search was started. The server's
                            // responseMessage is shown instead.
                            if (tokenIDToTrack == null || tokenIDToTrack.trim().equals(""))
                                showBookingStatusDialog(111111, "Alert!", jsonResponse.getString("responseMessage"), false, false);
                            else {

                                // With a token, the callout screen opens and the status polling
                                // begins, and its replies arrive as 55.
                                showCalloutScreen();

                                BookingApplication.showCustomProgress(BookingApplication.callerContext, "Please wait", false);

                                BookingApplication.GetAvailableTimeSlotsTrackStatus(tokenIDToTrack, this);

                            }

                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (apiCalled == 55) {
                        try {

                            // The suggestion list is emptied before the status is checked. It
                            // stays empty while the "wait" polling runs and after an "expired"
                            // reply.
                            timeSuggestionList.clear();

                            if (jsonResponse.getString("Status").equalsIgnoreCase("expired")) {
                                Log.d("TIME_SLOTS_TRACK_STATUS", jsonResponse.toString());

                                showBookingStatusDialog(-4, "Alert!", jsonResponse.getString("responseMessage"), false, false);

                                if (BookingApplication.customProgressDialog.isShowing())
                                    BookingApplication.customProgressDialog.dismiss();

                            } else 	if (jsonResponse.getString("Status").equalsIgnoreCase("wait")) {

                                // result not ready yet: poll again
                                new Timer().schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(() -> {

                                            if (!BookingApplication.customProgressDialog.isShowing())
                                                BookingApplication.showCustomProgress(BookingApplication.callerContext, "Please wait", false);

                                            BookingApplication.GetAvailableTimeSlotsTrackStatus(tokenIDToTrack, ActivityTripReservation.this);

                                        });
                                    }
                                }, 3000);

                            } else if (jsonResponse.getString("Status").equalsIgnoreCase("ok")) {

                                if (BookingApplication.customProgressDialog.isShowing())
                                    BookingApplication.customProgressDialog.dismiss();

                                Log.d("TIME_SLOTS_TRACK_STATUS", jsonResponse.toString());

                                TimeSuggestions = null;

                                // This local JSONArray shadows the String field of the same name.
                                // The assignment below writes the field through
                                // this.TimeSuggestions, while the loop reads the local array.
                                JSONArray TimeSuggestions = jsonResponse.getJSONArray("TimeSuggestions");

                                ScheduleTimeOfferExpirationMins = jsonResponse.has("ScheduleTimeOfferExpirationMins") ? jsonResponse.getInt("ScheduleTimeOfferExpirationMins") : 0;

                                this.TimeSuggestions = jsonResponse.getString("ScheduleDetailsResponse");

                                if (TimeSuggestions.length() > 0) {

                                    for (int i = 0; i < TimeSuggestions.length(); i++) {
                                        // A suggestion that fails to parse is skipped, and the
                                        // remaining entries are still added.
                                        try {

                                            String nxtSlot = TimeSuggestions.getString(i);

                                            SimpleDateFormat formatter  = new SimpleDateFormat("mm/dd/yyyy hh:mm:ss a", Locale.US);

                                            Date pickupTimeDate = formatter.parse(nxtSlot);

                                            Calendar calendar = Calendar.getInstance(Locale.US);
                                            calendar.setTime(pickupTimeDate);

                                            timeSuggestionList.add(BookingApplication.timeFormat.format(calendar.getTime()));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }


                                    // The focus event for accessibility services is sent one
                                    // second later on a separate scheduled thread, after the new
                                    // list has been bound.
                                    Runnable task = () -> sv_call_out_info.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

                                    Executors.newSingleThreadScheduledExecutor()
                                            .schedule(task, 1, TimeUnit.SECONDS);


                                } else {

                                    // With no suggestions, the conflict page is shown only when
                                    // bShowConflict is true. Otherwise the user is asked for
                                    // another time, using the noTimeSuggestions dialog code.
                                    if (jsonResponse.getBoolean("bShowConflict")) {

                                        showWebViewDialog(55, jsonResponse.getString("ConflictHTML"), jsonResponse.getString("ConflictButtonCaption"), jsonResponse.getString("ConflictSuggestedTime"));
                                    } else {
                                        showBookingStatusDialog(noTimeSuggestions, "Alert!", "Please select a different time.", false, false);
                                    }
                                }

                            }

                            // The static selectedPosition is shared by every instance of this
                            // screen. It goes back to the first slot whenever the slot list may
                            // have changed.
                            selectedPosition = 0;
                            timeSlotAdapter.notifyDataSetChanged();

                            // This block runs for every status, not only "ok". Each "wait" or
                            // "expired" reply also replaces the expiry task, reusing the minutes
                            // value from the last "ok" reply.
                            try {
                                // A TimerTask can be scheduled only once, so the old task is
                                // cancelled and purged from the timer queue, and a fresh task is
                                // built below.
                                if (ScheduleTimeOfferExpirationTimerTask != null) {
                                    ScheduleTimeOfferExpirationTimerTask.cancel();

                                    ScheduleTimeOfferExpirationTimer.purge();

                                    ScheduleTimeOfferExpirationTimerTask = null;

                                }

                                // warns when the offered pick-up times expire
                                ScheduleTimeOfferExpirationTimerTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The expiry warning appears only while the login
                                                // screen is hidden and either the callout or the
                                                // review screen is showing. Otherwise the task ends
                                                // silently.
                                                if (sv_login.getVisibility() != View.VISIBLE)
                                                {
                                                    if (sv_call_out_info.getVisibility() == View.VISIBLE || sv_review_info.getVisibility() == View.VISIBLE)
                                                        showBookingStatusDialog(ScheduleTimeOfferExpirationCode, "Pick-up Time Offer Has Expired", "We have to reschedule the pick-up time.", false, false);
                                                }


                                            }
                                        });


                                    }
                                };

                                // The offer window arrives in minutes and Timer takes
                                // milliseconds, so 5 minutes becomes 5 * 60000 = 300000 ms. A
                                // value of zero or less, including a missing key, schedules no
                                // expiry warning.
                                if (ScheduleTimeOfferExpirationMins > 0)
                                    ScheduleTimeOfferExpirationTimer.schedule(ScheduleTimeOfferExpirationTimerTask, ScheduleTimeOfferExpirationMins * 60000);


                            } catch (Exception e) {
                                e.printStackTrace();
                                if (ScheduleTimeOfferExpirationMins > 0)
                                    ScheduleTimeOfferExpirationTimer.schedule(ScheduleTimeOfferExpirationTimerTask, ScheduleTimeOfferExpirationMins * 60000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (apiCalled == 3) {

                        try {

                            message = jsonResponse.has("TimeWindowViolationMessage") ? jsonResponse.getString("TimeWindowViolationMessage") : "";
                            if (message.equals("")) {
                                // fareobj is cleared first. If the key is missing, getString
                                // throws and the trip is left with an empty fare object, not a
                                // stale one.
                                currentTrip.setFareobj("");

                                Log.d("GETFAREINFO", jsonResponse.toString());

                                currentTrip.setFareobj(jsonResponse.getString("fareobj"));

                                if (BookingApplication.customProgressDialog.isShowing())
                                    BookingApplication.customProgressDialog.dismiss();

                                if (isSuccess) {

                                    // Set fare info to the trip model and show the review screen.

                                    currentTrip.setFareAmount(jsonResponse.getString("TotalAmtText").trim());

                                    currentTrip.setFareMiles(jsonResponse.getString("FareAmtNote"));

                                    showReviewScreen();

                                } else
                                    showBookingStatusDialog(0, "Alert!", jsonResponse.getString("ReasonPhrase"), false, false);

                            } else
                                showBookingStatusDialog(-1, jsonResponse.getString("TimeWindowViolationHeader"), message, false, false);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (apiCalled == 58) {
                        try {

                            Log.d("BOOK_ASI_TRIP", jsonResponse.toString());

                            if (BookingApplication.customProgressDialog.isShowing())
                                BookingApplication.customProgressDialog.dismiss();

                            // The progress dialog is replaced with one bound to this activity
                            // while the booking status is tracked.
                            BookingApplication.showCustomProgress(this, "Please Wait", false);

                            // The booking token drives the polling that follows, and its replies
                            // arrive as 59.
                            tokenIDBookTripToTrack = jsonResponse.getString("TokenIDToTrack");

                            BookingApplication.GetASITripTrackStatus(tokenIDBookTripToTrack, this);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (apiCalled == 59) {
                        try {

                            if (jsonResponse.getString("Status").equalsIgnoreCase("expired"))
                            {
                                Log.d("GET_TRIP_TRACK_STATUS", jsonResponse.toString());

                                showBookingStatusDialog(0, "Alert!", jsonResponse.getString("responseMessage"), false, false);

                                if (BookingApplication.customProgressDialog.isShowing())
                                    BookingApplication.customProgressDialog.dismiss();

                            } else if (jsonResponse.getString("Status").equalsIgnoreCase("wait")) {

                                // booking not finished yet: poll again
                                new Timer().schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(() -> {

                                            if (!BookingApplication.customProgressDialog.isShowing())
                                                BookingApplication.showCustomProgress(BookingApplication.callerContext, "Please wait", false);

                                            BookingApplication.GetASITripTrackStatus(tokenIDBookTripToTrack, ActivityTripReservation.this);

                                        });
                                    }
                                }, 3000);

                            } else if (jsonResponse.getString("Status").equalsIgnoreCase("ok")) {

                                if (BookingApplication.customProgressDialog.isShowing())
                                    BookingApplication.customProgressDialog.dismiss();

                                Log.d("GET_TRIP_TRACK_STATUS", jsonResponse.toString());

                                currentTrip.setReturntripparentid(jsonResponse.getString("confirmationNumber"));

                                // A confirmation number counts as valid only when it is non-blank
                                // and longer than two characters. Anything shorter goes to the
                                // conflict handling below.
                                if (currentTrip.getReturntripparentid() != null && !currentTrip.getReturntripparentid().trim().equals("") && currentTrip.getReturntripparentid().length() > 2) {

                                    String SchTimeSuggestion = "";

                                    if (jsonResponse.has("SchTimeSuggestion"))
                                        SchTimeSuggestion = jsonResponse.getString("SchTimeSuggestion");

                                    // Book Another Trip is offered only when the key is present
                                    // and true.
                                    if (SchTimeSuggestion.isEmpty())
                                        showBookingStatusDialog(59, "Booking Status", jsonResponse.getString("responseMessage"), jsonResponse.has("roundTripAllowed") && jsonResponse.getBoolean("roundTripAllowed"), !jsonResponse.has("BookAnotherTrip") || !jsonResponse.getBoolean("BookAnotherTrip") ? false : true);
                                    else {
                                        // When a schedule suggestion comes back, the full reply is
                                        // kept in lastResponse before the suggestion dialog opens.
                                        lastResponse = jsonResponse.toString();

                                        showBookingStatusDialog(-800, "Schedule Trip", SchTimeSuggestion, false, false);

                                    }
                                    // Once the trip is booked, the pending offer expiry warning is
                                    // cancelled. A null task or timer throws here, which the catch
                                    // absorbs.
                                    try {
                                        ScheduleTimeOfferExpirationTimerTask.cancel();
                                        ScheduleTimeOfferExpirationTimer.purge();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // getBoolean throws when bShowConflict is absent. The catch
                                    // then also skips the slot reset below.
                                    if (jsonResponse.getBoolean("bShowConflict")) {
                                        showWebViewDialog(59, jsonResponse.getString("ConflictHTML"), jsonResponse.getString("ConflictButtonCaption"), jsonResponse.getString("ConflictSuggestedTime"));
                                    }


                                }

                            }
                            // The slot selection resets after every status, including "wait".
                            selectedPosition = 0;
                            timeSlotAdapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (apiCalled == 63)
                    {
                        try {
                            if (BookingApplication.customProgressDialog != null && BookingApplication.customProgressDialog.isShowing())
                                BookingApplication.customProgressDialog.dismiss();

                                // This key is required. getString throws when it is missing, and
                                // the reply then does nothing beyond closing the progress dialog.
                                message = jsonResponse.getString("TimeWindowViolationMessageOnTimeChange");

                                if (message.equals("")) {

                                    // The requested time joins the date label and the time label
                                    // with a single space.
                                    String time = tv_time_in_la.getText().toString() + " " + tv_time_value.getText().toString();

                                    currentTrip.setRequestedtime(time);

                                    // Only a first pass that is not a return trip moves on to the
                                    // address screen. Otherwise the return flag is cleared and the
                                    // available times are fetched directly.
                                    if (!shouldJump && !isReturnTrip) {
                                        showAddressScreen();
                                    } else {
                                        isReturnTrip = false;
                                        getAvailableTime();
                                    }
                                } else
                                    showBookingStatusDialog(0, jsonResponse.getString("TimeWindowViolationHeader"), jsonResponse.getString("TimeWindowViolationMessageOnTimeChange"), false, false);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (apiCalled == 71) {
                        try {
                            if (BookingApplication.customProgressDialog != null && BookingApplication.customProgressDialog.isShowing())
                                BookingApplication.customProgressDialog.dismiss();

                            // ResponseCode is read as a string, so a numeric 0 and the text "0"
                            // both match.
                            if (jsonResponse.getString("ResponseCode").equalsIgnoreCase("0")) {

                                lastResponse = jsonResponse.getString("lastresponse");

                                // lastresponse holds a nested JSON document as a string. If it is
                                // not valid JSON, it throws and no dialog appears.
                                JSONObject response = new JSONObject(lastResponse);

                                String SchTimeSuggestion = jsonResponse.getString("responseMessage");

                                boolean roundTripAllowed = response.has("roundTripAllowed") && response.getBoolean("roundTripAllowed");
                                boolean BookAnotherTrip = response.has("BookAnotherTrip") && response.getBoolean("BookAnotherTrip");

                                showBookingStatusDialog(59,
                                        "Booking Status",
                                        SchTimeSuggestion,
                                        Boolean.parseBoolean(jsonResponse.getString("accept")) ? roundTripAllowed : false,
                                        BookAnotherTrip);

                            } else
                                showBookingStatusDialog(71, "Alert!", jsonResponse.getString("responseMessage"), false, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A login URL hides the booking header and the submit button while the web
                    // login screen is up.
                    showWebLoginScreen();
                    ll_header.setVisibility(View.GONE);
                    btn_submit.setVisibility(View.GONE);
                }
            } else {
                showBookingStatusDialog(-1, jsonResponse.getString("TimeWindowViolationHeader"), message, false, false);
            }

        }catch(JSONException e){
            e.printStackTrace();
        }
    }

}
