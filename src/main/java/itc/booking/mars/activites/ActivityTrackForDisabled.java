/*
 * Drives a ride-tracking screen for a single service request, identified by the ServiceID and
 * ConfirmationNumber intent extras. A Timer polls BookingApplication.getRequestStatus every 10
 * seconds while the activity lives. Replies arrive in callbackResponseReceived, which updates the
 * ETA, vehicle and distance texts, opens the rating panel at the end of a trip, and asks for a
 * fresh cross street once the vehicle has moved far enough. The same callback stores the QR code
 * requested in onCreate and shows cross-street replies. Dialogs, the slide-out menu and the four
 * five-star rating rows share state through fields such as lastMessage, ratingFlag, rateLater and
 * flagShowRating.
 */
package itc.booking.mars.activites;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import itc.booking.mars.BookingApplication;
import itc.booking.mars.CallbackResponseListener;
import itc.booking.mars.GMapV2Direction;
import itc.booking.mars.HttpVolleyRequests;
import itc.booking.mars.Trip;
import itc.booking.mars.models.NearbyVehicle;
import itc.google.api.NearbyPlaces;
import itc.google.api.ReverseGeoCode;

import ralleren.mars.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTrackForDisabled extends Activity implements CallbackResponseListener {

	/**
	 * Intent extras read once in onCreate; they carry the trip identifiers and any earlier rating
	 * that should be shown read-only.
	 */
	Bundle extras;
	Trip currentTrip;
	/**
	 * Built with the activity and cancelled in onDestroy; startRequestStatusPolling adds its
	 * repeating status task to this one timer.
	 */
	Timer requestStatusTimer = new Timer();
	private boolean firstflag = true;
	/**
	 * When false, every update*Rating method returns without storing a value or changing a star,
	 * so an earlier rating taken from the extras cannot be edited.
	 */
	private boolean ratingFlag = true;


	TextView tv_vehicle_info_dialog, header;
	EditText comments;
	TextView eta, tvTip, tv_discount, tv_total_fare;
	
	RelativeLayout ll_etiquettes, ll_cleanliness, ll_taxiontime;
	ImageView iv_star_sr_1, iv_star_sr_2, iv_star_sr_3, iv_star_sr_4,
			iv_star_sr_5;
	ImageView iv_star_cd_1, iv_star_cd_2, iv_star_cd_3,
			iv_star_cd_4, iv_star_cd_5;
	ImageView iv_star_cv_1, iv_star_cv_2, iv_star_cv_3,
			iv_star_cv_4, iv_star_cv_5;
	ImageView iv_star_time_1, iv_star_time_2, iv_star_time_3,
			iv_star_time_4, iv_star_time_5;
	private Button btn_submit_rating, btn_cancel_rating;
	LinearLayout ll_rating, ll_accessibility_track_screen;
	private ImageView ivShareLocation;

	/**
	 * Star counts are kept as decimal strings ("0" to "5") because Submit_Rating passes them
	 * straight to BookingApplication.submitRating; "0" means the row was not rated.
	 */
	private String ratingCleanVehicleCount = "0";
	private String ratingSafeRideCount = "0";
	private String ratingCourteousDriverCount = "0";
	private String ratingTimelinessCount = "0";

	/**
	 * Set once a finished or closed trip reaches the status callback; it decides whether the
	 * menu's rate item is visible.
	 */
	private Boolean flagShowRating = false;
	/**
	 * True once the user has submitted or dismissed the rating panel, or when a rating came in the
	 * extras; it stops the DROPPED/COMPLETED branch from sliding the panel in again.
	 */
	Boolean rateLater = false;
	TextView tv_lbl_major_cross_street, tv_lbl_vehicle_info, tv_lbl_distance_in_miles;
	TextView tv_val_major_cross_street, tv_val_vehicle_no, tv_val_vehicle_type, tv_val_vehicle_company ;
	TextView tv_cancel_ride_contact_support,tv_val_distance_in_miles;

	RelativeLayout rl_top,root_view,rl_access_header;
	private View white_overlay;
	private ImageView tripListLogo;

	/**
	 * Vehicle position at the last cross-street lookup; getAndUpdateDistance measures movement
	 * from this point, not from the previous poll.
	 */
	LatLng previousLatLng = null;

	GMapV2Direction gMapV2Direction = new GMapV2Direction();
	NearbyPlaces nearbyPlaces = new NearbyPlaces();

	/****** For maintaining the last message so that it doesnt show repeatedly *****/
	private String lastMessage = "";

	/**
	 * Built from the first status reply that carries VehDriverInfo, moved on later replies, and
	 * set back to null when a reply has none.
	 */
	NearbyVehicle currVehicle;
	/**
	 * Lets the first successful status reply move focus to the header, and no later reply.
	 */
	private boolean firstTime = true;

	/**
	 * Base64 image text from the request-66 reply; it stays empty until a value longer than 10
	 * characters arrives, and ShowQRDialog shows nothing while it is empty.
	 */
	private String QRCode = "";

	@Override
	public void onNewIntent (Intent intent){
		// The intent goes to BookingApplication.handleIntent before the framework's own handling
		// runs.
		BookingApplication.handleIntent(this, intent);
		super.onNewIntent (intent);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only the service ID and confirmation number are filled in below; the other Trip values
		// keep the zero and empty values given here.
		currentTrip = new Trip(0.0, 0.0, "", 0, 0);

		// Expects the extras to be present; ServiceID, ConfirmationNumber and vComments are read
		// without a null check.
		extras = getIntent().getExtras();
		currentTrip.iServiceID = extras.getString("ServiceID");
		currentTrip.ConfirmNumber = extras.getString("ConfirmationNumber");

		setContentView(R.layout.activity_track_for_disabled);
		eta = (TextView) findViewById(R.id.tv_eta);
		eta.setText("");
		// The progress dialog stays up until the first status reply without a fault dismisses it
		// in callbackResponseReceived.
		BookingApplication.showCustomProgress(this, "", true);

		rl_access_header=(RelativeLayout) findViewById(R.id.rl_access_header);
		white_overlay=findViewById(R.id.white_overlay);

		rl_top=(RelativeLayout) findViewById(R.id.ll_top);
		root_view=(RelativeLayout) findViewById(R.id.root_view);
		header = (TextView) findViewById(R.id.tv_header_tracking);
		ll_rating = (LinearLayout) findViewById(R.id.ll_rating);
		ll_accessibility_track_screen=(LinearLayout) findViewById(R.id.ll_accessibility_track_screen);

		tv_lbl_major_cross_street = (TextView) findViewById(R.id.tv_lbl_major_cross_street);

		tv_lbl_vehicle_info = (TextView) findViewById(R.id.tv_lbl_vehicle_info);
		tv_lbl_distance_in_miles=(TextView) findViewById(R.id.tv_lbl_distance_in_miles);
		tv_val_major_cross_street = (TextView) findViewById(R.id.tv_val_major_cross_street);
		tv_val_distance_in_miles=(TextView) findViewById(R.id.tv_val_distance_in_miles);

		tv_cancel_ride_contact_support=(TextView) findViewById(R.id.tv_cancel_ride_contact_support);

		tv_val_vehicle_no = (TextView) findViewById(R.id.tv_val_vehicle_no);
		tv_val_vehicle_type = (TextView) findViewById(R.id.tv_val_vehicle_type);
		tv_val_vehicle_company = (TextView) findViewById(R.id.tv_val_vehicle_company);
		ivShareLocation = (ImageView) findViewById(R.id.iv_share_location);

		// The logo and top bar are kept out of focus order so accessibility focus moves over the
		// tracking texts.
		tripListLogo = (ImageView) findViewById(R.id.triplist_logo);
		tripListLogo.setFocusable(false);
		rl_top.setFocusable(false);

		// Vehicle number, type and company stay hidden until a status reply carries VehDriverInfo.
		tv_val_vehicle_no.setVisibility(View.GONE);
		tv_val_vehicle_type.setVisibility(View.GONE);
		tv_val_vehicle_company.setVisibility(View.GONE);

		tv_lbl_distance_in_miles.setTypeface(BookingApplication.latoSemiBold);
		tv_lbl_major_cross_street.setTypeface(BookingApplication.latoSemiBold);
		tv_lbl_vehicle_info.setTypeface(BookingApplication.latoSemiBold);
		tv_val_distance_in_miles.setTypeface(BookingApplication.latoMedium);
		tv_val_major_cross_street.setTypeface(BookingApplication.latoMedium);
		tv_val_vehicle_no.setTypeface(BookingApplication.latoMedium);
		tv_val_vehicle_type.setTypeface(BookingApplication.latoMedium);
		tv_val_vehicle_company.setTypeface(BookingApplication.latoMedium);

		ll_accessibility_track_screen.setVisibility(View.VISIBLE);

		// The distance row is shown when the preference is true or was never stored, so a new user
		// sees it by default; only a stored false hides both the label and the value.
		if(BookingApplication.userInfoPrefs.getBoolean("show_tracking_distance_in_miles", false) || !BookingApplication.userInfoPrefs.contains("show_tracking_distance_in_miles")) {
			tv_lbl_distance_in_miles.setVisibility(View.VISIBLE);
		} else {
			tv_lbl_distance_in_miles.setVisibility(View.GONE);
			tv_val_distance_in_miles.setVisibility(View.GONE);
		}

		// Same default rule as the distance row: a missing key counts as enabled, and only a
		// stored false hides the cross-street label and value.
		if(BookingApplication.userInfoPrefs.getBoolean("show_tracking_major_cross_streets", false) || !BookingApplication.userInfoPrefs.contains("show_tracking_major_cross_streets")) {
			tv_lbl_major_cross_street.setVisibility(View.VISIBLE);
		} else {
			tv_lbl_major_cross_street.setVisibility(View.GONE);
			tv_val_major_cross_street.setVisibility(View.GONE);
		}

		// The callback handles results from NearbyPlaces; only the first place name in the list is
		// used, and an empty list leaves the current text unchanged.
		nearbyPlaces.setNearbyPlacesCallBack(new NearbyPlaces.NearbyPlacesCallBack() {
			@Override
			public void onStatusAvailable(ArrayList<HashMap<String, String>> nearbyplaceslist) {
				if (nearbyplaceslist.size() > 0) {
					try {
						if(tv_val_major_cross_street.getVisibility() != View.VISIBLE) {
							tv_val_major_cross_street.setVisibility(View.VISIBLE);
						}
						String cross_street = nearbyplaceslist.get(0).get("place_name");
						// Strip a leading house number range such as "12-14"
						if(cross_street.matches("^([ ])?+[0-9]+([ ])?+-+([ ])?[0-9 ].+$")) {
							// The check accepts optional spaces around the hyphen, but this
							// replacement removes only digits joined directly by a hyphen at the
							// start. For example "12-14 Main St" becomes " Main St" with its
							// leading space kept, while "12 - 14 Main St" passes the check and
							// stays unchanged.
							cross_street = cross_street.replaceAll("^[0-9]+-[0-9]+", "");

						}
						// A case-insensitive compare skips unchanged names, so a repeated result
						// does not announce the street again.
						if(!tv_val_major_cross_street.getText().toString().equalsIgnoreCase(cross_street)) {
							tv_val_major_cross_street.setText(cross_street);
							// announceForAccessibility exists from API 16 (Jelly Bean), hence the
							// version guard.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) tv_val_major_cross_street.announceForAccessibility("Major Cross street is " + cross_street);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		comments = (EditText) findViewById(R.id.comments);
		comments.setHint("Submit your comments here. For urgent issues please contact Customer Service.");
		// The stars must be bound before the prefill below, because the update methods write to
		// these ImageViews.
		createStars();
		// getInt returns 0 for a missing key, so the panel counts as already rated when any score
		// is positive or the comment text is non-empty. The update calls run while ratingFlag is
		// still true, which draws the stored stars; setting it false afterwards locks them.
		if(extras.getString("vComments").length()>0 || extras.getInt("iEtiquetteQuality")>0 || extras.getInt("iTaxiLate") > 0 || extras.getInt("iCleanQuality") > 0 ||extras.getInt("iServiceQuality") > 0){
			rateLater=true;
			comments.setText(extras.getString("vComments"));
			updateCleanVehicleRating(extras.getInt("iCleanQuality"));
			updateCourteiousDriverRating(extras.getInt("iServiceQuality"));
			updateSafeRideRating(extras.getInt("iEtiquetteQuality"));
			updateTimelinessRating(extras.getInt("iTaxiLate"));
			ratingFlag=false;
		}

		ll_taxiontime = (RelativeLayout) findViewById(R.id.ll_taxiontime);
		// The timeliness row is hidden, so its stars cannot be tapped, and ratingTimelinessCount
		// stays "0" unless the extras supplied iTaxiLate.
		ll_taxiontime.setVisibility(View.GONE);


		btn_cancel_rating = (Button) findViewById(R.id.btn_cancel_rating);
		btn_submit_rating = (Button) findViewById(R.id.btn_submit_rating);

		// The reply comes back as request 66, which stores the Base64 QR image for the menu's QR
		// item.
		BookingApplication.GetServiceRequestQRCode(currentTrip.iServiceID, this);

		// SetUpMenu rebinds white_overlay to the menu overlay, so from here on the field refers to
		// the menu and not the view found earlier in onCreate.
		SetUpMenu();


	}

	public void ShareLocation (View view) {
		// enableShareLocationIcon is false until a status reply with vehicle data sets it from
		// EnableShareLocationIcon, so a tap before that always shows the not-available alert.
		if(enableShareLocationIcon) {
			// Permission is requested only when neither fine nor coarse location is granted;
			// either one alone is enough to go on.
			if((ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
					&&
					(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {

				requestLocationPermission();

			} else {
				LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
				// Only the GPS provider is checked; when it is off, the ENABLE_GPS reason code
				// makes the dialog's OK button open the location settings screen.
				boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
				//Check if GPS is turned ON or OFF
				if (!enabled) {
					showCustomDialog(ENABLE_GPS, "Alert!", "Your GPS seems to be disabled, do you want to enable it?", 0, false, false, false);
				} else {
					reverseGeoCode = new ReverseGeoCode();

					// The last known location is re-read on each tap and written to the shared
					// BookingApplication field; when it is null the reverse geocode is skipped,
					// but the hint dialog still opens.
					BookingApplication.mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(BookingApplication.mGoogleApiClient);
					if (BookingApplication.mCurrentLocation != null) {
						//Do a reverse Geocode of mCurrentLocation.
						reverseGeoCode.performReverseGeoCode(BookingApplication.mCurrentLocation.getLatitude(), BookingApplication.mCurrentLocation.getLongitude());
					}
					showAddressHintDialog();
				}
			}
		} else {
			// Reason code -1 matches no case in the dialog's switch, so OK only dismisses it.
			showCustomDialog(-1, "Alert!", "Feature to \"Locate Me\" is not available for this trip.", 0, false, false, true);
		}
	}

	public void showAddressHintDialog() {

		// Inflates through BookingApplication.callerContext, which onResume sets to this activity,
		// so the dialog opens on the activity that is currently in front.
		LayoutInflater inflater = (LayoutInflater) BookingApplication.callerContext.getSystemService(BookingApplication.callerContext.LAYOUT_INFLATER_SERVICE);
		final View dialogView = inflater.inflate(R.layout.dialog_favorites, null);
		final BookingApplication.CustomDialog dialog = new BookingApplication.CustomDialog(BookingApplication.callerContext, dialogView);

		ImageView iv_location_icon = (ImageView) dialogView.findViewById(R.id.iv_location_icon);
		iv_location_icon.setVisibility(View.VISIBLE);

		TextView fav_title = (TextView) dialogView.findViewById(R.id.fav_dialog_title);
		fav_title.setText("Current Location Hint");
		fav_title.setVisibility(View.GONE);

		final EditText fav_name = (EditText) dialogView.findViewById(R.id.fav_name);
		TextView fav_address = (TextView) dialogView.findViewById(R.id.fav_address);
		fav_name.setText("");

		fav_name.setHint("Please provide any details that will help our driver locate you easier by clicking on the location icon below.");
		fav_address.setVisibility(View.GONE);

		TextView btnSAVE = (TextView) dialogView.findViewById(R.id.btnSAVE);
		TextView btnCANCEL = (TextView) dialogView.findViewById(R.id.btnCANCEL);
		btnSAVE.setText("SUBMIT");
		btnCANCEL.setText("CANCEL");

		// Submitting sends the typed hint with the trip's service ID and confirmation number; an
		// empty hint is sent as an empty string.
		btnSAVE.setOnClickListener(v -> {

			BookingApplication.ShareLocationToDriver(currentTrip.iServiceID, fav_name.getText().toString(), currentTrip.ConfirmNumber);

			dialog.dismiss();
		});

		btnCANCEL.setOnClickListener(v -> {
			dialog.dismiss();
		});

		dialog.show();
	}

	private void requestLocationPermission() {

		// Both location permissions are requested together under REQUESTINGLOCATIONPERMISSIONS
		// (12).
		List<String> permissionsList = new ArrayList<String>();
		permissionsList.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
		permissionsList.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);

		//Need to ask permission directly
		ActivityCompat.requestPermissions(
				this,
				permissionsList.toArray(new String[permissionsList.size()]),
				REQUESTINGLOCATIONPERMISSIONS);
	}


	/**
	 * Reason codes for showCustomDialog. The OK/Yes switch turns each code into its action, and
	 * they sit apart from the small codes (-700, -2, 0, 1, 16) that the same switch handles.
	 */
	private final int ENABLE_GPS = 995;

	private final int LAST_MESSAGE_NOT_NULL = 996;
	private final int contactSupportDialog = 997;

	private final int vehicleBaloonDialog = 998;

	private final int cancelTripDialog = 999;

	/**
	 * Request codes given to ActivityCompat.requestPermissions: 11 for the phone-related set and
	 * 12 for location.
	 */
	private int REQUESTINGALLPERMISSIONS = 11;
	private int REQUESTINGLOCATIONPERMISSIONS = 12;

	private boolean isNoShowApproved = false;
	/**
	 * Follows the EnableShareLocationIcon flag of the latest status reply that has vehicle data;
	 * it controls both the icon and what ShareLocation does.
	 */
	private boolean enableShareLocationIcon = false;
	private ReverseGeoCode reverseGeoCode;

	private boolean RequestPermissions() {
		// Only permissions not yet granted are collected, so the system prompt lists just the
		// missing ones.
		List<String> reqPermissions = new ArrayList<>();

		List<String>  permissionsList = new ArrayList<String>();
		permissionsList.add(android.Manifest.permission.READ_PHONE_STATE);
		permissionsList.add(android.Manifest.permission.CALL_PHONE);
		permissionsList.add (android.Manifest.permission.ACCESS_NETWORK_STATE);

		for (String Perm : permissionsList)
			if (ActivityCompat.checkSelfPermission(this, Perm) != PackageManager.PERMISSION_GRANTED)
			{
				reqPermissions.add(Perm);
			}

		// Returns true when a permission request was sent and false when all three were already
		// granted.
		if (!reqPermissions.isEmpty()) {
			// Ask for non-granted permissions
			ActivityCompat.requestPermissions(this, reqPermissions.toArray(new String[reqPermissions.size()]), REQUESTINGALLPERMISSIONS);
			return true;
		}

		// App has all permissions. Proceed ahead
		return false;
	}

	private void performCalling() {
		// The call is recorded through BookingApplication.AddC2DHistoryInOutLoad before the
		// permission check, so it is logged even when the call then does not start.
		BookingApplication.AddC2DHistoryInOutLoad(this, currentTrip.iServiceID);
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + phoneNotoDail));
		// ACTION_CALL needs CALL_PHONE; without it a toast is shown and no activity starts.
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			BookingApplication.showCustomToast(0, "Permission not granted.", false);
			return;
		}
		startActivity(callIntent);
	}

	private boolean callout_acknowledged = false;

	private String phoneNotoDail = "";
	private String supportPhone = "";

	@SuppressWarnings("deprecation")
	public void showCustomDialog(final int reasonCode,
								 String dialogTitle, final String dialogText, int imageResID,
								 final Boolean showCancelBtn, final Boolean isForceCancel, Boolean showLocationIcon) {
		// Builds a one- or two-button dialog whose Yes/OK action depends on reasonCode;
		// showCancelBtn picks Yes/No over a single OK, and isForceCancel is passed through only
		// for code 16.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_layout, null);
		final Dialog dialog = new Dialog(this);

		//To have a transparent dialog
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
		dialog.getWindow().setDimAmount(0.0f);

		dialog.setContentView(view);
		// Not cancelable, so back or an outside tap cannot close it; only the buttons dismiss it
		// and run their action.
		dialog.setCancelable(false);

		ImageView iv_location_icon = (ImageView) view.findViewById(R.id.iv_location_icon);
		TextView dialog_msg = (TextView) view.findViewById(R.id.dialog_msg);
		TextView dialog_title=(TextView)view.findViewById(R.id.dialog_title);

		// With the location icon shown, the title and message are left-aligned to sit beside it.
		if(showLocationIcon) {
			iv_location_icon.setVisibility(View.VISIBLE);
			dialog_title.setGravity(Gravity.LEFT);
			dialog_msg.setGravity(Gravity.LEFT);
		}

		// A positive resource ID adds a drawable at the end of the title; 0 means no image.
		if (imageResID > 0) {
			dialog_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, imageResID, 0);
		}

		dialog_title.setText(dialogTitle);
		dialog_msg.setText(dialogText);
		dialog_title.setContentDescription(dialogTitle);
		dialog_msg.setContentDescription(dialogText);

		TextView btnYES = (TextView) view.findViewById(R.id.btnYES);
		TextView btnNo = (TextView) view.findViewById(R.id.btnNo);
		View view_three_dialog = view.findViewById(R.id.view_three_dialog);
		View view_yes_no_dialog = view.findViewById(R.id.view_yes_no_dialog);

		// Without a cancel button only OK remains, and the No button and both separators are
		// removed from the layout.
		if (showCancelBtn) {
			btnYES.setText(R.string.Yes);
			btnNo.setText(R.string.No);

		} else {
			btnYES.setText(R.string.OK);
			btnNo.setVisibility(View.GONE);
			view_three_dialog.setVisibility(View.GONE);
			view_yes_no_dialog.setVisibility(View.GONE);

		}

		// For the support and vehicle dialogs the positive button reads Call, and the switch below
		// starts the phone flow for them.
		if (reasonCode == vehicleBaloonDialog || reasonCode == contactSupportDialog) btnYES.setText(R.string.Call);

		btnYES.setOnClickListener(v -> {
			/****** Clearing the last message so the user can see the message again if required *****/
			lastMessage = "";
			// lastMessage is cleared before the switch so that case LAST_MESSAGE_NOT_NULL can put
			// the dialog's own text back; every other code leaves it empty.
			dialog.dismiss();
			switch (reasonCode) {
				case LAST_MESSAGE_NOT_NULL:
					lastMessage = dialogText;
					break;
				case -2: //-2 is the no show request
					isNoShowApproved = true;
					// Sends approval of the no-show for this service ID; the No handler below
					// sends the same call with false.
					BookingApplication.sendNoShowResponse(currentTrip.iServiceID, isNoShowApproved, this);
					btnNo.setVisibility(View.GONE);
					break;
				// Code -700 only notifies BookingApplication of a trip start; this screen is not
				// changed.
				case -700:
					BookingApplication.Notify_SIG_of_Start_Trip();
					break;
				case 1: //1 is the CallOut message
					/**** Changing the flag value on call out so that the message appears again when the cab is called out again ******/
					callout_acknowledged = true;
					break;
				// Code 0 closes the tracking screen.
				case 0:
					finish();
					break;
				// Code 16 cancels the trip with the "CURR" tag only when a Yes/No pair was
				// offered; an OK-only dialog with this code does nothing.
				case 16:
					if (showCancelBtn) {
						BookingApplication.cancelTrip(currentTrip.ConfirmNumber, "", currentTrip.iServiceID, "CURR", isForceCancel, this);
					}
					break;
				case vehicleBaloonDialog:
				case contactSupportDialog:
					try {
						// Call the phone (Contact Support Link clicked)
						phoneNotoDail = supportPhone;
							if (ActivityCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.CALL_PHONE)
									!= PackageManager.PERMISSION_GRANTED
									||
									ActivityCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.READ_PHONE_STATE)
											!= PackageManager.PERMISSION_GRANTED
								) {
								// Permissions are requested when CALL_PHONE or READ_PHONE_STATE
								// is missing.
								RequestPermissions();
							} else {
								performCalling();
							}
					} catch (SecurityException ex) {
						BookingApplication.showCustomToast(0, ex.getLocalizedMessage(), true);
					}
					break;
				case cancelTripDialog:
					// The trip is dropped from the shared recent-trips list before the screen
					// closes.
					BookingApplication.recentTrips.remove(currentTrip);
					finish();
					break;
				case ENABLE_GPS:
					// Opens the system location settings so the user can turn GPS on.
					startActivity(new Intent(
							android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					break;

			}
		});

		// For a no-show prompt, No sends a refusal; for every other code it only dismisses.
		// lastMessage is cleared in both cases.
		btnNo.setOnClickListener(v -> {
			if (reasonCode == -2) {
				isNoShowApproved = false;
				BookingApplication.sendNoShowResponse(currentTrip.iServiceID, isNoShowApproved, this);

			}
			dialog.dismiss();
			lastMessage = "";
		});

		dialog.show();
	}


	/**
	 * white_overlay is rebound here to the menu overlay, replacing the view bound in onCreate.
	 * showPopup and every close handler act on this view. The rate item follows flagShowRating
	 * each time showPopup opens the menu.
	 */
	private void SetUpMenu() {

		white_overlay = findViewById(R.id.overlay_menu);

		ImageView iv_close_x = (ImageView) findViewById(R.id.iv_close_x);

		TextView tv_about_us = (TextView) findViewById(R.id.tv_about_us);
		TextView tv_Terms_of_use = (TextView) findViewById(R.id.tv_Terms_of_use);
		TextView tv_privacy_policy = (TextView) findViewById(R.id.tv_privacy_policy);
		TextView tv_visual_impairment = (TextView) findViewById(R.id.tv_visual_impairment);
		TextView tv_trip_reservation = (TextView) findViewById(R.id.tv_trip_reservation);
		TextView tv_my_information = (TextView) findViewById(R.id.tv_my_information);
		TextView tv_logout = (TextView) findViewById(R.id.tv_logout);

		TextView tv_qr_code = (TextView) findViewById(R.id.tv_qr_code);

		TextView tv_rate_ride = (TextView) findViewById(R.id.tv_rateRide);

		// Items for the visual impairment, trip reservation, my information and logout screens are
		// hidden here, and the QR item is always offered.
		tv_visual_impairment.setVisibility(View.GONE);
		tv_trip_reservation.setVisibility(View.GONE);
		tv_my_information.setVisibility(View.GONE);
		tv_logout.setVisibility(View.GONE);
		tv_qr_code.setVisibility(View.VISIBLE);

		// This sets the starting state only; showPopup applies flagShowRating again each time the
		// menu opens.
		if(flagShowRating){
			tv_rate_ride.setVisibility(View.VISIBLE);
		} else {
			tv_rate_ride.setVisibility(View.GONE);
		}

		iv_close_x.setOnClickListener(v -> {
			white_overlay.setVisibility(View.GONE);
		});

		tv_rate_ride.setOnClickListener(v -> {
			white_overlay.setVisibility(View.GONE);
			Rate_Ride(null);
		});

		tv_qr_code.setOnClickListener(v -> {
			white_overlay.setVisibility(View.GONE);
			ShowQRDialog();
		});

		tv_about_us.setOnClickListener(v -> {
			white_overlay.setVisibility(View.GONE);
			about_Us();
		});

		tv_Terms_of_use.setOnClickListener(v -> {
			white_overlay.setVisibility(View.GONE);
			ShowTerms();
		});


		// The privacy item opens the same screen as terms of use through ShowTerms.
		tv_privacy_policy.setOnClickListener(v -> {
			white_overlay.setVisibility(View.GONE);
			ShowTerms();
		});


	}

	public void showPopup(View v) {
		// Works as a toggle: one tap opens the overlay and the next closes it.
		if(white_overlay.getVisibility() != View.VISIBLE) {
			// flagShowRating may have turned true after SetUpMenu ran, so the rate item is checked
			// again before each opening.
			findViewById(R.id.tv_rateRide).setVisibility(flagShowRating ? View.VISIBLE : View.GONE);
			white_overlay.setVisibility(View.VISIBLE);
		} else {
			white_overlay.setVisibility(View.GONE);
		}
	}

	private void ShowQRDialog() {
		try {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.dialog_qr, null);

			final Dialog dialog = new Dialog(this);

			//To have a transparent dialog
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
			dialog.getWindow().setDimAmount(0.0f);

			dialog.setContentView(view);
			dialog.setCancelable(false);

			ImageView iv_qr = (ImageView) view.findViewById(R.id.iv_qr);
			RelativeLayout rl_close_qrc = (RelativeLayout) view.findViewById(R.id.rl_close_qrc);
			TextView tv_qrc_message = (TextView) view.findViewById(R.id.tv_qrc_message);
			LinearLayout ll_qrc_bottom_buttons = (LinearLayout) view.findViewById(R.id.ll_qrc_bottom_buttons);

			// The Base64 text is decoded into a bitmap; when QRCode is still empty the dialog is
			// built but the check below keeps it from showing.
			byte[] decodedString = Base64.decode(QRCode, Base64.DEFAULT);
			Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

			iv_qr.setImageBitmap(decodedByte);

			TextView btnCLOSE = (TextView) view.findViewById(R.id.btnCLOSE);

			ll_qrc_bottom_buttons.setVisibility(View.GONE);
			rl_close_qrc.setVisibility(View.VISIBLE);
			tv_qrc_message.setVisibility(View.VISIBLE);

			rl_close_qrc.setOnClickListener(v -> {
				white_overlay.setVisibility(View.GONE);
				dialog.dismiss();
			});
			btnCLOSE.setOnClickListener(v -> {
				white_overlay.setVisibility(View.GONE);
				dialog.dismiss();
			});

			// The overlay is shown behind the dialog, and both close controls hide it again.
			if(!QRCode.equals("")) {
				white_overlay.setVisibility(View.VISIBLE);
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createStars() {

		// Safe Ride Stars
		iv_star_sr_1 = (ImageView) findViewById(R.id.iv_star_sr_1);
		iv_star_sr_2 = (ImageView) findViewById(R.id.iv_star_sr_2);
		iv_star_sr_3 = (ImageView) findViewById(R.id.iv_star_sr_3);
		iv_star_sr_4 = (ImageView) findViewById(R.id.iv_star_sr_4);
		iv_star_sr_5 = (ImageView) findViewById(R.id.iv_star_sr_5);

		// Each star passes its position, so tapping the third star gives a rating of 3.
		iv_star_sr_1.setOnClickListener(v -> updateSafeRideRating(1));

		iv_star_sr_2.setOnClickListener(v -> updateSafeRideRating(2));

		iv_star_sr_3.setOnClickListener(v -> updateSafeRideRating(3));

		iv_star_sr_4.setOnClickListener(v -> updateSafeRideRating(4));
		iv_star_sr_5.setOnClickListener(v -> updateSafeRideRating(5));

		// Courteous Driver Stars
		iv_star_cd_1 = (ImageView) findViewById(R.id.iv_star_cd_1);
		iv_star_cd_2 = (ImageView) findViewById(R.id.iv_star_cd_2);
		iv_star_cd_3 = (ImageView) findViewById(R.id.iv_star_cd_3);
		iv_star_cd_4 = (ImageView) findViewById(R.id.iv_star_cd_4);
		iv_star_cd_5 = (ImageView) findViewById(R.id.iv_star_cd_5);

		iv_star_cd_1.setOnClickListener(v -> updateCourteiousDriverRating(1));

		iv_star_cd_2.setOnClickListener(v -> updateCourteiousDriverRating(2));

		iv_star_cd_3.setOnClickListener(v -> updateCourteiousDriverRating(3));

		iv_star_cd_4.setOnClickListener(v -> updateCourteiousDriverRating(4));
		iv_star_cd_5.setOnClickListener(v -> updateCourteiousDriverRating(5));

		// Cleanliness Stars
		iv_star_cv_1 = (ImageView) findViewById(R.id.iv_star_cv_1);
		iv_star_cv_2 = (ImageView) findViewById(R.id.iv_star_cv_2);
		iv_star_cv_3 = (ImageView) findViewById(R.id.iv_star_cv_3);
		iv_star_cv_4 = (ImageView) findViewById(R.id.iv_star_cv_4);
		iv_star_cv_5 = (ImageView) findViewById(R.id.iv_star_cv_5);

		iv_star_cv_1.setOnClickListener(v -> updateCleanVehicleRating(1));

		iv_star_cv_2.setOnClickListener(v -> updateCleanVehicleRating(2));

		iv_star_cv_3.setOnClickListener(v -> updateCleanVehicleRating(3));

		iv_star_cv_4.setOnClickListener(v -> updateCleanVehicleRating(4));
		iv_star_cv_5.setOnClickListener(v -> updateCleanVehicleRating(5));

		// Timeliness Stars
		iv_star_time_1 = (ImageView) findViewById(R.id.iv_star_time_1);
		iv_star_time_2 = (ImageView) findViewById(R.id.iv_star_time_2);
		iv_star_time_3 = (ImageView) findViewById(R.id.iv_star_time_3);
		iv_star_time_4 = (ImageView) findViewById(R.id.iv_star_time_4);
		iv_star_time_5 = (ImageView) findViewById(R.id.iv_star_time_5);

		iv_star_time_1.setOnClickListener(v -> updateTimelinessRating(1));

		iv_star_time_2.setOnClickListener(v -> updateTimelinessRating(2));

		iv_star_time_3.setOnClickListener(v -> updateTimelinessRating(3));

		iv_star_time_4.setOnClickListener(v -> updateTimelinessRating(4));
		iv_star_time_5.setOnClickListener(v -> updateTimelinessRating(5));
	}

	/**
	 * Stores the rating and fills stars up to it, for example 3 gives three solid stars and two
	 * empty ones. A value of 0 empties the row, a value above 5 is stored but leaves the stars as
	 * they were, and nothing happens while ratingFlag is false.
	 */
	private void updateTimelinessRating(int rating) {

		if(ratingFlag) {
			ratingTimelinessCount = String.valueOf(rating);

			// Case 0 is used by Cancel_Rating to reset the row.
			if (rating == 0) {
				iv_star_time_1.setImageResource(R.drawable.star_empty);
				iv_star_time_2.setImageResource(R.drawable.star_empty);
				iv_star_time_3.setImageResource(R.drawable.star_empty);
				iv_star_time_4.setImageResource(R.drawable.star_empty);
				iv_star_time_5.setImageResource(R.drawable.star_empty);
			} else if (rating == 1) {
				iv_star_time_1.setImageResource(R.drawable.star_solid);
				iv_star_time_2.setImageResource(R.drawable.star_empty);
				iv_star_time_3.setImageResource(R.drawable.star_empty);
				iv_star_time_4.setImageResource(R.drawable.star_empty);
				iv_star_time_5.setImageResource(R.drawable.star_empty);
			} else if (rating == 2) {
				iv_star_time_1.setImageResource(R.drawable.star_solid);
				iv_star_time_2.setImageResource(R.drawable.star_solid);
				iv_star_time_3.setImageResource(R.drawable.star_empty);
				iv_star_time_4.setImageResource(R.drawable.star_empty);
				iv_star_time_5.setImageResource(R.drawable.star_empty);

			} else if (rating == 3) {
				iv_star_time_1.setImageResource(R.drawable.star_solid);
				iv_star_time_2.setImageResource(R.drawable.star_solid);
				iv_star_time_3.setImageResource(R.drawable.star_solid);
				iv_star_time_4.setImageResource(R.drawable.star_empty);
				iv_star_time_5.setImageResource(R.drawable.star_empty);
			} else if (rating == 4) {
				iv_star_time_1.setImageResource(R.drawable.star_solid);
				iv_star_time_2.setImageResource(R.drawable.star_solid);
				iv_star_time_3.setImageResource(R.drawable.star_solid);
				iv_star_time_4.setImageResource(R.drawable.star_solid);
				iv_star_time_5.setImageResource(R.drawable.star_empty);
			} else if (rating == 5) {
				iv_star_time_1.setImageResource(R.drawable.star_solid);
				iv_star_time_2.setImageResource(R.drawable.star_solid);
				iv_star_time_3.setImageResource(R.drawable.star_solid);
				iv_star_time_4.setImageResource(R.drawable.star_solid);
				iv_star_time_5.setImageResource(R.drawable.star_solid);
			}
		}
	}

	/**
	 * Cleanliness row, with the same rules as the timeliness row: stars up to the rating are
	 * solid, 0 empties the row, and ratingFlag gates every change.
	 */
	private void updateCleanVehicleRating(int rating) {

		if(ratingFlag) {
			ratingCleanVehicleCount = String.valueOf(rating);

			if (rating == 0) {
				iv_star_cv_1.setImageResource(R.drawable.star_empty);
				iv_star_cv_2.setImageResource(R.drawable.star_empty);
				iv_star_cv_3.setImageResource(R.drawable.star_empty);
				iv_star_cv_4.setImageResource(R.drawable.star_empty);
				iv_star_cv_5.setImageResource(R.drawable.star_empty);
			} else if (rating == 1) {
				iv_star_cv_1.setImageResource(R.drawable.star_solid);
				iv_star_cv_2.setImageResource(R.drawable.star_empty);
				iv_star_cv_3.setImageResource(R.drawable.star_empty);
				iv_star_cv_4.setImageResource(R.drawable.star_empty);
				iv_star_cv_5.setImageResource(R.drawable.star_empty);
			} else if (rating == 2) {
				iv_star_cv_1.setImageResource(R.drawable.star_solid);
				iv_star_cv_2.setImageResource(R.drawable.star_solid);
				iv_star_cv_3.setImageResource(R.drawable.star_empty);
				iv_star_cv_4.setImageResource(R.drawable.star_empty);
				iv_star_cv_5.setImageResource(R.drawable.star_empty);

			} else if (rating == 3) {
				iv_star_cv_1.setImageResource(R.drawable.star_solid);
				iv_star_cv_2.setImageResource(R.drawable.star_solid);
				iv_star_cv_3.setImageResource(R.drawable.star_solid);
				iv_star_cv_4.setImageResource(R.drawable.star_empty);
				iv_star_cv_5.setImageResource(R.drawable.star_empty);
			} else if (rating == 4) {

				iv_star_cv_1.setImageResource(R.drawable.star_solid);
				iv_star_cv_2.setImageResource(R.drawable.star_solid);
				iv_star_cv_3.setImageResource(R.drawable.star_solid);
				iv_star_cv_4.setImageResource(R.drawable.star_solid);
				iv_star_cv_5.setImageResource(R.drawable.star_empty);
			} else if (rating == 5) {

				iv_star_cv_1.setImageResource(R.drawable.star_solid);
				iv_star_cv_2.setImageResource(R.drawable.star_solid);
				iv_star_cv_3.setImageResource(R.drawable.star_solid);
				iv_star_cv_4.setImageResource(R.drawable.star_solid);
				iv_star_cv_5.setImageResource(R.drawable.star_solid);
			}
		}
	}
	/**
	 * Safe-ride row, with the same fill and locking rules; its value goes to submitRating as
	 * ratingSafeRideCount.
	 */
	private void updateSafeRideRating(int rating) {

		if(ratingFlag) {
			ratingSafeRideCount = String.valueOf(rating);

			if (rating == 0) {
				iv_star_sr_1.setImageResource(R.drawable.star_empty);
				iv_star_sr_2.setImageResource(R.drawable.star_empty);
				iv_star_sr_3.setImageResource(R.drawable.star_empty);
				iv_star_sr_4.setImageResource(R.drawable.star_empty);
				iv_star_sr_5.setImageResource(R.drawable.star_empty);
			} else if (rating == 1) {
				iv_star_sr_1.setImageResource(R.drawable.star_solid);
				iv_star_sr_2.setImageResource(R.drawable.star_empty);
				iv_star_sr_3.setImageResource(R.drawable.star_empty);
				iv_star_sr_4.setImageResource(R.drawable.star_empty);
				iv_star_sr_5.setImageResource(R.drawable.star_empty);
			} else if (rating == 2) {
				iv_star_sr_1.setImageResource(R.drawable.star_solid);
				iv_star_sr_2.setImageResource(R.drawable.star_solid);
				iv_star_sr_3.setImageResource(R.drawable.star_empty);
				iv_star_sr_4.setImageResource(R.drawable.star_empty);
				iv_star_sr_5.setImageResource(R.drawable.star_empty);

			} else if (rating == 3) {

				iv_star_sr_1.setImageResource(R.drawable.star_solid);
				iv_star_sr_2.setImageResource(R.drawable.star_solid);
				iv_star_sr_3.setImageResource(R.drawable.star_solid);
				iv_star_sr_4.setImageResource(R.drawable.star_empty);
				iv_star_sr_5.setImageResource(R.drawable.star_empty);
			} else if (rating == 4) {
				iv_star_sr_1.setImageResource(R.drawable.star_solid);
				iv_star_sr_2.setImageResource(R.drawable.star_solid);
				iv_star_sr_3.setImageResource(R.drawable.star_solid);
				iv_star_sr_4.setImageResource(R.drawable.star_solid);
				iv_star_sr_5.setImageResource(R.drawable.star_empty);
			} else if (rating == 5) {
				iv_star_sr_1.setImageResource(R.drawable.star_solid);
				iv_star_sr_2.setImageResource(R.drawable.star_solid);
				iv_star_sr_3.setImageResource(R.drawable.star_solid);
				iv_star_sr_4.setImageResource(R.drawable.star_solid);
				iv_star_sr_5.setImageResource(R.drawable.star_solid);
			}
		}
	}
	/**
	 * Courteous-driver row, with the same fill and locking rules; its value goes to submitRating
	 * as ratingCourteousDriverCount.
	 */
	private void updateCourteiousDriverRating(int rating) {

		if(ratingFlag) {
			ratingCourteousDriverCount = String.valueOf(rating);

			if (rating == 0) {
				iv_star_cd_1.setImageResource(R.drawable.star_empty);
				iv_star_cd_2.setImageResource(R.drawable.star_empty);
				iv_star_cd_3.setImageResource(R.drawable.star_empty);
				iv_star_cd_4.setImageResource(R.drawable.star_empty);
				iv_star_cd_5.setImageResource(R.drawable.star_empty);
			} else if (rating == 1) {
				iv_star_cd_1.setImageResource(R.drawable.star_solid);
				iv_star_cd_2.setImageResource(R.drawable.star_empty);
				iv_star_cd_3.setImageResource(R.drawable.star_empty);
				iv_star_cd_4.setImageResource(R.drawable.star_empty);
				iv_star_cd_5.setImageResource(R.drawable.star_empty);
			} else if (rating == 2) {
				iv_star_cd_1.setImageResource(R.drawable.star_solid);
				iv_star_cd_2.setImageResource(R.drawable.star_solid);
				iv_star_cd_3.setImageResource(R.drawable.star_empty);
				iv_star_cd_4.setImageResource(R.drawable.star_empty);
				iv_star_cd_5.setImageResource(R.drawable.star_empty);

			} else if (rating == 3) {

				iv_star_cd_1.setImageResource(R.drawable.star_solid);
				iv_star_cd_2.setImageResource(R.drawable.star_solid);
				iv_star_cd_3.setImageResource(R.drawable.star_solid);
				iv_star_cd_4.setImageResource(R.drawable.star_empty);
				iv_star_cd_5.setImageResource(R.drawable.star_empty);
			} else if (rating == 4) {
				iv_star_cd_1.setImageResource(R.drawable.star_solid);
				iv_star_cd_2.setImageResource(R.drawable.star_solid);
				iv_star_cd_3.setImageResource(R.drawable.star_solid);
				iv_star_cd_4.setImageResource(R.drawable.star_solid);
				iv_star_cd_5.setImageResource(R.drawable.star_empty);
			} else if (rating == 5) {
				iv_star_cd_1.setImageResource(R.drawable.star_solid);
				iv_star_cd_2.setImageResource(R.drawable.star_solid);
				iv_star_cd_3.setImageResource(R.drawable.star_solid);
				iv_star_cd_4.setImageResource(R.drawable.star_solid);
				iv_star_cd_5.setImageResource(R.drawable.star_solid);
			}
		}
	}


	/** Great-circle (haversine) distance in meters between two coordinates */
	public double distance (double lat1, double lng1, double lat2, double lng2) {
		// The result is this radius times the central angle, so changing the radius scales every
		// distance by the same factor.
		double earthRadius = 6377500;  // meters

		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);

		double sindLat = Math.sin(dLat / 2);
		double sindLng = Math.sin(dLng / 2);

		// Haversine term: sin²(Δlat/2) + cos(lat1)·cos(lat2)·sin²(Δlng/2), kept between 0 and 1.
		double a = sindLat * sindLat + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* sindLng * sindLng;

		// Central angle c = 2·asin(√a). For points one degree of latitude apart, a ≈ 7.615e-5, √a
		// ≈ 0.0087265, c ≈ 0.0174533 rad, and the result is about 111,308 m.
		double c = Math.asin(Math.sqrt(a)) * 2;

		return c * earthRadius;
	}


	public void Cancel_Rating(View v) {

		// Marking rateLater stops the DROPPED/COMPLETED branch of the status callback from
		// bringing the panel back on the next poll.
		rateLater = true;
		Animation a = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
		ll_rating.startAnimation(a);
		ll_rating.setVisibility(View.GONE);

		// Resets all four rows to 0; while ratingFlag is false these calls do nothing and the
		// prefilled stars stay.
		updateTimelinessRating(0);
		updateSafeRideRating(0);
		updateCourteiousDriverRating(0);
		updateCleanVehicleRating(0);
	}

	public void Submit_Rating(View v) {
		// Sends the four counts as strings together with the comment text; rows left unrated go as
		// "0".
		rateLater=true;
		BookingApplication.submitRating(currentTrip.iServiceID, ratingCourteousDriverCount, ratingCleanVehicleCount,
				ratingSafeRideCount, ratingTimelinessCount, comments.getText().toString(), this);

		Animation a = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
		ll_rating.startAnimation(a);
		ll_rating.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops its repeating status task, so no request is started for this
		// activity after destruction.
		if (requestStatusTimer != null)
			requestStatusTimer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onUserLeaveHint() {

		super.onUserLeaveHint();

		// Tells the application the screen was left through the user's own navigation; onResume
		// clears the flag.
		BookingApplication.isMinimized = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Later BookingApplication helpers that use callerContext, such as showAddressHintDialog,
		// act on this activity from now on.
		BookingApplication.callerContext = this;
		BookingApplication.isMinimized = false;
		// Polling is started from onResume, so it begins on first display and each time the screen
		// returns to the front.
		startRequestStatusPolling();
	}

	private void startRequestStatusPolling() {
		try {
			// Runs at once and then every 10,000 ms. The request is posted to the UI thread
			// because its callback updates views. schedule throws IllegalStateException once the
			// timer has been cancelled, and the catch logs it.
			requestStatusTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(() -> {
						BookingApplication.getRequestStatus(currentTrip.iServiceID, false, ActivityTrackForDisabled.this);
					});
				}
			}, 0, 10 * 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void Rate_Ride(View view) {

		// Opens the panel only when it is not already showing; unlike the automatic opening, this
		// ignores rateLater, so the menu item can reopen it after a dismissal.
		if(!ll_rating.isShown()) {
			Animation a = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
			ll_rating.startAnimation(a);
			ll_rating.setVisibility(View.VISIBLE);
			ll_rating.setBackgroundColor(getResources().getColor(R.color.white));
		}
	}

	public void about_Us() {
		BookingApplication.showAboutUsScreen();
	}

	public void ShowTerms() {
		BookingApplication.showTermsOfUseScreen();
	}

	@Override
	public void callbackResponseReceived(int requestId, Activity context,
										 JSONObject jsonStr, List<Address> foundAddr, boolean success) {

		// Request 13 is the periodic status reply. Inside it, each setText is preceded by an
		// equality check so a repeated poll with the same values leaves the views unchanged, and
		// later branches overwrite the ETA text set by earlier ones.
		if (requestId == 13) {
			try {
				Boolean fault = false;
				try {
					// A reply without a Fault key throws here; fault stays false and the reply is
					// still processed.
					fault = jsonStr.getBoolean("Fault");
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (!fault) {
					// Dismisses the progress dialog opened in onCreate once the first good reply
					// arrives.
					if(BookingApplication.customProgressDialog != null && BookingApplication.customProgressDialog.isShowing()) {
						BookingApplication.customProgressDialog.dismiss();
					}

					eta.setVisibility(View.VISIBLE);
					if (firstTime) {
						header.requestFocus();
						firstTime = false;
					}
					// The raw status code is kept as the header hint, while the header text stays
					// as the layout set it until the -4 case replaces it.
					if(header.getHint() == null || !header.getHint().toString().equals(jsonStr.getString("requestStatus"))) {
						header.setHint(jsonStr.getString("requestStatus"));
					}

					if (!jsonStr.isNull("VehDriverInfo")) {
						final JSONObject vehicleInfoObj = jsonStr.getJSONObject("VehDriverInfo");
						// The vehicle object is created once from type, image link and position;
						// later replies only move it, then the descriptive fields below are
						// refreshed from every reply.
						if(currVehicle == null) {
							currVehicle = new NearbyVehicle(vehicleInfoObj.getString("vehicleType"), vehicleInfoObj.getString("VehicleImageLink"),
									new LatLng(vehicleInfoObj.getDouble("Latitude"), vehicleInfoObj.getDouble("Longitude")));
							currVehicle.setMarkerUpdateCallback(new NearbyVehicle.MarkerIconUpdateCallBack() {
								@Override
								public void onMarkerIconFetchCompleted() {
								}

							});
						} else {
							currVehicle.setLatlong(new LatLng(vehicleInfoObj.getDouble("Latitude"), vehicleInfoObj.getDouble("Longitude")));
						}
						currVehicle.companyLogo = jsonStr.getString("BottomLogoLink");
						currVehicle.driverPicture = vehicleInfoObj.getString("DriverPicture");
						currVehicle.driverName = vehicleInfoObj.getString("DriverName");
						currVehicle.iAffiliateID = vehicleInfoObj.getInt("iAffiliateID");
						currVehicle.vinNumber = vehicleInfoObj.getString("VinNum");
						currVehicle.VehicleNo = vehicleInfoObj.getString("VehicleNum");
						currVehicle.vehicleType = vehicleInfoObj.getString("vehicleType");
						currVehicle.iTotalRatings = vehicleInfoObj.getInt("Ratings");
						currVehicle.avg_Rating = vehicleInfoObj.getDouble("AverageRating");
						currVehicle.vehicleMake = vehicleInfoObj.getString("VehicleMake");

						if(vehicleInfoObj.has("ServiceProvider")) {
							currVehicle.providerName = vehicleInfoObj.getString("ServiceProvider");
						}

						currVehicle.iWorkYears = vehicleInfoObj.getInt("WorkYears");
						currVehicle.ourRates = jsonStr.has("RatesLink") ? jsonStr.getString("RatesLink") : "";
						currVehicle.ourFleet = jsonStr.has("FleetInfoLink") ? jsonStr.getString("FleetInfoLink") : "";
						currVehicle.ourTerms = jsonStr.has("TCLink") ? jsonStr.getString("TCLink") : "";
						currVehicle.aboutUs = jsonStr.has("AboutUsLink") ? jsonStr.getString("AboutUsLink") : "";
						// Missing or false EnableShareLocationIcon disables the share feature and
						// shows the disabled icon.
						enableShareLocationIcon = jsonStr.has("EnableShareLocationIcon") && jsonStr.getBoolean("EnableShareLocationIcon");
						if(enableShareLocationIcon) {
							ivShareLocation.setImageDrawable(getResources().getDrawable(R.mipmap.location_enabled));
						} else {
							ivShareLocation.setImageDrawable(getResources().getDrawable(R.mipmap.location_disabled));
						}

						tv_val_vehicle_no.setVisibility(View.VISIBLE);
						tv_val_vehicle_type.setVisibility(View.VISIBLE);
						tv_val_vehicle_company.setVisibility(View.VISIBLE);

						tv_val_vehicle_no.setText("Vehicle #" + currVehicle.VehicleNo);
						// Shows only the part before the first underscore, so "Sedan_XL" appears
						// as "Sedan"; a type without underscores appears whole.
						tv_val_vehicle_type.setText(currVehicle.vehicleType.split("_")[0]);
						tv_val_vehicle_company.setText(currVehicle.providerName);

					} else {
						// Clearing currVehicle makes the next reply with vehicle data build a new
						// object, and it sends the ETA logic below to its unassigned paths.
						currVehicle = null;
						tv_val_vehicle_no.setVisibility(View.GONE);
						tv_val_vehicle_type.setVisibility(View.GONE);
						tv_val_vehicle_company.setVisibility(View.GONE);
					}
					// getString throws when ETA is missing, so the steps after this line run only
					// for replies that carry an ETA.
					eta.setHint(jsonStr.getString("ETA"));

					// With no vehicle and a blank ETA, a positive AssignedVehicleNo gives the
					// "coming soon" ETA text; otherwise the vehicle-not-assigned text is shown.
					if (currVehicle == null &&
							jsonStr.getString("ETA").trim().length() <= 0) {

						// AssignedVehicleNo is parsed from its string form; text that is not a
						// number throws and ends processing of this reply in the outer catch.
						if(jsonStr.has("AssignedVehicleNo") &&
								Integer.parseInt(jsonStr.getString("AssignedVehicleNo")) > 0) {
							if(!eta.getText().toString().equals(getResources().getString(R.string.ETA, getResources().getString(R.string.coming_soon)))) {
								eta.setText( getResources()
										.getString(R.string.ETA,
												getResources().getString(R.string.coming_soon)));
							}

						} else {
							if(!eta.getText().toString().equals(getResources().getString(R.string.vehicle_not_assigned))) {
								eta.setText(getResources()
										.getString(R.string.vehicle_not_assigned));
							}
						}


					} else {

						/** Check if Vehicle is assigned or ETA Not Calculated **/
						if ((currVehicle == null || currVehicle.VehicleNo.equals("0") ||
								(jsonStr.has("AssignedVehicleNo") && jsonStr.getInt("AssignedVehicleNo") <= 0))
								&&
								!eta.getText().toString().equals(getResources()
										.getString(R.string.vehicle_not_assigned))) {

							// Shown for a missing vehicle, vehicle number "0" or AssignedVehicleNo
							// ≤ 0, but the status branches below can overwrite it in the same
							// reply.
							eta.setText(getResources()
									.getString(R.string.vehicle_not_assigned));
						}

						// IRTDO, PICKEDUP and CALLOUT show the server's display text; IRTPU and
						// the fallback branch show the formatted ETA, for example an ETA of "5
						// min" goes into the R.string.ETA template.
						if (jsonStr.getString("requestStatus").equalsIgnoreCase("IRTDO")) { //IRTDO
							if(!eta.getText().toString().equals(jsonStr.getString("requestStatusForDisplay"))) {
								eta.setText(jsonStr.getString("requestStatusForDisplay"));
							}

						} else if (jsonStr.getString("requestStatus").equalsIgnoreCase("IRTPU")) { //IRTPU

							// For IRTPU an empty ETA leaves the previous text in place.
							if(!jsonStr.getString("ETA").equals("")) {
								if(!eta.getText().toString().equals(getResources().getString(R.string.ETA, jsonStr.getString("ETA")))){
									eta.setText(getResources().getString(R.string.ETA, jsonStr.getString("ETA")));
								}
							}

						} else if (jsonStr.getString("requestStatus").equalsIgnoreCase("PICKEDUP")) { //PICKEDUP
							if(!eta.getText().toString().equals(jsonStr.getString("requestStatusForDisplay"))) {
								eta.setText(jsonStr.getString("requestStatusForDisplay"));
							}
						} else if (jsonStr.getString("requestStatus").equalsIgnoreCase("CALLOUT")) { //CALLOUT
							if(!eta.getText().toString().equals(jsonStr.getString("requestStatusForDisplay"))) {
								eta.setText(jsonStr.getString("requestStatusForDisplay"));
							}
						} else if (jsonStr.getString("ETA").trim().length() > 0) {
							if(!eta.getText().toString().equals(getResources().getString(R.string.ETA, jsonStr.getString("ETA") ))) {
								eta.setText( getResources().getString(R.string.ETA, jsonStr.getString("ETA")));
							}
						}
					}

					// The numeric status code is applied last, so its text takes priority over the
					// ETA chosen above.
					switch (jsonStr.getInt("requestStatusCode")) {
						// Code -2 shows the display text only; the no-show dialog path of
						// showCustomDialog is not opened from here.
						case -2:
							if(!eta.getText().toString().equals(jsonStr.getString("requestStatusForDisplay"))) {
								eta.setText(jsonStr.getString("requestStatusForDisplay"));
							}
							break;
						// The rating prompt opens only while ratingFlag is true and the message is
						// new. The prompt opens, and flagShowRating is set, only when the status is
						// neither CANCELLED nor NOSHOW.
						case -4: // Cancelled by ....
							if(!(jsonStr.getString("requestStatus").equalsIgnoreCase("CANCELLED") ||
									jsonStr.getString("requestStatus").equalsIgnoreCase("NOSHOW")) ) {
								if (!lastMessage.equalsIgnoreCase(jsonStr.getString("responseMessage"))&&ratingFlag) {
									Rate_Ride(null);
								}
							}
							if(!header.getText().equals("Share Your Experience")) {
								header.setText("Share Your Experience");
							}
							eta.setVisibility(View.GONE);

							// flagShowRating is set in a separate check after the prompt, so
							// CANCELLED and NOSHOW still change the header and hide the ETA
							// without offering a rating.
							if(!jsonStr.getString("requestStatus").equalsIgnoreCase("CANCELLED") &&
									!jsonStr.getString("requestStatus").equalsIgnoreCase("NOSHOW")) {
								flagShowRating = true;
							}

							break;
						// Code 1 covers the active and finished states; only DROPPED and COMPLETED
						// switch the link to contact support and offer the rating.
						case 1:
							if (jsonStr.getString("requestStatus").equalsIgnoreCase("CALLOUT")) {
								if(!eta.getText().toString().equals(jsonStr.getString("requestStatusForDisplay"))) {
									eta.setText(jsonStr.getString("requestStatusForDisplay"));
								}
							} else if (jsonStr.getString("requestStatus").equalsIgnoreCase("ATLOCATION") ||
									jsonStr.getString("requestStatus").equalsIgnoreCase("IRTDO") ||
									jsonStr.getString("requestStatus").equalsIgnoreCase("PICKEDUP")) {
								if(!eta.getText().toString().equals(jsonStr.getString("requestStatusForDisplay"))) {
									eta.setText(jsonStr.getString("requestStatusForDisplay"));
								}
							} else if (jsonStr.getString("requestStatus").equalsIgnoreCase("DROPPED") ||
									jsonStr.getString("requestStatus").equalsIgnoreCase("COMPLETED")) {
								// A finished trip turns on the menu's rate item even when the
								// automatic panel is held back by rateLater.
								if(!eta.getText().toString().equals(jsonStr.getString("requestStatusForDisplay"))) {
									eta.setText(jsonStr.getString("requestStatusForDisplay"));
								}
								tv_cancel_ride_contact_support.setText(getResources().getString(R.string.Contactsupport));
								flagShowRating = true;
								// Trip finished: offer the rating panel unless the user already dismissed it
								if (!rateLater && !ll_rating.isShown()) {
									Animation a = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
									ll_rating.startAnimation(a);
									ll_rating.setVisibility(View.VISIBLE);
									ll_rating.setBackgroundColor(getResources().getColor(R.color.white));
								}
							}
							break;
						// Codes 6 and 7 both switch the cancel link to contact support; only 6
						// also shows the server's display text.
						case 6:
							if(!eta.getText().toString().equals(jsonStr.getString("requestStatusForDisplay"))) {
								eta.setText(jsonStr.getString("requestStatusForDisplay"));
							}
							tv_cancel_ride_contact_support.setText(getResources().getString(R.string.Contactsupport));
							break;
						case 7:
							tv_cancel_ride_contact_support.setText(getResources().getString(R.string.Contactsupport));
							break;
						default:
							break;
					}

					// ETADistance is optional; a missing key or the literal text "null" becomes an
					// empty string so no "null" is displayed.
					String etaValue = "";
					if(jsonStr.has("ETADistance")) {
						etaValue = jsonStr.getString("ETADistance");
					}

					if(etaValue == null || etaValue.equalsIgnoreCase("null")) etaValue = "";

					// Uses the same missing-key-means-shown preference rule as onCreate, and skips
					// the update when the text is unchanged apart from case.
					if((BookingApplication.userInfoPrefs.getBoolean("show_tracking_distance_in_miles", false) || !BookingApplication.userInfoPrefs.contains("show_tracking_distance_in_miles"))
							&& !tv_val_distance_in_miles.getText().toString().equalsIgnoreCase(etaValue)) {
						tv_val_distance_in_miles.setText(etaValue);

						// An empty distance is written but not announced.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !etaValue.equals(""))
							tv_val_distance_in_miles.announceForAccessibility("Estimated distance is " + etaValue);
					}

					// A cross-street lookup is considered when the ETA contains a digit, e.g. "5
					// min", or when ETA is absent with status IRTDO or PICKEDUP; either way it
					// needs a known vehicle position.
					if((jsonStr.has("ETA") && jsonStr.getString("ETA").matches(".*\\d.*"))
							|| (!jsonStr.has("ETA") && (jsonStr.getString("requestStatus").equalsIgnoreCase("IRTDO")
							|| jsonStr.getString("requestStatus").equalsIgnoreCase("PICKEDUP")))) { //IRTDO
						if(currVehicle != null)
							getAndUpdateDistance(currVehicle.getLatlong(), new LatLng(currentTrip.DOlat, currentTrip.DOlong), etaValue);
					}

					// Stored last so that the next reply's -4 check compares against this message;
					// an exception earlier in the reply skips this update.
					lastMessage = jsonStr.getString("responseMessage");

				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		} else if (requestId == 17) {
			// Request 17 closes the tracking screen.
			finish();
		} else if (requestId == 66) {
			try {
				if (jsonStr.has("CustomerQRCode")) {
					// Values of 10 characters or fewer are ignored and any earlier code is kept.
					if (jsonStr.getString("CustomerQRCode").length() > 10) {

						QRCode = jsonStr.getString("CustomerQRCode");

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if(requestId == 48) {
			try {
				// The value view is made visible even when the reply has no usable name; an empty
				// name leaves the previous text in place.
				if (tv_val_major_cross_street.getVisibility() != View.VISIBLE){
					tv_val_major_cross_street.setVisibility(View.VISIBLE);
				}
				String cross_street = "";
				if(jsonStr.has("Name")){
					cross_street = jsonStr.getString("Name");
				}
				if(cross_street != null && !cross_street.equals(""))
					if(!tv_val_major_cross_street.getText().toString().equalsIgnoreCase(cross_street)) {
						tv_val_major_cross_street.setText(cross_street);

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
							tv_val_major_cross_street.announceForAccessibility("Major Cross street is " + cross_street);
					}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void getAndUpdateDistance(final LatLng driversCurrentLatLong, final LatLng destinationOfDO, final String etaValue) {
		try {
			// The first call always does a lookup because previousLatLng is null; after that, the
			// great-circle distance in meters from the last lookup point must exceed
			// BookingApplication.minStraightLineDistance.
			if (previousLatLng == null || distance(driversCurrentLatLong.latitude, driversCurrentLatLong.longitude, previousLatLng.latitude, previousLatLng.longitude) > BookingApplication.minStraightLineDistance) {

				if(BookingApplication.userInfoPrefs.getBoolean("show_tracking_major_cross_streets", false) || !BookingApplication.userInfoPrefs.contains("show_tracking_major_cross_streets")) {
					getMajorCrossStreetUsingOSRM(driversCurrentLatLong);
				}

				// The anchor moves only after a lookup, so many small moves add up until together
				// they pass the threshold.
				previousLatLng = driversCurrentLatLong;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	public void getMajorCrossStreetUsingOSRM(LatLng fromLatLng) {
		HttpVolleyRequests httpVolleyReq = new HttpVolleyRequests(BookingApplication.callerContext, this);

		// The query carries the vehicle position as "lat,lng" plus the rider, trip, app and
		// services identifiers from BookingApplication.
		String crossStreetURL =  BookingApplication.ITCMapServiceURL + "getcrossstreet" +
				"?latlng=" + fromLatLng.latitude + "," + fromLatLng.longitude +
				"&riderid=" + BookingApplication.rider_id +
				"&tripid=" + currentTrip.ConfirmNumber +
				"&AppType=" + BookingApplication.appID +
				"&services=" + BookingApplication.ServicesType;

		// Request ID 48 sends the reply to the cross-street branch of callbackResponseReceived.
		httpVolleyReq.getHttpResponse(48, crossStreetURL);
	}


}
