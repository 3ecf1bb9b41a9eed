package itc.booking.mars.activites;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import itc.booking.mars.CallbackResponseListener;
import itc.booking.mars.adapters.SpinnerAdapter;
import itc.booking.mars.models.AccessTrip;

import ralleren.mars.R;

/**
 * Trip reservation screen. A single click handler covers every selectable view. Passenger, child,
 * animal, callout and AM/PM choices are written straight into currentTrip as they are made.
 */
public class ActivityTripReservation extends Activity implements CallbackResponseListener,
        TimePicker.OnTimeChangedListener, AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * All selection cases write into this trip, so it must be set before any option can be
     * clicked.
     */
    AccessTrip currentTrip;
    private ImageView iv_hour_spinner, iv_minutes_spinner, iv_spinner_drop_off, iv_spinner_pickup;
    private TextView tv_children_none, tv_children_1, tv_children_2, tv_passenger_1, tv_passenger_2, tv_passenger_3,
            tv_animal_none, tv_animal_1, tv_animal_2, tv_children_count, tv_selection_am, tv_selection_pm, tv_time_value,
            tv_call_out_nothing, tv_call_out_call_me, tv_call_out_text_me;

    /**
     * Boxed flag that records that a passenger, child or animal count has been picked since the
     * screen was set up.
     */
    private Boolean isCountChanged;
    Boolean isAM;
    /**
     * Callout choice: 0 for none, 1 for call, 2 for text.
     */
    private int callOutStatus;
    private EditText et_phone_no_call_out;
    private View ll_children_count;
    /**
     * The hour and minute spinners feed the time label; the pickup and drop-off spinners
     * coordinate through the SpinnerAdapter flags.
     */
    private Spinner minutes_spinner,hour_spinner,spinner_pickup,spinner_drop_off;

    @Override
    public void onClick(View view) {
        // The container, the label and the arrow icon of each spinner share one case, so tapping
        // any of them opens the same dropdown.
        switch (view.getId()) {
            case R.id.ll_hour_spinner:
            case R.id.tv_spinner_hour:
            case R.id.iv_spinner_hour:
                hourSpinnerClicked();
                break;

            case R.id.ll_minutes_spinner:
            case R.id.tv_spinner_minutes:
            case R.id.iv_spinner_minutes:
                minutesSpinnerClicked();
                break;

            // Each group of options (passengers, children, animals, callout) is styled as a single
            // choice. The chosen option gets the light-blue background and white text; the others
            // get the white background and black text.
            case R.id.tv_passenger_1:
                tv_passenger_1.setBackgroundResource(R.drawable.background_light_blue);
                tv_passenger_2.setBackgroundResource(R.drawable.bg_white_corner_0);
                tv_passenger_3.setBackgroundResource(R.drawable.bg_white_corner_0);

                tv_passenger_1.setTextColor(getResources().getColor(R.color.white));
                tv_passenger_2.setTextColor(getResources().getColor(R.color.black));
                tv_passenger_3.setTextColor(getResources().getColor(R.color.black));
                tv_children_count.setVisibility(View.GONE);
                ll_children_count.setVisibility(View.GONE);
                // The passenger-1 option hides the children row, so this click resets the child
                // count to 0 through the tv_children_none case below. That case also restyles the
                // child options and sets isCountChanged. The animal count is left as it was.
                tv_children_none.performClick();
                currentTrip.setTotalNumberOfPassengers(1);
                // Spoken descriptions give each option's position "n of 3", and only the chosen
                // option starts with "selected". Every case rewrites all three descriptions of its
                // group so only one says "selected".
                tv_passenger_1.setContentDescription("selected one passenger, 1 of 3 option");
                tv_passenger_2.setContentDescription("two passengers, 2 of 3 option");
                tv_passenger_3.setContentDescription("three passengers, 3 of 3 option");
                // isCountChanged is set on every passenger, child or animal selection, even when
                // the same option is chosen again. It is never cleared in this class.
                isCountChanged = true;
                break;
            case R.id.tv_passenger_2:

                tv_passenger_1.setBackgroundResource(R.drawable.bg_white_corner_0);
                tv_passenger_2.setBackgroundResource(R.drawable.background_light_blue);
                tv_passenger_3.setBackgroundResource(R.drawable.bg_white_corner_0);

                tv_passenger_1.setTextColor(getResources().getColor(R.color.black));
                tv_passenger_2.setTextColor(getResources().getColor(R.color.white));
                tv_passenger_3.setTextColor(getResources().getColor(R.color.black));
                tv_children_count.setVisibility(View.VISIBLE);
                ll_children_count.setVisibility(View.VISIBLE);
                // With two passengers only the none and one-child options are shown. The
                // three-passenger case makes the two-children option visible again.
                tv_children_2.setVisibility(View.GONE);

                // Each performClick re-enters onClick and runs the matching children case. That
                // case restyles the options and writes the same count back into currentTrip, so
                // the highlight matches the stored value. A stored count other than 0, 1 or 2
                // matches no branch and leaves the previous highlight.
                if (currentTrip == null || currentTrip.getTotalNumberOfChild() == 0) {
                    tv_children_none.performClick();
                } else if (currentTrip.getTotalNumberOfChild() == 1) {
                    tv_children_1.performClick();
                } else if (currentTrip.getTotalNumberOfChild() == 2) {
                    tv_children_2.performClick();
                }


                // The animal selection is re-applied the same way. Counts outside 0 to 2 click
                // nothing.
                if (currentTrip == null || currentTrip.getTotalNumberOfAnimals() == 0) {
                    tv_animal_none.performClick();
                } else if (currentTrip.getTotalNumberOfAnimals() == 1) {
                    tv_animal_1.performClick();
                } else if (currentTrip.getTotalNumberOfAnimals() == 2) {
                    tv_animal_2.performClick();
                }

                // The passenger count is written after the child and animal re-clicks, so those
                // nested cases run before the trip records 2 passengers.
                currentTrip.setTotalNumberOfPassengers(2);
                tv_passenger_1.setContentDescription("one passenger, 1 of 3 option");
                tv_passenger_2.setContentDescription("selected two passengers, 2 of 3 option");
                tv_passenger_3.setContentDescription("three passengers, 3 of 3 option");
                isCountChanged = true;

                break;
            case R.id.tv_passenger_3:
                tv_passenger_1.setBackgroundResource(R.drawable.bg_white_corner_0);
                tv_passenger_2.setBackgroundResource(R.drawable.bg_white_corner_0);
                tv_passenger_3.setBackgroundResource(R.drawable.background_light_blue);

                tv_passenger_1.setTextColor(getResources().getColor(R.color.black));
                tv_passenger_2.setTextColor(getResources().getColor(R.color.black));

                tv_passenger_3.setTextColor(getResources().getColor(R.color.white));
                tv_children_count.setVisibility(View.VISIBLE);
                ll_children_count.setVisibility(View.VISIBLE);
                tv_children_2.setVisibility(View.VISIBLE);

                if (currentTrip == null || currentTrip.getTotalNumberOfChild() == 0) {
                    tv_children_none.performClick();
                } else if (currentTrip.getTotalNumberOfChild() == 1) {
                    tv_children_1.performClick();
                } else if (currentTrip.getTotalNumberOfChild() == 2) {
                    tv_children_2.performClick();
                }


                if (currentTrip == null || currentTrip.getTotalNumberOfAnimals() == 0) {
                    tv_animal_none.performClick();
                } else if (currentTrip.getTotalNumberOfAnimals() == 1) {
                    tv_animal_1.performClick();
                } else if (currentTrip.getTotalNumberOfAnimals() == 2) {
                    tv_animal_2.performClick();
                }

                currentTrip.setTotalNumberOfPassengers(3);
                tv_passenger_1.setContentDescription("one passenger, 1 of 3 option");
                tv_passenger_2.setContentDescription("two passengers, 2 of 3 option");
                tv_passenger_3.setContentDescription("selected three passengers, 3 of 3 option");
                isCountChanged = true;

                break;
            // Besides direct taps, this case is reached from the passenger cases through
            // performClick. It must keep writing the child count into currentTrip, because those
            // cases rely on it.
            case R.id.tv_children_none:
                tv_children_none.setBackgroundResource(R.drawable.background_light_blue);
                tv_children_1.setBackgroundResource(R.drawable.bg_white_corner_0);
                tv_children_2.setBackgroundResource(R.drawable.bg_white_corner_0);

                tv_children_none.setTextColor(getResources().getColor(R.color.white));
                tv_children_1.setTextColor(getResources().getColor(R.color.black));
                tv_children_2.setTextColor(getResources().getColor(R.color.black));

                currentTrip.setTotalNumberOfChild(0);
                tv_children_none.setContentDescription("selected none child, 1 of 3 option");
                tv_children_1.setContentDescription("one child, 2 of 3 option");
                tv_children_2.setContentDescription("two children, 3 of 3 option");
                isCountChanged = true;
                break;
            case R.id.tv_children_1:
                tv_children_none.setBackgroundResource(R.drawable.bg_white_corner_0);
                tv_children_1.setBackgroundResource(R.drawable.background_light_blue);
                tv_children_2.setBackgroundResource(R.drawable.bg_white_corner_0);

                tv_children_none.setTextColor(getResources().getColor(R.color.black));
                tv_children_1.setTextColor(getResources().getColor(R.color.white));
                tv_children_2.setTextColor(getResources().getColor(R.color.black));

                currentTrip.setTotalNumberOfChild(1);
                tv_children_none.setContentDescription("none child, 1 of 3 option");
                tv_children_1.setContentDescription("selected one child, 2 of 3 option");
                tv_children_2.setContentDescription("two children, 3 of 3 option");
                isCountChanged = true;
                break;
            case R.id.tv_children_2:
                tv_children_none.setBackgroundResource(R.drawable.bg_white_corner_0);
                tv_children_1.setBackgroundResource(R.drawable.bg_white_corner_0);
                tv_children_2.setBackgroundResource(R.drawable.background_light_blue);

                tv_children_none.setTextColor(getResources().getColor(R.color.black));
                tv_children_1.setTextColor(getResources().getColor(R.color.black));
                tv_children_2.setTextColor(getResources().getColor(R.color.white));

                currentTrip.setTotalNumberOfChild(2);
                tv_children_none.setContentDescription("none child, 1 of 3 option");
                tv_children_1.setContentDescription("one child, 2 of 3 option");
                tv_children_2.setContentDescription("selected two children, 3 of 3 option");
                isCountChanged = true;
                break;

            // The personal care, passenger, guest, child care and animal spinners each open
            // through their own handler. Their label and arrow icon share a case.
            case R.id.tv_spinner_personal_care:
            case R.id.iv_spinner_personal_care:
                personalCareSpinnerClicked();
                break;

            case R.id.tv_spinner_primary_passenger:
            case R.id.iv_spinner_primary_passenger:
                primaryPassengerSpinnerClicked();
                break;
            case R.id.tv_spinner_paid_guest1:
            case R.id.iv_spinner_paid_guest1:
                paidGuest1SpinnerClicked();
                break;
            case R.id.tv_spinner_paid_guest2:
            case R.id.iv_spinner_paid_guest2:
                paidGuest2SpinnerClicked();
                break;
            case R.id.tv_spinner_1_child_care:
            case R.id.iv_spinner_1_child_care:
                childOneSpinnerClicked();
                break;
            case R.id.tv_spinner_2_child_care:
            case R.id.iv_spinner_2_child_care:
                childTwoSpinnerClicked();
                break;
            case R.id.tv_spinner_animal_1:
            case R.id.iv_spinner_animal_1:
                animalOneSpinnerClicked();
                break;

            case R.id.tv_spinner_animal_2:
            case R.id.iv_spinner_animal_2:
                animalTwoSpinnerClicked();
                break;

            case R.id.tv_animal_none:
                tv_animal_none.setBackgroundResource(R.drawable.background_light_blue);
                tv_animal_1.setBackgroundResource(R.drawable.bg_white_corner_0);
                tv_animal_2.setBackgroundResource(R.drawable.bg_white_corner_0);

                tv_animal_none.setTextColor(getResources().getColor(R.color.white));
                tv_animal_1.setTextColor(getResources().getColor(R.color.black));
                tv_animal_2.setTextColor(getResources().getColor(R.color.black));

                currentTrip.setTotalNumberOfAnimals(0);
                tv_animal_none.setContentDescription("selected none animal, 1 of 3 option");
                tv_animal_1.setContentDescription("one animal, 2 of 3 option");
                tv_animal_2.setContentDescription("two animals, 3 of 3 option");
                isCountChanged = true;
                break;
            case R.id.tv_animal_1:
                tv_animal_none.setBackgroundResource(R.drawable.bg_white_corner_0);
                tv_animal_1.setBackgroundResource(R.drawable.background_light_blue);
                tv_animal_2.setBackgroundResource(R.drawable.bg_white_corner_0);

                tv_animal_none.setTextColor(getResources().getColor(R.color.black));
                tv_animal_1.setTextColor(getResources().getColor(R.color.white));
                tv_animal_2.setTextColor(getResources().getColor(R.color.black));

                currentTrip.setTotalNumberOfAnimals(1);
                tv_animal_none.setContentDescription("none animal, 1 of 3 option");
                tv_animal_1.setContentDescription("selected one animal, 2 of 3 option");
                tv_animal_2.setContentDescription("two animals, 3 of 3 option");
                isCountChanged = true;
                break;
            case R.id.tv_animal_2:

                tv_animal_none.setBackgroundResource(R.drawable.bg_white_corner_0);
                tv_animal_1.setBackgroundResource(R.drawable.bg_white_corner_0);
                tv_animal_2.setBackgroundResource(R.drawable.background_light_blue);

                tv_animal_none.setTextColor(getResources().getColor(R.color.black));
                tv_animal_1.setTextColor(getResources().getColor(R.color.black));
                tv_animal_2.setTextColor(getResources().getColor(R.color.white));

                currentTrip.setTotalNumberOfAnimals(2);
                tv_animal_none.setContentDescription("none animal, 1 of 3 option");
                tv_animal_1.setContentDescription("one animal, 2 of 3 option");
                tv_animal_2.setContentDescription("selected two animals, 3 of 3 option");
                isCountChanged = true;
                break;

            case R.id.tv_call_out_nothing:
                // callOutStatus and the callout medium are always set together here: 0 with
                // "NONE", 1 with "VOICE", 2 with "TEXT". Keep the pairs in step if either side
                // changes.
                callOutStatus = 0;
                currentTrip.setCalloutfirstmedium("NONE");
                tv_call_out_nothing.setBackgroundResource(R.drawable.background_light_blue);
                tv_call_out_call_me.setBackgroundResource(R.drawable.bg_white_corner_0);
                tv_call_out_text_me.setBackgroundResource(R.drawable.bg_white_corner_0);

                tv_call_out_nothing.setTextColor(getResources().getColor(R.color.white));
                tv_call_out_call_me.setTextColor(getResources().getColor(R.color.black));
                tv_call_out_text_me.setTextColor(getResources().getColor(R.color.black));

                // The phone field is only editable for the call and text options. Its text is kept
                // while it is disabled, so choosing call or text again shows the earlier number.
                et_phone_no_call_out.setEnabled(false);
                et_phone_no_call_out.setTextColor(getResources().getColor(R.color.black));

                et_phone_no_call_out.setContentDescription("Textbox Disabled");
                tv_call_out_nothing.setContentDescription("no callout Button, 1 of 3");
                tv_call_out_call_me.setContentDescription("Call me Button, 2 of 3");
                tv_call_out_text_me.setContentDescription("Text me Button, 3 of 3");
                break;
            case R.id.tv_call_out_call_me:
                callOutStatus = 1;
                currentTrip.setCalloutfirstmedium("VOICE");
                tv_call_out_nothing.setBackgroundResource(R.drawable.bg_white_corner_0);
                tv_call_out_call_me.setBackgroundResource(R.drawable.background_light_blue);
                tv_call_out_text_me.setBackgroundResource(R.drawable.bg_white_corner_0);

                tv_call_out_nothing.setTextColor(getResources().getColor(R.color.black));
                tv_call_out_call_me.setTextColor(getResources().getColor(R.color.white));
                tv_call_out_text_me.setTextColor(getResources().getColor(R.color.black));

                tv_call_out_nothing.setContentDescription("no callout Button, 1 of 3");
                tv_call_out_call_me.setContentDescription("selected Call me Button, 2 of 3");
                tv_call_out_text_me.setContentDescription("Text me Button, 3 of 3");
                // The spoken description copies the phone text as it is at the moment of
                // selection. It does not follow later edits to the field.
                et_phone_no_call_out.setContentDescription(et_phone_no_call_out.getText().toString());

                et_phone_no_call_out.setEnabled(true);
                et_phone_no_call_out.setTextColor(getResources().getColor(R.color.black));
                break;
            case R.id.tv_call_out_text_me:
                callOutStatus = 2;
                currentTrip.setCalloutfirstmedium("TEXT");
                tv_call_out_nothing.setBackgroundResource(R.drawable.bg_white_corner_0);
                tv_call_out_call_me.setBackgroundResource(R.drawable.bg_white_corner_0);
                tv_call_out_text_me.setBackgroundResource(R.drawable.background_light_blue);

                tv_call_out_nothing.setTextColor(getResources().getColor(R.color.black));
                tv_call_out_call_me.setTextColor(getResources().getColor(R.color.black));
                tv_call_out_text_me.setTextColor(getResources().getColor(R.color.white));

                et_phone_no_call_out.setEnabled(true);
                et_phone_no_call_out.setTextColor(getResources().getColor(R.color.black));

                tv_call_out_nothing.setContentDescription("no callout Button, 1 of 3");
                tv_call_out_call_me.setContentDescription("Call me Button, 2 of 3");
                tv_call_out_text_me.setContentDescription("selected Text me Button, 3 of 3");
                et_phone_no_call_out.setContentDescription(et_phone_no_call_out.getText().toString());
                break;
            case R.id.tv_selection_am:
                isAM = true;
                tv_selection_am.setContentDescription("AM selected");
                tv_selection_pm.setContentDescription("PM");
                tv_selection_am.setBackgroundColor(getResources().getColor(R.color.black));
                tv_selection_am.setTextColor(getResources().getColor(R.color.white));
                tv_selection_pm.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white_black_border));
                tv_selection_pm.setTextColor(getResources().getColor(R.color.black));
                // The time label is rebuilt from the current hour and minute spinner items plus
                // the meridiem. For example, "7" and "30" give "7:30 AM". Both spinners must have
                // a selected item, or toString fails.
                tv_time_value.setText(hour_spinner.getSelectedItem().toString() + ":" + minutes_spinner.getSelectedItem().toString() + " AM");
                // An empty label gets an empty description; otherwise the description reads the
                // time with a "Selected Time:" prefix.
                if (tv_time_value.getText().toString().isEmpty())
                    tv_time_value.setContentDescription("");
                else
                    tv_time_value.setContentDescription("Selected Time: " + tv_time_value.getText().toString());
                break;
            case R.id.tv_selection_pm:
                // isAM stays null until AM or PM is first chosen. The PM case mirrors the AM case,
                // swapping which button is filled black.
                isAM = false;
                tv_selection_pm.setContentDescription("PM selected");
                tv_selection_am.setContentDescription("AM");
                tv_selection_pm.setBackgroundColor(getResources().getColor(R.color.black));
                tv_selection_pm.setTextColor(getResources().getColor(R.color.white));
                tv_selection_am.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white_black_border));
                tv_selection_am.setTextColor(getResources().getColor(R.color.black));
                tv_time_value.setText(hour_spinner.getSelectedItem().toString() + ":" + minutes_spinner.getSelectedItem().toString() + " PM");
                if (tv_time_value.getText().toString().isEmpty())
                    tv_time_value.setContentDescription("");
                else
                    tv_time_value.setContentDescription("Selected Time: " + tv_time_value.getText().toString());
                break;

            case R.id.tv_spinner_drop_off:
            case R.id.iv_spinner_drop_off:
                dropOffSpinnerClicked();
                break;
            case R.id.tv_spinner_pickup:
            case R.id.iv_spinner_pickup:
                pickupSpinnerClicked();
                break;
        }
    }

    private void hourSpinnerClicked() {
        // The arrow flips to point up before the dropdown opens, to show it is expanded.
        iv_hour_spinner.setImageResource(R.drawable.up_arrow);
        hour_spinner.performClick();
    }

    private void minutesSpinnerClicked() {
        iv_minutes_spinner.setImageResource(R.drawable.up_arrow);
        minutes_spinner.performClick();
    }

    private void pickupSpinnerClicked() {
        // These static flags on SpinnerAdapter tell it which location spinner is opening. They are
        // mutually exclusive and set before performClick, so the dropdown sees the right flag when
        // it opens. dropOffSpinnerClicked sets the mirror image.
        SpinnerAdapter.pickupSpinnerSelected = true;
        SpinnerAdapter.dropSpinnerSelected = false;
        iv_spinner_pickup.setImageResource(R.drawable.up_arrow);
        spinner_pickup.performClick();
    }

    private void dropOffSpinnerClicked() {
        SpinnerAdapter.dropSpinnerSelected = true;
        SpinnerAdapter.pickupSpinnerSelected = false;
        iv_spinner_drop_off.setImageResource(R.drawable.up_arrow);
        spinner_drop_off.performClick();
    }

}
