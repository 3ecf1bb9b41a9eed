/*
 * Registration screen that collects rider ID, phone, last name, zip code, email, password and an
 * expiry month and year from two spinners, checks them locally, then sends either a validation
 * request or a create-account request through BookingApplication with this activity as the
 * callback listener. Replies arrive in callbackResponseReceived, which hides the shared progress
 * dialog and switches on a numeric method code; a successful registration reply starts an
 * automatic login whose reply is handled by the same method. The spinners are opened through text
 * labels and arrow images, and each arrow flips between up and down as its dropdown opens and
 * closes. Shared application state such as callerContext, isMinimized, rider_id, isAutoLogin and
 * code is read and written throughout.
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
 * Acts as its own listener for spinner selections, view clicks and network callbacks, so each
 * handler dispatches on a view ID or a method code.
 */
@SuppressWarnings("all")
public class ActivityRegister extends Activity implements AdapterView.OnItemSelectedListener, CallbackResponseListener, View.OnClickListener {

    private TextView tv_rp_Header, tv_expiration_date, tv_spinner_month, tv_spinner_Year, tv_required_field;
    private ImageView iv_month_spinner, iv_year_spinner;
    private EditText et_rider_id, et_phoneNo_to_register, et_last_name, et_zip_code, et_email, et_password, et_confirm_password;
    private Button btn_continue;
    /**
     * Filled from the inputs by validateFieldsBeforeContinue and then passed to the requests and
     * to ITC_Login; expDate holds the MM/YY form built from the two spinners.
     */
    private String riderID, phoneNo, lastName, password, zipCode, expDate;
    private final String[] months_list = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    /**
     * Holds Integer years for the year spinner, filled once in setSpinnersData.
     */
    private ArrayList year_list = new ArrayList();
    private Spinner month_spinner;
    private Spinner year_spinner;
    private Bundle extras;
    private LinearLayout ll_month_spinner, ll_year_spinner, ll_continue, ll_create_account;
    /**
     * Passed as-is to accessCreateAccount; nothing in this class assigns it after its empty
     * initial value.
     */
    private String sessionID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Language and theme are applied before setContentView so the inflated layout uses them.
        BookingApplication.setMyLanguage(BookingApplication.selected_lang);
        BookingApplication.setMyTheme(this);

        extras = getIntent().getExtras();

        setContentView(R.layout.activity_register);

        // Must run after setContentView because it looks up the spinner views by ID.
        setSpinnersData();
        ll_month_spinner = findViewById(R.id.ll_month_spinner);
        ll_year_spinner = findViewById(R.id.ll_year_spinner);
        ll_continue = findViewById(R.id.ll_continue);

        ll_month_spinner.setOnClickListener(this);
        ll_year_spinner.setOnClickListener(this);
        iv_month_spinner = findViewById(R.id.iv_spinner_month);
        iv_year_spinner = findViewById(R.id.iv_spinner_year);
        iv_month_spinner.setOnClickListener(this);
        iv_year_spinner.setOnClickListener(this);
        tv_expiration_date = findViewById(R.id.tv_expiration_date);
        tv_rp_Header = findViewById(R.id.tv_register_Header);
        tv_required_field = findViewById(R.id.tv_required_field);
        tv_spinner_Year = findViewById(R.id.tv_spinner_Year);
        tv_spinner_Year.setTypeface(BookingApplication.latoMedium);
        tv_spinner_month = findViewById(R.id.tv_spinner_month);
        tv_spinner_month.setTypeface(BookingApplication.latoMedium);
        et_zip_code = findViewById(R.id.et_zip_code);
        et_last_name = findViewById(R.id.et_last_name);
        et_rider_id = findViewById(R.id.et_rider_id);
        et_phoneNo_to_register = findViewById(R.id.et_phoneNo_to_register);

        et_email = findViewById(R.id.et_email);
        et_password = findViewById(R.id.et_password);
        et_confirm_password = findViewById(R.id.et_confirm_password);


        // A release (ACTION_UP) whose raw X lies within the right-hand compound drawable's width,
        // measured back from the field's right edge, counts as a tap on the eye icon; the field
        // must have a right drawable, since index 2 of getCompoundDrawables is dereferenced
        // directly.
        et_password.setOnTouchListener((v, event) -> {

            if (event.getAction() == MotionEvent.ACTION_UP) {

                if (event.getRawX() >= (et_password.getRight() - et_password.getCompoundDrawables()[2].getBounds().width())) {

                    // Toggle password visibility when the trailing icon is tapped
                    if (et_password.getTransformationMethod().getClass().getSimpleName().equals("PasswordTransformationMethod")) {
                        // Reached only when the current method's simple class name is exactly
                        // PasswordTransformationMethod; the text becomes visible single-line text
                        // and the icon switches to eye-off.
                        et_password.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye_off, 0);
                        et_password.setTransformationMethod(new SingleLineTransformationMethod());
                    } else {
                        et_password.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye_on, 0);
                        et_password.setTransformationMethod(new PasswordTransformationMethod());
                    }

                    // Moves the cursor back to the end of the text after the transformation is
                    // swapped; returning true consumes the release so it is not also handled as a
                    // normal touch.
                    et_password.setSelection(et_password.getText().toString().length());
                    return true;
                }
            }

            // Touches elsewhere return false and keep the default EditText handling, such as
            // placing the cursor.
            return false;
        });


        // Same eye-icon toggle as the password field, applied to the confirmation field
        // separately, so each field keeps its own visibility.
        et_confirm_password.setOnTouchListener((v, event) -> {

            if (event.getAction() == MotionEvent.ACTION_UP) {

                if (event.getRawX() >= (et_confirm_password.getRight() - et_confirm_password.getCompoundDrawables()[2].getBounds().width())) {

                    // Toggle password visibility when the trailing icon is tapped
                    if (et_confirm_password.getTransformationMethod().getClass().getSimpleName().equals("PasswordTransformationMethod")) {
                        et_confirm_password.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye_off, 0);
                        et_confirm_password.setTransformationMethod(new SingleLineTransformationMethod());
                    } else {
                        et_confirm_password.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye_on, 0);
                        et_confirm_password.setTransformationMethod(new PasswordTransformationMethod());
                    }

                    et_confirm_password.setSelection(et_confirm_password.getText().toString().length());
                    return true;
                }
            }

            return false;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // performContinue and createAccount pass callerContext to showCustomProgress, so it points
        // at this screen while the screen is in front.
        BookingApplication.callerContext = this;
        BookingApplication.isMinimized = false;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Marks the app as backgrounded when the user leaves the screen; onResume clears the flag
        // again.
        BookingApplication.isMinimized = true;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // When focus returns, for example after a spinner dropdown is dismissed without a new
        // selection, both arrows go back to down, undoing the up arrow set by monthSpinnerClicked
        // or yearSpinnerClicked.
        if (hasFocus)
            iv_year_spinner.setImageResource(R.drawable.down_arrow);
        if (hasFocus)
            iv_month_spinner.setImageResource(R.drawable.down_arrow);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Copies the chosen entry into the visible label for that spinner and resets its arrow;
        // this also runs for the spinner's initial selection, so the labels start at January and
        // the first year.
        switch (parent.getId()) {

            case R.id.spinner_month:

                tv_spinner_month.setText(month_spinner.getSelectedItem().toString());
                iv_month_spinner.setImageResource(R.drawable.down_arrow);
                break;
            case R.id.spinner_Year:

                tv_spinner_Year.setText(year_spinner.getSelectedItem().toString());
                iv_year_spinner.setImageResource(R.drawable.down_arrow);
                break;

        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        // BookingApplication handles any intent delivered to this already-running activity before
        // the superclass call.
        BookingApplication.handleIntent(this, intent);
        super.onNewIntent(intent);
    }

    /**
     * Auto Login to ITC
     */
    public void ITC_Login() {
        try {
            // rider_id is stored and isAutoLogin is cleared before the request, so a failed login
            // reply in case 2 of callbackResponseReceived goes to post-activation or finish rather
            // than back to the login screen.
            BookingApplication.rider_id = riderID;
            BookingApplication.isAutoLogin = false;
            BookingApplication.performLogin(phoneNo, riderID, password, BookingApplication.code, this);
        } catch (Exception e) {
            // Any exception thrown while starting the login is shown as a toast with its message.
            BookingApplication.showCustomToast(0, e.getMessage(), true);
        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Log.d("jsdihfias", "jkasdjhfkasd");

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void callbackResponseReceived(int callbackAPIMethod, Activity callingActivity, JSONObject jsonObject, List<Address> list, boolean responseStatus) throws JSONException {
        try {
            // Every reply first hides the shared progress dialog if it is showing, so a dialog
            // reopened before the next request is closed by that request's reply.
            if (BookingApplication.customProgressDialog.isShowing())
                BookingApplication.customProgressDialog.hide();

            switch (callbackAPIMethod) {

                // Code 6: on success the splash screen is shown; a failed reply does nothing
                // further here.
                case 6: {

                    if (responseStatus) {
                        BookingApplication.showSplashScreen();
                    }
                }
                break;

                // Code 2 handles the login reply: success marks the user logged in and returns. On
                // failure the ReasonPhrase is toasted, and -1000 stands for an absent FaultCode,
                // which takes neither inner branch.
                case 2: {

                    try {
                        if (responseStatus) {
                            BookingApplication.isLoggedIn = true;
                            BookingApplication.showSplashScreen();
                            return;
                        }

                        BookingApplication.showCustomToast(0, jsonObject.getString("ReasonPhrase"), false);
                        int fault_code = -1000;
                        if (jsonObject.has("FaultCode")) {
                            fault_code = jsonObject.getInt("FaultCode");
                            // Fault code -3 saves the returned UserID to the user preferences,
                            // then either opens SMS verification when bsendsms is set or, unless
                            // this was an auto-login, uses the ReasonPhrase text as the activation
                            // code for performPostActivation.
                            if (fault_code == -3) {
                                BookingApplication.userInfoPrefs.edit().putString("UserID", jsonObject.getString("UserID")).commit();

                                if (BookingApplication.bsendsms) {
                                    Toast.makeText(this, jsonObject.getString("ReasonPhrase"), Toast.LENGTH_LONG).show();
                                    BookingApplication.showVerificationScreen();
                                } else {

                                    if (BookingApplication.isAutoLogin) {
                                        BookingApplication.showLoginScreen(true);
                                        return;
                                    }
                                    BookingApplication.code = "" + jsonObject.getString("ReasonPhrase");
                                    BookingApplication.performPostActivation(BookingApplication.code, "", BookingApplication.phoneNumber, BookingApplication.rider_id);
                                }

                            } else {
                                // Any other fault code returns to the login screen for auto-logins
                                // and otherwise closes this screen.
                                if (BookingApplication.isAutoLogin) {
                                    BookingApplication.showLoginScreen(true);
                                    return;
                                }
                                finish();
                            }
                        }

                    } catch (Exception e) {
                        // A missing key or any other error while reading the reply falls back to
                        // the login screen.
                        try {
                            BookingApplication.showLoginScreen(true);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                break;

                // Codes 46 and 45 are handled the same way: responseStatus together with a Status
                // of "OK" counts as registered, and anything else toasts responseMessage or
                // ReasonPhrase.
                case 46: {

                    if (responseStatus) {
                        if (jsonObject.getString("Status").equals("OK")) {


                            try {

                                BookingApplication.showCustomToast(0, "Registered Successfully.", false);
                                // Login starts right after success and the progress dialog is
                                // reopened, so it stays up until the login reply reaches this
                                // method, which hides it first.
                                ITC_Login();
                                BookingApplication.showCustomProgress(BookingApplication.callerContext, "", true);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else
                            BookingApplication.showCustomToast(0, jsonObject.getString("responseMessage"), true);

                    } else {
                        BookingApplication.showCustomToast(0, jsonObject.getString("ReasonPhrase"), true);
                    }

                }
                break;

                case 45: {

                    if (responseStatus) {
                        if (jsonObject.getString("Status").equals("OK")) {


                            try {
                                BookingApplication.showCustomToast(0, "Registered Successfully.", false);
                                ITC_Login();
                                BookingApplication.showCustomProgress(BookingApplication.callerContext, "", true);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else
                            BookingApplication.showCustomToast(0, jsonObject.getString("responseMessage"), true);

                    } else {
                        BookingApplication.showCustomToast(0, jsonObject.getString("ReasonPhrase"), true);
                    }

                }
                break;

                default:
                    break;
            }
        } catch (Exception e) {
            // Exceptions, including a JSONException from a missing key, are printed and go no
            // further.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The container layout and the arrow image of each spinner both open the same dropdown.
        switch (v.getId()) {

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

    private void yearSpinnerClicked() {
        // Opens the spinner's dropdown from code and points the arrow up; onItemSelected or
        // onWindowFocusChanged turns it back down.
        year_spinner.performClick();
        iv_year_spinner.setImageResource(R.drawable.up_arrow);
    }

    private void monthSpinnerClicked() {
        month_spinner.performClick();
        iv_month_spinner.setImageResource(R.drawable.up_arrow);
    }


    private void setSpinnersData() {


        month_spinner = findViewById(R.id.spinner_month);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(ActivityRegister.this,
                android.R.layout.simple_spinner_item, months_list
        );
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        month_spinner.setAdapter(adapter);

        month_spinner.setOnItemSelectedListener(this);
        month_spinner.setPrompt("Month");

        // Builds consecutive years from the current one up to 2099, reading the calendar again on
        // each pass; if Calendar reports 2030, the list holds 2030 through 2099, which is 70
        // entries.
        for (int i = 0, year; (year = Calendar.getInstance().get(Calendar.YEAR) + i) != 2100; i++) {
            year_list.add(year);
        }

        // For Years
        year_spinner = findViewById(R.id.spinner_Year);
        // Each Integer year is shown in the spinner through its toString.
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(ActivityRegister.this,
                android.R.layout.simple_spinner_item, year_list
        );
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        year_spinner.setAdapter(adapter1);

        year_spinner.setOnItemSelectedListener(this);
        year_spinner.setPrompt("Year");
    }


    /**
     * Reads every input into the fields used by the requests and checks all of them without
     * stopping at the first failure, so each invalid field shows its own error at once. The rules
     * are: rider ID not empty, phone at least 10 characters, last name at least 2, zip at least 5,
     * password at least 7, and confirmation equal to the password; email is not checked.
     */
    public boolean validateFieldsBeforeContinue() {
        boolean isValid = true;
        riderID = et_rider_id.getText().toString();
        zipCode = et_zip_code.getText().toString();
        phoneNo = et_phoneNo_to_register.getText().toString();
        lastName = et_last_name.getText().toString();
        password = et_password.getText().toString();
        // Builds expDate in MM/YY form: March and 2031 give "03" and "31", because substring(2)
        // drops the first two digits of the year, so the result is "03/31".
        String month = getMonth(month_spinner.getSelectedItem().toString());
        String year = year_spinner.getSelectedItem().toString().substring(2);

        expDate = month + "/" + year;

        if ((riderID.length()) < 1) {
            et_rider_id.setError("Invalid Rider ID");
            isValid = false;
        }

        if ((phoneNo.length()) < 10) {
            et_phoneNo_to_register.setError("Invalid Phone No");
            isValid = false;
        }
        if ((lastName.length()) < 2) {
            et_last_name.setError("Invalid Last Name");
            isValid = false;
        }
        if ((zipCode.length()) < 5) {
            et_zip_code.setError("Invalid Zip Code");
            isValid = false;
        }
        if ((password.length()) < 7) {
            et_password.setError("Password Length must be greater than 6");
            isValid = false;
        }

        if (!et_confirm_password.getText().toString().equals(password)) {
            et_confirm_password.setError("Password doesn't Match");
            isValid = false;
        }

        return isValid;

    }

    /**
     * Rechecks only the password rules, with the same messages as validateFieldsBeforeContinue,
     * and refreshes the stored password.
     */
    public boolean validateFieldsAfterContinue() {
        boolean isValid = true;


        password = et_password.getText().toString();

        if ((password.length()) < 7) {
            et_password.setError("Password Length must be greater than 6");
            isValid = false;
        }

        if (!et_confirm_password.getText().toString().equals(password)) {
            et_confirm_password.setError("Password doesn't Match");
            isValid = false;
        }

        return isValid;
    }

    /**
     * Takes the View parameter used by layout onClick handlers; after validation it shows progress
     * and sends the validation request, whose reply arrives in callbackResponseReceived.
     */
    public void performContinue(View view) {

        if (!validateFieldsBeforeContinue()) {
            return;
        }

        // Performing Validation
        BookingApplication.showCustomProgress(BookingApplication.callerContext, "", true);
        BookingApplication.accessValidateRegistration(this, expDate, riderID,
                lastName, phoneNo, zipCode, et_email.getText().toString(), password);

    }

    public void createAccount(View view) {

        if (!validateFieldsBeforeContinue()) {
            return;
        }
        BookingApplication.showCustomProgress(BookingApplication.callerContext, "", true);
        // Sends the create-account request with the fields filled by validation, plus the email
        // read directly from its input; progress stays up until the reply hides it.
        BookingApplication.accessCreateAccount(this, sessionID, riderID,
                et_email.getText().toString(), password, BookingApplication.appID, "0", lastName, expDate,
                zipCode, phoneNo);
    }


    public void goBack(View view) {
        finish();
    }

    /**
     * Maps a full English month name to its two-digit number, so "October" gives "10"; any other
     * string is returned unchanged, and expDate would then carry that text.
     */
    public String getMonth(String monthName) {
        String monthValue = monthName;

        switch (monthName) {

            case "January":
                monthValue = "01";
                break;
            case "February":
                monthValue = "02";
                break;
            case "March":
                monthValue = "03";
                break;
            case "April":
                monthValue = "04";
                break;
            case "May":
                monthValue = "05";
                break;
            case "June":
                monthValue = "06";
                break;
            case "July":
                monthValue = "07";
                break;
            case "August":
                monthValue = "08";
                break;
            case "September":
                monthValue = "09";
                break;
            case "October":
                monthValue = "10";
                break;
            case "November":
                monthValue = "11";
                break;
            case "December":
                monthValue = "12";
                break;
        }
        return monthValue;
    }
}
