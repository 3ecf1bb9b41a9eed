package itc.booking.mars.activites;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import itc.booking.mars.BookingApplication;
import itc.booking.mars.CallbackResponseListener;
import itc.booking.mars.Stand;
import itc.booking.mars.models.AccessAddress;
import itc.booking.mars.models.AccessTrip;

import ralleren.mars.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Multi-step reservation screen that also acts as the callback listener for booking requests; most
 * navigation is driven by reason codes passed to the dialogs below.
 */
public class ActivityTripReservation extends Activity implements CallbackResponseListener,
		TimePicker.OnTimeChangedListener, AdapterView.OnItemSelectedListener, View.OnClickListener {

	private LinearLayout ll_time_description;

	/**
	 * Compared against fixed step numbers by the gotoStep methods and against 1 before the delayed
	 * accessibility focus.
	 */
	private int currentStep;

	AccessTrip currentTrip;
	private TextView tv_pickup_address, tv_drop_address;
	private TextView tv_time_value;

	private TextView tv_pu_cross_street, tv_do_cross_street, tv_selection_pm;
	private TextView et_do_instructions, et_pu_instructions;

	private Spinner spinner_pickup, spinner_drop_off;
	private ArrayList<String> pickup_instructions_list;
	private ArrayList<String> drop_off_instructions_list;

	private Spinner hour_spinner, minutes_spinner;

	private String lastResponse;
	private Dialog WebDialog;
	private WebView wv_previous_trips;
	private String tokenIDBookTripToTrack;

	private ArrayList<Stand> pickStandList;
	private ArrayList<Stand> dropStandList;
	/**
	 * Compared in okayButtonClick only after 59, -800, -1, -4 and noTimeSuggestions, so if it
	 * equals one of those codes the earlier branch wins.
	 */
	public int ScheduleTimeOfferExpirationCode;
	/**
	 * Checked after the fixed codes 59, -800, -1 and -4, so a value equal to one of them never
	 * reaches gotoStepOne.
	 */
	public int noTimeSuggestions;
	private Boolean isReturnTrip;
	private ScrollView sv_date_time;

	public void gotoStepThree(View v) {
		// Passes only when currentStep is greater than 3; at step 3 or below nothing happens.
		if (currentStep < 3 || currentStep <= 3)
			return;
		showPassengersScreen();
	}

	public void gotoStepFour(View v) {
		// Passes only when currentStep is greater than 4, so the -4 dialog's gotoStepFour(null)
		// does nothing at step 4 or below.
		if (currentStep < 4 || currentStep <= 4)
			return;
		showLoadScreen();
	}

	public void gotoStepFive(View v) {
		// Passes only when currentStep is greater than 5.
		if (currentStep < 5 || currentStep <= 5)
			return;
		getAvailableTime();
	}

	public void gotoStepSix(View v) {
		// Passes only when currentStep is greater than 6.
		if (currentStep < 6 || currentStep <= 6)
			return;
		showReviewScreen();
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		String hour;
		// Noon is kept as 12; midnight gives "0", padded to "00" and mapped to 12 below, so 0:xx
		// shows as 12:xx AM and 13:xx as 01:xx PM.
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
		// Index 11 gives 55, while index 12 gives 60 and wraps to 00.
		minute %= 60;
		String min = String.valueOf(minute);
		if (min.length() < 2)
			min = "0" + min;
		String time = hour + ":" + min;
		// AM/PM comes from the 24-hour value, not the converted hour string.
		time += " " + (hourOfDay >= 12 ? "PM" : "AM");
		tv_time_value.setText(time);

		if (tv_time_value.getText().toString().isEmpty()) {
			tv_time_value.setContentDescription("");
		} else {
			tv_time_value.setContentDescription("Selected Time: " + tv_time_value.getText().toString());
		}

		ll_time_description.setContentDescription("Reservation Time: " + time);
	}

	public void showBookingStatusDialog(final int reasonCode, String dialogTitle,
										final String dialogText, final Boolean showCancelBtn, final Boolean bookAnotherTrip) {
		try {

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog_booking_status, null);
			// Built on the application's caller context rather than this activity, and shown only
			// when that context is non-null.
			final Dialog dialog = new Dialog(BookingApplication.callerContext);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
			dialog.getWindow().setDimAmount(0);
			dialog.setContentView(layout);
			// Only reason code 1 lets the user dismiss with Back; every other code forces a button
			// choice.
			if (reasonCode == 1)
				dialog.setCancelable(true);
			else
				dialog.setCancelable(false);

			TextView dialog_title = (TextView) layout.findViewById(R.id.dialog_title);
			final TextView dialog_msg = (TextView) layout.findViewById(R.id.dialog_msg);
			final TextView yes_button = (TextView) layout.findViewById(R.id.btnYES);
			final TextView neutral_button = (TextView) layout.findViewById(R.id.btn_neutral);
			final TextView center_button = (TextView) layout.findViewById(R.id.btnNo);
			LinearLayout ll_two_buttons = (LinearLayout) layout.findViewById(R.id.ll_two_buttons);
			LinearLayout ll_three_buttons = (LinearLayout) layout.findViewById(R.id.ll_three_buttons);

			TextView three_button_btn_one = (TextView) layout.findViewById(R.id.btn_okay);
			TextView three_button_btn_two = (TextView) layout.findViewById(R.id.btn_cancel);

			dialog_title.setText(dialogTitle);
			dialog_msg.setText(dialogText);

			dialog_title.setContentDescription(dialogTitle);
			dialog_msg.setContentDescription(dialogText);

			if (showCancelBtn) {
				yes_button.setText(R.string.Yes);
				center_button.setText(R.string.No);
				three_button_btn_one.setText(R.string.Yes);
				three_button_btn_two.setText(R.string.No);
			} else {
				yes_button.setText(R.string.OK);
				three_button_btn_one.setText(R.string.OK);
			}

			// Code 59 relabels the buttons. With the cancel option, bookAnotherTrip picks the
			// three-button row; without it, the two-button row is forced visible.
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

			// Applied last, so accept/decline labels override the Yes/No or OK labels set above.
			if (reasonCode == -800) {
				yes_button.setText(R.string.accept);
				three_button_btn_one.setText(R.string.accept);
				center_button.setText(R.string.decline);
				three_button_btn_two.setText(R.string.decline);
			}

			yes_button.setOnClickListener(v -> okayButtonClick(dialog, reasonCode));

			center_button.setOnClickListener(v -> cancelButtonClick(reasonCode, dialog));

			neutral_button.setOnClickListener(v -> {
				dialog.dismiss();
				if (reasonCode == 59) {
					// Moves the shared server date back one day before the screen is recreated and
					// rider addresses are reloaded.
					BookingApplication.server_date_time.add(Calendar.DATE, -1);
					recreate();
					BookingApplication.getASIRiderAddresses(false, this);
				}
			});

			three_button_btn_one.setOnClickListener(v -> okayButtonClick(dialog, reasonCode));

			three_button_btn_two.setOnClickListener(v -> cancelButtonClick(reasonCode, dialog));

			yes_button.setContentDescription(yes_button.getText().toString() + " Button");
			center_button.setContentDescription(center_button.getText().toString() + " Button");
			neutral_button.setContentDescription(neutral_button.getText().toString() + " Button");

			if (BookingApplication.callerContext != null)
				dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void okayButtonClick(Dialog thisDialog, int reasonCode) {
		thisDialog.dismiss();
		if (reasonCode == 59) {

			// Set up the return trip by swapping pickup and drop-off
			isReturnTrip = true;
			// Spinner positions are read before the stand lists are swapped; -1 marks an empty
			// list whose spinner is left alone.
			int pickupSelection = -1;
			if (pickStandList.size() > 0)
				pickupSelection = spinner_pickup.getSelectedItemPosition();
			int dropoffSelection = -1;
			if (dropStandList.size() > 0)
				dropoffSelection = spinner_drop_off.getSelectedItemPosition();

			AccessAddress pickup = currentTrip.getPickupAddress();
			currentTrip.setPickupAddress(currentTrip.getDropoffAddress());
			currentTrip.setDropoffAddress(pickup);

			// Cleared here and refilled from the swapped stand lists below, so each spinner lists
			// the stands for its new role.
			pickup_instructions_list.clear();
			drop_off_instructions_list.clear();

			tv_pickup_address.setText(currentTrip.getPickupAddress().getFormatedAddress());
			tv_pu_cross_street.setText(currentTrip.getPickupAddress().getCrossStreet());
			et_pu_instructions.setText(currentTrip.getPickupAddress().getAddressInstructions());
			// An empty field falls back to a spoken placeholder so the screen reader never
			// announces nothing.
			tv_pickup_address.setContentDescription(currentTrip.getPickupAddress().getFormatedAddress().length() > 0 ? currentTrip.getPickupAddress().getFormatedAddress() : "Select Pickup Street Address");
			tv_pu_cross_street.setContentDescription(currentTrip.getPickupAddress().getCrossStreet().length() > 0 ? currentTrip.getPickupAddress().getCrossStreet() : "Cross street textbox");
			et_pu_instructions.setContentDescription(currentTrip.getPickupAddress().getAddressInstructions().length() > 0 ? currentTrip.getPickupAddress().getAddressInstructions() : "Instructions Textbox");

			tv_drop_address.setText(currentTrip.getDropoffAddress().getFormatedAddress());
			tv_do_cross_street.setText(currentTrip.getDropoffAddress().getCrossStreet());
			et_do_instructions.setText(currentTrip.getDropoffAddress().getAddressInstructions());
			tv_drop_address.setContentDescription(currentTrip.getDropoffAddress().getFormatedAddress().length() > 0 ? currentTrip.getDropoffAddress().getFormatedAddress() : "Select Drop off Street Address");
			tv_do_cross_street.setContentDescription(currentTrip.getDropoffAddress().getCrossStreet().length() > 0 ? currentTrip.getDropoffAddress().getCrossStreet() : "Cross street textbox");
			et_do_instructions.setContentDescription(currentTrip.getDropoffAddress().getAddressInstructions().length() > 0 ? currentTrip.getDropoffAddress().getAddressInstructions() : "Instructions Textbox");

			ArrayList<Stand> tempStandAddressList = pickStandList;
			pickStandList = dropStandList;
			dropStandList = tempStandAddressList;

			for (int i = 0; i < pickStandList.size(); i++)
				pickup_instructions_list.add(pickStandList.get(i).getStandLocation());

			for (int i = 0; i < dropStandList.size(); i++)
				drop_off_instructions_list.add(dropStandList.get(i).getStandLocation());

			showHidePickInstructions();
			showHideDropInstructions();

			// Cross-applied: the old pickup stand becomes the drop-off selection and vice versa.
			if (pickupSelection != -1)
				spinner_drop_off.setSelection(pickupSelection);
			if (dropoffSelection != -1)
				spinner_pickup.setSelection(dropoffSelection);
			showTimeScreen();
			BookingApplication.getASIRiderAddresses(false, this);
		} else if (reasonCode == -800) {
			BookingApplication.AcceptDeclineTrip(tokenIDBookTripToTrack, currentTrip.getPickupAddress().getTSPID(),
					lastResponse, true, this);
			BookingApplication.showCustomProgress(ActivityTripReservation.this, "Please wait", false);
		} else if (reasonCode == -1) {
			finish();
		} else if (reasonCode == -4) {
			gotoStepFour(null);
		} else if (reasonCode == noTimeSuggestions) {
			gotoStepOne(null);
		} else if (reasonCode == ScheduleTimeOfferExpirationCode) {
			getAvailableTime();
		} else if (reasonCode == 71) {
			BookingApplication.server_date_time.add(Calendar.DATE, -1);
			recreate();
			BookingApplication.getASIRiderAddresses(false, this);
		}
	}

	private void cancelButtonClick(int reasonCode, Dialog thisDialog) {
		if (reasonCode == 59)
			finish();
		else if (reasonCode == -800) {
			// The progress indicator is shown before the decline request, with the opposite flag
			// to the accept path.
			BookingApplication.showCustomProgress(ActivityTripReservation.this, "Please wait", true);
			BookingApplication.AcceptDeclineTrip(tokenIDBookTripToTrack, currentTrip.getPickupAddress().getTSPID(),
					lastResponse, false, this);
			thisDialog.dismiss();
		} else
			thisDialog.dismiss();
	}

	public void setPreviousTripsData(final String words) {
		wv_previous_trips.loadDataWithBaseURL(null, words, "text/html", "utf-8", null);
		// Content shorter than 5 characters hides the view, although it has already been loaded.
		if (words.length() < 5)
			wv_previous_trips.setVisibility(View.GONE);
		else
			wv_previous_trips.setVisibility(View.VISIBLE);
	}

	public void showWebViewDialog(final int reasonCode, final String message, final String buttonCaption, final String ConflictSuggestedTime) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.web_dialog, null);
		// Any dialog still showing is dismissed before the field is replaced, so the old one stays
		// reachable until then.
		if (WebDialog != null && WebDialog.isShowing())
			WebDialog.dismiss();
		WebDialog = new Dialog(BookingApplication.callerContext);
		WebDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
		WebDialog.getWindow().setDimAmount(0);
		WebDialog.setContentView(layout);
		WebDialog.setCancelable(false);
		WebView webview = (WebView) layout.findViewById(R.id.web_view);
		webview.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);
		webview.setBackgroundColor(getResources().getColor(R.color.black));
		final TextView confirm_button = (TextView) layout.findViewById(R.id.btnYES);
		// An empty caption keeps the layout's default text except for code 59, which gets "OK".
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

							// Minutes 55–59 round up to the next hour, e.g. 10:57 becomes 11:00.
							if (minute > 54) {
								minute = 0;
								hour += 1;
							}
							// Afternoon hours switch the PM toggle and become 12-hour values, e.g.
							// 14 becomes 2 while 12 stays 12.
							if (hour >= 12) {
								if (hour > 12)
									hour = hour % 12;
								tv_selection_pm.performClick();
							}
							// Padded to two digits because the spinners are matched by exact
							// string, e.g. 2 becomes "02".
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

			// Focus is announced one second later from a fresh single-thread scheduler so it lands
			// after the dialog closes.
			if (currentStep == 1) {
				final Runnable r = () -> sv_date_time.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
				ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
				scheduler.schedule(r, 1, TimeUnit.SECONDS);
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
	 * Requires an ArrayAdapter. Selects the first item equal to the value; if none matches, the
	 * current selection is unchanged.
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

}
