/*
 * Runs a six-step trip booking form in one activity: date and time, pick-up and drop-off,
 * passenger counts, load details, scheduling with call-out, and review. Each step is a ScrollView.
 * A show...Screen method makes one step visible and sets currentStep, the step icons, the header
 * and the button text. continueToNextScreen checks the visible step and either moves on or sends a
 * BookingApplication request. callbackResponseReceived handles the replies by apiCalled code, and
 * status checks repeat every 3 seconds until login succeeds or a tracked status leaves wait. The
 * choices live in currentTrip and in the seat and animal code fields, which the spinners, count
 * buttons and LoadScreenSpinnerUpdates keep in step, while showBookingStatusDialog maps each
 * dialog's buttons to the next action by a reason code.
 */
package itc.booking.mars.activites;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import itc.booking.mars.BookingApplication;
import itc.booking.mars.CallbackResponseListener;
import itc.booking.mars.SpaceServiceEquipmentItem;
import itc.booking.mars.Stand;
import itc.booking.mars.adapters.AdaptiveEquipmentAdapter;
import itc.booking.mars.adapters.SpinnerAdapter;
import itc.booking.mars.adapters.TimeSlotAdapter;
import itc.booking.mars.models.AccessAddress;
import itc.booking.mars.models.AccessTrip;

import ralleren.mars.R;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, spinner-selection, time-change and server-callback listener. One
 * onClick, one onItemSelected and one callbackResponseReceived switch therefore handle every view
 * and every reply, each dispatching on a view id or on the apiCalled code. A new view or request
 * that gets no case in the matching switch has its events ignored, because none of these switches
 * has a default branch.
 */
public class ActivityTripReservation extends Activity implements CallbackResponseListener, TimePicker.OnTimeChangedListener,
		AdapterView.OnItemSelectedListener, View.OnClickListener
{
	/**
	 * Its label follows the step: showReviewScreen sets Update or Schedule Trip and the other
	 * show...Screen methods set Continue. It is hidden together with ll_header while the login
	 * page is up, and shown again when the login status reports Success.
	 */
	private Button btn_submit;
	/**
	 * The launch extras. editTrip, companyId and confirmationNumber are read from them in many
	 * places with no null check, so the activity has to be started with an extras bundle.
	 */
	private Bundle extras;
	/**
	 * wv_previous_trips renders the ExistingBookingMessage HTML through setPreviousTripsData.
	 * webViewLogin loads BookingApplication.LoginURL in showWebLoginScreen after the cookies are
	 * cleared.
	 */
	private WebView wv_previous_trips, webViewLogin;
	/**
	 * Holds the one dialog built by showWebViewDialog, so a second conflict reply closes the first
	 * dialog before showing its own.
	 */
	private Dialog WebDialog;

	/**
	 * ll_header holds the step bar. It is hidden together with btn_submit whenever the login page
	 * replaces the form, and shown again by the login-success branch.
	 */
	private LinearLayout ll_header, ll_time_tab, ll_address_tab, ll_passenger_tab, ll_load_tab, ll_schedule_tab,
			ll_review_tab, ll_time_description, ll_date_description, ll_review_trip_fare;
	/**
	 * One ScrollView per step, plus sv_login. continueToNextScreen, the offer-expiry task and the
	 * first-start timer read which view is VISIBLE to know the current screen. Each show...Screen
	 * method therefore sets all six step views, and a visible sv_login makes every step change
	 * return without acting.
	 */
	private ScrollView sv_address_info, sv_passengers_info, sv_load_info, sv_call_out_info, sv_date_time,
			sv_review_info, sv_login;
	/**
	 * Instruction fields for each end. They are filled from the chosen address, replaced by a
	 * stand's instructions when a stand is selected, and cleared by showHidePickInstructions or
	 * showHideDropInstructions when that end has no stands.
	 */
	private TextView et_pu_instructions, et_do_instructions, tv_instructions_header, tv_adaptive_equipment_header;
	private ImageView iv_spinner_drop_off;
	private ImageView iv_spinner_pickup;

	/**
	 * The step last shown, from 1 to 6, set by the show...Screen methods. The gotoStep methods
	 * only move to steps below it, and the login-success branch picks the header text from it.
	 */
	private int currentStep = 1;

	/**
	 * Stand location texts shown by the pick-up and drop-off spinners. Each list is rebuilt in the
	 * same order as pickStandList or dropStandList, so a spinner position is also an index into
	 * the stand list in spinnerAddressSelection. These two lists are only cleared and refilled,
	 * never reassigned, so the adapters built in setSpinners keep seeing the current entries.
	 */
	private ArrayList<String> pickup_instructions_list = new ArrayList<String>();
	private ArrayList<String> drop_off_instructions_list = new ArrayList<String>();
	/**
	 * Stands for each end. Unlike the location text lists, these references are replaced: by the
	 * parcelable list in a search result and by the swap that prepares a return trip.
	 */
	private ArrayList<Stand> pickStandList = new ArrayList<Stand>();
	private ArrayList<Stand> dropStandList = new ArrayList<Stand>();
	/**
	 * Descriptions shown by the seat spinners (spaceRequirementList) and the animal spinners
	 * (serviceAnimalList). They are filled in the code 51 reply, together with the item lists
	 * below.
	 */
	private ArrayList<String> spaceRequirementList = new ArrayList<String>();
	private ArrayList<String> serviceAnimalList = new ArrayList<String>();
	/**
	 * Items behind the spinner descriptions, added in the same loop step as each description. This
	 * keeps a spinner position read in onItemSelected pointing at the item whose getAbbrv code
	 * matches the visible text.
	 */
	private ArrayList<SpaceServiceEquipmentItem> spaceItemDetailList = new ArrayList<SpaceServiceEquipmentItem>();
	private ArrayList<SpaceServiceEquipmentItem> animalItemDetailList = new ArrayList<SpaceServiceEquipmentItem>();
	/**
	 * Suggested pick-up times, each formatted with BookingApplication.timeFormat and bound to the
	 * TimeSlotAdapter. The list is cleared at the start of every code 55 reply.
	 */
	private ArrayList<String> timeSuggestionList = new ArrayList<String>();
	/**
	 * Static, so one copy is shared by every instance of the activity and survives recreate().
	 * adaptiveEquipmentList holds the ADAPTIVEEQUIPMENT items shown by AdaptiveEquipmentAdapter.
	 * selectedAdaptiveEquipmentList holds getAbbrv codes: in edit mode it is seeded from the trip,
	 * and updateLoadData and showReviewScreen read it.
	 */
	public static ArrayList<SpaceServiceEquipmentItem> adaptiveEquipmentList = new ArrayList<SpaceServiceEquipmentItem>();
	public static ArrayList<String> selectedAdaptiveEquipmentList = new ArrayList<String>();
	/**
	 * Reset to 0 after each time-slot or booking-status reply, just before the slot adapter is
	 * redrawn.
	 */
	public static int selectedPosition = 0;

	/**
	 * Seat codes, each a getAbbrv value from spaceItemDetailList. Apart from freeGuestAbr, they
	 * are written by onItemSelected, by the code 51 reply and by LoadScreenSpinnerUpdates, which
	 * empties the codes of seats hidden for the current counts. All of them go to the slot, fare
	 * and save requests.
	 */
	private String primaryClientAbr = "";
	private String paidGuestAbr1 = "";
	private String paidGuestAbr2 = "";
	private String freeGuestAbr = "";
	private String PCASpaceAbr = "";
	/**
	 * Child codes come from spaceItemDetailList, and animal codes from animalItemDetailList.
	 * updateLoadData packs the non-empty ones into the trip's child and animal arrays.
	 */
	private String child1 = "";
	private String child2 = "";
	private String animal1 = "";
	private String animal2 = "";
	/**
	 * The ScheduleDetailsResponse text from the last ok time-slot reply. makeReservation passes it
	 * unchanged to BookingApplication.saveTrip.
	 */
	private String scheduleDetailsResponse = "";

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
	
	/**
	 * Arrow images beside each dropdown. The ...Clicked helpers set them to up_arrow when a
	 * dropdown opens; they go back to down_arrow on selection, in onNothingSelected and whenever
	 * the window regains focus.
	 */
	private ImageView iv_spinner_primary_passenger, iv_spinner_paid_guest1, iv_spinner_paid_guest2,
			iv_spinner_personal_care, iv_spinner_animal_1, iv_spinner_animal_2, iv_spinner_1_child_care,
			iv_spinner_2_child_care,iv_hour_spinner, iv_minutes_spinner;

	private TextView tv_header_pick_spinner, tv_header_drop_spinner;

	private TimePicker timePicker;

	/**
	 * Static pick-up time used for the trip's Duetime in the scheduling step. showLoadScreen
	 * clears it, and showCalloutScreen sets it to the requested time when time suggestions are
	 * hidden.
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

	/**
	 * et_equipment_instructions mirrors every edit into the trip's load instruction.
	 * et_phone_no_call_out mirrors every edit into the call-out phone and is enabled only while
	 * call or text call-out is chosen.
	 */
	private EditText et_equipment_instructions, et_phone_no_call_out;

	/**
	 * ArrayAdapters over spaceRequirementList, or over serviceAnimalList for the animal spinners.
	 * An ArrayAdapter built from a List keeps that list, so the code 51 reply refills the lists in
	 * place and then notifies each adapter. Both paid-guest spinners share paid_guest_adapter.
	 */
	private ArrayAdapter<String> primary_passenger_adapter, paid_guest_adapter, personal_care_adapter, animal_1_adapter,
			animal_2_adapter, child_1_adapter, child_2_adapter;

	/**
	 * Token from the code 54 reply, sent with every GetAvailableTimeSlotsTrackStatus poll,
	 * including the repeats scheduled while the status is wait.
	 */
	private String tokenIDToTrack;
	/**
	 * Token from the code 58 reply, sent with every GetASITripTrackStatus poll and with the accept
	 * or decline request for a suggested schedule time.
	 */
	private String tokenIDBookTripToTrack;
	/**
	 * Raw JSON text kept for AcceptDeclineTrip. It holds the whole code 59 reply when that reply
	 * offers a SchTimeSuggestion, or the lastresponse field of an accepted code 71 reply.
	 */
	private String lastResponse;

	/**
	 * Fires once, ScheduleTimeOfferExpirationMins after an ok time-slot reply. A TimerTask can be
	 * scheduled only once, so the code 55 branch cancels the old task and builds a new one for
	 * each reply.
	 */
	public TimerTask ScheduleTimeOfferExpirationTimerTask;
	public int ScheduleTimeOfferExpirationMins = 0;
	/**
	 * Reason code for the offer-expired dialog; okayButtonClick matches it to request fresh time
	 * slots. Its value only has to differ from the other reason codes used with
	 * showBookingStatusDialog.
	 */
	public int ScheduleTimeOfferExpirationCode = 124234;

	/**
	 * Reason code for the no-suggestions alert; okayButtonClick matches it to return to the date
	 * step.
	 */
	public int noTimeSuggestions = 1211114;
	/**
	 * One shared Timer thread for the offer expiry. onDestroy cancels the pending task and purges
	 * it from this Timer's queue.
	 */
	public Timer ScheduleTimeOfferExpirationTimer = new Timer();

	/**
	 * Company id sent with the slot, fare and save requests. It is set only from the companyId
	 * extra when an existing trip is edited.
	 */
	private String TSPID = "";
	private View view_header, ll_animal_1, ll_animal_2, ll_children_count;
	/**
	 * isReturnTrip is set when a return trip is started from the booking-status dialog. The next
	 * Continue on the date step then requests time slots at once instead of showing the address
	 * step, and clears the flag.
	 */
	private Boolean isReturnTrip = false;
	/**
	 * shouldJump turns true once the scheduling or review step has been shown. From then on,
	 * Continue on the date and address steps goes straight to getAvailableTime, and so does
	 * Continue on the passenger step when no count changed.
	 */
	private Boolean shouldJump = false;
	/**
	 * isCountChanged is set by every count button and reset by showLoadScreen and
	 * showReviewScreen. While it is true, the passenger step continues to the load step even after
	 * shouldJump is set, so the load spinners match the new counts.
	 */
	private Boolean isCountChanged = false;
	/**
	 * firstTime is cleared by the first-start timer in onCreate.
	 */
	private Boolean firstTime = true;
	/**
	 * The trip being built or edited. Every step writes into it and every request sends it;
	 * onDestroy sets it to null.
	 */
	AccessTrip currentTrip = new AccessTrip();
	/**
	 * Date and time shown on the review step, in the form "<date> @ <time>".
	 */
	String reviewDateTime = "";
	/**
	 * Call-out choice set by the three call-out buttons: 0 none, 1 call me, 2 text me. A value of
	 * 0 skips the phone-number check in continueToNextScreen, and showReviewScreen picks its label
	 * from this value.
	 */
	private int callOutStatus;
	/**
	 * False right after an edited trip's details are loaded onto the review step; every
	 * show...Screen method except showReviewScreen sets it back to true. While it is false, Update
	 * on the review step only shows an alert, so an edited trip is sent only after some step is
	 * revisited.
	 */
	Boolean sendRequest = true;
	/**
	 * Chooses the " AM" or " PM" suffix when an hour or minute is picked; set by the AM and PM
	 * buttons.
	 */
	Boolean isAM = true;
	/**
	 * True until 13 seconds after a resume. While it is true, hourSelectionAccessibilityMessage
	 * leaves the spoken descriptions unchanged.
	 */
	boolean autoScreenReaderSpeaking = true;

	/**
	 * Values are compared as text by selectSpinnerItemByValue, so callers pad to two digits: hour
	 * 5 must be passed as "05". "12" comes first, so both noon and the midnight hour select index
	 * 0.
	 */
	private final String[] hour_list = new String[]{"12", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11"};
	/**
	 * Five-minute steps only. A minute that is not a multiple of 5 has no match, so
	 * selectSpinnerItemByValue leaves the minutes spinner where it was: a server time of 14:37
	 * gives "37" and changes nothing. Callers round minutes above 54 up to the next hour.
	 */
	private final String[] minutes_list = new String[]{"00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"};

	
	/**
	 * Binds the screens, starts the requests that feed them and preselects the date and time. An
	 * edit loads the booked trip; a new booking defaults to the next day at the current server
	 * time. The set...Screen helpers run before showTimeScreen and the showHide...Instructions
	 * calls because those read the views the helpers bind.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		BookingApplication.setMyLanguage(BookingApplication.selected_lang);
		 BookingApplication.setMyTheme(this);
		extras = getIntent().getExtras();

		setContentView(R.layout.activity_trip_reservation);

		// Stays hidden until setPreviousTripsData receives a message of five or more characters.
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
		// AM and PM get their listeners early because the preselection below clicks them. Their
		// onClick cases read hour_spinner, which setSpinnersData binds before that happens.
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

		// Step icons across the top. Each show...Screen method sets the reached steps to the
		// filled drawable and the rest to grey.
		iv_one = findViewById(R.id.iv_one);
		iv_two = findViewById(R.id.iv_two);
		iv_three = findViewById(R.id.iv_three);
		iv_four = findViewById(R.id.iv_four);
		iv_five = findViewById(R.id.iv_five);
		iv_six = findViewById(R.id.iv_six);

		// Each set...Screen helper binds one step's views and listeners. setLoadScreen also binds
		// tv_instruction_Message, which the new-booking branch below writes.
		setPassengerScreen();

		setSpinners();

		setLoadScreen();

		// setCallOutScreen ends by clicking the no-call-out option, which leaves the phone field
		// disabled until call or text is chosen.
		setCallOutScreen();

		setReviewScreen();

		BookingApplication.getFavorites();
		// Opens on the date step unless the login page is already visible, in which case
		// showTimeScreen does nothing.
		showTimeScreen();
		showHidePickInstructions();
		showHideDropInstructions();

		BookingApplication.getASIRiderAddresses(true, this);
		// Binds the hour and minute spinners. The text, container and arrow views bound below all
		// open these two dropdowns through onClick.
		setSpinnersData();
		tv_spinner_hour = findViewById(R.id.tv_spinner_hour);;
		tv_spinner_minutes= findViewById(R.id.tv_spinner_minutes);;
		ll_hour_spinner = findViewById(R.id.ll_hour_spinner);
		ll_minutes_spinner = findViewById(R.id.ll_minutes_spinner);
		iv_hour_spinner = findViewById(R.id.iv_spinner_hour);
		iv_minutes_spinner = findViewById(R.id.iv_spinner_minutes);
		// The arrow descriptions start empty; hourSelectionAccessibilityMessage fills them once
		// autoScreenReaderSpeaking is off.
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
		
		// Edit mode: the company id and confirmation number come from the launch extras, and the
		// progress dialog stays up until a reply dismisses it.
		if (extras.getBoolean("editTrip")){
			TSPID = extras.getString("companyId");
			currentTrip.setConfirmationNumber(extras.getString("confirmationNumber"));
			BookingApplication.GetASIBookedTripDetails(TSPID, currentTrip.getConfirmationNumber(), this);
			BookingApplication.showCustomProgress(BookingApplication.callerContext, "Please wait", false);

		}

		else{

			// New reservations default to the next day
			BookingApplication.server_date_time.add(Calendar.DATE, 1);

			// Locale.US fixes the month name. This same label text is later joined with the time
			// to form the requested and due times sent to the server, so every date label in the
			// class uses this pattern.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM dd, yyyy",
					Locale.US);
			System.out.println(simpleDateFormat.format(BookingApplication.server_date_time.getTime()));
			tv_time_in_la.setText(simpleDateFormat.format(BookingApplication.server_date_time.getTime()));
			ll_date_description.setContentDescription("Reservation Date: "+simpleDateFormat.format(BookingApplication.server_date_time.getTime()));

			// Preselects the spinners from the server time, rounded to the lists' steps. Example:
			// 23:57 gives mm 57, so hh becomes 24 and mm 0; 24 is above 12, so hh becomes 24 % 12
			// = 0, PM is clicked, and the hour ends as "12" with minute "00". At 14:35 the result
			// is "02", "35" and PM.
			try {
				int mm = 0;
				// From API 23 the minute is read through Calendar; older releases use the
				// deprecated Date.getMinutes.
				if (Build.VERSION.SDK_INT >= 23) {
					mm = BookingApplication.server_date_time.get(Calendar.MINUTE);
				} else {
					mm = BookingApplication.server_date_time.getTime().getMinutes();
				}
				int hh = BookingApplication.server_date_time.get(Calendar.HOUR_OF_DAY);

				if (mm > 54) {
					hh += 1;
					mm = 0;
				}

				if (hh >= 12) {
					if (hh > 12)
						hh = hh % 12;
					tv_selection_pm.performClick();
				}
				// The list has no "00": the midnight hour, or 23:55 rolled over to 24, is "12".
				if (hh == 0)
					hh = 12;
				selectSpinnerItemByValue(hour_spinner, String.valueOf(hh).length()==1?"0"+hh:String.valueOf(hh));
				selectSpinnerItemByValue(minutes_spinner, String.valueOf(mm).length()==1?"0"+mm:String.valueOf(mm));
				// Finally, AM or PM is clicked from the suffix of the trip's requested time, which
				// overrides the PM chosen above when that text ends with AM. An exception anywhere
				// in this block only skips the rest of the preselection; the date label is already
				// set.
				if(currentTrip.getRequestedtime().endsWith("AM"))
				tv_selection_am.performClick();
				else
					tv_selection_pm.performClick();
			}
			catch (Exception e){
				e.printStackTrace();
			}

			// A LoginURL longer than 7 characters swaps the form for the login web view, and the
			// header and submit button stay hidden until the login-success branch restores them.
			// Otherwise the instruction banner shows InstructionExtraInfo when it is not empty.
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
			// The task runs on the Timer's own thread, so the view changes go through
			// runOnUiThread. Clearing the text undoes the preselection clicks above, so Continue
			// answers "Please select pickup time." until the user picks an hour, minute or AM/PM
			// again.
			Timer timer = new Timer();
			TimerTask tt = new TimerTask(){
				@Override
				public void run() {
					runOnUiThread(()->{
						if (sv_date_time.getVisibility() == View.VISIBLE) {
							tv_time_value.setText("");
						}
						firstTime = false;
						tv_time_value.setContentDescription("");

					});

				}

			};
			// Runs once, 500 ms after creation. Edited trips skip it because their time comes from
			// the booked trip.
			timer.schedule(tt, 500);
		}
	}
	
	
	private ImageView iv_one, iv_two, iv_three, iv_four, iv_five, iv_six;
	// Delayed accessibility announcements and focus events run on the UI thread, with no thread
	// of their own.
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Nothing removes an earlier post, so each resume adds one more task. The task turns
     * autoScreenReaderSpeaking off and then labels the hour and minute views with their current
     * values.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        final Runnable task = () -> {
            autoScreenReaderSpeaking = false;
            hourSelectionAccessibilityMessage(tv_spinner_hour, "Selected hour ", ll_hour_spinner, iv_hour_spinner);
            hourSelectionAccessibilityMessage(tv_spinner_minutes, "Selected Minute ", ll_minutes_spinner, iv_minutes_spinner);
        };
        // The task runs on the UI thread 13 seconds after resume.
        uiHandler.postDelayed(task, 13000);
    }

    /**
     * Builds the prefix plus the label's text: "Selected hour " and "07" give "Selected hour 07".
     * When the label still contains "Hour" or "Minutes", only the prefix is used. All three views
     * get the same description, and only after autoScreenReaderSpeaking is false; before that the
     * call has no effect.
     */
    private void hourSelectionAccessibilityMessage(TextView tv_spinner, String prefix, LinearLayout ll_spinner, ImageView iv_spinner) {
        String selected_hour_minute = prefix + (tv_spinner.getText().toString().contains("Hour") || tv_spinner.getText().toString().contains("Minutes") ? "" : tv_spinner.getText().toString());
        if (!autoScreenReaderSpeaking) {
            runOnUiThread(() -> {
                ll_spinner.setContentDescription(selected_hour_minute);
                tv_spinner.setContentDescription(selected_hour_minute);
                iv_spinner.setContentDescription(selected_hour_minute);
            });
        }
    }

    /**
     * Both spinners get ArrayAdapters over the fixed hour and minute arrays, so
     * selectSpinnerItemByValue can cast their adapters. This activity is their listener, and its
     * spinner_hour and spinner_minutes cases rebuild tv_time_value.
     */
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

    /**
     * Hands the new intent to BookingApplication.handleIntent before the framework's own handling.
     */
    @Override
    public void onNewIntent(Intent intent) {
        BookingApplication.handleIntent(this, intent);
        super.onNewIntent(intent);
    }

    /**
     * Fills the screens from a loaded trip: the date and time from its Duetime, the load
     * instructions, the call-out phone and medium, and the passenger, child and animal counts.
     * Each count is restored by clicking the matching button, so the click handlers also restyle
     * the buttons and write the counts back. A Duetime that newFormat cannot parse skips the whole
     * fill.
     */
    private void loadTripData() {
        try {
            // Overwrites the shared BookingApplication.server_date_time with the trip's due time,
            // so the date labels below show the trip's day.
            BookingApplication.server_date_time.setTime(BookingApplication.newFormat.parse(currentTrip.getDuetime()));
            SimpleDateFormat simpleDateFormatv = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
            System.out.println(simpleDateFormatv.format(BookingApplication.server_date_time.getTime()));
            tv_time_in_la.setText(simpleDateFormatv.format(BookingApplication.server_date_time.getTime()));
            ll_date_description.setContentDescription("Reservation Date: " + simpleDateFormatv.format(BookingApplication.server_date_time.getTime()));
            tv_time_value.setText(BookingApplication.timeFormat.format(BookingApplication.server_date_time.getTime()));
            if (tv_time_value.getText().toString().isEmpty()) {
                tv_time_value.setContentDescription("");
            } else {
                tv_time_value.setContentDescription("Selected Time: " + tv_time_value.getText().toString());
            }
            ll_time_description.setContentDescription("Reservation Time: " + BookingApplication.timeFormat.format(BookingApplication.server_date_time.getTime()));
            // reviewDateTime joins the "MMMM dd, yyyy" date and the timeFormat time with " @ ".
            reviewDateTime = simpleDateFormatv.format(BookingApplication.server_date_time.getTime()) + " @ " + BookingApplication.timeFormat.format(BookingApplication.server_date_time.getTime());
            et_equipment_instructions.setText(currentTrip.getLoadInstruction());
            et_phone_no_call_out.setText(currentTrip.getCalloutfirstphone());
            // Same rounding as onCreate: 16:58 gives hour 17 and minute 0, then 17 % 12 = 5, so
            // "05" and "00" with PM clicked. The AM or PM click after the spinners follows the
            // requested time's suffix.
            try {
                int minutes = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    minutes = BookingApplication.server_date_time.get(Calendar.MINUTE);
                } else {
                    minutes = BookingApplication.server_date_time.getTime().getMinutes();
                }
                int hour = BookingApplication.server_date_time.get(Calendar.HOUR_OF_DAY);
                if (minutes > 54) {
                    hour++;
                    minutes = 0;
                }
                if (hour >= 12) {
                    if (hour > 12) {
                        hour = hour % 12;
                    }
                    tv_selection_pm.performClick();
                }
                selectSpinnerItemByValue(hour_spinner, String.valueOf(hour).length() == 1 ? "0" + hour : String.valueOf(hour));
                selectSpinnerItemByValue(minutes_spinner, String.valueOf(minutes).length() == 1 ? "0" + minutes : String.valueOf(minutes));

                if (currentTrip.getRequestedtime().endsWith("AM")) {
                    tv_selection_am.performClick();
                } else {
                    tv_selection_pm.performClick();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The medium is matched without regard to case. Any value other than NONE, VOICE or
            // TEXT keeps the no-call-out choice that setCallOutScreen made.
            if (currentTrip.getCalloutfirstmedium().equalsIgnoreCase("NONE")) {
                tv_call_out_nothing.performClick();
            } else if (currentTrip.getCalloutfirstmedium().equalsIgnoreCase("VOICE")) {
                tv_call_out_call_me.performClick();
            } else if (currentTrip.getCalloutfirstmedium().equalsIgnoreCase("TEXT")) {
                tv_call_out_text_me.performClick();
            }
            // Passengers are clicked before children and animals: the one-passenger click forces
            // no children, and the two- and three-passenger clicks re-click the children and
            // animal buttons from the stored counts. Example: 2 passengers with 2 stored children
            // clicks one child, because two is hidden for two passengers, so the children check
            // below clicks one child again.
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

            // Recomputes which load spinners are visible and gives default codes to seats the
            // restored counts need.
            UpdateLoadScreenViews();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only binds the review views; showReviewScreen fills them each time the step is shown. A
     * failed lookup is printed and leaves the later views unbound.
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
     * Removes all WebView cookies before the login page loads, so it starts without an earlier
     * session. From API 22 CookieManager removes and flushes directly; older releases go through
     * CookieSyncManager.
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

    /**
     * Shows the login page over the form. While sv_login is visible, every show...Screen method
     * and continueToNextScreen return without acting. GetLoginStatus starts the status checks that
     * the code 57 branch repeats every 3 seconds until Success.
     */
    private void showWebLoginScreen() {
        sv_login.setVisibility(View.VISIBLE);
        tv_rp_Header.setText("Login");
        webViewLogin = findViewById(R.id.web_view_login);
        clearCookies(this);
        webViewLogin.setWebViewClient(new WebViewClient());
        webViewLogin.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = webViewLogin.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Mixed HTTP content is refused from API 21, where the setting exists.
        if (Build.VERSION.SDK_INT > 20) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webViewLogin.loadUrl(BookingApplication.LoginURL);
        BookingApplication.GetLoginStatus(this);
    }


    /**
     * Binds the scheduling step: the time-suggestion grid, the call-out phone field with its dash
     * formatter, and the three call-out buttons.
     */
    private void setCallOutScreen() {
        tv_requested_time = findViewById(R.id.tv_requested_time);
        tv_we_can_pick = findViewById(R.id.tv_we_can_pick);
        tv_your_requested_time = findViewById(R.id.tv_your_requested_time);
        rv_time_suggestions = findViewById(R.id.rv_time_suggestions);
        rv_time_suggestions.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        timeSlotAdapter = new TimeSlotAdapter(this, timeSuggestionList);
        rv_time_suggestions.setAdapter(timeSlotAdapter);

        // Replaces the horizontal LinearLayoutManager set above, so the suggestions are laid out
        // in a 3-column grid.
        rv_time_suggestions.setLayoutManager(new GridLayoutManager(this, 3));


        et_phone_no_call_out = findViewById(R.id.et_phone_no_call_out);
        et_phone_no_call_out.addTextChangedListener(new TextWatcher() {
            // Length before each edit. afterTextChanged formats only when the text grew, so
            // deletions are never reformatted.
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
                    // Example: typing 5, 5, 5 gives "555", and a dash is appended to make "555-".
                    // After 1, 2, 3 the length is 7 and another dash follows, giving "555-123-".
                    // Each append or insert edits the same Editable and re-enters this watcher; on
                    // that pass the dash is already in place, so nothing more is added.
                    if (editable.length() == 3 || editable.length() == 7) {
                        editable.append("-");
                    }

                    if (editable.length() > 3) {
                        if (Character.isDigit(editable.charAt(3))) {
                            editable.insert(3, "-");
                        }
                    }

                    if (editable.length() > 7) {
                        if (Character.isDigit(editable.charAt(7))) {
                            editable.insert(7, "-");
                        }
                    }

                }
                // Every edit, deletions included, is stored as the trip's call-out phone.
                currentTrip.setCalloutfirstphone(editable.toString());
            }
        });
        // New bookings prefill the phone field from BookingApplication.phoneNumber without its
        // first two characters. Edits get the trip's own phone in loadTripData instead.
        if (!extras.getBoolean("editTrip")) {
            et_phone_no_call_out.setText(BookingApplication.phoneNumber.substring(2));
        }

        tv_call_out_nothing = findViewById(R.id.tv_call_out_nothing);
        tv_call_out_call_me = findViewById(R.id.tv_call_out_call_me);
        tv_call_out_text_me = findViewById(R.id.tv_call_out_text_me);
        tv_call_out_nothing.setOnClickListener(this);
        tv_call_out_call_me.setOnClickListener(this);
        tv_call_out_text_me.setOnClickListener(this);
        // The default call-out is none, which disables the phone field.
        tv_call_out_nothing.performClick();
    }

	/**
	 * Binds the load step: the instructions field, the primary passenger name, the
	 * adaptive-equipment grid, and each seat and animal spinner with its text, arrow and container
	 * views. Any exception is printed and leaves the remaining views unbound.
	 */
	private void setLoadScreen(){
		try {
			ll_primary_passenger = findViewById(R.id.ll_primary_passenger);
			ll_personal_care_assistant = findViewById(R.id.ll_personal_care_assistant);
			ll_paid_guest_assistant1 = findViewById(R.id.ll_paid_guest_assistant1);
			ll_paid_guest_assistant2 = findViewById(R.id.ll_paid_guest_assistant2);
			ll_child_1 = findViewById(R.id.ll_child_1);
			ll_child_2 = findViewById(R.id.ll_child_2);
			ll_adaptive_equipments =  findViewById(R.id.ll_adaptive_equipments);
			et_equipment_instructions = findViewById(R.id.et_equipment_instructions);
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
					// Keeps the trip's load instruction in step with every edit; getAvailableTime
					// copies the field once more before sending.
					currentTrip.setLoadInstruction(s.toString());
				}
			});
			ll_animal_1 = findViewById(R.id.ll_animal_1);
			ll_animal_2 = findViewById(R.id.ll_animal_2);
			tv_primary_passenger_name = findViewById(R.id.tv_primary_passenger_name);
			// The primary passenger is the signed-in user, shown by name; only that passenger's
			// space requirement is chosen.
			tv_primary_passenger_name.setText(BookingApplication.userName);
			
			tv_primary_passenger_name.setContentDescription("Primary Passenger is "+BookingApplication.userName);
			rv_adaptive_equipments = findViewById(R.id.rv_adaptive_equipments);
			// The adapter gets the static adaptiveEquipmentList, which the code 51 reply refills
			// in place.
			adaptiveEquipmentAdapter = new AdaptiveEquipmentAdapter(this,adaptiveEquipmentList);
			rv_adaptive_equipments.setAdapter(adaptiveEquipmentAdapter);
			//Making Number of columns 3.....
			
			rv_adaptive_equipments.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL, false));
			GridLayoutManager layoutManager = new GridLayoutManager(this,3);
			rv_adaptive_equipments.setLayoutManager(layoutManager);

			tv_instruction_Message = findViewById(R.id.tv_instruction_Message);

			/// Setting Primary Passenger spinner
			
			tv_spinner_primary_passenger = findViewById(R.id.tv_spinner_primary_passenger);
			tv_spinner_primary_passenger.setOnClickListener(this);
			
			rl_primary_passenger_spinner = findViewById(R.id.rl_primary_passenger_spinner);
			rl_primary_passenger_spinner.setOnClickListener(this);
			iv_spinner_primary_passenger = findViewById(R.id.iv_spinner_primary_passenger);
			iv_spinner_primary_passenger.setOnClickListener(this);
			spinner_primary_passenger = findViewById(R.id.spinner_primary_passenger);
			// Every seat spinner except the animal ones is backed by spaceRequirementList, so all
			// of them offer the same space options.
			primary_passenger_adapter = new ArrayAdapter<String>(ActivityTripReservation.this,android.R.layout.simple_spinner_item, spaceRequirementList);
			primary_passenger_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_primary_passenger.setAdapter(primary_passenger_adapter);
			spinner_primary_passenger.setOnItemSelectedListener(ActivityTripReservation.this);
		
			
			/// Personal care Assistant Spinner
			tv_spinner_personal_care = findViewById(R.id.tv_spinner_personal_care);
			tv_spinner_personal_care.setOnClickListener(this);
			
			rl_personal_care_spinner = findViewById(R.id.rl_personal_care_spinner);
			rl_personal_care_spinner.setOnClickListener(this);
			iv_spinner_personal_care = findViewById(R.id.iv_spinner_personal_care);
			iv_spinner_personal_care.setOnClickListener(this);
			spinner_personal_care = findViewById(R.id.spinner_personal_care);
			personal_care_adapter = new ArrayAdapter<String>(ActivityTripReservation.this,android.R.layout.simple_spinner_item, spaceRequirementList);
			personal_care_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_personal_care.setAdapter(personal_care_adapter);
			spinner_personal_care.setOnItemSelectedListener(ActivityTripReservation.this);
			
			 
			 
				
			/// Paid Guest Assistant spinner Setting
			tv_spinner_paid_guest1 = findViewById(R.id.tv_spinner_paid_guest1);
			tv_spinner_paid_guest1.setOnClickListener(this);
			tv_spinner_paid_guest2 = findViewById(R.id.tv_spinner_paid_guest2);
			tv_spinner_paid_guest2.setOnClickListener(this);
			rl_primary_paid_guest = findViewById(R.id.rl_paid_guest_spinner);
			rl_primary_paid_guest.setOnClickListener(this);
			iv_spinner_paid_guest1 = findViewById(R.id.iv_spinner_paid_guest1);
			iv_spinner_paid_guest1.setOnClickListener(this);
			iv_spinner_paid_guest2 = findViewById(R.id.iv_spinner_paid_guest2);
			iv_spinner_paid_guest2.setOnClickListener(this);
			spinner_paid_guest1 = findViewById(R.id.spinner_paid_guest1);
			spinner_paid_guest2 = findViewById(R.id.spinner_paid_guest2);
			// Both paid-guest spinners share this adapter and list; each stores its own code from
			// its position in onItemSelected.
			paid_guest_adapter = new ArrayAdapter<String>(ActivityTripReservation.this,android.R.layout.simple_spinner_item, spaceRequirementList);
			paid_guest_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_paid_guest1.setAdapter(paid_guest_adapter);
			spinner_paid_guest1.setOnItemSelectedListener(ActivityTripReservation.this);
			
			spinner_paid_guest2.setAdapter(paid_guest_adapter);
			spinner_paid_guest2.setOnItemSelectedListener(ActivityTripReservation.this);
			
			
			
			/// Setting Child_1 care in spinner
			
			tv_spinner_1_child_care = findViewById(R.id.tv_spinner_1_child_care);
			tv_spinner_1_child_care.setOnClickListener(this);
			rl_child_1_care_spinner = findViewById(R.id.rl_child_1_care_spinner);
			rl_child_1_care_spinner.setOnClickListener(this);
			iv_spinner_1_child_care = findViewById(R.id.iv_spinner_1_child_care);
			iv_spinner_1_child_care.setOnClickListener(this);
			
			spinner_child_1_care = findViewById(R.id.spinner_child_1_care);
			child_1_adapter = new ArrayAdapter<String>(ActivityTripReservation.this,android.R.layout.simple_spinner_item, spaceRequirementList);
			child_1_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_child_1_care.setAdapter(child_1_adapter);
			spinner_child_1_care.setOnItemSelectedListener(ActivityTripReservation.this);
			
			/// Setting Child_2 care in spinner
			
			tv_spinner_2_child_care = findViewById(R.id.tv_spinner_2_child_care);
			tv_spinner_2_child_care.setOnClickListener(this);
			rl_child_2_care_spinner = findViewById(R.id.rl_child_2_care_spinner);
			rl_child_2_care_spinner.setOnClickListener(this);
			iv_spinner_2_child_care = findViewById(R.id.iv_spinner_2_child_care);
			iv_spinner_2_child_care.setOnClickListener(this);
			
			
			
			spinner_child_2_care = findViewById(R.id.spinner_child_2_care);
			child_2_adapter = new ArrayAdapter<String>(ActivityTripReservation.this,android.R.layout.simple_spinner_item, spaceRequirementList);
			child_2_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_child_2_care.setAdapter(child_2_adapter);
			spinner_child_2_care.setOnItemSelectedListener(ActivityTripReservation.this);
			
			/// Animal_1  spinner     selection
			tv_spinner_animal_1 = findViewById(R.id.tv_spinner_animal_1);
			tv_spinner_animal_1.setOnClickListener(this);
			rl_animal_1_spinner = findViewById(R.id.rl_animal_1_spinner);
			rl_animal_1_spinner.setOnClickListener(this);
			iv_spinner_animal_1 = findViewById(R.id.iv_spinner_animal_1);
			iv_spinner_animal_1.setOnClickListener(this);
			
			spinner_animal_1 = findViewById(R.id.spinner_animal_1);
			// The animal spinners show serviceAnimalList, and their positions index
			// animalItemDetailList.
			animal_1_adapter = new ArrayAdapter<String>(ActivityTripReservation.this,android.R.layout.simple_spinner_item, serviceAnimalList);
			animal_1_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_animal_1.setAdapter(animal_1_adapter);
			spinner_animal_1.setOnItemSelectedListener(ActivityTripReservation.this);
			
			
			/// Animal_2  spinner     selection
			tv_spinner_animal_2 = findViewById(R.id.tv_spinner_animal_2);
			tv_spinner_animal_2.setOnClickListener(this);
			rl_animal_2_spinner = findViewById(R.id.rl_animal_2_spinner);
			rl_animal_2_spinner.setOnClickListener(this);
			iv_spinner_animal_2 = findViewById(R.id.iv_spinner_animal_2);
			iv_spinner_animal_2.setOnClickListener(this);
			
			spinner_animal_2 = findViewById(R.id.spinner_animal_2);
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
		ll_animal_count = findViewById(R.id.ll_animal_count);
		ll_children_count = findViewById(R.id.ll_children_count);
		tv_children_count = findViewById(R.id.tv_children_count);
		tv_passenger_1 = findViewById(R.id.tv_passenger_1);
		tv_passenger_2 = findViewById(R.id.tv_passenger_2);
		tv_passenger_3 = findViewById(R.id.tv_passenger_3);
		tv_children_none = findViewById(R.id.tv_children_none);
		tv_children_1 = findViewById(R.id.tv_children_1);
		tv_children_2 = findViewById(R.id.tv_children_2);
		tv_animal_none = findViewById(R.id.tv_animal_none);
		tv_animal_1 = findViewById(R.id.tv_animal_1);
		tv_animal_2 = findViewById(R.id.tv_animal_2);
		tv_heading_animal_count = findViewById(R.id.tv_heading_animal_count);

		tv_passenger_1.setOnClickListener(this);
		tv_passenger_2.setOnClickListener(this);
		tv_passenger_3.setOnClickListener(this);
		tv_children_none.setOnClickListener(this);
		tv_children_1.setOnClickListener(this);
		tv_children_2.setOnClickListener(this);
		tv_animal_none.setOnClickListener(this);
		tv_animal_1.setOnClickListener(this);
		tv_animal_2.setOnClickListener(this);
		// The children row appears only after two or three passengers are picked; the passenger
		// cases in onClick show and hide it.
		tv_children_count.setVisibility(View.GONE);
		ll_children_count.setVisibility(View.GONE);
		
		} catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Parses HTML into styled text: from API 24 with FROM_HTML_MODE_COMPACT, earlier with the
	 * one-argument call.
	 */
	private Spanned getSpannedText(String text) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT);
		} else {
			return Html.fromHtml(text);
		}
	}
	
	/**
	 * Drops the trip and cancels a pending offer-expiry task, so that task's dialog cannot fire
	 * after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		currentTrip = null;
		if (ScheduleTimeOfferExpirationTimerTask != null) {
			ScheduleTimeOfferExpirationTimerTask.cancel();
			ScheduleTimeOfferExpirationTimer.purge();
			ScheduleTimeOfferExpirationTimerTask = null;
		}
	}
	
	/**
	 * Marks the app as minimized when the user leaves; onResume clears the flag.
	 */
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		BookingApplication.isMinimized = true;
	}
	
	
	/**
	 * Registers this activity as BookingApplication.callerContext and currentCallbackListener on
	 * every resume. The dialogs here are built on callerContext and progress dialogs are shown on
	 * it, so it has to point at the visible screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		BookingApplication.callerContext = this;
		BookingApplication.currentCallbackListener = this;
		BookingApplication.isMinimized = false;
	}
	
	
	/**
	 * Back asks for confirmation instead of leaving; the dialog's Yes calls finish().
	 */
	@Override
	public void onBackPressed() {
		cancelBooking(null);
	}

    /**
     * Handles replies in three layers. A non-empty TimeWindowViolationMessage shows a closing
     * alert for any call. A LoginURL of 7 or more characters then shows the login page for any
     * call. Otherwise the apiCalled code picks a branch. Every reply without a violation message
     * overwrites BookingApplication.LoginURL, with an empty string when the key is absent.
     * JSONExceptions from the first two layers are caught here, and each branch has its own catch.
     */
    @Override
    public void callbackResponseReceived(int apiCalled, Activity callingActivity, JSONObject jsonResponse, List<Address> addressList, boolean isSuccess) {
        try {

            String message = jsonResponse.has("TimeWindowViolationMessage") ? jsonResponse.getString("TimeWindowViolationMessage") : "";

            if (message.equals(""))
            {
                BookingApplication.LoginURL = jsonResponse.has("LoginURL") ? jsonResponse.getString("LoginURL") : "";
                if (BookingApplication.LoginURL.length() < 7) {
                    // Code 62 carries a booked trip's details. On success with no violation or
                    // message text, the trip is parsed, address details are requested for both
                    // ends, and the screens are filled and opened on the review step.
                    if (apiCalled == 62)
                    {
                        try {
                            if (isSuccess) {
                                String violationMessage = jsonResponse.has("TimeWindowViolationMessage") ? jsonResponse.getString("TimeWindowViolationMessage") : "";

                                String replyMessage = jsonResponse.has("Message") ? jsonResponse.getString("Message") : "";

                                if (violationMessage.equals("") && replyMessage.equals(""))
                                {
                                    // fromJSON throws when TripDetail or one of its keys is
                                    // missing, so nothing below runs.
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
                                            currentTrip.getDropoffAddress().getAddressRowID(),
                                            currentTrip.getDropoffAddress().getAddressTSPType(), ActivityTripReservation.this);

                                    if (!BookingApplication.customProgressDialog.isShowing())
                                        BookingApplication.showCustomProgress(BookingApplication.callerContext, "Please wait", false);

                                    // Set before loadTripData and showReviewScreen, because the
                                    // review's fare-passenger count reads paidGuestAbr1.
                                    paidGuestAbr1 = currentTrip.getPaid_guest_space_abbr1();
                                    paidGuestAbr2 = currentTrip.getPaid_guest_space_abbr2();

                                    loadTripData();

                                    showReviewScreen();

                                    // Keeps Update from sending until the user revisits a step,
                                    // since the review now only shows the stored trip.
                                    sendRequest = false;
                                }
                            } else {
                                // Failure shows TimeWindowViolationHeader and ReasonPhrase with
                                // reason -1, whose OK closes the activity. A reply missing either
                                // key throws, and the catch only prints it.
                                showBookingStatusDialog(-1, jsonResponse.getString("TimeWindowViolationHeader"), jsonResponse.getString("ReasonPhrase"), false, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (apiCalled == 51) {

                        if (jsonResponse != null) {
                            try {
                                // Code 51 carries the space, animal and equipment items in
                                // SourceData. An empty array changes nothing; otherwise the lists
                                // and the selected equipment are rebuilt and the spinners
                                // reselected.
                                JSONArray sourceData = jsonResponse.getJSONArray("SourceData");
                                if (sourceData.length() > 0) {

                                    serviceAnimalList.clear();
                                    spaceRequirementList.clear();
                                    adaptiveEquipmentList.clear();
                                    selectedAdaptiveEquipmentList.clear();


                                    // In edit mode the trip's selected equipment is read back from
                                    // its stored JSON array text.
                                    if(extras.getBoolean("editTrip"))
                                    {
                                        JSONArray arrayOfSelectedItems = new JSONArray(currentTrip.getAdaptive_equipment_list());

                                        for(int i=0;i<arrayOfSelectedItems.length();i++)
                                            selectedAdaptiveEquipmentList.add(arrayOfSelectedItems.getString(i));
                                    }

                                    spaceItemDetailList.clear();
                                    animalItemDetailList.clear();

                                    // Items are sorted by getType, compared without regard to
                                    // case; items of any other type are dropped. Descriptions and
                                    // items are added together, which keeps each description list
                                    // aligned with its item list.
                                    for (int i = 0;i < sourceData.length();i++) {

                                        SpaceServiceEquipmentItem item = new SpaceServiceEquipmentItem();
                                        item.fromJson(sourceData.getJSONObject(i));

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


                                    // Notifies after all lists are filled, so each spinner redraws
                                    // once with the full set.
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

                                    // Edit mode: the codes come from the trip and each spinner is
                                    // moved to the matching item. getSpaceItemDetailPosition
                                    // returns 0 for an unknown code, so such a code selects the
                                    // first item. The onItemSelected call that setSelection can
                                    // trigger then stores that first item's code.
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

                                        // Paid-guest spinners are moved only when the trip has a
                                        // code for them.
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
                                            // Without an entry the spinner gets the first item, not the last position found.
                                            if(currentTrip.getChildArray().length() > 0)
                                                position = getSpaceItemDetailPosition(spaceItemDetailList, currentTrip.getChildArray().getString(0) );
                                            else
                                                position = 0;
                                            spinner_child_1_care.setSelection(position);

                                            // Prefers the child array; otherwise the child list
                                            // text is split. Example: ["X","Y"] loses its
                                            // brackets, is split on the comma and loses its
                                            // quotes, giving X and then Y. With fewer entries than
                                            // the child count, the index throws and the catch
                                            // below skips the rest of this branch.
                                            if(currentTrip.getChildArray().length() > 0)
                                                child1 = currentTrip.getChildArray().getString(0);
                                            else
                                                child1 = currentTrip.getChildList().replace("[","").replace("]","").split(",")[0].replace("\"","");

                                            if(currentTrip.getTotalNumberOfChild() > 1)
                                            {
                                                if(currentTrip.getChildArray().length() > 1)
                                                    position = getSpaceItemDetailPosition(spaceItemDetailList, currentTrip.getChildArray().getString(1) );
                                                else
                                                    position = 0;
                                                spinner_child_2_care.setSelection(position);

                                                if(currentTrip.getChildArray().length() > 1)
                                                    child2 = currentTrip.getChildArray().getString(1);
                                                else
                                                    child2 = currentTrip.getChildList().replace("[","").replace("]","").split(",")[1].replace("\"","");
                                            }
                                        }

                                        // Animals follow the same rule as children, with positions
                                        // looked up in animalItemDetailList.
                                        if(currentTrip.getTotalNumberOfAnimals() > 0)
                                        {
                                            if(currentTrip.getAnimalArray().length() > 0)
                                                position = getSpaceItemDetailPosition(animalItemDetailList, currentTrip.getAnimalArray().getString(0) );
                                            else
                                                position = 0;
                                            spinner_animal_1.setSelection(position);

                                            if(currentTrip.getAnimalArray().length() > 0)
                                                animal1 = currentTrip.getAnimalArray().getString(0);
                                            else
                                                animal1 = currentTrip.getAnimal_list().replace("[","").replace("]","").split(",")[0].replace("\"","");

                                            if(currentTrip.getTotalNumberOfAnimals() > 1)
                                            {
                                                if(currentTrip.getAnimalArray().length() > 1)
                                                    position = getSpaceItemDetailPosition(animalItemDetailList, currentTrip.getAnimalArray().getString(1) );
                                                else
                                                    position = 0;
                                                spinner_animal_2.setSelection(position);

                                                if(currentTrip.getAnimalArray().length() > 1)
                                                    animal2 = currentTrip.getAnimalArray().getString(1);
                                                else
                                                    animal2 = currentTrip.getAnimal_list().replace("[","").replace("]","").split(",")[1].replace("\"","");
                                            }
                                        }


                                        // When the review step is already showing, it is rebuilt
                                        // so the descriptions from the new lists appear.
                                        if(sv_review_info.getVisibility() == View.VISIBLE)
                                            showReviewScreen();
                                    }
                                    else {
                                        // New booking: the defaults come from the pick-up address.
                                        // Example: a DefaultPassengerSpaceType equal to the third
                                        // item's code gives position 2; no match or an empty
                                        // default keeps 0, the first item.
                                        int position = 0;

                                        if (!currentTrip.getPickupAddress().getDefaultPassengerSpaceType().isEmpty()) {
                                            for (int i = 0; i < spaceItemDetailList.size(); i++) {
                                                if (spaceItemDetailList.get(i).getAbbrv().equals(currentTrip.getPickupAddress().getDefaultPassengerSpaceType())) {
                                                    position = i;
                                                    break;
                                                }
                                            }
                                        }

                                        int pos = 0;

                                        // Unless the address has HidePca, spinner_personal_care
                                        // gets the DefaultPCASpaceType item in the same way; with
                                        // HidePca, PCASpaceAbr is emptied. spaceItemDetailList.get
                                        // throws when no space items arrived, and the catch then
                                        // skips the remaining defaults.
                                        if (!currentTrip.getPickupAddress().getHidePca()) {
                                            if (!currentTrip.getPickupAddress().getDefaultPCASpaceType().isEmpty()) {
                                                for (int i = 0; i < spaceItemDetailList.size(); i++) {
                                                    if (spaceItemDetailList.get(i).getAbbrv().equals(currentTrip.getPickupAddress().getDefaultPCASpaceType())) {
                                                        pos = i;
                                                        break;
                                                    }
                                                }
                                            }

                                            PCASpaceAbr = spaceItemDetailList.get(pos).getAbbrv();
                                            spinner_personal_care.setSelection(pos);
                                        }
                                        else
                                            PCASpaceAbr = "";

                                        primaryClientAbr = spaceItemDetailList.get(position).getAbbrv();
                                        spinner_primary_passenger.setSelection(position);

                                        // Paid guests and children are emptied so
                                        // LoadScreenSpinnerUpdates gives every newly shown seat
                                        // its default.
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
                        // Code 53 carries one address's details in AddressesDetails, while the
                        // defaults, HidePCA, Stands and the display flags sit at the top level. A
                        // non-empty AddressEligibilityMessage shows an alert with reason 0
                        // instead, which only closes the dialog.
                        try {

                            String AddressEligibilityMessage = jsonResponse.has("AddressEligibilityMessage") ? jsonResponse.getString("AddressEligibilityMessage") : "";

                            if (AddressEligibilityMessage.equals("")) {

                                JSONArray addressesDetails = jsonResponse.getJSONArray("AddressesDetails");

                                // Only the first entry of AddressesDetails is used.
                                JSONObject address = addressesDetails.getJSONObject(0);

                                String DefaultPCASpaceType = jsonResponse.has("DefaultPCASpaceType") ? jsonResponse.getString("DefaultPCASpaceType") : "";

                                String DefaultPassengerSpaceType = jsonResponse.has("DefaultPassengerSpaceType") ? jsonResponse.getString("DefaultPassengerSpaceType") : "";

                                boolean HidePCA = jsonResponse.has("HidePCA") && jsonResponse.getBoolean("HidePCA");

                                JSONArray stands = jsonResponse.getJSONArray("Stands");

                                // The address is matched to an end by AddressID, ignoring case.
                                // Both ends are checked, so an address used for both pick-up and
                                // drop-off updates both.
                                if ( (currentTrip.getPickupAddress() != null) && (currentTrip.getPickupAddress().getAddressID().equalsIgnoreCase(address.getString("AddressID"))) ) {

                                    // The lists are cleared before the address is parsed again, so
                                    // the stands below replace the old ones instead of adding to
                                    // them.
                                    pickup_instructions_list.clear();

                                    pickStandList.clear();

                                    currentTrip.getPickupAddress().fromJson(address, DefaultPCASpaceType, DefaultPassengerSpaceType, HidePCA);

                                    tv_pickup_address.setText(currentTrip.getPickupAddress().getFormatedAddress());
                                    tv_pu_cross_street.setText(currentTrip.getPickupAddress().getCrossStreet());
                                    et_pu_instructions.setText(currentTrip.getPickupAddress().getAddressInstructions());

                                    tv_pickup_address.setContentDescription(currentTrip.getPickupAddress().getFormatedAddress().length() > 0 ? currentTrip.getPickupAddress().getFormatedAddress() : "Select Pickup Street Address");
                                    tv_pu_cross_street.setContentDescription(currentTrip.getPickupAddress().getCrossStreet().length() > 0 ? currentTrip.getPickupAddress().getCrossStreet() : "Cross street textbox");
                                    et_pu_instructions.setContentDescription(currentTrip.getPickupAddress().getAddressInstructions().length() > 0 ? currentTrip.getPickupAddress().getAddressInstructions() : "Instructions Textbox");


                                    tv_review_pick_address.setText(currentTrip.getPickupAddress().getFormatedAddress());
                                    tv_review_pick_cross_street.setText(currentTrip.getPickupAddress().getCrossStreet());
                                    tv_review_pick_instructions.setText(currentTrip.getPickupAddress().getAddressInstructions());

                                    // A stand that fails to parse stops the loop, and the stands
                                    // already added are kept.
                                    try {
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

                                    // A saved previous stand id is selected once and then cleared,
                                    // so later replies for the same address do not move the
                                    // spinner again. getStandPosition gives -1 when the id is not
                                    // among the new stands.
                                    if(currentTrip.getPreviousPickStandId() != null && !currentTrip.getPreviousPickStandId().equals("") && pickStandList.size() > 0) {

                                        try {

                                            int position = getStandPosition(pickStandList, currentTrip.getPreviousPickStandId());
                                            currentTrip.setPreviousPickStandId("");
                                            spinner_pickup.setSelection(position);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // TSPID is stored before the service request below, which
                                    // sends it.
                                    currentTrip.getPickupAddress().setTSPID(jsonResponse.has("TSPID") ? jsonResponse.getString("TSPID") : "");
                                    currentTrip.getPickupAddress().setTimeslotCaptionText(jsonResponse.has("TimeslotCaptionText") ? jsonResponse.getString("TimeslotCaptionText") : "");

                                    currentTrip.getPickupAddress().setShowServiceAnimals(jsonResponse.has("ShowServiceAnimals") && jsonResponse.getBoolean("ShowServiceAnimals"));
                                    currentTrip.getPickupAddress().setShowTextCallOut(jsonResponse.has("ShowTextCallOut") && jsonResponse.getBoolean("ShowTextCallOut"));
                                    currentTrip.getPickupAddress().setShowFare(jsonResponse.has("ShowFare") && jsonResponse.getBoolean("ShowFare"));
                                    currentTrip.getPickupAddress().setShowScheduleTimeSuggestions(jsonResponse.has("ShowScheduleTimeSuggestions") && jsonResponse.getBoolean("ShowScheduleTimeSuggestions"));

                                    // Only the pick-up end requests the space, animal and
                                    // equipment items, for its own TSPID.
                                    BookingApplication.GetServiceAnimalsAndEquipAndSpaceReqs(currentTrip.getPickupAddress().getTSPID(), this);
                                }

                                // The drop-off end gets the same refresh without the service-item
                                // request.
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

                                    currentTrip.getDropoffAddress().setTSPID(jsonResponse.has("TSPID") ? jsonResponse.getString("TSPID") : "");
                                    currentTrip.getDropoffAddress().setTimeslotCaptionText(jsonResponse.has("TimeslotCaptionText") ? jsonResponse.getString("TimeslotCaptionText") : "");

                                    currentTrip.getDropoffAddress().setShowServiceAnimals(jsonResponse.has("ShowServiceAnimals") && jsonResponse.getBoolean("ShowServiceAnimals"));
                                    currentTrip.getDropoffAddress().setShowTextCallOut(jsonResponse.has("ShowTextCallOut") && jsonResponse.getBoolean("ShowTextCallOut"));
                                    currentTrip.getDropoffAddress().setShowFare(jsonResponse.has("ShowFare") && jsonResponse.getBoolean("ShowFare"));
                                    currentTrip.getDropoffAddress().setShowScheduleTimeSuggestions(jsonResponse.has("ShowScheduleTimeSuggestions") && jsonResponse.getBoolean("ShowScheduleTimeSuggestions"));
                                }

                            }
                            else
                            {
                                showBookingStatusDialog(0, "Alert!", AddressEligibilityMessage, false, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    else if (apiCalled == 57)
                    {
                        try {
                            // Code 57 is the login status. Success hides the login page, reloads
                            // addresses and favorites, restores the header for currentStep, shows
                            // the header and button, and in edit mode asks for the booked trip
                            // again with the confirmation number from the extras.
                            if (jsonResponse.has("Success") && jsonResponse.getBoolean("Success")) {

                                sv_login.setVisibility(View.GONE);

                                BookingApplication.getASIRiderAddresses(true,this);
                                BookingApplication.getFavorites();

                                // Restores the step title that showWebLoginScreen replaced with
                                // "Login".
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

                                if(extras.getBoolean("editTrip")) {

                                    BookingApplication.GetASIBookedTripDetails(TSPID, extras.getString("confirmationNumber"), this);
                                }

                            } else {

                                // not logged in yet: poll the login status again
                                new Timer().schedule(new TimerTask() {
                                    @Override
                                    public void run() {

                                        // Each poll creates its own Timer, and the request is
                                        // moved to the UI thread with runOnUiThread before it
                                        // reaches BookingApplication.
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
                        // Code 50 carries the rider's addresses. It refreshes LoginURL, the
                        // instruction banner and the existing-booking message, and rebuilds
                        // BookingApplication.recents.
                        try {

                            String violationMessage = jsonResponse.has("TimeWindowViolationMessage") ? jsonResponse.getString("TimeWindowViolationMessage") : "";

                            if (violationMessage.equals("")) {

                                BookingApplication.LoginURL = jsonResponse.has("LoginURL") ? jsonResponse.getString("LoginURL") : "";

                                BookingApplication.InstructionExtraInfo = jsonResponse.has("InstructionExtraInfo") ? jsonResponse.getString("InstructionExtraInfo") : "";

                                if (BookingApplication.InstructionExtraInfo.equals(""))
                                    tv_instruction_Message.setVisibility(View.GONE);
                                else {
                                    tv_instruction_Message.setVisibility(View.VISIBLE);
                                    tv_instruction_Message.setText(BookingApplication.InstructionExtraInfo);
                                }

                                BookingApplication.ExistingBookingMessage = jsonResponse.has("ExistingBookingMessage") ? jsonResponse.getString("ExistingBookingMessage") : "";

                                // An empty ExistingBookingMessage leaves the previous-trips view
                                // as it was.
                                if (!BookingApplication.ExistingBookingMessage.equals(""))
                                    setPreviousTripsData(BookingApplication.ExistingBookingMessage);

                                // getJSONArray throws when AddressesList is missing. That happens
                                // before recents is cleared, so the old recents stay.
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
                                showBookingStatusDialog(-1, jsonResponse.getString("TimeWindowViolationHeader"), violationMessage, false, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (apiCalled == 54) {
                        try {

                            // Code 54 answers with a TokenIDToTrack. An empty token shows
                            // responseMessage with reason 111111, which okayButtonClick does not
                            // match, so OK only closes the dialog. Otherwise the scheduling step
                            // is shown and polling starts with GetAvailableTimeSlotsTrackStatus.
                            if (BookingApplication.customProgressDialog.isShowing())
                                BookingApplication.customProgressDialog.dismiss();

                            // getString throws when TokenIDToTrack is missing; the catch only
                            // prints, and the progress dialog has already been dismissed.
                            tokenIDToTrack = jsonResponse.getString("TokenIDToTrack");

                            if (tokenIDToTrack == null || tokenIDToTrack.trim().equals(""))
                                showBookingStatusDialog(111111, "Alert!", jsonResponse.getString("responseMessage"), false, false);
                            else {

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

                            // Cleared before the status check, so expired and wait replies also
                            // empty the shown suggestions when the adapter is notified below.
                            timeSuggestionList.clear();

                            if (jsonResponse.getString("Status").equalsIgnoreCase("expired")) {
                                Log.d("TIME_SLOTS_TRACK_STATUS", jsonResponse.toString());

                                // Expired shows responseMessage with reason -4, whose OK returns
                                // to the load step through gotoStepFour.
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

                                            // Each wait poll shows the progress dialog again if it
                                            // was closed and asks again with the same token.
                                            BookingApplication.GetAvailableTimeSlotsTrackStatus(tokenIDToTrack, ActivityTripReservation.this);

                                        });
                                    }
                                }, 3000);

                            } else if (jsonResponse.getString("Status").equalsIgnoreCase("ok")) {

                                if (BookingApplication.customProgressDialog.isShowing())
                                    BookingApplication.customProgressDialog.dismiss();

                                Log.d("TIME_SLOTS_TRACK_STATUS", jsonResponse.toString());

                                scheduleDetailsResponse = null;

                                JSONArray timeSuggestions = jsonResponse.getJSONArray("TimeSuggestions");

                                // ScheduleTimeOfferExpirationMins defaults to 0 when absent, which
                                // schedules no expiry. ScheduleDetailsResponse is required:
                                // without it getString throws and the rest of this reply is
                                // skipped, including the adapter refresh.
                                ScheduleTimeOfferExpirationMins = jsonResponse.has("ScheduleTimeOfferExpirationMins") ? jsonResponse.getInt("ScheduleTimeOfferExpirationMins") : 0;

                                scheduleDetailsResponse = jsonResponse.getString("ScheduleDetailsResponse");

                                if (timeSuggestions.length() > 0) {

                                    for (int i = 0; i < timeSuggestions.length(); i++) {
                                        try {

                                            // Each slot is parsed and formatted again with
                                            // BookingApplication.timeFormat; a slot that fails to
                                            // parse is skipped on its own.
                                            String nxtSlot = timeSuggestions.getString(i);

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
                                    // second later on the UI thread, after the new list has been
                                    // bound.
                                    Runnable task = () -> sv_call_out_info.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

                                    uiHandler.postDelayed(task, 1000);


                                } else {

                                    // With no suggestions, bShowConflict decides between two
                                    // paths. One is the server's conflict HTML, whose button
                                    // returns to the date step with ConflictSuggestedTime
                                    // preselected; the other is a plain alert whose OK returns to
                                    // the date step.
                                    if (jsonResponse.getBoolean("bShowConflict")) {

                                        showWebViewDialog(55, jsonResponse.getString("ConflictHTML"), jsonResponse.getString("ConflictButtonCaption"), jsonResponse.getString("ConflictSuggestedTime"));
                                    } else {
                                        showBookingStatusDialog(noTimeSuggestions, "Alert!", "Please select a different time.", false, false);
                                    }
                                }

                            }

                            // Runs for every status: resets the selected slot and redraws the slot
                            // list.
                            selectedPosition = 0;
                            timeSlotAdapter.notifyDataSetChanged();

                            try {
                                // Cancelling and purging removes the old task from the shared
                                // Timer. A cancelled TimerTask cannot be scheduled again, so a new
                                // one is built below.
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
                                                // The alert appears only while the scheduling or
                                                // review step is on screen and the login page is
                                                // not; its OK requests fresh time slots.
                                                if (sv_login.getVisibility() != View.VISIBLE)
                                                {
                                                    if (sv_call_out_info.getVisibility() == View.VISIBLE || sv_review_info.getVisibility() == View.VISIBLE)
                                                        showBookingStatusDialog(ScheduleTimeOfferExpirationCode, "Pick-up Time Offer Has Expired", "We have to reschedule the pick-up time.", false, false);
                                                }


                                            }
                                        });


                                    }
                                };

                                // Minutes become milliseconds: 5 gives 300000. The product is an
                                // int, so values above 35791 minutes wrap to a negative delay,
                                // which Timer.schedule rejects.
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

                            // Code 3 is the fare estimate. fareobj is emptied first, so a reply
                            // without it throws here and leaves fareobj empty. On success the
                            // trimmed TotalAmtText and the FareAmtNote go into the trip before the
                            // review step is shown.
                            message = jsonResponse.has("TimeWindowViolationMessage") ? jsonResponse.getString("TimeWindowViolationMessage") : "";
                            if (message.equals("")) {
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

                            // Code 58 carries a TokenIDToTrack for the booking status. The
                            // progress dialog is shown again on this activity and polling starts
                            // with GetASITripTrackStatus.
                            Log.d("BOOK_ASI_TRIP", jsonResponse.toString());

                            if (BookingApplication.customProgressDialog.isShowing())
                                BookingApplication.customProgressDialog.dismiss();

                            BookingApplication.showCustomProgress(this, "Please Wait", false);

                            tokenIDBookTripToTrack = jsonResponse.getString("TokenIDToTrack");

                            BookingApplication.GetASITripTrackStatus(tokenIDBookTripToTrack, this);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (apiCalled == 59) {
                        try {

                            // Code 59 is that booking status, polled every 3 seconds while it is
                            // wait. Expired shows responseMessage with reason 0, which only closes
                            // the dialog.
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

                                // The confirmationNumber is kept as the return-trip parent id.
                                // More than two characters after trimming counts as booked.
                                currentTrip.setReturntripparentid(jsonResponse.getString("confirmationNumber"));

                                if (currentTrip.getReturntripparentid() != null && !currentTrip.getReturntripparentid().trim().equals("") && currentTrip.getReturntripparentid().length() > 2) {

                                    String SchTimeSuggestion = "";

                                    if (jsonResponse.has("SchTimeSuggestion"))
                                        SchTimeSuggestion = jsonResponse.getString("SchTimeSuggestion");

                                    // Without a SchTimeSuggestion, the status dialog uses reason
                                    // 59, with a return-trip button when roundTripAllowed is true
                                    // and the book-another button when BookAnotherTrip is true.
                                    // The condition !has || !get ? false : true is true only when
                                    // the key exists and holds true.
                                    if (SchTimeSuggestion.isEmpty())
                                        showBookingStatusDialog(59, "Booking Status", jsonResponse.getString("responseMessage"), jsonResponse.has("roundTripAllowed") && jsonResponse.getBoolean("roundTripAllowed"), !jsonResponse.has("BookAnotherTrip") || !jsonResponse.getBoolean("BookAnotherTrip") ? false : true);
                                    else {
                                        // With a suggestion, the whole reply is kept for
                                        // AcceptDeclineTrip and the user is asked to accept or
                                        // decline it under reason -800.
                                        lastResponse = jsonResponse.toString();

                                        showBookingStatusDialog(-800, "Schedule Trip", SchTimeSuggestion, false, false);

                                    }
                                    // The offer expiry is stopped once a booking answer has
                                    // arrived; a null task throws here and the catch only prints
                                    // it.
                                    try {
                                        ScheduleTimeOfferExpirationTimerTask.cancel();
                                        ScheduleTimeOfferExpirationTimer.purge();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // No confirmation number: bShowConflict shows the conflict
                                    // HTML, and getBoolean throws when the key is missing.
                                    if (jsonResponse.getBoolean("bShowConflict")) {
                                        showWebViewDialog(59, jsonResponse.getString("ConflictHTML"), jsonResponse.getString("ConflictButtonCaption"), jsonResponse.getString("ConflictSuggestedTime"));
                                    }


                                }

                            }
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

                                // Code 63 is the time-availability answer, and
                                // TimeWindowViolationMessageOnTimeChange must be present. When it
                                // is empty, the requested time is stored and the flow continues
                                // just as continueToNextScreen does for an unchanged time.
                                message = jsonResponse.getString("TimeWindowViolationMessageOnTimeChange");

                                if (message.equals("")) {

                                    String time = tv_time_in_la.getText().toString() + " " + tv_time_value.getText().toString();

                                    currentTrip.setRequestedtime(time);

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

                            // Code 71 reports the accept or decline. ResponseCode "0" shows the
                            // booking status dialog with reason 59; any other code shows reason
                            // 71, whose OK starts the form over.
                            if (jsonResponse.getString("ResponseCode").equalsIgnoreCase("0")) {

                                lastResponse = jsonResponse.getString("lastresponse");

                                // lastresponse is itself JSON text, and its roundTripAllowed and
                                // BookAnotherTrip flags decide the dialog's buttons.
                                JSONObject response = new JSONObject(lastResponse);

                                String SchTimeSuggestion = jsonResponse.getString("responseMessage");

                                boolean roundTripAllowed = response.has("roundTripAllowed") && response.getBoolean("roundTripAllowed");
                                boolean BookAnotherTrip = response.has("BookAnotherTrip") && response.getBoolean("BookAnotherTrip");

                                // accept arrives as text and goes through Boolean.parseBoolean, so
                                // only "true", in any case, keeps the return-trip button.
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
                    // A LoginURL of 7 or more characters in any reply returns the user to login,
                    // whatever the code.
                    showWebLoginScreen();
                    ll_header.setVisibility(View.GONE);
                    btn_submit.setVisibility(View.GONE);
                }
            } else {
                // Any reply with a TimeWindowViolationMessage ends here with reason -1, whose OK
                // closes the activity.
                showBookingStatusDialog(-1, jsonResponse.getString("TimeWindowViolationHeader"), message, false, false);
            }

        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Position of the first item whose getAbbrv equals code; 0 when nothing matches or the list is
     * empty, so a miss selects the first item. LoadScreenSpinnerUpdates relies on this for the
     * CRST default.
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
     * Position of the stand with this StandID, or -1 when none matches or the list is empty.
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



    /**
     * Takes the search result for request 96, sent by showSearchScreen. callerContext is reset
     * first because the dialogs below are built on it. TimeAllowed false shows the violation alert
     * with reason -1, which closes the activity; sessionExpired shows the login page; otherwise
     * isPickUp picks which end is updated.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BookingApplication.callerContext = this;
        if (requestCode == 96) {
            if (data != null) {
                try {
                    if (data.getExtras().getBoolean("TimeAllowed")) {
                        if (!data.getExtras().getBoolean("sessionExpired")) {
                            // The screen name is announced one second later, on the UI thread,
                            // once this screen is back.
                            if (Build.VERSION.SDK_INT >= 16) {
                                Runnable task = new Runnable() {
                                    public void run() {
                                        sv_address_info.announceForAccessibility("Pickup Drop off Address screen.");
                                    }
                                };
                                uiHandler.postDelayed(task, 1000);
                            }
                            boolean isPickUp = data.getExtras().getBoolean("isPickUp");
                            String pickupLocDesc, dropoffLocDesc, pickup_instructionsDesc, dropoff_instructionsDesc;
                            String pickupCS, dropoffCS;
                            // A new pick-up also clears the drop-off stands and, when drop-off
                            // text is shown, both ends' fields, since showSearchScreen has already
                            // removed the trip's drop-off address.
                            if (isPickUp) {
                                pickupCS = "Cross street textbox";
                                pickup_instructionsDesc = "Instruction Textbox";
                                pickup_instructions_list.clear();
                                pickStandList.clear();
                                showHidePickInstructions();
                                drop_off_instructions_list.clear();
                                dropStandList.clear();
                                showHideDropInstructions();
                                currentTrip.setPickupAddress(data.getExtras().getParcelable("Address"));
                                // The stand list from the result replaces pickStandList. The
                                // location texts are then rebuilt into pickup_instructions_list,
                                // keeping both in the same order.
                                pickStandList = data.getExtras().getParcelableArrayList("Stand");
                                dropoffCS = "Cross street textbox";
                                dropoff_instructionsDesc = "Instruction Textbox";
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
                                tv_pickup_address.setContentDescription(currentTrip.getPickupAddress().getFormatedAddress().length() > 0 ? currentTrip.getPickupAddress().getFormatedAddress() : pickupLocDesc);
                                tv_pu_cross_street.setContentDescription(currentTrip.getPickupAddress().getCrossStreet().length() > 0 ? currentTrip.getPickupAddress().getCrossStreet() : pickupCS);
                                et_pu_instructions.setContentDescription(currentTrip.getPickupAddress().getAddressInstructions().length() > 0 ? currentTrip.getPickupAddress().getAddressInstructions() : pickup_instructionsDesc);
                                try {
                                    for (int i = 0; i < pickStandList.size(); i++) {
                                        pickup_instructions_list.add(pickStandList.get(i).getStandLocation());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // setSelection(0) raises no selection event when the spinner is
                                // already at 0, so the first stand is applied directly through
                                // spinnerAddressSelection.
                                if (pickup_instructions_list.size() > 0) {
                                    showHidePickInstructions();
                                    spinner_pickup.setSelection(0);
                                    spinnerAddressSelection(true, tv_spinner_pickup, spinner_pickup, et_pu_instructions, pickStandList, 0, currentTrip.getPickupAddress(), iv_spinner_pickup);
                                }
                                // A kept drop-off address of another TSP type is dropped with its
                                // views, and the equipment selection is cleared and the grid
                                // rebound.
                                if (currentTrip.getDropoffAddress() != null) {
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
                                // An address without service animals hides the animal row and sets
                                // the count to none.
                                if (currentTrip.getPickupAddress().getShowServiceAnimals()) {
                                    tv_heading_animal_count.setVisibility(View.VISIBLE);
                                    ll_animal_count.setVisibility(View.VISIBLE);
                                } else {
                                    tv_heading_animal_count.setVisibility(View.GONE);
                                    ll_animal_count.setVisibility(View.GONE);
                                    tv_animal_none.performClick();
                                }
                                // Without text call-out the text option is hidden. A call choice
                                // is kept by clicking it again and anything else falls back to
                                // none, so an earlier text choice becomes none.
                                if (currentTrip.getPickupAddress().getShowTextCallOut()) {
                                    tv_call_out_text_me.setVisibility(View.VISIBLE);
                                    tv_call_out_text_me.setClickable(true);
                                } else {
                                    tv_call_out_text_me.setVisibility(View.INVISIBLE);
                                    tv_call_out_text_me.setClickable(false);
                                    if (callOutStatus == 1) {
                                        tv_call_out_call_me.performClick();
                                    } else {
                                        tv_call_out_nothing.performClick();
                                    }
                                }
                                // Requests the space, animal and equipment items for the new
                                // pick-up's TSPID.
                                BookingApplication.GetServiceAnimalsAndEquipAndSpaceReqs(currentTrip.getPickupAddress().getTSPID(), this);
                            } else {
                                // A new drop-off replaces only the drop-off side, in the same way
                                // as the pick-up side above; as there, the first stand is applied
                                // directly.
                                dropoffCS = "Cross street textbox";
                                dropoff_instructionsDesc = "Instruction Textbox";
                                drop_off_instructions_list.clear();
                                dropStandList.clear();
                                showHideDropInstructions();
                                currentTrip.setDropoffAddress(data.getExtras().getParcelable("Address"));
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
                            showWebLoginScreen();
                        }
                    } else {

                        showBookingStatusDialog(-1,data.getExtras().getString("TimeWindowViolationHeader"),data.getExtras().getString("TimeWindowViolationMessage"), false,false);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Asks before closing, with reason -1, so Yes finishes the activity.
     */
    public void cancelBooking(View view) {
        showBookingStatusDialog(-1, "Alert!", "Do you want to close this trip reservation?", true, false);
    }

    /**
     * Checks the visible step and moves on. The date step needs a time; the address step needs
     * both ends; the passenger step goes to load, or straight to time slots when shouldJump is set
     * and no count changed. The load step saves the load arrays and requests slots; scheduling
     * needs a ten-digit phone unless call-out is none, then asks for the fare; the review step
     * saves when sendRequest allows.
     */
    public void continueToNextScreen(View view) {
        if (sv_login.getVisibility() != View.VISIBLE) {
            if (sv_date_time.getVisibility() == View.VISIBLE) {
                if (tv_time_value.getText().toString().trim().length()>0) {
                    // The date label and a time such as "02:35 PM" are joined with a space. Only a
                    // changed time is checked with GetTimeAvailability, using each end's geo area,
                    // or an empty string when that end is missing; an unchanged time goes on at
                    // once.
                    String requestedTime=tv_time_in_la.getText().toString()+" "+tv_time_value.getText().toString();
                    if (!currentTrip.getRequestedtime().equals(requestedTime)) {
                        BookingApplication.GetTimeAvailability(requestedTime,currentTrip.getPickupAddress()==null?"":currentTrip.getPickupAddress().getGeoArea(),currentTrip.getDropoffAddress()==null?"":currentTrip.getDropoffAddress().getGeoArea(),this);
                        BookingApplication.showCustomProgress(this,"Please wait",false);
                    }else{
                        currentTrip.setRequestedtime(requestedTime);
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
                if (shouldJump && !isCountChanged) {
                    getAvailableTime();
                } else {
                    showLoadScreen();
                }
            } else if (sv_load_info.getVisibility() == View.VISIBLE) {
                updateLoadData();
                getAvailableTime();
            } else if (sv_call_out_info.getVisibility() == View.VISIBLE) {
                // Dashes are removed before counting: "555-123-4567" has 10 digits and passes,
                // while "555-123-456" has 9 and fails. With callOutStatus 0 the number is not
                // checked.
                if (et_phone_no_call_out.getText().toString().replace("-", "").length() > 9 || callOutStatus == 0) {
                    // Duetime and the review date use the date label joined with dueTime, before
                    // the fare request is sent.
                    currentTrip.setDuetime(tv_time_in_la.getText().toString() + " " + dueTime);
                    reviewDateTime=tv_time_in_la.getText().toString() + " @ " + dueTime;
                    BookingApplication.showCustomProgress(BookingApplication.callerContext, "Please wait", false);
                    BookingApplication.GetTSPEstimatedFare(TSPID, currentTrip, PCASpaceAbr, freeGuestAbr, paidGuestAbr1, paidGuestAbr2, primaryClientAbr, this);
                } else {
                    showBookingStatusDialog(0, "Alert!", "Invaild phone number", false, false);
                }
            } else if (sv_review_info.getVisibility() == View.VISIBLE) {
                if (sendRequest) {
                    makeReservation();
                } else {
                    showBookingStatusDialog(0, "Alert!", "Trip information is not updated.", false, false);
                }
            }
        }
    }

    /**
     * Packs the load choices into the trip. Only non-empty codes enter the arrays, so child1 "X"
     * with child2 empty gives ["X"]. The equipment array copies selectedAdaptiveEquipmentList in
     * order.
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

    /**
     * Requests time slots with the trip and every seat code. The load instruction is copied from
     * its field first so the request carries the latest text.
     */
    private void getAvailableTime() {
        currentTrip.setLoadInstruction(et_equipment_instructions.getText().toString());
        BookingApplication.GetAvailableTimeSlots(TSPID, currentTrip, PCASpaceAbr, freeGuestAbr, paidGuestAbr1, paidGuestAbr2, primaryClientAbr, this);
        BookingApplication.showCustomProgress(BookingApplication.callerContext, "Please wait", false);
    }
    /**
     * Saves the trip with the seat codes and the ScheduleDetailsResponse from the last time-slot
     * reply.
     */
    private void makeReservation() {
        BookingApplication.showCustomProgress(this, "Please Wait", false);
        BookingApplication.saveTrip(TSPID, currentTrip, scheduleDetailsResponse, PCASpaceAbr, freeGuestAbr, paidGuestAbr1, paidGuestAbr2, primaryClientAbr, this);
    }

    /**
     * Fills the review step from currentTrip, the seat and animal codes and the call-out choice,
     * then shows it. It sets shouldJump, so Continue on earlier steps returns through
     * getAvailableTime. Any exception is printed and leaves the review partly filled.
     */
    private void showReviewScreen() {
        try {
            if (sv_login.getVisibility()!=View.VISIBLE){
                isCountChanged = false;
                currentStep = 6;
                shouldJump = true;
                if (extras.getBoolean("editTrip")){
                    btn_submit.setText("Update");
                }else{
                    btn_submit.setText("Schedule Trip");
                }
                // The screen name is announced at once, and the focus event follows 2 seconds
                // later on the UI thread.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    sv_review_info.announceForAccessibility("Review Screen");
                }
                Runnable task = () -> sv_review_info.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                uiHandler.postDelayed(task, 2000);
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
                try {
                    tv_review_fare_miles_lbl.setText("Fare Mileage: ");
                    tv_review_fare_miles.setText(currentTrip.getFareMiles());
                    // fareobj is JSON text holding fareMiles. The mileage row shows only when that
                    // value is above 0, and any parse failure hides the row.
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
                // Fare passengers is "2" when the first paid-guest code is set, otherwise "1".
                tv_review_fare_passengers.setText(paidGuestAbr1.length() > 0 ? "2" : "1");
                // The fare block shows only when the pick-up address has ShowFare.
                if (currentTrip.getPickupAddress() != null && currentTrip.getPickupAddress().getShowFare()) {
                    ll_review_trip_fare.setVisibility(View.VISIBLE);
                } else {
                    ll_review_trip_fare.setVisibility(View.GONE);
                }

                // calloutSummary becomes the spoken description of the call-out detail, built from
                // the phone digits with the dashes removed.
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
                if (et_equipment_instructions.getText().toString().trim().length() > 0) {
                    tv_review_equipment_instructions_lbl.setVisibility(View.VISIBLE);
                    tv_review_equipment_instructions.setVisibility(View.VISIBLE);
                    tv_review_equipment_instructions.setText(et_equipment_instructions.getText().toString());
                } else {
                    tv_review_equipment_instructions_lbl.setVisibility(View.GONE);
                    tv_review_equipment_instructions.setVisibility(View.GONE);
                }
                // Each selected code is turned into the description of every equipment item with
                // that code, and the entries are joined with ", ".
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
                        if (selectedAdaptiveEquipmentList.size() - i > 1) {
                            labels = labels + ", ";
                        }
                    }
                    tv_review_equipment_list.setText(labels);
                } else {
                    tv_review_equipment_lbl.setVisibility(View.GONE);
                    tv_review_equipment_list.setVisibility(View.GONE);
                }
                // Looks up each seat code's description in one pass over the items; when codes
                // repeat in the list, the last match wins.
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
                tv_review_pp_seat.setText(BookingApplication.userName + " (" + primaryClientDesc + ")");
                tv_review_passenger_count.setText(String.valueOf(currentTrip.getTotalNumberOfPassengers()));
                tv_review_passenger_count.setContentDescription(String.valueOf(currentTrip.getTotalNumberOfPassengers()));
                tv_review_drop_address.setText(currentTrip.getDropoffAddress().getFormatedAddress());
                tv_review_drop_cross_street.setText(currentTrip.getDropoffAddress().getCrossStreet());
                tv_review_drop_instructions.setText(currentTrip.getDropoffAddress().getAddressInstructions());
                tv_review_pick_address.setText(currentTrip.getPickupAddress().getFormatedAddress());
                tv_review_pick_cross_street.setText(currentTrip.getPickupAddress().getCrossStreet());
                tv_review_pick_instructions.setText(currentTrip.getPickupAddress().getAddressInstructions());
                tv_review_date_time.setText(reviewDateTime);
                // Seat rows follow the same passenger and child combinations as
                // LoadScreenSpinnerUpdates, and with HidePca the personal care row shows a
                // paid-guest description instead. Example: 3 passengers and 1 child without
                // HidePca show the PCASpaceAbr description and child 1's description.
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
                // Animal rows: none, one or both, with the count shown for one or two.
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

    /**
     * Shows the scheduling step with the requested time and the pick-up address's
     * TimeslotCaptionText. It sets sendRequest and shouldJump, so later Continue presses on
     * earlier steps go straight to time slots.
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

                // The requested time shown is the date step's time label as chosen.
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

                // With suggestions hidden, the requested time becomes dueTime directly: a
                // requested "02:35 PM" gives dueTime "02:35 PM".
                if (currentTrip.getPickupAddress().getShowScheduleTimeSuggestions()) {
                    tv_we_can_pick.setVisibility(View.VISIBLE);
                    rv_time_suggestions.setVisibility(View.VISIBLE);
                } else {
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
     * Shows the load step. It clears dueTime so the next scheduling step starts without an earlier
     * time, resets isCountChanged, and recomputes the seat spinners.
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
            // The equipment grid is redrawn because the code 51 reply refills its list in place.
            adaptiveEquipmentAdapter.notifyDataSetChanged();
            UpdateLoadScreenViews();
        }
    }

    /**
     * Announces the screen now and sends the focus event 3 seconds later.
     */
    private void UpdateLoadScreenViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            sv_load_info.announceForAccessibility("Passenger Load Selection.");
        }
        Runnable task = () -> sv_load_info.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        uiHandler.postDelayed(task, 3000);

        LoadScreenSpinnerUpdates();
    }

    /**
     * Shows the seat spinners the passenger and child counts need, gives each newly shown seat a
     * default code, empties the codes of hidden seats, then packs the result with updateLoadData.
     * The primary passenger always shows. Passengers include the primary: 3 with no children gives
     * paid guest 1 plus paid guest 2 (HidePca) or personal care; 3 with one child gives paid guest
     * 1 or personal care plus child 1.
     */
    private void LoadScreenSpinnerUpdates() {
        // Children default to the item coded CRST, or to the first item when none has that code.
        int childDefaultIndex = getSpaceItemDetailPosition(spaceItemDetailList, "CRST");
        try {
            ll_primary_passenger.setVisibility(View.VISIBLE);
            ll_personal_care_assistant.setVisibility(View.GONE);
            ll_paid_guest_assistant1.setVisibility(View.GONE);
            ll_paid_guest_assistant2.setVisibility(View.GONE);
            ll_child_1.setVisibility(View.GONE);
            ll_child_2.setVisibility(View.GONE);

            ll_animal_1.setVisibility(View.GONE);
            ll_animal_2.setVisibility(View.GONE);

            if (currentTrip.getTotalNumberOfPassengers() == 3 && currentTrip.getTotalNumberOfChild() == 0) {
                ll_paid_guest_assistant1.setVisibility(View.VISIBLE);
                if (currentTrip.getPickupAddress().getHidePca())
                    ll_paid_guest_assistant2.setVisibility(View.VISIBLE);
                else
                    ll_personal_care_assistant.setVisibility(View.VISIBLE);

                if (!currentTrip.getPickupAddress().getHidePca()) {
                    if (PCASpaceAbr.isEmpty()) {
                        spinner_personal_care.setSelection(0);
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
                // Example: 3 passengers, no children, HidePca off and no paid-guest code.
                // spinner_paid_guest1 moves to 0, paidGuestAbr1 takes the first item's code,
                // paidGuestAbr2 is emptied and both child codes are cleared.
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
                    spinner_child_1_care.setSelection(childDefaultIndex);
                    if (spaceItemDetailList.size() > 0)
                        child1 = spaceItemDetailList.get(childDefaultIndex).getAbbrv();
                }


                paidGuestAbr2 = "";
                child2 = "";
            } else if (currentTrip.getTotalNumberOfPassengers() == 3 && currentTrip.getTotalNumberOfChild() == 2) {
                ll_child_1.setVisibility(View.VISIBLE);
                ll_child_2.setVisibility(View.VISIBLE);
                // 3 passengers with two children: both children default to the CRST item when
                // empty, and the personal care and paid-guest codes are cleared.
                if (child1.isEmpty() && spaceItemDetailList.size() > 0) {
                    spinner_child_1_care.setSelection(childDefaultIndex);
                    child1 = spaceItemDetailList.get(childDefaultIndex).getAbbrv();
                }
                if (child2.isEmpty() && spaceItemDetailList.size() > 0) {
                    spinner_child_2_care.setSelection(childDefaultIndex);
                    child2 = spaceItemDetailList.get(childDefaultIndex).getAbbrv();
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
                    spinner_child_1_care.setSelection(childDefaultIndex);
                    if (spaceItemDetailList.size() > 0)
                        child1 = spaceItemDetailList.get(childDefaultIndex).getAbbrv();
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

            // Animal codes default to the first animal item. In edit mode a second animal code
            // survives a count of one.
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
                if (!extras.getBoolean("editTrip"))
                    animal2 = "";
            } else if (currentTrip.getTotalNumberOfAnimals() == 2) {
                ll_animal_1.setVisibility(View.VISIBLE);
                ll_animal_2.setVisibility(View.VISIBLE);

                if (animal1.isEmpty()) {
                    spinner_animal_1.setSelection(0);
                    if (animalItemDetailList.size() > 0)
                        animal1 = animalItemDetailList.get(0).getAbbrv();
                }
                if (animal2.isEmpty()) {
                    spinner_animal_2.setSelection(0);
                    if (animalItemDetailList.size() > 0)
                        animal2 = animalItemDetailList.get(0).getAbbrv();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateLoadData();
    }

    /**
     * Shows the passenger-count step; the announcement is immediate and the focus event follows 3
     * seconds later on the UI thread.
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

            Runnable task = new Runnable() {
                @Override
                public void run() {
                    sv_passengers_info.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            };
            uiHandler.postDelayed(task, 3000);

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
     * Shows the address step and stores the requested time from the date and time labels, joined
     * by a space.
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
            uiHandler.postDelayed(task, 3000);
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
     * Shows the date step. The announcement waits 1 second and the focus event 4 seconds, both on
     * the UI thread, and the previous-trips HTML is reloaded from
     * BookingApplication.ExistingBookingMessage.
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
                uiHandler.postDelayed(task1, 1000);
            }
            Runnable task = () -> sv_date_time.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            uiHandler.postDelayed(task, 4000);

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
     * Opens the address search for one end with request code 96, which onActivityResult answers.
     * The trip's drop-off is cleared first, whichever end is searched, so a pick-up search always
     * sends ID "-1". A drop-off search needs a pick-up and sends its row id and affiliate.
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
            String id = "-1";
            if (isPickUp) {
                if (currentTrip.getDropoffAddress() != null) {
                    id = currentTrip.getDropoffAddress().getAddressRowID();
                }
            } else if (currentTrip.getPickupAddress() != null) {
                id = currentTrip.getPickupAddress().getAddressRowID();
                bundle.putString("InloadAffiliateID", currentTrip.getPickupAddress().getAffiliateID());
            }
            // In edit mode the pick-up affiliate is sent for either end, so a pick-up address must
            // exist; otherwise the catch stops the search from opening.
            if (extras.getBoolean("editTrip"))
                bundle.putString("InloadAffiliateID", currentTrip.getPickupAddress().getAffiliateID());
            bundle.putString("ID", id);
            searchIntent.putExtras(bundle);
            startActivityForResult(searchIntent, 96);
            overridePendingTransition(R.anim.slide_in_right, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Step bar taps: the date step is always reachable, the others only when currentStep is
     * already past them, so no step can be reached ahead of the flow.
     */
    public void gotoStepOne(View v) {
        showTimeScreen();
    }

    public void gotoStepTwo(View v) {
        if (currentStep > 2)
            showAddressScreen();
    }

	public void gotoStepThree(View v) {
		if (currentStep < 3 || currentStep <= 3)
			return;
		showPassengersScreen();
	}

	public void gotoStepFour(View v) {
		if (currentStep < 4 || currentStep <= 4)
			return;
		showLoadScreen();
	}

	/**
	 * Step five requests time slots again rather than only showing the scheduling step.
	 */
	public void gotoStepFive(View v) {
		if (currentStep < 5 || currentStep <= 5)
			return;
		getAvailableTime();
	}

	public void gotoStepSix(View v) {
		if (currentStep < 6 || currentStep <= 6)
			return;
		showReviewScreen();
	}

	/**
	 * Formats a picker time as hh:mm AM/PM. Example: hourOfDay 14 and minute index 7 give "2",
	 * padded to "02", and 35, so "02:35 PM". hourOfDay 0 gives "00", which becomes "12" with AM.
	 * Index 12 gives 60 % 60 = 0.
	 */
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		String hour;
		if (hourOfDay == 12)
			hour = "12";
		else
			hour = String.valueOf(hourOfDay % 12);
		if (hour.length() < 2)
			hour = "0" + hour;
		if (hour.equalsIgnoreCase("00"))
			hour = "12";
		// The picker's minute value is an index into 5-minute steps
		minute = minute * 5;
		minute %= 60;
		String min = String.valueOf(minute);
		if (min.length() < 2)
			min = "0" + min;
		String time = hour + ":" + min;
		time += " " + (hourOfDay >= 12 ? "PM" : "AM");
		tv_time_value.setText(time);

		if (tv_time_value.getText().toString().isEmpty()) {
			tv_time_value.setContentDescription("");
		} else {
			tv_time_value.setContentDescription("Selected Time: " + tv_time_value.getText().toString());
		}

		ll_time_description.setContentDescription("Reservation Time: " + time);
	}

	/**
	 * Shows the app's alert dialog. reasonCode decides the button labels and what each button does
	 * through okayButtonClick and cancelButtonClick. Only reason 1 can be dismissed with the back
	 * key, and nothing is shown when callerContext is null.
	 */
	public void showBookingStatusDialog(final int reasonCode, String dialogTitle,
										final String dialogText, final Boolean showCancelBtn, final Boolean bookAnotherTrip) {
		try {

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog_booking_status, null);
			final Dialog dialog = new Dialog(BookingApplication.callerContext);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
			dialog.getWindow().setDimAmount(0);
			dialog.setContentView(layout);
			if (reasonCode == 1)
				dialog.setCancelable(true);
			else
				dialog.setCancelable(false);

			TextView dialog_title = layout.findViewById(R.id.dialog_title);
			final TextView dialog_msg = layout.findViewById(R.id.dialog_msg);
			final TextView yes_button = layout.findViewById(R.id.btnYES);
			final TextView neutral_button = layout.findViewById(R.id.btn_neutral);
			final TextView center_button = layout.findViewById(R.id.btnNo);
			LinearLayout ll_two_buttons = layout.findViewById(R.id.ll_two_buttons);
			LinearLayout ll_three_buttons = layout.findViewById(R.id.ll_three_buttons);

			TextView three_button_btn_one = layout.findViewById(R.id.btn_okay);
			TextView three_button_btn_two = layout.findViewById(R.id.btn_cancel);

			dialog_title.setText(dialogTitle);
			dialog_msg.setText(dialogText);

			dialog_title.setContentDescription(dialogTitle);
			dialog_msg.setContentDescription(dialogText);

			// showCancelBtn makes the buttons Yes and No; otherwise the first button reads OK.
			if (showCancelBtn) {
				yes_button.setText(R.string.Yes);
				center_button.setText(R.string.No);
				three_button_btn_one.setText(R.string.Yes);
				three_button_btn_two.setText(R.string.No);
			} else {
				yes_button.setText(R.string.OK);
				three_button_btn_one.setText(R.string.OK);
			}

			// Reason 59 is the booking result, and its second button finishes. With showCancelBtn
			// the first button offers a return trip, and the three-button row is used when another
			// trip can also be booked. Without it, the first button books another trip.
			if (reasonCode == 59) {
				center_button.setText(R.string.finish);
				three_button_btn_two.setText(R.string.finish);
				if (showCancelBtn) {
					yes_button.setText(R.string.return_trip);
					three_button_btn_one.setText(R.string.return_trip);
					if (bookAnotherTrip) {
						ll_two_buttons.setVisibility(View.GONE);
						ll_three_buttons.setVisibility(View.VISIBLE);
					} else {
						ll_two_buttons.setVisibility(View.VISIBLE);
						ll_three_buttons.setVisibility(View.GONE);
					}
				} else {
					yes_button.setText(R.string.another_trip);
					three_button_btn_one.setText(R.string.another_trip);
					ll_two_buttons.setVisibility(View.VISIBLE);
				}
				if (bookAnotherTrip)
					neutral_button.setText(R.string.another_trip);
			}

			// Reason -800 offers accept and decline for a suggested schedule time.
			if (reasonCode == -800) {
				yes_button.setText(R.string.accept);
				three_button_btn_one.setText(R.string.accept);
				center_button.setText(R.string.decline);
				three_button_btn_two.setText(R.string.decline);
			}

			// Labelled "Book Another Trip" (code 59 without the return trip), it books another trip.
			yes_button.setOnClickListener(v -> {
				if (reasonCode == 59 && !showCancelBtn)
					neutral_button.performClick();
				else
					okayButtonClick(dialog, reasonCode);
			});

			center_button.setOnClickListener(v -> cancelButtonClick(reasonCode, dialog));

			// For reason 59 this starts a new booking. A day is taken off the shared server time
			// because the new onCreate adds one again, so the default stays on the same day.
			neutral_button.setOnClickListener(v -> {
				dialog.dismiss();
				if (reasonCode == 59) {
					BookingApplication.server_date_time.add(Calendar.DATE, -1);
					// The new booking starts empty, with a new booking's extras, not the edited trip's.
					getIntent().putExtra("editTrip", false).putExtra("confirmationNumber", "").putExtra("companyId", "");
					recreate();
					BookingApplication.getASIRiderAddresses(false, this);
				}
			});

			// The three-button row routes like the two-button one, but without the book-another
			// shortcut.
			three_button_btn_one.setOnClickListener(v -> okayButtonClick(dialog, reasonCode));

			three_button_btn_two.setOnClickListener(v -> cancelButtonClick(reasonCode, dialog));

			// The spoken descriptions are built after all labels are final.
			yes_button.setContentDescription(yes_button.getText().toString() + " Button");
			center_button.setContentDescription(center_button.getText().toString() + " Button");
			neutral_button.setContentDescription(neutral_button.getText().toString() + " Button");

			if (BookingApplication.callerContext != null)
				dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the confirming button's action after closing the dialog; a reason with no match only
	 * closes it.
	 */
	private void okayButtonClick(Dialog thisDialog, int reasonCode) {
		thisDialog.dismiss();
		if (reasonCode == 59) {

			// Set up the return trip by swapping pickup and drop-off
			isReturnTrip = true;
			// Stand choices are read before the swap; -1 marks an end with no stands.
			int pickupSelection = -1;
			if (pickStandList.size() > 0)
				pickupSelection = spinner_pickup.getSelectedItemPosition();
			int dropoffSelection = -1;
			if (dropStandList.size() > 0)
				dropoffSelection = spinner_drop_off.getSelectedItemPosition();

			AccessAddress pickup = currentTrip.getPickupAddress();
			currentTrip.setPickupAddress(currentTrip.getDropoffAddress());
			currentTrip.setDropoffAddress(pickup);

			pickup_instructions_list.clear();
			drop_off_instructions_list.clear();

			tv_pickup_address.setText(currentTrip.getPickupAddress().getFormatedAddress());
			tv_pu_cross_street.setText(currentTrip.getPickupAddress().getCrossStreet());
			et_pu_instructions.setText(currentTrip.getPickupAddress().getAddressInstructions());
			tv_pickup_address.setContentDescription(currentTrip.getPickupAddress().getFormatedAddress().length() > 0 ? currentTrip.getPickupAddress().getFormatedAddress() : "Select Pickup Street Address");
			tv_pu_cross_street.setContentDescription(currentTrip.getPickupAddress().getCrossStreet().length() > 0 ? currentTrip.getPickupAddress().getCrossStreet() : "Cross street textbox");
			et_pu_instructions.setContentDescription(currentTrip.getPickupAddress().getAddressInstructions().length() > 0 ? currentTrip.getPickupAddress().getAddressInstructions() : "Instructions Textbox");

			tv_drop_address.setText(currentTrip.getDropoffAddress().getFormatedAddress());
			tv_do_cross_street.setText(currentTrip.getDropoffAddress().getCrossStreet());
			et_do_instructions.setText(currentTrip.getDropoffAddress().getAddressInstructions());
			tv_drop_address.setContentDescription(currentTrip.getDropoffAddress().getFormatedAddress().length() > 0 ? currentTrip.getDropoffAddress().getFormatedAddress() : "Select Drop off Street Address");
			tv_do_cross_street.setContentDescription(currentTrip.getDropoffAddress().getCrossStreet().length() > 0 ? currentTrip.getDropoffAddress().getCrossStreet() : "Cross street textbox");
			et_do_instructions.setContentDescription(currentTrip.getDropoffAddress().getAddressInstructions().length() > 0 ? currentTrip.getDropoffAddress().getAddressInstructions() : "Instructions Textbox");

			// The stand lists swap with the addresses, and the location texts are rebuilt in place
			// so the spinner adapters keep their lists.
			ArrayList<Stand> tempStandAddressList = pickStandList;
			pickStandList = dropStandList;
			dropStandList = tempStandAddressList;

			for (int i = 0; i < pickStandList.size(); i++)
				pickup_instructions_list.add(pickStandList.get(i).getStandLocation());

			for (int i = 0; i < dropStandList.size(); i++)
				drop_off_instructions_list.add(dropStandList.get(i).getStandLocation());

			showHidePickInstructions();
			showHideDropInstructions();

			// The old pick-up stand goes to the new drop-off spinner and the other way round:
			// pick-up stand 2 and drop-off stand 0 become drop-off 2 and pick-up 0.
			if (pickupSelection != -1)
				spinner_drop_off.setSelection(pickupSelection);
			if (dropoffSelection != -1)
				spinner_pickup.setSelection(dropoffSelection);
			// Returns to the date step; isReturnTrip then sends the next Continue straight to time
			// slots.
			showTimeScreen();
			BookingApplication.getASIRiderAddresses(false, this);
		} else if (reasonCode == -800) {
			// Accepts the suggested time, sending the booking token, the pick-up TSPID and the
			// saved reply.
			BookingApplication.AcceptDeclineTrip(tokenIDBookTripToTrack, currentTrip.getPickupAddress().getTSPID(),
					lastResponse, true, this);
			BookingApplication.showCustomProgress(ActivityTripReservation.this, "Please wait", false);
		} else if (reasonCode == -1) {
			finish();
		} else if (reasonCode == -4) {
			// Back to the load step. gotoStepFour acts only when currentStep is above 4, as it is
			// on the scheduling step.
			gotoStepFour(null);
		} else if (reasonCode == noTimeSuggestions) {
			gotoStepOne(null);
		} else if (reasonCode == ScheduleTimeOfferExpirationCode) {
			getAvailableTime();
		} else if (reasonCode == 71) {
			// Starts over like the book-another button, but keeps the launch extras.
			BookingApplication.server_date_time.add(Calendar.DATE, -1);
			recreate();
			BookingApplication.getASIRiderAddresses(false, this);
		}
	}

	/**
	 * Runs the second button's action: reason 59 finishes the activity, reason -800 declines the
	 * suggested time, and any other reason only closes the dialog.
	 */
	private void cancelButtonClick(int reasonCode, Dialog thisDialog) {
		if (reasonCode == 59)
			finish();
		else if (reasonCode == -800) {
			BookingApplication.showCustomProgress(ActivityTripReservation.this, "Please wait", true);
			BookingApplication.AcceptDeclineTrip(tokenIDBookTripToTrack, currentTrip.getPickupAddress().getTSPID(),
					lastResponse, false, this);
			thisDialog.dismiss();
		} else
			thisDialog.dismiss();
	}

	/**
	 * Loads the HTML into the previous-trips view and shows it only when the text has 5 or more
	 * characters; shorter text is still loaded but hidden.
	 */
	public void setPreviousTripsData(final String words) {
		wv_previous_trips.loadDataWithBaseURL(null, words, "text/html", "utf-8", null);
		if (words.length() < 5)
			wv_previous_trips.setVisibility(View.GONE);
		else
			wv_previous_trips.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows server HTML in a single non-cancelable dialog, with the button caption from the
	 * server, or OK for reason 59 when the caption is empty. For reason 55 the button returns to
	 * the date step and preselects ConflictSuggestedTime.
	 */
	public void showWebViewDialog(final int reasonCode, final String message, final String buttonCaption, final String ConflictSuggestedTime) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.web_dialog, null);
		// A dialog already showing is closed first, so only one is open at a time.
		if (WebDialog != null && WebDialog.isShowing())
			WebDialog.dismiss();
		WebDialog = new Dialog(BookingApplication.callerContext);
		WebDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
		WebDialog.getWindow().setDimAmount(0);
		WebDialog.setContentView(layout);
		WebDialog.setCancelable(false);
		WebView webview = layout.findViewById(R.id.web_view);
		webview.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);
		webview.setBackgroundColor(getResources().getColor(R.color.black));
		final TextView confirm_button = layout.findViewById(R.id.btnYES);
		if (!buttonCaption.equals(""))
			confirm_button.setText(buttonCaption);
		else if (reasonCode == 59)
			confirm_button.setText("OK");
		confirm_button.setContentDescription(confirm_button.getText().toString() + " Button");
		confirm_button.setOnClickListener(v -> {
			WebDialog.dismiss();
			if (reasonCode == 55) {
				showTimeScreen();
				if (!ConflictSuggestedTime.equals("")) {
					try {
						Calendar c = Calendar.getInstance(Locale.US);
						c.setTime(BookingApplication.newFormat.parse(ConflictSuggestedTime));
						try {

							int minute;

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
								minute = c.get(Calendar.MINUTE);
							else
								minute = c.getTime().getMinutes();

							int hour = c.get(Calendar.HOUR_OF_DAY);

							// Same rounding as onCreate: a suggested 15:58 gives hour 16 and
							// minute 0, then 16 % 12 = 4 with PM clicked, so "04" and "00".
							if (minute > 54) {
								minute = 0;
								hour += 1;
							}
							if (hour >= 12) {
								if (hour > 12)
									hour = hour % 12;
								tv_selection_pm.performClick();
							}
							String hours = String.valueOf(hour).length() == 1 ? "0" + hour : String.valueOf(hour);
							String minutes = String.valueOf(minute).length() == 1 ? "0" + minute : String.valueOf(minute);
							selectSpinnerItemByValue(hour_spinner, hours);
							selectSpinnerItemByValue(minutes_spinner, minutes);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}

			// Focus is announced one second later on the UI thread so it lands after the dialog
			// closes.
			if (currentStep == 1) {
				final Runnable r = () -> sv_date_time.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
				uiHandler.postDelayed(r, 1000);
			}

		});
		if (BookingApplication.callerContext != null)
			WebDialog.show();
	}

	public void ShowSearchScreenForDropOff(View v) {
		showSearchScreen(false);
	}

	public void ShowSearchScreenForPickUp(View v) {
		showSearchScreen(true);
	}

	/**
	 * Selects the first adapter item equal to value; no match leaves the spinner unchanged. The
	 * spinner must have an ArrayAdapter. Example: "05" in the minutes list selects position 1.
	 */
	public static void selectSpinnerItemByValue(Spinner spnr, String value) {
		ArrayAdapter adapter = (ArrayAdapter) spnr.getAdapter();
		for (int position = 0; position < adapter.getCount(); position++) {
			if (adapter.getItem(position).equals(value)) {
				spnr.setSelection(position);
				return;
			}
		}
	}

    /**
     * Copies a spinner choice into state. The stand spinners apply the stand to the address; hour
     * and minute rebuild tv_time_value; the seat and animal spinners store the getAbbrv of the
     * item at the same position and update their label and arrow. Index errors from empty lists
     * are caught and printed.
     */
    @Override
    public void onItemSelected(AdapterView<?> spinner, View container, int position, long id)
    {
        switch (spinner.getId())
        {

            case R.id.spinner_pickup:
                try {
                    spinnerAddressSelection(true, tv_spinner_pickup, spinner_pickup, et_pu_instructions, pickStandList, position, currentTrip.getPickupAddress(), iv_spinner_pickup);
                }catch(Exception e){
                    e.printStackTrace();
                }

                break;

            case R.id.spinner_drop_off:
                try{
                    // The drop-off position is stored before the stand is applied, so it is kept
                    // even if applying throws.
                    SpinnerAdapter.dropOffSelectedPosition = position;
                    spinnerAddressSelection(false, tv_spinner_drop_off, spinner_drop_off, et_do_instructions, dropStandList, position, currentTrip.getDropoffAddress(), iv_spinner_drop_off);
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;

            // Example: hour "03", minute "15" and isAM false give "03:15 PM". The hour case also
            // sends focus events for its three views.
            case R.id.spinner_hour:
                tv_spinner_hour.setText(hour_spinner.getSelectedItem().toString());

                ll_hour_spinner.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                tv_spinner_hour.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                iv_hour_spinner.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                hourSelectionAccessibilityMessage(tv_spinner_hour, "Selected hour ", ll_hour_spinner, iv_hour_spinner);


                iv_hour_spinner.setImageResource(R.drawable.down_arrow);
                tv_time_value.setText(hour_spinner.getSelectedItem().toString() + ":" + minutes_spinner.getSelectedItem() + ((isAM == false) ? " PM" : " AM"));
                if(tv_time_value.getText().toString().isEmpty())
                    tv_time_value.setContentDescription("");
                else
                    tv_time_value.setContentDescription("Selected Time: "+tv_time_value.getText().toString());
                break;

            case R.id.spinner_minutes:
                // The minutes case works like the hour case but sends no focus events.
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
                    // position indexes spaceItemDetailList, which lines up with this spinner's
                    // spaceRequirementList entries.
                    PCASpaceAbr = spaceItemDetailList.get(position).getAbbrv();
                    tv_spinner_personal_care.setText(spinner_personal_care.getSelectedItem().toString());
                    iv_spinner_personal_care.setImageResource(R.drawable.down_arrow);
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
     * For a drop-off selection the parameters hold the drop-off views, list and address.
     */
    private void spinnerAddressSelection(boolean isPickup, TextView tv_spinner, Spinner spinner, TextView et_instructions, ArrayList<Stand> standList, int position, AccessAddress address, ImageView iv_spinner) {
        tv_spinner.setText(spinner.getSelectedItem().toString());
        et_instructions.setText(standList.get(position).getInstructions());
        address.setAddressInstructions(standList.get(position).getInstructions());
        address.setStandID(standList.get(position).getStandID());
        address.setStandLocationId(standList.get(position).getLocationID());
        iv_spinner.setImageResource(R.drawable.down_arrow);

        if(isPickup)
            SpinnerAdapter.pickedupSelectedPosition = position;
        else
            SpinnerAdapter.dropOffSelectedPosition = position;
    }

    /**
     * Clears SpinnerAdapter's stored positions and open flags and resets the arrows.
     */
    @Override
    public void onNothingSelected(AdapterView<?> container)
    {
        Log.d("Nothing Selected","Nothing Selected");

        SpinnerAdapter.pickedupSelectedPosition = -1;
        SpinnerAdapter.dropOffSelectedPosition = -1;
        SpinnerAdapter.pickupSpinnerSelected =false;
        SpinnerAdapter.dropSpinnerSelected = false;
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
     * Binds the pick-up and drop-off stand spinners with SpinnerAdapter over the location text
     * lists; showHidePickInstructions and showHideDropInstructions notify the adapters after each
     * refill.
     */
    private void setSpinners(){

        tv_header_pick_spinner = findViewById(R.id.tv_header_pick_spinner);
        tv_spinner_pickup = findViewById(R.id.tv_spinner_pickup);
        tv_spinner_pickup.setOnClickListener(this);
        rl_pickup_spinner = findViewById(R.id.rl_pickup_spinner);
        rl_pickup_spinner.setOnClickListener(this);
        iv_spinner_pickup = findViewById(R.id.iv_spinner_pickup);
        iv_spinner_pickup.setOnClickListener(this);
        spinner_pickup = findViewById(R.id.spinner_pickup);
        pickup_adapter = new SpinnerAdapter(this, pickup_instructions_list);
        spinner_pickup.setAdapter(pickup_adapter);
        spinner_pickup.setOnItemSelectedListener(this);

        tv_header_drop_spinner = findViewById(R.id.tv_header_drop_spinner);
        tv_spinner_drop_off = findViewById(R.id.tv_spinner_drop_off);
        tv_spinner_drop_off.setOnClickListener(this);
        rl_drop_off_spinner = findViewById(R.id.rl_drop_off_spinner);
        rl_drop_off_spinner.setOnClickListener(this);
        iv_spinner_drop_off = findViewById(R.id.iv_spinner_drop_off);
        iv_spinner_drop_off.setOnClickListener(this);
        spinner_drop_off = findViewById(R.id.spinner_drop_off);
        drop_adapter = new SpinnerAdapter(this, drop_off_instructions_list);
        spinner_drop_off.setAdapter(drop_adapter);
        spinner_drop_off.setOnItemSelectedListener(this);
    }



    /**
     * Whenever the window regains focus, every arrow returns to down_arrow, undoing the up_arrow
     * set before a dropdown opened.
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
            iv_spinner_paid_guest2.setImageResource(R.drawable.down_arrow);
            iv_spinner_1_child_care.setImageResource(R.drawable.down_arrow);
            iv_spinner_2_child_care.setImageResource(R.drawable.down_arrow);
            iv_spinner_animal_1.setImageResource(R.drawable.down_arrow);
            iv_spinner_animal_2.setImageResource(R.drawable.down_arrow);
            iv_hour_spinner.setImageResource(R.drawable.down_arrow);
            iv_minutes_spinner.setImageResource(R.drawable.down_arrow);
        }
    }

    /**
     * Dispatches taps by view id. The dropdown views open their spinner; the count, call-out and
     * AM/PM buttons restyle their group and write the choice into currentTrip or into the call-out
     * and AM fields.
     */
    @Override
    public void onClick(View view) {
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

            // One passenger hides the children row and forces no children.
            case R.id.tv_passenger_1:
                tv_passenger_1.setBackgroundResource(R.drawable.background_light_blue);
                tv_passenger_2.setBackgroundResource(R.drawable.bg_white_corner_0);
                tv_passenger_3.setBackgroundResource(R.drawable.bg_white_corner_0);

                tv_passenger_1.setTextColor(getResources().getColor(R.color.white));
                tv_passenger_2.setTextColor(getResources().getColor(R.color.black));
                tv_passenger_3.setTextColor(getResources().getColor(R.color.black));
                tv_children_count.setVisibility(View.GONE);
                ll_children_count.setVisibility(View.GONE);
                tv_children_none.performClick();
                currentTrip.setTotalNumberOfPassengers(1);
                tv_passenger_1.setContentDescription("selected one passenger, 1 of 3 option");
                tv_passenger_2.setContentDescription("two passengers, 2 of 3 option");
                tv_passenger_3.setContentDescription("three passengers, 3 of 3 option");
                // isCountChanged is set on every passenger, child or animal selection, even when
                // the same option is chosen again.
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
                // Two passengers allow at most one child, so the two-children option is hidden.
                tv_children_2.setVisibility(View.GONE);

                // Each performClick re-enters onClick and runs the matching children case. That
                // case restyles the options and writes the count back into currentTrip, so the
                // highlight matches the stored value. Two children, hidden here, become one. A
                // stored count other than 0, 1 or 2 matches no branch and leaves the previous
                // highlight.
                if (currentTrip == null || currentTrip.getTotalNumberOfChild() == 0) {
                    tv_children_none.performClick();
                } else if (currentTrip.getTotalNumberOfChild() == 1) {
                    tv_children_1.performClick();
                } else if (currentTrip.getTotalNumberOfChild() == 2) {
                    tv_children_1.performClick();
                }


                if (currentTrip == null || currentTrip.getTotalNumberOfAnimals() == 0) {
                    tv_animal_none.performClick();
                } else if (currentTrip.getTotalNumberOfAnimals() == 1) {
                    tv_animal_1.performClick();
                } else if (currentTrip.getTotalNumberOfAnimals() == 2) {
                    tv_animal_2.performClick();
                }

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
                // Three passengers show the two-children option again, and the stored counts are
                // re-clicked as for two passengers.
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
                callOutStatus = 0;
                currentTrip.setCalloutfirstmedium("NONE");
                tv_call_out_nothing.setBackgroundResource(R.drawable.background_light_blue);
                tv_call_out_call_me.setBackgroundResource(R.drawable.bg_white_corner_0);
                tv_call_out_text_me.setBackgroundResource(R.drawable.bg_white_corner_0);

                tv_call_out_nothing.setTextColor(getResources().getColor(R.color.white));
                tv_call_out_call_me.setTextColor(getResources().getColor(R.color.black));
                tv_call_out_text_me.setTextColor(getResources().getColor(R.color.black));

                // No call-out disables the phone field; its text stays, and so does the phone
                // stored in the trip.
                et_phone_no_call_out.setEnabled(false);
                et_phone_no_call_out.setTextColor(getResources().getColor(R.color.black));

                et_phone_no_call_out.setContentDescription("Textbox Disabled");
                tv_call_out_nothing.setContentDescription("selected no callout Button, 1 of 3");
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
                // The phone field's spoken description is its current text.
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
                // The AM case rebuilds the time label from both spinners, and the spoken
                // description follows the new text.
                tv_time_value.setText(hour_spinner.getSelectedItem().toString() + ":" + minutes_spinner.getSelectedItem().toString() + " AM");
                if (tv_time_value.getText().toString().isEmpty())
                    tv_time_value.setContentDescription("");
                else
                    tv_time_value.setContentDescription("Selected Time: " + tv_time_value.getText().toString());
                break;
            case R.id.tv_selection_pm:
                // The PM case mirrors the AM case, swapping which button is filled black.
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

    /**
     * Each ...Clicked helper turns its arrow up and opens its spinner's dropdown with
     * performClick.
     */
    private void hourSpinnerClicked() {
        iv_hour_spinner.setImageResource(R.drawable.up_arrow);
        hour_spinner.performClick();
    }

    private void minutesSpinnerClicked() {
        iv_minutes_spinner.setImageResource(R.drawable.up_arrow);
        minutes_spinner.performClick();
    }

    /**
     * The pick-up and drop-off helpers also tell SpinnerAdapter which of the two dropdowns is
     * open.
     */
    private void pickupSpinnerClicked() {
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
	 * Shows the pick-up stand spinner and its header only when stands exist, then reloads the
	 * address's instructions. With no stands, both are hidden and the stand text and instructions
	 * cleared. The adapter is notified after every change and the listener set again.
	 */
	private void showHidePickInstructions() {
		if (pickup_instructions_list.size() > 0) {
			tv_header_pick_spinner.setVisibility(View.VISIBLE);
			rl_pickup_spinner.setVisibility(View.VISIBLE);
			if (currentTrip.getPickupAddress() != null)
				et_pu_instructions.setText(currentTrip.getPickupAddress()
						.getAddressInstructions());
		} else {
			tv_header_pick_spinner.setVisibility(View.GONE);
			rl_pickup_spinner.setVisibility(View.GONE);
			tv_spinner_pickup.setText("");
			et_pu_instructions.setText("");
		}
		pickup_adapter.notifyDataSetChanged();
		spinner_pickup.setOnItemSelectedListener(this);
	}

	/**
	 * Same as showHidePickInstructions, for the drop-off end.
	 */
	private void showHideDropInstructions() {
		if (drop_off_instructions_list.size() > 0) {
			tv_header_drop_spinner.setVisibility(View.VISIBLE);
			rl_drop_off_spinner.setVisibility(View.VISIBLE);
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
