package itc.booking.mars.activites;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.recyclerview.widget.RecyclerView;

import itc.booking.mars.BookingApplication;
import itc.booking.mars.CallbackResponseListener;
import itc.booking.mars.SpaceServiceEquipmentItem;
import itc.booking.mars.Stand;
import itc.booking.mars.adapters.AdaptiveEquipmentAdapter;
import itc.booking.mars.adapters.SpinnerAdapter;
import itc.booking.mars.adapters.TimeSlotAdapter;
import itc.booking.mars.models.AccessTrip;

import ralleren.mars.R;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Multi-step trip reservation screen with time, address, passenger, load, schedule and review
 * tabs. The activity is its own listener for server callbacks, time picker changes, spinner
 * selections and clicks.
 */
public class ActivityTripReservation extends Activity implements CallbackResponseListener, TimePicker.OnTimeChangedListener,
		AdapterView.OnItemSelectedListener, View.OnClickListener
{
	private Button btn_submit;
	private Bundle extras;
	private WebView wv_previous_trips, webViewLogin;
	private Dialog WebDialog;

	private LinearLayout ll_header, ll_time_tab, ll_address_tab, ll_passenger_tab, ll_load_tab, ll_schedule_tab,
			ll_review_tab, ll_time_description, ll_date_description, ll_review_trip_fare;
	private ScrollView sv_address_info, sv_passengers_info, sv_load_info, sv_call_out_info, sv_date_time,
			sv_review_info, sv_login;
	private TextView et_pu_instructions, et_do_instructions, tv_instructions_header, tv_adaptive_equipment_header;
	private ImageView iv_spinner_drop_off;
	private ImageView iv_spinner_pickup;

	private int currentStep = 1;

	private ArrayList<String> pickup_instructions_list = new ArrayList<String>();
	private ArrayList<String> drop_off_instructions_list = new ArrayList<String>();
	private ArrayList<Stand> pickStandList = new ArrayList<Stand>();
	private ArrayList<Stand> dropStandList = new ArrayList<Stand>();
	private ArrayList<String> spaceRequirementList = new ArrayList<String>();
	private ArrayList<String> serviceAnimalList = new ArrayList<String>();
	private ArrayList<SpaceServiceEquipmentItem> spaceItemDetailList = new ArrayList<SpaceServiceEquipmentItem>();
	private ArrayList<SpaceServiceEquipmentItem> animalItemDetailList = new ArrayList<SpaceServiceEquipmentItem>();
	private ArrayList<String> timeSuggestionList = new ArrayList<String>();
	/**
	 * These static lists outlive this activity and are shared by every instance, so selections
	 * from an earlier reservation stay unless something clears them.
	 */
	public static ArrayList<SpaceServiceEquipmentItem> adaptiveEquipmentList = new ArrayList<SpaceServiceEquipmentItem>();
	public static ArrayList<String> selectedAdaptiveEquipmentList = new ArrayList<String>();
	public static int selectedPosition = 0;

	private String primaryClientAbr = "";
	private String paidGuestAbr1 = "";
	private String paidGuestAbr2 = "";
	private String freeGuestAbr = "";
	private String PCASpaceAbr = "";
	private String child1 = "";
	private String child2 = "";
	private String animal1 = "";
	private String animal2 = "";
	private String TimeSuggestions = "";

	private RelativeLayout rl_child_1_care_spinner, rl_child_2_care_spinner, rl_animal_1_spinner, rl_animal_2_spinner,
			rl_personal_care_spinner;
	private RelativeLayout rl_pickup_spinner, rl_drop_off_spinner;
	private RelativeLayout rl_primary_passenger_spinner, rl_primary_paid_guest;
	private TextView tv_animal_none, tv_children_none, tv_passenger_1, tv_passenger_2, tv_passenger_3,
			tv_children_count, tv_heading_animal_count, tv_animal_1, tv_animal_2, tv_children_1, tv_children_2,
			tv_spinner_1_child_care, tv_spinner_2_child_care, tv_spinner_animal_1, tv_spinner_animal_2,
			tv_pickup_address, tv_drop_address, tv_pu_cross_street, tv_do_cross_street, tv_we_can_pick, tv_rp_Header,
			tv_spinner_pickup, tv_spinner_drop_off, tv_review_date_time, tv_review_animal_count,
			tv_review_animal_count_lbl, tv_review_child_count, tv_review_child_count_lbl, tv_review_pick_address,
			tv_review_pick_cross_street, tv_review_pick_instructions, tv_review_drop_address,
			tv_review_drop_cross_street, tv_review_drop_instructions, tv_review_passenger_count,
			tv_review_pp_seat, tv_review_pg_seat_lbl, tv_review_pg_seat, tv_review_pc_seat_lbl, tv_review_pc_seat,
			tv_review_child1_seat_lbl, tv_review_child1_seat, tv_review_child2_seat_lbl, tv_review_child2_seat,
			tv_review_animal1_seat_lbl, tv_review_animal1_seat, tv_review_animal2_seat_lbl, tv_review_animal2_seat,
			tv_review_callout_detail_lbl, tv_review_callout_detail, tv_review_equipment_lbl, tv_review_equipment_list,
			tv_review_equipment_instructions_lbl, tv_review_equipment_instructions, tv_requested_time,
			tv_time_in_la, tv_time_value, tv_spinner_primary_passenger, tv_spinner_paid_guest1, tv_spinner_paid_guest2,
			tv_primary_passenger_name, tv_review_fare_passengers_lbl, tv_review_fare_passengers,
			tv_review_fare_miles_lbl, tv_review_fare_miles, tv_review_fare_amount, tv_your_requested_time,
			tv_spinner_hour, tv_spinner_minutes, tv_selection_pm, tv_selection_am, tv_call_out_call_me,
			tv_call_out_text_me, tv_call_out_nothing, tv_spinner_personal_care, tv_instruction_Message;
	
	private ImageView iv_spinner_primary_passenger, iv_spinner_paid_guest1, iv_spinner_paid_guest2,
			iv_spinner_personal_care, iv_spinner_animal_1, iv_spinner_animal_2, iv_spinner_1_child_care,
			iv_spinner_2_child_care,iv_hour_spinner, iv_minutes_spinner;

	private TextView tv_header_pick_spinner, tv_header_drop_spinner;

	private TimePicker timePicker;

	/**
	 * Static like the lists above, so the value carries over between instances of this screen.
	 */
	public static String dueTime = "";
	private LinearLayout ll_animal_count, ll_paid_guest_assistant1,
			ll_paid_guest_assistant2, ll_primary_passenger, ll_personal_care_assistant, ll_hour_spinner,
			ll_minutes_spinner;
	private LinearLayout ll_child_1, ll_child_2, ll_adaptive_equipments;

	private RecyclerView rv_adaptive_equipments, rv_time_suggestions;
	private AdaptiveEquipmentAdapter adaptiveEquipmentAdapter;
	private TimeSlotAdapter timeSlotAdapter;
	private SpinnerAdapter pickup_adapter, drop_adapter;
	private Spinner spinner_pickup, spinner_drop_off, hour_spinner, minutes_spinner;
	private Spinner spinner_primary_passenger, spinner_paid_guest1, spinner_paid_guest2, spinner_personal_care,
			spinner_animal_1, spinner_animal_2, spinner_child_1_care, spinner_child_2_care;

	private EditText et_equipment_instructions, et_phone_no_call_out;

	private ArrayAdapter<String> primary_passenger_adapter, paid_guest_adapter, personal_care_adapter, animal_1_adapter,
			animal_2_adapter, child_1_adapter, child_2_adapter;

	private String tokenIDToTrack;
	private String tokenIDBookTripToTrack;
	private String lastResponse;

	public TimerTask ScheduleTimeOfferExpirationTimerTask;
	public int ScheduleTimeOfferExpirationMins = 0;
	public int ScheduleTimeOfferExpirationCode = 124234;

	public int noTimeSuggestions = 1211114;
	public Timer ScheduleTimeOfferExpirationTimer = new Timer();

	private String TSPID = "";
	private View view_header, ll_animal_1, ll_animal_2, ll_children_count;
	private Boolean isReturnTrip = false;
	private Boolean shouldJump = false;
	private Boolean isCountChanged = false;
	private Boolean firstTime = true;
	AccessTrip currentTrip = new AccessTrip();
	String DueTime = "";
	private int callOutStatus;
	Boolean sendRequest = true;
	Boolean isAM = true;
	boolean autoScreenReaderSpeaking = true;

	/**
	 * The hour entries are two-digit, zero-padded strings on a 12-hour clock starting at "12". The
	 * padded values built in onCreate must match them exactly.
	 */
	private final String[] hour_list = new String[]{"12", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11"};
	/**
	 * The minute entries come in five-minute steps only, which is why onCreate rounds minutes
	 * above 54 up to the next hour.
	 */
	private final String[] minutes_list = new String[]{"00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"};

	
	/**
	 * Language and theme are applied before setContentView so the inflated layout picks them up.
	 * In edit mode the booked trip is fetched by company id and confirmation number. Otherwise the
	 * date and time screen is prefilled from the server clock.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		BookingApplication.setMyLanguage(BookingApplication.selected_lang);
		 BookingApplication.setMyTheme(this);
		extras = getIntent().getExtras();

		setContentView(R.layout.activity_trip_reservation);

		wv_previous_trips = findViewById(R.id.wv_previous_trips);
		wv_previous_trips.setVisibility(View.GONE);

		ll_header = findViewById(R.id.ll_header);
		ll_review_trip_fare = findViewById(R.id.ll_review_trip_fare);
		btn_submit = findViewById(R.id.btn_submit);
		ll_time_tab = findViewById(R.id.ll_time_tab);
		ll_address_tab = findViewById(R.id.ll_address_tab);
		ll_passenger_tab = findViewById(R.id.ll_passenger_tab);
		ll_load_tab = findViewById(R.id.ll_load_tab);
		ll_schedule_tab = findViewById(R.id.ll_schedule_tab);
		ll_review_tab = findViewById(R.id.ll_review_tab);
		ll_time_description = findViewById(R.id.ll_time_description);
		ll_date_description = findViewById(R.id.ll_date_description);
		tv_time_in_la = findViewById(R.id.tv_time_in_la);
		tv_time_value = findViewById(R.id.tv_time_value);

		tv_pickup_address = findViewById(R.id.tv_pickup_address);
		tv_drop_address = findViewById(R.id.tv_drop_address);
		tv_pu_cross_street = findViewById(R.id.tv_pu_cross_street);
		tv_do_cross_street = findViewById(R.id.tv_do_cross_street);
		tv_rp_Header = findViewById(R.id.tv_rp_Header);
		tv_selection_am= findViewById(R.id.tv_selection_am);
		tv_selection_pm = findViewById(R.id.tv_selection_pm);
		tv_selection_am.setOnClickListener(this);
		tv_selection_pm.setOnClickListener(this);
		
		et_pu_instructions = findViewById(R.id.tv_pu_instructions);
		et_do_instructions = findViewById(R.id.tv_do_instructions);

		sv_address_info = findViewById(R.id.sv_address_info);
		sv_date_time = findViewById(R.id.sv_date_time);
		sv_passengers_info = findViewById(R.id.sv_passengers_info);
		sv_load_info = findViewById(R.id.sv_load_info);
		sv_call_out_info = findViewById(R.id.sv_call_out_info);
		sv_review_info = findViewById(R.id.sv_review_info);
		sv_login = findViewById(R.id.sv_login);

		iv_one = findViewById(R.id.iv_one);
		iv_two = findViewById(R.id.iv_two);
		iv_three = findViewById(R.id.iv_three);
		iv_four = findViewById(R.id.iv_four);
		iv_five = findViewById(R.id.iv_five);
		iv_six = findViewById(R.id.iv_six);

		setPassengerScreen();

		setSpinners();

		setLoadScreen();

		setCallOutScreen();

		setReviewScreen();

		BookingApplication.getFavorites();
		showTimeScreen();
		showHidePickInstructions();
		showHideDropInstructions();

		BookingApplication.getASIRiderAddresses(true, this);
		setSpinnersData();
		tv_spinner_hour = findViewById(R.id.tv_spinner_hour);;
		tv_spinner_minutes= findViewById(R.id.tv_spinner_minutes);;
		ll_hour_spinner = findViewById(R.id.ll_hour_spinner);
		ll_minutes_spinner = findViewById(R.id.ll_minutes_spinner);
		iv_hour_spinner = findViewById(R.id.iv_spinner_hour);
		iv_minutes_spinner = findViewById(R.id.iv_spinner_minutes);
		iv_hour_spinner.setContentDescription("");
		iv_minutes_spinner.setContentDescription("");
		tv_selection_am.setContentDescription("AM");
		tv_selection_pm.setContentDescription("PM");
		tv_spinner_hour.setOnClickListener(this);
		tv_spinner_minutes.setOnClickListener(this);
		ll_hour_spinner.setOnClickListener(this);
		ll_minutes_spinner.setOnClickListener(this);
		iv_hour_spinner.setOnClickListener(this);
		iv_minutes_spinner.setOnClickListener(this);
		
		// Edit mode expects the "companyId" and "confirmationNumber" extras alongside "editTrip".
		if (extras.getBoolean("editTrip")){
			TSPID = extras.getString("companyId");
			currentTrip.setConfirmationNumber(extras.getString("confirmationNumber"));
			BookingApplication.GetASIBookedTripDetails(TSPID, currentTrip.getConfirmationNumber(), this);
			BookingApplication.showCustomProgress(BookingApplication.callerContext, "Please wait", false);

		}

		else{

			// New reservations default to the next day
			BookingApplication.server_date_time.add(Calendar.DATE, 1);

			// Locale.US keeps the month name in English whatever the device language is.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM dd, yyyy",
					Locale.US);
			System.out.println(simpleDateFormat.format(BookingApplication.server_date_time.getTime()));
			tv_time_in_la.setText(simpleDateFormat.format(BookingApplication.server_date_time.getTime()));
			ll_date_description.setContentDescription("Reservation Date: "+simpleDateFormat.format(BookingApplication.server_date_time.getTime()));

			try {
				int mm = 0;
				// Both branches read the minute of the hour. Calendar.get replaces the deprecated
				// Date.getMinutes on newer API levels.
				if (Build.VERSION.SDK_INT >= 23) {
					mm = BookingApplication.server_date_time.get(Calendar.MINUTE);
				} else {
					mm = BookingApplication.server_date_time.getTime().getMinutes();
				}
				int hh = BookingApplication.server_date_time.get(Calendar.HOUR_OF_DAY);

				// The minute spinner stops at 55, so anything past 54 rolls over to the top of the
				// next hour. For example, 10:57 becomes 11:00.
				if (mm > 54) {
					hh += 1;
					mm = 0;
				}

				// Hours from 12 upward count as PM, and the 24-hour value is folded to 12-hour
				// form. For example, 15 becomes 3 and is shown as "03" PM, while 12 stays "12".
				if (hh >= 12) {
					if (hh > 12)
						hh = hh % 12;
					// performClick runs this activity's onClick for the PM label, the same path as
					// a user tap.
					tv_selection_pm.performClick();
				}
				// A single digit is padded so it matches the list entries. For example, 3 becomes
				// "03".
				selectSpinnerItemByValue(hour_spinner, String.valueOf(hh).length()==1?"0"+hh:String.valueOf(hh));
				selectSpinnerItemByValue(minutes_spinner, String.valueOf(mm).length()==1?"0"+mm:String.valueOf(mm));
				// The final AM/PM choice follows the trip's requested time and overrides the one
				// derived from the server hour above.
				if(currentTrip.getRequestedtime().endsWith("AM"))
				tv_selection_am.performClick();
				else
					tv_selection_pm.performClick();
			}
			catch (Exception e){
				e.printStackTrace();
			}

			// When a login URL is set, the web login screen takes over and the header and submit
			// button are hidden. The instruction message is handled only when there is no login
			// URL.
			if (BookingApplication.LoginURL.length()>7){
				showWebLoginScreen();
				ll_header.setVisibility(View.GONE);
				btn_submit.setVisibility(View.GONE);
			}
			else if (BookingApplication.InstructionExtraInfo.equals(""))
			{
				tv_instruction_Message.setVisibility(View.GONE);
			}
			else
			{
				tv_instruction_Message.setVisibility(View.VISIBLE);
				tv_instruction_Message.setText(BookingApplication.InstructionExtraInfo);

			}
		}
		
		// Shortly after start, clear the time value shown on the date/time screen
		if (firstTime && !extras.getBoolean("editTrip")){
			// The timer fires once, 500 ms after creation. TimerTask runs on the timer's own
			// thread, so the view changes are posted to the UI thread.
			Timer timer = new Timer();
			TimerTask tt = new TimerTask(){
				@Override
				public void run() {
					runOnUiThread(()->{
						// The shown time is cleared only if the date/time screen is visible at
						// that moment. firstTime and the content description are reset either way.
						if (sv_date_time.getVisibility() == View.VISIBLE) {
							tv_time_value.setText("");
						}
						firstTime = false;
						tv_time_value.setContentDescription("");

					});

				}

			};
			timer.schedule(tt, 500);
		}
	}
	
	
	private ImageView iv_one, iv_two, iv_three, iv_four, iv_five, iv_six;
}
