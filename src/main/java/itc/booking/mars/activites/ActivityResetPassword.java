/*
 * Collects a rider ID, last name, zip code, card expiration month and year, and a new password,
 * and sends them to BookingApplication.accessResetPassword. The reply comes back through
 * callbackResponseReceived under API code 44. Each month and year Spinner is hidden behind a
 * layout and an arrow icon. Tapping either opens the dropdown and turns the arrow up. A selection,
 * or the window getting focus back, turns it down again. Both password fields switch between
 * masked and plain text when the right-hand eye icon is tapped.
 */
package itc.booking.mars.activites;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import itc.booking.mars.BookingApplication;
import itc.booking.mars.CallbackResponseListener;

import ralleren.mars.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own spinner, click and server-response listener, so onItemSelected, onClick
 * and callbackResponseReceived each use a switch on a view ID or API code to tell callers apart.
 */
public class ActivityResetPassword extends Activity implements AdapterView.OnItemSelectedListener, CallbackResponseListener, View.OnClickListener {
	
	//Text-View
	private TextView 
	tv_rp_Header,
	tv_required_field,
	tv_expiration_date,
	tv_spinner_month,
	tv_spinner_Year;
	
	//Edit-Text
	private EditText
	et_rider_id,
	et_zip_code,
	et_password,
	et_last_name,
	et_confirm_password;
	
	//Buttons
	private Button 
	btn_submit;
	
	/**
	 * These layouts and the arrow icons below are the visible tap targets for the spinners;
	 * onClick forwards their taps to monthSpinnerClicked or yearSpinnerClicked.
	 */
	private LinearLayout
	ll_month_spinner,
	ll_year_spinner;
	
	private ImageView
	iv_month_spinner,
	iv_year_spinner;
	
	//Other Classes
	private Bundle extras;

	/**
	 * These are filled by checkFieldsData and read by resetPassword, so they hold current values
	 * only right after a validation pass.
	 */
	private String
	expDate,
	riderID,
	zipCode,
	password,
	lastName;

	/**
	 * The month spinner lists the English names in months_list, and getMonth turns each into a
	 * two-digit number. The year spinner lists year_list, which setSpinnersData fills.
	 */
	private Spinner
	month_spinner,
	year_spinner;

	//StringArray
	private final String[] months_list = { "January", "February", "March", "April",
			"May", "June", "July", "August", "September", "October", "November", 
			"December"  
	};

	//Lists
	private ArrayList
	year_list = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Set Language
		BookingApplication.setMyLanguage(BookingApplication.selected_lang);
		
		//Set Theme
		BookingApplication.setMyTheme(ActivityResetPassword.this);
		
		extras = getIntent().getExtras();
		setContentView(R.layout.activity_reset_password);
		
		// This must come after setContentView, because setSpinnersData looks up the spinners with
		// findViewById.
		setSpinnersData();

		ll_month_spinner = findViewById(R.id.ll_month_spinner);
		ll_year_spinner = findViewById(R.id.ll_year_spinner);
		ll_month_spinner.setOnClickListener(this);
		ll_year_spinner.setOnClickListener(this);
		
		iv_month_spinner = findViewById(R.id.iv_spinner_month);
		iv_year_spinner = findViewById(R.id.iv_spinner_year);
		iv_month_spinner.setOnClickListener(this);
		iv_year_spinner.setOnClickListener(this);
		
		et_confirm_password = findViewById(R.id.et_confirm_password);
		et_password = findViewById(R.id.et_password);
		et_zip_code = findViewById(R.id.et_zip_code);
		et_last_name = findViewById(R.id.et_last_name);
		et_rider_id = findViewById(R.id.et_rider_id);
		
		tv_expiration_date = findViewById(R.id.tv_expiration_date);
		tv_rp_Header = findViewById(R.id.tv_rp_Header);
		tv_required_field = findViewById(R.id.tv_required_field);
		tv_spinner_Year = findViewById(R.id.tv_spinner_Year);
		tv_spinner_month = findViewById(R.id.tv_spinner_month);
		btn_submit = findViewById(R.id.btn_submit);
		
		//Show password when pressing on eye icon
		et_password.setOnTouchListener((v, event) -> {
			// Compound drawables are indexed left, top, right, bottom, so index 2 is the
			// right-hand eye icon.
			final int DRAWABLE_RIGHT = 2;

			if(event.getAction() == MotionEvent.ACTION_UP) {
				// A tap counts as an icon tap only if it lands within one icon width of the
				// field's right edge. For example, with a right edge of 1000 and a 60-pixel icon,
				// rawX must be at least 940.
				if(event.getRawX() >= (et_password.getRight() - et_password.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {

					// The masked state is detected by the transformation class's simple name.
					// Masked text switches to plain text with the eye_off icon; anything else
					// switches back to masking with eye_on.
					if(et_password.getTransformationMethod().getClass().getSimpleName().equals("PasswordTransformationMethod")){

						et_password.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.eye_off, 0);

						et_password.setTransformationMethod(new SingleLineTransformationMethod());

					}else{

						et_password.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.eye_on, 0);

						et_password.setTransformationMethod(new PasswordTransformationMethod());

					}
					// This puts the caret back at the end of the text after the transformation is
					// swapped.
					et_password.setSelection(et_password.getText().toString().length());
					// Returning true consumes the icon tap. Touches elsewhere return false, so
					// normal editing and cursor placement still work.
					return true;
				}
			}
			return false;
		});
		//Show confirm password when pressing on eye icon
		et_confirm_password.setOnTouchListener((v, event) -> {
			// Same eye-icon toggle as the password field, applied to the confirmation field.
			final int DRAWABLE_RIGHT = 2;

			if(event.getAction() == MotionEvent.ACTION_UP) {
				if(event.getRawX() >= (et_confirm_password.getRight() - et_confirm_password.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {

					if(et_confirm_password.getTransformationMethod().getClass().getSimpleName().equals("PasswordTransformationMethod")){

						et_confirm_password.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.eye_off, 0);

						et_confirm_password.setTransformationMethod(new SingleLineTransformationMethod());

					}else{

						et_confirm_password.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.eye_on, 0);

						et_confirm_password.setTransformationMethod(new PasswordTransformationMethod());

					}
					et_confirm_password.setSelection(et_confirm_password.getText().toString().length());
					return true;
				}
			}
			return false;
		});
	}

	/**
	 * Binds both spinners to array adapters and registers this activity for their selection
	 * events. The visible text views are updated in onItemSelected, not here.
	 */
	private void setSpinnersData() {

		//Month Spinner
		month_spinner = findViewById(R.id.spinner_month);
		ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(ActivityResetPassword.this, android.R.layout.simple_spinner_item, months_list);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		month_spinner.setAdapter(spinnerArrayAdapter);
		month_spinner.setOnItemSelectedListener(this);
		month_spinner.setPrompt("Month");

		//Year Spinner
		for(int i = 0; Calendar.getInstance().get(Calendar.YEAR) + i != 2100; i++)
			year_list.add(Calendar.getInstance().get(Calendar.YEAR) + i);
		
		year_spinner = findViewById(R.id.spinner_Year);
		ArrayAdapter dataAdapter = new ArrayAdapter(ActivityResetPassword.this, android.R.layout.simple_spinner_item, year_list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		year_spinner.setAdapter(dataAdapter);
		year_spinner.setOnItemSelectedListener(this);
		year_spinner.setPrompt("Year");
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		BookingApplication.callerContext = this;
		BookingApplication.isMinimized = false;
	}
	
	@Override
	protected void onUserLeaveHint()   {
		super.onUserLeaveHint();
		BookingApplication.isMinimized = true;
	}
	
	/**
	 * Whenever the window regains focus, both arrows point down again. This covers a dropdown that
	 * closes without a new selection.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			iv_year_spinner.setImageResource(R.drawable.down_arrow);
		}
		if (hasFocus) {
			iv_month_spinner.setImageResource(R.drawable.down_arrow);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// Dispatches on the spinner's ID and copies its chosen value into the matching label. This
		// is what the user sees in place of the hidden spinner.
		switch(parent.getId()){
			case R.id.spinner_Year:
				tv_spinner_Year.setText(year_spinner.getSelectedItem().toString());
				iv_year_spinner.setImageResource(R.drawable.down_arrow);
				break;
			case R.id.spinner_month:
				tv_spinner_month.setText(month_spinner.getSelectedItem().toString());
				iv_month_spinner.setImageResource(R.drawable.down_arrow);
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		Log.d("Nothing Selected", "Nothing Selected");
	}

	/**
	 * Handles server replies. Only code 44 (reset password) is acted on.
	 */
	@Override
	public void callbackResponseReceived(int apiCalled, Activity callingActivity, JSONObject jsonResponse, List<Address> addressList, boolean responseStatus) throws JSONException {
		try{
			
			// Hides the progress dialog that resetPassword showed, before any result is examined.
			if(BookingApplication.customProgressDialog.isShowing())
				BookingApplication.customProgressDialog.hide();
			
			switch (apiCalled) {
			// reset password response
			case 44 :
				
				if(responseStatus){
					// Success needs both a successful call and a Status containing OK. The
					// activity then closes and shows a confirmation. A failed Status shows the
					// server's responseMessage; a failed call shows ReasonPhrase.
					if(jsonResponse.getString("Status").contains("OK")){
						finish();
						BookingApplication.showCustomToast(Toast.LENGTH_SHORT, "Password updated successfully." , false);
					} else {
						BookingApplication.showCustomToast(Toast.LENGTH_SHORT, jsonResponse.getString("responseMessage"), true);	
					}	
				} else {
					BookingApplication.showCustomToast(Toast.LENGTH_SHORT, jsonResponse.getString("ReasonPhrase"), true);	
				}
				break;

			default:
				break;
			}
			
		} catch (Exception e) {
			// Any exception, such as a missing JSON key, is only printed. The dialog is already
			// hidden, but no message appears.
			e.printStackTrace();
		}
		
	}

	@Override
	public void onNewIntent(Intent newIntent) {
		// The application-level handler sees the intent before the framework's default handling
		// runs.
		BookingApplication.handleIntent(ActivityResetPassword.this, newIntent);
		super.onNewIntent(newIntent);
	}

	/**
	 * Reads every field, then applies each check without returning early, so all invalid fields
	 * show their errors at once. The rules are: rider ID non-empty, last name at least 2
	 * characters, zip at least 5, password at least 7, and confirmation exactly equal. expDate is
	 * built as MM/YY: March and 2027 give "03/27".
	 */
	private boolean checkFieldsData(){
		boolean ok = true;
		
		expDate = getMonth(month_spinner.getSelectedItem().toString()) +"/" + year_spinner.getSelectedItem().toString().substring(2);
		riderID = et_rider_id.getText().toString();
		zipCode = et_zip_code.getText().toString();
		password = et_password.getText().toString();
		lastName = et_last_name.getText().toString();
		
		if(riderID.length() < 1){
			et_rider_id.setError("Invalid Rider ID");
			ok = false;
		}
		if(lastName.length() < 2){
			et_last_name.setError("Invalid Last Name");
			ok = false;
		}
		if(zipCode.length() < 5){
			et_zip_code.setError("Invalid Zip Code");
			ok = false;
		}
		if(password.length() < 7){
			et_password.setError("Password Length must be greater than 6");
			ok = false;
		}
		if(!et_confirm_password.getText().toString().equals(password)){
			et_confirm_password.setError("Password doesn't Match");
			ok = false;
		}
		
		return ok;
	}
	
	public void resetPassword(View v) {
		if(checkFieldsData()) {
			// The request is sent only when validation passes. The progress dialog shown next is
			// hidden again by callbackResponseReceived.
			BookingApplication.accessResetPassword(ActivityResetPassword.this, expDate, riderID, lastName, "", zipCode, password);
			BookingApplication.showCustomProgress(ActivityResetPassword.this, "", true);
		}
	}
	
	/**
	 * Maps an English month name to its two-digit number, for example September to "09". Any other
	 * text is returned unchanged and would go into expDate as is.
	 */
	public String getMonth(String mon){
		
		if(mon.equals("January")){
			return "01";
		} else if(mon.equals("February")){
			return "02";
		} else if(mon.equals("March")){
			return "03";
		} else if(mon.equals("April")){
			return "04";
		} else if(mon.equals("May")){
			return "05";
		} else if(mon.equals("June")){
			return "06";
		} else if(mon.equals("July")){
			return "07";
		} else if(mon.equals("August")){
			return "08";
		} else if(mon.equals("September")){
			return "09";
		} else if(mon.equals("October")){
			return "10";
		} else if(mon.equals("November")){
			return "11";
		} else if(mon.equals("December")){
			return "12";
		} else{
			return mon;
		}
		
	}

	@Override
	public void onClick(View v) {
		// Each spinner can be opened from either its layout or its arrow icon.
		switch (v.getId()){
			case R.id.ll_month_spinner:
				monthSpinnerClicked();
				break;
			case R.id.ll_year_spinner:
				yearSpinnerClicked();
				break;
			case R.id.iv_spinner_month:
				monthSpinnerClicked();
				break;
			case R.id.iv_spinner_year:
				yearSpinnerClicked();
				break;
		}
	}

	/**
	 * performClick opens the year dropdown. The arrow stays up until onItemSelected or
	 * onWindowFocusChanged resets it.
	 */
	private void yearSpinnerClicked() {
		year_spinner.performClick();
		iv_year_spinner.setImageResource(R.drawable.up_arrow);
	}

	private void monthSpinnerClicked() {
		month_spinner.performClick();
		iv_month_spinner.setImageResource(R.drawable.up_arrow);
	}

	/**
	 * Closes the screen without validating or sending anything.
	 */
	public void goBack(View v){
		finish();
	}

}
