/*
 * Shows two checkboxes for tracking display preferences. Their initial state is loaded from
 * userInfoPrefs, and Continue writes them back and closes the screen. SetUpMenu builds an overlay
 * menu where only About Us, Terms of Use and Privacy Policy stay visible. Each of those hides the
 * overlay before opening its page, and showPopup toggles the overlay on and off.
 */
package itc.booking.mars.activites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import itc.booking.mars.BookingApplication;

import ralleren.mars.R;

@SuppressWarnings("deprecation")
public class ActivityRiderPreferences extends Activity {

	//Text-Views
	private TextView 
	tv_rp_Header,
	tv_info;

	//Other Classes
	private Bundle extras;
	/**
	 * SetUpMenu assigns this field; showPopup and the menu listeners depend on it, so SetUpMenu
	 * must have run first.
	 */
	private RelativeLayout overlay_menu;

	//Check-Boxes
	private CheckBox cb_distance_in_miles,
	                 cb_major_cross_streets;

	
	//Button
	private Button btn_Continue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Set Language
		BookingApplication.setMyLanguage(BookingApplication.selected_lang);

		//Set Theme
		BookingApplication.setMyTheme(ActivityRiderPreferences.this);

		extras = getIntent().getExtras();
		setContentView(R.layout.activity_rider_prefrences);

		//Button
		btn_Continue = (Button) findViewById(R.id.btn_Continue);
		btn_Continue.setTypeface(BookingApplication.latoBold);
		
		//Check-Boxes
		cb_distance_in_miles = (CheckBox) findViewById(R.id.cb_distance_in_miles);
		cb_major_cross_streets = (CheckBox) findViewById(R.id.cb_major_cross_streets);
		cb_distance_in_miles.setTypeface(BookingApplication.latoMedium);
		cb_major_cross_streets.setTypeface(BookingApplication.latoMedium);

		//Text-Views
		tv_info = (TextView) findViewById(R.id.tv_info);
		tv_info.setTypeface(BookingApplication.latoSemiBold);
		tv_rp_Header = (TextView) findViewById(R.id.tv_rp_Header);
		tv_rp_Header.setTypeface(BookingApplication.latoBold);
		
		//Data from Shared Preferences
		cb_distance_in_miles.setChecked(BookingApplication.userInfoPrefs.getBoolean("show_tracking_distance_in_miles", BookingApplication.am.isEnabled()));
		// When a key has not been saved yet, the box starts from the result of the fallback
		// isEnabled() call rather than from false.
		cb_major_cross_streets.setChecked(BookingApplication.userInfoPrefs.getBoolean("show_tracking_major_cross_streets", BookingApplication.am.isEnabled()));
				
		// Runs last in onCreate, after setContentView, so the menu views it looks up exist.
		SetUpMenu();

	}
	
	@Override
	public void onNewIntent(Intent newIntent) {
		BookingApplication.handleIntent(ActivityRiderPreferences.this, newIntent);
		super.onNewIntent(newIntent);
	}

	private void SetUpMenu() {
		//RelativeLayout
		overlay_menu = (RelativeLayout) findViewById(R.id.overlay_menu);

		//ImageViews
		ImageView iv_close_x = (ImageView) findViewById(R.id.iv_close_x);
		//TextViews
		TextView tv_about_us = (TextView) findViewById(R.id.tv_about_us);
		TextView tv_Terms_of_use = (TextView) findViewById(R.id.tv_Terms_of_use);
		TextView tv_privacy_policy = (TextView) findViewById(R.id.tv_privacy_policy);
		TextView tv_visual_impairment = (TextView) findViewById(R.id.tv_visual_impairment);
		TextView tv_trip_reservation = (TextView) findViewById(R.id.tv_trip_reservation);
		TextView tv_my_information = (TextView) findViewById(R.id.tv_my_information);
		TextView tv_logout = (TextView) findViewById(R.id.tv_logout);
		TextView tv_qr_code = (TextView) findViewById(R.id.tv_qr_code);
		TextView tv_rateRide = (TextView) findViewById(R.id.tv_rateRide);
		
		// These six entries are hidden, so only About Us, Terms of Use and Privacy Policy can be
		// used from this screen.
		tv_visual_impairment.setVisibility(View.GONE);
		tv_trip_reservation.setVisibility(View.GONE);
		tv_my_information.setVisibility(View.GONE);
		tv_logout.setVisibility(View.GONE);
		tv_qr_code.setVisibility(View.GONE);
		tv_rateRide.setVisibility(View.GONE);
		
		// The close icon only hides the overlay and opens nothing.
		iv_close_x.setOnClickListener(v -> overlay_menu.setVisibility(View.GONE));
		tv_about_us.setOnClickListener(v -> {
			overlay_menu.setVisibility(View.GONE);
			about_Us();
		});
		tv_Terms_of_use.setOnClickListener(v -> {
			overlay_menu.setVisibility(View.GONE);
			BookingApplication.showTermsOfUseScreen();
		});
		tv_privacy_policy.setOnClickListener(v -> {
			overlay_menu.setVisibility(View.GONE);
			ShowTerms();
		});

	}

	/**
	 * Toggles the overlay. Any state other than VISIBLE, including INVISIBLE, counts as closed and
	 * becomes VISIBLE.
	 */
	public void showPopup(View anchorView) {
		if(overlay_menu.getVisibility() != View.VISIBLE) {
			overlay_menu.setVisibility(View.VISIBLE);
		}
		else{
			overlay_menu.setVisibility(View.GONE);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Marks this activity as the current application context and not minimized whenever it
		// comes to the front.
		BookingApplication.callerContext = this;
		BookingApplication.isMinimized = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Saves both checkboxes with two separate editor commits. apply writes to disk asynchronously.
	 * Leaving the screen any other way discards the changes.
	 */
	public void Continue(View v){
		BookingApplication.userInfoPrefs.edit().putBoolean("show_tracking_distance_in_miles", cb_distance_in_miles.isChecked()).apply();
		BookingApplication.userInfoPrefs.edit().putBoolean("show_tracking_major_cross_streets", cb_major_cross_streets.isChecked()).apply();
		finish();
	}

	public void about_Us(){
		// If no AboutUsLink has been stored, an empty URL is passed to the web screen.
		BookingApplication.showWebScreen(BookingApplication.userInfoPrefs.getString("AboutUsLink", ""), "About Us");
	}
	
	public void ShowTerms(){
		// Serves the Privacy Policy entry from the TCLink preference, which also holds the terms.
		BookingApplication.showWebScreen(BookingApplication.userInfoPrefs.getString("TCLink", ""), "Privacy Policy");
	}
	
}
