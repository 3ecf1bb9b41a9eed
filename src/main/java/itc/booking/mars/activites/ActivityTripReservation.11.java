package itc.booking.mars.activites;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import itc.booking.mars.CallbackResponseListener;
import itc.booking.mars.adapters.SpinnerAdapter;
import itc.booking.mars.models.AccessTrip;

import ralleren.mars.R;
import java.util.ArrayList;

public class ActivityTripReservation extends Activity implements
		CallbackResponseListener, TimePicker.OnTimeChangedListener,
		AdapterView.OnItemSelectedListener, View.OnClickListener {

	AccessTrip currentTrip;

	private ImageView iv_spinner_primary_passenger, iv_spinner_personal_care,
			iv_spinner_paid_guest1, iv_spinner_paid_guest2,
			iv_spinner_1_child_care, iv_spinner_2_child_care,
			iv_spinner_animal_1, iv_spinner_animal_2;

	// Passenger, guest, child and animal spinners
	private Spinner spinner_primary_passenger, spinner_paid_guest1,
			spinner_paid_guest2, spinner_child_1_care, spinner_child_2_care,
			spinner_animal_1, spinner_animal_2;

	// Personal Care Spinner
	private Spinner spinner_personal_care;

	// Instruction spinner texts
	private TextView tv_spinner_pickup, tv_spinner_drop_off;

	private TextView tv_header_pick_spinner, tv_header_drop_spinner;

	private TextView et_pu_instructions, et_do_instructions;

	private RelativeLayout rl_pickup_spinner, rl_drop_off_spinner;

	private SpinnerAdapter pickup_adapter, drop_adapter;

	private ArrayList<String> pickup_instructions_list,
			drop_off_instructions_list;

	// Instruction Spinners
	private Spinner spinner_pickup, spinner_drop_off;



	/**
	 * Each handler turns its arrow icon up, then performClick opens the matching spinner's
	 * dropdown. The arrow is not turned back down here.
	 */
	private void primaryPassengerSpinnerClicked() {
		iv_spinner_primary_passenger.setImageResource(R.drawable.up_arrow);
		spinner_primary_passenger.performClick();
	}

	private void personalCareSpinnerClicked() {
		iv_spinner_personal_care.setImageResource(R.drawable.up_arrow);
		spinner_personal_care.performClick();
	}

	private void paidGuest1SpinnerClicked() {
		iv_spinner_paid_guest1.setImageResource(R.drawable.up_arrow);
		spinner_paid_guest1.performClick();
	}

	private void paidGuest2SpinnerClicked() {
		iv_spinner_paid_guest2.setImageResource(R.drawable.up_arrow);
		spinner_paid_guest2.performClick();
	}

	private void childOneSpinnerClicked() {
		iv_spinner_1_child_care.setImageResource(R.drawable.up_arrow);
		spinner_child_1_care.performClick();
	}

	private void childTwoSpinnerClicked() {
		iv_spinner_2_child_care.setImageResource(R.drawable.up_arrow);
		spinner_child_2_care.performClick();
	}

	private void animalOneSpinnerClicked() {
		iv_spinner_animal_1.setImageResource(R.drawable.up_arrow);
		spinner_animal_1.performClick();
	}

	private void animalTwoSpinnerClicked() {
		iv_spinner_animal_2.setImageResource(R.drawable.up_arrow);
		spinner_animal_2.performClick();
	}

	/**
	 * Shows the pickup header and spinner container only when the list has entries. An empty list
	 * hides both and clears the selected text and the instructions field, so no stale pickup text
	 * stays on screen. A non-empty list requires currentTrip to be set.
	 */
	private void showHidePickInstructions() {
		if (pickup_instructions_list.size() > 0) {
			tv_header_pick_spinner.setVisibility(View.VISIBLE);
			rl_pickup_spinner.setVisibility(View.VISIBLE);
			// With no pickup address, the instructions field keeps whatever text it already had.
			if (currentTrip.getPickupAddress() != null)
				et_pu_instructions.setText(currentTrip.getPickupAddress()
						.getAddressInstructions());
		} else {
			tv_header_pick_spinner.setVisibility(View.GONE);
			rl_pickup_spinner.setVisibility(View.GONE);
			tv_spinner_pickup.setText("");
			et_pu_instructions.setText("");
		}
		// The adapter is refreshed and this activity is attached as selection listener on every
		// call, whether or not the list is empty.
		pickup_adapter.notifyDataSetChanged();
		spinner_pickup.setOnItemSelectedListener(this);
	}

	/**
	 * Mirrors the pickup logic for drop-off, with its own list, views and adapter.
	 */
	private void showHideDropInstructions() {
		if (drop_off_instructions_list.size() > 0) {
			tv_header_drop_spinner.setVisibility(View.VISIBLE);
			rl_drop_off_spinner.setVisibility(View.VISIBLE);
			// With no drop-off address, the instructions field keeps its previous text.
			if (currentTrip.getDropoffAddress() != null)
				et_do_instructions.setText(currentTrip.getDropoffAddress()
						.getAddressInstructions());
		} else {
			tv_header_drop_spinner.setVisibility(View.GONE);
			rl_drop_off_spinner.setVisibility(View.GONE);
			tv_spinner_drop_off.setText("");
			et_do_instructions.setText("");
		}
		drop_adapter.notifyDataSetChanged();
		spinner_drop_off.setOnItemSelectedListener(this);
	}

	private void setTimePickerInterval(TimePicker timePicker) {
	}

}
