package itc.booking.mars.activites;

import android.app.Activity;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import itc.booking.mars.BookingApplication;
import itc.booking.mars.CallbackResponseListener;
import itc.booking.mars.SpaceServiceEquipmentItem;
import itc.booking.mars.adapters.AdaptiveEquipmentAdapter;
import itc.booking.mars.models.AccessTrip;

import ralleren.mars.R;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Trip reservation screen that collects passenger counts and load details: space needs for each
 * rider, service animals and adaptive equipment. It receives app callbacks, time picks, spinner
 * selections and taps itself, so every wired view reports back here.
 */
public class ActivityTripReservation extends Activity implements CallbackResponseListener, 
												TimePicker.OnTimeChangedListener, 
												AdapterView.OnItemSelectedListener, 
												View.OnClickListener{

	
	private LinearLayout ll_animal_count, ll_personal_care_assistant, ll_paid_guest_assistant1, ll_paid_guest_assistant2, ll_child_1,
						ll_child_2,  ll_primary_passenger, ll_adaptive_equipments;
	
	private TextView tv_children_count, tv_passenger_1, tv_passenger_2, tv_passenger_3, tv_children_none, tv_primary_passenger_name, tv_instruction_Message,
					 tv_children_1, tv_children_2, tv_animal_none, tv_animal_1, tv_animal_2, tv_heading_animal_count; 

	private ArrayList<String> spaceRequirementList; // spinner selection filled list
	
	private Spinner spinner_primary_passenger, spinner_personal_care, spinner_paid_guest1, spinner_paid_guest2, spinner_child_1_care, spinner_child_2_care, spinner_animal_1, spinner_animal_2;

	public Timer ScheduleTimeOfferExpirationTimer;
	
	public TimerTask ScheduleTimeOfferExpirationTimerTask;
	
	AccessTrip currentTrip;
	
	private ArrayAdapter<String>   primary_passenger_adapter, personal_care_adapter, paid_guest_adapter, child_1_adapter, child_2_adapter, 
												animal_2_adapter, animal_1_adapter;
	
	/**
	 * Static, so this list lives as long as the class is loaded rather than one screen. Every
	 * instance and its equipment adapter share the same entries.
	 */
	public static ArrayList<SpaceServiceEquipmentItem> adaptiveEquipmentList = new ArrayList<SpaceServiceEquipmentItem>(); // adaptive equipments
	
	private RecyclerView rv_adaptive_equipments;
	
	private EditText et_equipment_instructions; 
	
	private View ll_children_count, ll_animal_1, ll_animal_2;
	
	private RelativeLayout  rl_animal_1_spinner, rl_animal_2_spinner, rl_child_1_care_spinner, 
					rl_child_2_care_spinner,rl_primary_paid_guest, rl_personal_care_spinner, rl_primary_passenger_spinner;
	
	private TextView tv_spinner_primary_passenger, tv_spinner_personal_care, tv_spinner_paid_guest1, tv_spinner_paid_guest2, tv_spinner_1_child_care, tv_spinner_2_child_care, tv_spinner_animal_1, tv_spinner_animal_2;
	
	private ImageView  iv_spinner_primary_passenger, iv_spinner_personal_care, iv_spinner_paid_guest1, iv_spinner_paid_guest2,iv_spinner_1_child_care, iv_spinner_2_child_care, iv_spinner_animal_1,iv_spinner_animal_2;
	
	private ArrayList<String> serviceAnimalList;
	
	private AdaptiveEquipmentAdapter adaptiveEquipmentAdapter;

	/**
	 * Binds the load section. Each spinner gets its label, container and arrow icon routed to
	 * onClick, and item selections reported to this activity. An exception stops binding part way
	 * and is only printed, so the views after the failing one stay null.
	 */
	private void setLoadScreen(){
		try {
			ll_primary_passenger = (LinearLayout) findViewById(R.id.ll_primary_passenger);
			ll_personal_care_assistant = (LinearLayout) findViewById(R.id.ll_personal_care_assistant);
			ll_paid_guest_assistant1 = (LinearLayout) findViewById(R.id.ll_paid_guest_assistant1);
			ll_paid_guest_assistant2 = (LinearLayout) findViewById(R.id.ll_paid_guest_assistant2);
			ll_child_1 = (LinearLayout) findViewById(R.id.ll_child_1);
			ll_child_2 = (LinearLayout) findViewById(R.id.ll_child_2);
			ll_adaptive_equipments =  (LinearLayout) findViewById(R.id.ll_adaptive_equipments);
			et_equipment_instructions = (EditText) findViewById(R.id.et_equipment_instructions);
			et_equipment_instructions.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Every edit, including clearing the field, stores the whole text as the load
					// instruction. currentTrip must therefore be set before the user can type, and
					// it is nulled in onDestroy.
					currentTrip.setLoadInstruction(s.toString());
				}
			});
			ll_animal_1 = findViewById(R.id.ll_animal_1);
			ll_animal_2 = findViewById(R.id.ll_animal_2);
			tv_primary_passenger_name = (TextView) findViewById(R.id.tv_primary_passenger_name);
			tv_primary_passenger_name.setText(BookingApplication.userName);
			
			tv_primary_passenger_name.setContentDescription("Primary Passenger is "+BookingApplication.userName);
			rv_adaptive_equipments = (RecyclerView) findViewById(R.id.rv_adaptive_equipments);
			// The adapter is given the shared static list, so the grid shows whatever it holds
			// when this runs.
			adaptiveEquipmentAdapter = new AdaptiveEquipmentAdapter(this,adaptiveEquipmentList);
			rv_adaptive_equipments.setAdapter(adaptiveEquipmentAdapter);
			//Making Number of columns 3.....
			
			rv_adaptive_equipments.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL, false));
			// Only the last layout manager set takes effect, so the equipment list is laid out as
			// a three-column grid.
			GridLayoutManager layoutManager = new GridLayoutManager(this,3);
			rv_adaptive_equipments.setLayoutManager(layoutManager);

			tv_instruction_Message = (TextView) findViewById(R.id.tv_instruction_Message);

			/// Setting Primary Passenger spinner
			
			tv_spinner_primary_passenger = (TextView) findViewById(R.id.tv_spinner_primary_passenger);
			// The label, its container and the arrow all reach onClick, so a tap anywhere on the
			// row is handled the same way.
			tv_spinner_primary_passenger.setOnClickListener(this);
			
			rl_primary_passenger_spinner = (RelativeLayout) findViewById(R.id.rl_primary_passenger_spinner);
			rl_primary_passenger_spinner.setOnClickListener(this);
			iv_spinner_primary_passenger = (ImageView) findViewById(R.id.iv_spinner_primary_passenger);
			iv_spinner_primary_passenger.setOnClickListener(this);
			spinner_primary_passenger = (Spinner) findViewById(R.id.spinner_primary_passenger);
			// ArrayAdapter keeps the passed list rather than a copy, so spaceRequirementList must
			// be built before this method runs. Later changes to the list show only after
			// notifyDataSetChanged.
			primary_passenger_adapter = new ArrayAdapter<String>(ActivityTripReservation.this,android.R.layout.simple_spinner_item, spaceRequirementList);
			primary_passenger_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_primary_passenger.setAdapter(primary_passenger_adapter);
			// A Spinner reports its initial selection once after layout, so onItemSelected also
			// fires without a user tap.
			spinner_primary_passenger.setOnItemSelectedListener(ActivityTripReservation.this);
		
			
			/// Personal care Assistant Spinner
			tv_spinner_personal_care = (TextView) findViewById(R.id.tv_spinner_personal_care);
			tv_spinner_personal_care.setOnClickListener(this);
			
			rl_personal_care_spinner = (RelativeLayout) findViewById(R.id.rl_personal_care_spinner);
			rl_personal_care_spinner.setOnClickListener(this);
			iv_spinner_personal_care = (ImageView) findViewById(R.id.iv_spinner_personal_care);
			iv_spinner_personal_care.setOnClickListener(this);
			spinner_personal_care = (Spinner) findViewById(R.id.spinner_personal_care);
			personal_care_adapter = new ArrayAdapter<String>(ActivityTripReservation.this,android.R.layout.simple_spinner_item, spaceRequirementList);
			personal_care_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_personal_care.setAdapter(personal_care_adapter);
			spinner_personal_care.setOnItemSelectedListener(ActivityTripReservation.this);
			
			 
			 
				
			/// Paid Guest Assistant spinner Setting
			tv_spinner_paid_guest1 = (TextView) findViewById(R.id.tv_spinner_paid_guest1);
			tv_spinner_paid_guest1.setOnClickListener(this);
			tv_spinner_paid_guest2 = (TextView) findViewById(R.id.tv_spinner_paid_guest2);
			tv_spinner_paid_guest2.setOnClickListener(this);
			rl_primary_paid_guest = (RelativeLayout) findViewById(R.id.rl_paid_guest_spinner);
			rl_primary_paid_guest.setOnClickListener(this);
			iv_spinner_paid_guest1 = (ImageView) findViewById(R.id.iv_spinner_paid_guest1);
			iv_spinner_paid_guest1.setOnClickListener(this);
			iv_spinner_paid_guest2 = (ImageView) findViewById(R.id.iv_spinner_paid_guest2);
			iv_spinner_paid_guest2.setOnClickListener(this);
			spinner_paid_guest1 = (Spinner) findViewById(R.id.spinner_paid_guest1);
			spinner_paid_guest2 = (Spinner) findViewById(R.id.spinner_paid_guest2);
			// One adapter serves both paid guest spinners, so they always offer the same options.
			paid_guest_adapter = new ArrayAdapter<String>(ActivityTripReservation.this,android.R.layout.simple_spinner_item, spaceRequirementList);
			paid_guest_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_paid_guest1.setAdapter(paid_guest_adapter);
			spinner_paid_guest1.setOnItemSelectedListener(ActivityTripReservation.this);
			
			spinner_paid_guest2.setAdapter(paid_guest_adapter);
			spinner_paid_guest2.setOnItemSelectedListener(ActivityTripReservation.this);
			
			
			
			/// Setting Child_1 care in spinner
			
			tv_spinner_1_child_care = (TextView) findViewById(R.id.tv_spinner_1_child_care);
			tv_spinner_1_child_care.setOnClickListener(this);
			rl_child_1_care_spinner = (RelativeLayout) findViewById(R.id.rl_child_1_care_spinner);
			rl_child_1_care_spinner.setOnClickListener(this);
			iv_spinner_1_child_care = (ImageView) findViewById(R.id.iv_spinner_1_child_care);
			iv_spinner_1_child_care.setOnClickListener(this);
			
			spinner_child_1_care = (Spinner) findViewById(R.id.spinner_child_1_care);
			child_1_adapter = new ArrayAdapter<String>(ActivityTripReservation.this,android.R.layout.simple_spinner_item, spaceRequirementList);
			child_1_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_child_1_care.setAdapter(child_1_adapter);
			spinner_child_1_care.setOnItemSelectedListener(ActivityTripReservation.this);
			
			/// Setting Child_2 care in spinner
			
			tv_spinner_2_child_care = (TextView) findViewById(R.id.tv_spinner_2_child_care);
			tv_spinner_2_child_care.setOnClickListener(this);
			rl_child_2_care_spinner = (RelativeLayout) findViewById(R.id.rl_child_2_care_spinner);
			rl_child_2_care_spinner.setOnClickListener(this);
			iv_spinner_2_child_care = (ImageView) findViewById(R.id.iv_spinner_2_child_care);
			iv_spinner_2_child_care.setOnClickListener(this);
			
			
			
			spinner_child_2_care = (Spinner) findViewById(R.id.spinner_child_2_care);
			child_2_adapter = new ArrayAdapter<String>(ActivityTripReservation.this,android.R.layout.simple_spinner_item, spaceRequirementList);
			child_2_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_child_2_care.setAdapter(child_2_adapter);
			spinner_child_2_care.setOnItemSelectedListener(ActivityTripReservation.this);
			
			/// Animal_1  spinner     selection
			tv_spinner_animal_1 = (TextView) findViewById(R.id.tv_spinner_animal_1);
			tv_spinner_animal_1.setOnClickListener(this);
			rl_animal_1_spinner = (RelativeLayout) findViewById(R.id.rl_animal_1_spinner);
			rl_animal_1_spinner.setOnClickListener(this);
			iv_spinner_animal_1 = (ImageView) findViewById(R.id.iv_spinner_animal_1);
			iv_spinner_animal_1.setOnClickListener(this);
			
			spinner_animal_1 = (Spinner) findViewById(R.id.spinner_animal_1);
			// Animal spinners list serviceAnimalList, not the space requirement options used by
			// the rider spinners.
			animal_1_adapter = new ArrayAdapter<String>(ActivityTripReservation.this,android.R.layout.simple_spinner_item, serviceAnimalList);
			animal_1_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_animal_1.setAdapter(animal_1_adapter);
			spinner_animal_1.setOnItemSelectedListener(ActivityTripReservation.this);
			
			
			/// Animal_2  spinner     selection
			tv_spinner_animal_2 = (TextView) findViewById(R.id.tv_spinner_animal_2);
			tv_spinner_animal_2.setOnClickListener(this);
			rl_animal_2_spinner = (RelativeLayout) findViewById(R.id.rl_animal_2_spinner);
			rl_animal_2_spinner.setOnClickListener(this);
			iv_spinner_animal_2 = (ImageView) findViewById(R.id.iv_spinner_animal_2);
			iv_spinner_animal_2.setOnClickListener(this);
			
			spinner_animal_2 = (Spinner) findViewById(R.id.spinner_animal_2);
			animal_2_adapter = new ArrayAdapter<String>(ActivityTripReservation.this,android.R.layout.simple_spinner_item, serviceAnimalList);
			animal_2_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_animal_2.setAdapter(animal_2_adapter);
			spinner_animal_2.setOnItemSelectedListener(ActivityTripReservation.this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the passenger, children and animal count views and hides the children count.
	 */
	private void setPassengerScreen(){
		/// Text Views
		try{
		ll_animal_count = (LinearLayout) findViewById(R.id.ll_animal_count);
		ll_children_count = findViewById(R.id.ll_children_count);
		tv_children_count = (TextView) findViewById(R.id.tv_children_count);
		tv_passenger_1 = (TextView) findViewById(R.id.tv_passenger_1);
		tv_passenger_2 = (TextView) findViewById(R.id.tv_passenger_2);
		tv_passenger_3 = (TextView) findViewById(R.id.tv_passenger_3);
		tv_children_none = (TextView) findViewById(R.id.tv_children_none);
		tv_children_1 = (TextView) findViewById(R.id.tv_children_1);
		tv_children_2 = (TextView) findViewById(R.id.tv_children_2);
		tv_animal_none = (TextView) findViewById(R.id.tv_animal_none);
		tv_animal_1 = (TextView) findViewById(R.id.tv_animal_1);
		tv_animal_2 = (TextView) findViewById(R.id.tv_animal_2);
		tv_heading_animal_count = (TextView) findViewById(R.id.tv_heading_animal_count);

		tv_passenger_1.setOnClickListener(this);
		tv_passenger_2.setOnClickListener(this);
		tv_passenger_3.setOnClickListener(this);
		tv_children_none.setOnClickListener(this);
		tv_children_1.setOnClickListener(this);
		tv_children_2.setOnClickListener(this);
		tv_animal_none.setOnClickListener(this);
		tv_animal_1.setOnClickListener(this);
		tv_animal_2.setOnClickListener(this);
		// Both the count text and its row are hidden, so the children count starts out invisible.
		tv_children_count.setVisibility(View.GONE);
		ll_children_count.setVisibility(View.GONE);
		
		} catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * FROM_HTML_MODE_COMPACT exists only from API 24. Older devices use the legacy parser, which
	 * separates block elements with blank lines where compact mode uses a single newline, so
	 * spacing can differ by version.
	 */
	private Spanned getSpannedText(String text) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT);
		} else {
			return Html.fromHtml(text);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		currentTrip = null;
		// Only the task is null-checked, so the timer must be set whenever the task is. Cancel
		// stops further runs, and purge drops the cancelled task from the timer's queue.
		if (ScheduleTimeOfferExpirationTimerTask != null) {
			ScheduleTimeOfferExpirationTimerTask.cancel();
			ScheduleTimeOfferExpirationTimer.purge();
			ScheduleTimeOfferExpirationTimerTask = null;
		}
	}
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// This hint comes when the user leaves by choice, such as pressing Home. It does not come
		// for interruptions like an incoming call, so isMinimized is not set then. onResume clears
		// the flag again.
		BookingApplication.isMinimized = true;
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen as the global context and callback target. Responses go to
		// whichever activity resumed last.
		BookingApplication.callerContext = this;
		BookingApplication.currentCallbackListener = this;
		BookingApplication.isMinimized = false;
	}
	
	
	@Override
	public void onBackPressed() {
		// Back goes through cancelBooking instead of the default handler, so this method itself
		// never finishes the activity.
		cancelBooking(null);
	}

}
