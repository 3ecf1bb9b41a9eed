package itc.booking.mars.activites;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import itc.booking.mars.CallbackResponseListener;
import itc.booking.mars.SpaceServiceEquipmentItem;
import itc.booking.mars.Stand;
import itc.booking.mars.adapters.SpinnerAdapter;
import itc.booking.mars.models.AccessAddress;
import itc.booking.mars.models.AccessTrip;

import ralleren.mars.R;
import java.util.ArrayList;

/**
 * Reservation screen for one trip. This class is the listener for its spinners, clicks, time
 * changes and callback responses, so every view it wires up reports back here.
 */
public class ActivityTripReservation extends Activity implements CallbackResponseListener,TimePicker.OnTimeChangedListener,AdapterView.OnItemSelectedListener,View.OnClickListener
{

    /**
     * Trip being booked. Stand choices are written straight into its pickup and drop-off addresses
     * rather than kept on the screen.
     */
    AccessTrip currentTrip;



    private TextView tv_spinner_pickup;
    private TextView tv_spinner_drop_off;
    private TextView tv_spinner_hour;
    private TextView tv_spinner_minutes;
    private TextView tv_spinner_primary_passenger;
    private TextView tv_spinner_personal_care;
    private TextView tv_spinner_paid_guest1;
    private TextView tv_spinner_paid_guest2;
    private TextView tv_spinner_1_child_care;
    private TextView tv_spinner_2_child_care;
    private TextView tv_spinner_animal_1;
    private TextView tv_spinner_animal_2;
    private RelativeLayout rl_pickup_spinner;
    private RelativeLayout rl_drop_off_spinner;
    private LinearLayout ll_hour_spinner;
    private LinearLayout ll_minutes_spinner;

    private ImageView iv_minutes_spinner;

    private ImageView iv_spinner_pickup;
    private ImageView iv_spinner_drop_off;
    private ImageView iv_spinner_primary_passenger;
    private ImageView iv_spinner_personal_care;
    private ImageView iv_spinner_paid_guest1;
    private ImageView iv_spinner_paid_guest2;
    private ImageView iv_spinner_1_child_care;
    private ImageView iv_spinner_2_child_care;
    private ImageView iv_spinner_animal_1;
    private ImageView iv_spinner_animal_2;

    private Spinner spinner_animal_1;
    private Spinner spinner_animal_2;
    private Spinner spinner_child_1_care;
    private Spinner spinner_child_2_care;
    private Spinner spinner_personal_care;
    private Spinner spinner_paid_guest1;
    private Spinner spinner_paid_guest2;
    private Spinner spinner_primary_passenger;
    private Spinner spinner_pickup;
    private Spinner spinner_drop_off;
    private Spinner hour_spinner;
    private Spinner minutes_spinner;
    private TextView et_do_instructions;
    private TextView et_pu_instructions;
    private TextView tv_time_value;
    private TextView tv_header_pick_spinner;
    private TextView tv_header_drop_spinner;

    // The array adapter for Spinner
    private SpinnerAdapter drop_adapter,pickup_adapter;
    /**
     * The spinner adapters show these instruction lists, but a selected position is used to index
     * the matching stand list. Each instruction list must have the same order and length as its
     * stand list.
     */
    private ArrayList<String> pickup_instructions_list,drop_off_instructions_list;
    private ArrayList<Stand> pickStandList,dropStandList;
    private ArrayList<SpaceServiceEquipmentItem> spaceItemDetailList,animalItemDetailList;
    /**
     * Abbreviation of the space item chosen for each rider slot. Each stays null until its spinner
     * reports a selection.
     */
    private String primaryClientAbr,paidGuestAbr1,paidGuestAbr2,PCASpaceAbr,child1,child2,animal1,animal2;

    Boolean isAM;

    /* view for accessibility */
    private ImageView iv_hour_spinner;

    /**
     * One handler serves every spinner, dispatched by view id. Spinner also calls it for the
     * initial selection once the adapter is set, not just for user picks.
     */
    @Override
    public void onItemSelected(AdapterView<?> spinner, View container, int position, long id)
    {
        switch (spinner.getId())
        {

            // Any failure, such as a position past the end of the stand list, is printed and
            // swallowed. The selection then leaves the trip address unchanged.
            case R.id.spinner_pickup:
                try {
                    spinnerAddressSelection(true, tv_spinner_pickup, spinner_pickup, et_pu_instructions, pickStandList, position, currentTrip.getPickupAddress(), iv_spinner_pickup);
                }catch(Exception e){
                    e.printStackTrace();
                }

                break;

            case R.id.spinner_drop_off:
                try{
                    // Stored before the call so the adapter's drop-off position is updated even if
                    // the stand lookup below throws.
                    SpinnerAdapter.dropOffSelectedPosition = position;
                    spinnerAddressSelection(false, tv_spinner_drop_off, spinner_drop_off, et_do_instructions, dropStandList, position, currentTrip.getDropoffAddress(), iv_spinner_drop_off);
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;

            case R.id.spinner_hour:
                tv_spinner_hour.setText(hour_spinner.getSelectedItem().toString());

                // Focus events go to the container, the label and the arrow so whichever view a
                // screen reader is on picks up the new hour.
                ll_hour_spinner.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                tv_spinner_hour.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                iv_hour_spinner.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                hourSelectionAccessibilityMessage(tv_spinner_hour, "Selected hour ", ll_hour_spinner, iv_hour_spinner);


                iv_hour_spinner.setImageResource(R.drawable.down_arrow);
                // Rebuilt from both spinners on every change, for example "9:30 PM". The suffix is
                // PM when isAM is false and AM when it is true.
                tv_time_value.setText(hour_spinner.getSelectedItem().toString() + ":" + minutes_spinner.getSelectedItem() + ((isAM == false) ? " PM" : " AM"));
                // The content description adds a "Selected Time: " prefix for screen readers, and
                // is cleared when the text is empty.
                if(tv_time_value.getText().toString().isEmpty())
                    tv_time_value.setContentDescription("");
                else
                    tv_time_value.setContentDescription("Selected Time: "+tv_time_value.getText().toString());
                break;

            case R.id.spinner_minutes:
                tv_spinner_minutes.setText(minutes_spinner.getSelectedItem().toString());

                hourSelectionAccessibilityMessage(tv_spinner_minutes, "Selected Minute ", ll_minutes_spinner, iv_minutes_spinner);


                iv_minutes_spinner.setImageResource(R.drawable.down_arrow);
                tv_time_value.setText(hour_spinner.getSelectedItem().toString() + ":" + minutes_spinner.getSelectedItem() + ((isAM == false) ? " PM" : " AM"));
                if(tv_time_value.getText().toString().isEmpty())
                    tv_time_value.setContentDescription("");
                else
                    tv_time_value.setContentDescription("Selected Time: "+tv_time_value.getText().toString());
                break;

            case R.id.spinner_personal_care:
                try {
                    // The position indexes spaceItemDetailList, so this spinner's items must be in
                    // the same order as that list. The same rule holds for the other rider slots
                    // below, and for the animal spinners with animalItemDetailList.
                    PCASpaceAbr = spaceItemDetailList.get(position).getAbbrv();
                    tv_spinner_personal_care.setText(spinner_personal_care.getSelectedItem().toString());
                    iv_spinner_personal_care.setImageResource(R.drawable.down_arrow);
                    // Text and arrow get the same description so either view reads the choice and
                    // its purpose.
                    tv_spinner_personal_care.setContentDescription(spinner_personal_care.getSelectedItem().toString() + ", Space Requirement of Personal Care Assistant, dropdown list");
                    iv_spinner_personal_care.setContentDescription(spinner_personal_care.getSelectedItem().toString() + ", Space Requirement of Personal Care Assistant, dropdown list");
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;

            case R.id.spinner_paid_guest1:
                try {
                    paidGuestAbr1 = spaceItemDetailList.get(position).getAbbrv();
                    tv_spinner_paid_guest1.setText(spinner_paid_guest1.getSelectedItem().toString());
                    iv_spinner_paid_guest1.setImageResource(R.drawable.down_arrow);
                    tv_spinner_paid_guest1.setContentDescription(spinner_paid_guest1.getSelectedItem().toString() + ", Space Requirement of Paid Guest, dropdown list");
                    iv_spinner_paid_guest1.setContentDescription(spinner_paid_guest1.getSelectedItem().toString() + ", Space Requirement of Paid Guest, dropdown list");
                }catch(Exception e){
                    e.printStackTrace();
                }

                break;

            case R.id.spinner_paid_guest2:
                try {
                    paidGuestAbr2 = spaceItemDetailList.get(position).getAbbrv();
                    tv_spinner_paid_guest2.setText(spinner_paid_guest2.getSelectedItem().toString());
                    iv_spinner_paid_guest2.setImageResource(R.drawable.down_arrow);
                    tv_spinner_paid_guest2.setContentDescription(spinner_paid_guest2.getSelectedItem().toString() + ", Space Requirement of Paid Guest, dropdown list");
                    iv_spinner_paid_guest2.setContentDescription(spinner_paid_guest2.getSelectedItem().toString() + ", Space Requirement of Paid Guest, dropdown list");
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;

            case R.id.spinner_child_1_care:
                try {
                    child1 = spaceItemDetailList.get(position).getAbbrv();
                    tv_spinner_1_child_care.setText(spinner_child_1_care.getSelectedItem().toString());
                    iv_spinner_1_child_care.setImageResource(R.drawable.down_arrow);
                    tv_spinner_1_child_care.setContentDescription(spinner_child_1_care.getSelectedItem().toString() + ", Space Requirement of Child, dropdown list");
                    iv_spinner_1_child_care.setContentDescription(spinner_child_1_care.getSelectedItem().toString() + ", Space Requirement of Child, dropdown list");
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;

            case R.id.spinner_child_2_care:
                try {
                    child2 = spaceItemDetailList.get(position).getAbbrv();
                    tv_spinner_2_child_care.setText(spinner_child_2_care.getSelectedItem().toString());
                    iv_spinner_2_child_care.setImageResource(R.drawable.down_arrow);
                    tv_spinner_2_child_care.setContentDescription(spinner_child_2_care.getSelectedItem().toString() + ", Space Requirement of Child, dropdown list");
                    iv_spinner_2_child_care.setContentDescription(spinner_child_2_care.getSelectedItem().toString() + ", Space Requirement of Child, dropdown list");
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;

            case R.id.spinner_animal_1:
                try {
                    animal1 = animalItemDetailList.get(position).getAbbrv();
                    tv_spinner_animal_1.setText(spinner_animal_1.getSelectedItem().toString());
                    iv_spinner_animal_1.setImageResource(R.drawable.down_arrow);
                    tv_spinner_animal_1.setContentDescription(spinner_animal_1.getSelectedItem().toString() + ", Space Requirement of Animal, dropdown list");
                    iv_spinner_animal_1.setContentDescription(spinner_animal_1.getSelectedItem().toString() + ", Space Requirement of Animal, dropdown list");
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;

            case R.id.spinner_animal_2:
                try {

                    animal2 = animalItemDetailList.get(position).getAbbrv();
                    tv_spinner_animal_2.setText(spinner_animal_2.getSelectedItem().toString());
                    iv_spinner_animal_2.setImageResource(R.drawable.down_arrow);
                    tv_spinner_animal_2.setContentDescription(spinner_animal_2.getSelectedItem().toString() + ", Space Requirement of Animal, dropdown list");
                    iv_spinner_animal_2.setContentDescription(spinner_animal_2.getSelectedItem().toString() + ", Space Requirement of Animal, dropdown list");
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;

            case R.id.spinner_primary_passenger:
                try {
                    primaryClientAbr = spaceItemDetailList.get(position).getAbbrv();
                    tv_spinner_primary_passenger.setText(spinner_primary_passenger.getSelectedItem().toString());
                    iv_spinner_primary_passenger.setImageResource(R.drawable.down_arrow);
                    tv_spinner_primary_passenger.setContentDescription(spinner_primary_passenger.getSelectedItem().toString() + ", Space Requirement of Primary Passenger, dropdown list");
                    iv_spinner_primary_passenger.setContentDescription(spinner_primary_passenger.getSelectedItem().toString() + ", Space Requirement of Primary Passenger, dropdown list");
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;


        }

    }

    /**
     * The parameters shadow the pickup fields of the same names. For a drop-off selection they
     * hold the drop-off views, list and address. The AccessAddress parameter is named currentTrip
     * but is only one address of the trip.
     */
    private void spinnerAddressSelection(boolean isPickup, TextView tv_spinner_pickup, Spinner spinner_pickup, TextView et_pu_instructions, ArrayList<Stand> pickStandList, int position, AccessAddress currentTrip, ImageView iv_spinner_pickup) {
        // The label is set first. If the list lookup then throws, the label shows the new choice
        // while the address keeps its old instructions and stand ids.
        tv_spinner_pickup.setText(spinner_pickup.getSelectedItem().toString());
        et_pu_instructions.setText(pickStandList.get(position).getInstructions());
        // Instructions, stand id and location id are all taken from the same stand, so the address
        // always points at one consistent stand.
        currentTrip.setAddressInstructions(pickStandList.get(position).getInstructions());
        currentTrip.setStandID(pickStandList.get(position).getStandID());
        currentTrip.setStandLocationId(pickStandList.get(position).getLocationID());
        iv_spinner_pickup.setImageResource(R.drawable.down_arrow);

        // These positions are static on SpinnerAdapter, so they are shared by the pickup and
        // drop-off adapters and by any other instance.
        if(isPickup)
            SpinnerAdapter.pickedupSelectedPosition = position;
        else
            SpinnerAdapter.dropOffSelectedPosition = position;
    }

    /**
     * Spinner does not say which side lost its selection, so both stand positions are reset to -1
     * and both selected flags are cleared.
     */
    @Override
    public void onNothingSelected(AdapterView<?> container)
    {
        Log.d("Nothing Selected","Nothing Selected");

        SpinnerAdapter.pickedupSelectedPosition = -1;
        SpinnerAdapter.dropOffSelectedPosition = -1;
        SpinnerAdapter.pickupSpinnerSelected =false;
        SpinnerAdapter.dropSpinnerSelected = false;
        // Every arrow goes back to down_arrow since no dropdown is open any more.
        iv_spinner_pickup.setImageResource(R.drawable.down_arrow);
        iv_spinner_drop_off.setImageResource(R.drawable.down_arrow);
        iv_spinner_primary_passenger.setImageResource(R.drawable.down_arrow);
        iv_spinner_personal_care.setImageResource(R.drawable.down_arrow);
        iv_spinner_paid_guest1.setImageResource(R.drawable.down_arrow);
        iv_spinner_1_child_care.setImageResource(R.drawable.down_arrow);
        iv_spinner_2_child_care.setImageResource(R.drawable.down_arrow);
        iv_spinner_animal_1.setImageResource(R.drawable.down_arrow);
        iv_spinner_animal_2.setImageResource(R.drawable.down_arrow);
    }

    /**
     * Must run after the layout is inflated, or findViewById returns null. The label, the
     * surrounding layout and the arrow all send clicks to this activity, so each one can open the
     * same spinner.
     */
    private void setSpinners(){

        tv_header_pick_spinner = (TextView)findViewById(R.id.tv_header_pick_spinner);
        tv_spinner_pickup = (TextView)findViewById(R.id.tv_spinner_pickup);
        tv_spinner_pickup.setOnClickListener(this);
        rl_pickup_spinner = (RelativeLayout) findViewById(R.id.rl_pickup_spinner);
        rl_pickup_spinner.setOnClickListener(this);
        iv_spinner_pickup = (ImageView)findViewById(R.id.iv_spinner_pickup);
        iv_spinner_pickup.setOnClickListener(this);
        spinner_pickup = (Spinner) findViewById(R.id.spinner_pickup);
        // The adapter is set before the listener, so the initial selection reaches onItemSelected
        // with the stand lists already in place.
        pickup_adapter = new SpinnerAdapter(this, pickup_instructions_list);
        spinner_pickup.setAdapter(pickup_adapter);
        spinner_pickup.setOnItemSelectedListener(this);

        tv_header_drop_spinner = (TextView)findViewById(R.id.tv_header_drop_spinner);
        tv_spinner_drop_off = (TextView)findViewById(R.id.tv_spinner_drop_off);
        tv_spinner_drop_off.setOnClickListener(this);
        rl_drop_off_spinner = (RelativeLayout) findViewById(R.id.rl_drop_off_spinner);
        rl_drop_off_spinner.setOnClickListener(this);
        iv_spinner_drop_off = (ImageView)findViewById(R.id.iv_spinner_drop_off);
        iv_spinner_drop_off.setOnClickListener(this);
        spinner_drop_off = (Spinner) findViewById(R.id.spinner_drop_off);
        drop_adapter = new SpinnerAdapter(this, drop_off_instructions_list);
        spinner_drop_off.setAdapter(drop_adapter);
        spinner_drop_off.setOnItemSelectedListener(this);
    }



    /**
     * An open spinner dropdown holds window focus. Regaining focus means any dropdown has closed,
     * with or without a choice, so all arrows including hour and minutes are reset.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if(hasFocus) {
            iv_spinner_pickup.setImageResource(R.drawable.down_arrow);
            iv_spinner_drop_off.setImageResource(R.drawable.down_arrow);
            iv_spinner_primary_passenger.setImageResource(R.drawable.down_arrow);
            iv_spinner_personal_care.setImageResource(R.drawable.down_arrow);
            iv_spinner_paid_guest1.setImageResource(R.drawable.down_arrow);
            iv_spinner_1_child_care.setImageResource(R.drawable.down_arrow);
            iv_spinner_2_child_care.setImageResource(R.drawable.down_arrow);
            iv_spinner_animal_1.setImageResource(R.drawable.down_arrow);
            iv_spinner_animal_2.setImageResource(R.drawable.down_arrow);
            iv_hour_spinner.setImageResource(R.drawable.down_arrow);
            iv_minutes_spinner.setImageResource(R.drawable.down_arrow);
        }
    }





}
