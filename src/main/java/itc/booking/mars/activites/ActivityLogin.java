/*
 * Sign-in form. performLogin checks the phone length, stores the typed rider id, shows a progress
 * dialog and passes phone, rider id, password and the shared code to
 * BookingApplication.performLogin together with this activity. onResume registers the screen as
 * callerContext and currentCallbackListener, so responses reach callbackResponseReceived. That
 * method closes the dialog and branches on the API number: 2 is the sign-in result and 6 the
 * activation result. The register and reset-password screens are opened from here.
 */
package itc.booking.mars.activites;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import itc.booking.mars.BookingApplication;
import itc.booking.mars.CallbackResponseListener;

import ralleren.mars.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen. The request and the handling of response 2 follow ActivityRegister's ITC_Login
 * (which works on that screen's private fields), except that a failed sign-in keeps this screen
 * open so the rider can try again.
 */
public class ActivityLogin extends Activity implements CallbackResponseListener {

    private EditText et_rider_id, et_phone, et_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BookingApplication.setMyLanguage(BookingApplication.selected_lang);
        BookingApplication.setMyTheme(this);

        setContentView(R.layout.activity_login);

        et_rider_id = findViewById(R.id.et_rider_id);
        et_phone = findViewById(R.id.et_phone);
        et_password = findViewById(R.id.et_password);

        // Prefills from the shared rider_id and phoneNumber, so a rider who comes back to this
        // screen need not retype them.
        et_rider_id.setText(BookingApplication.rider_id);
        et_phone.setText(BookingApplication.phoneNumber);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BookingApplication.callerContext = this;
        // Set again on each resume so that, after another screen has taken over
        // currentCallbackListener, responses come back here.
        BookingApplication.currentCallbackListener = this;
        BookingApplication.isMinimized = false;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        BookingApplication.isMinimized = true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        BookingApplication.handleIntent(this, intent);
        super.onNewIntent(intent);
    }

    public void performLogin(View view) {
        try {
            // Only the length is checked. Fewer than 10 characters after trimming, e.g. "555 1234"
            // (8), sets the error and sends nothing, while letters or longer input pass.
            if (et_phone.getText().toString().trim().length() < 10) {
                et_phone.setError("Invalid Phone No");
                return;
            }
            String riderID = et_rider_id.getText().toString().trim();
            // Written before the request, so the activation call in the -3 branch below uses the
            // id just typed.
            BookingApplication.rider_id = riderID;
            // false marks a manual sign-in, unlike ActivitySplash, which sets true for its
            // stored-credential sign-in.
            BookingApplication.isAutoLogin = false;
            BookingApplication.showCustomProgress(this, "Please wait", false);
            // The password is sent untrimmed while phone and rider id are trimmed, so spaces
            // around the password count.
            BookingApplication.performLogin(et_phone.getText().toString().trim(), riderID,
                    et_password.getText().toString(), BookingApplication.code, this);
        } catch (Exception e) {
            BookingApplication.showCustomToast(0, e.getMessage(), true);
        }
    }

    public void showRegister(View view) {
        startActivity(new Intent(this, ActivityRegister.class));
    }

    public void showResetPassword(View view) {
        startActivity(new Intent(this, ActivityResetPassword.class));
    }

    @Override
    public void callbackResponseReceived(int callbackAPIMethod, Activity callingActivity, JSONObject jsonObject, List<Address> list, boolean responseStatus) throws JSONException {
        try {
            // The dialog is closed before any branch, so it also ends for an API number this
            // screen ignores.
            if (BookingApplication.customProgressDialog.isShowing())
                BookingApplication.customProgressDialog.dismiss();

            switch (callbackAPIMethod) {

                case 6: {
                    if (responseStatus)
                        BookingApplication.showSplashScreen();
                    else
                        BookingApplication.showCustomToast(0, jsonObject.getString("ReasonPhrase"), true);
                }
                break;

                case 2: {
                    if (responseStatus) {
                        BookingApplication.isLoggedIn = true;
                        BookingApplication.showSplashScreen();
                        return;
                    }

                    // A wrong rider id or password shows the server's text and stays here.
                    BookingApplication.showCustomToast(0, jsonObject.getString("ReasonPhrase"), false);
                    // FaultCode -3 is the not-yet-activated case; commit() writes the returned
                    // UserID to the preferences before the next step starts.
                    if (jsonObject.has("FaultCode") && jsonObject.getInt("FaultCode") == -3) {
                        BookingApplication.userInfoPrefs.edit().putString("UserID", jsonObject.getString("UserID")).commit();

                        if (BookingApplication.bsendsms) {
                            BookingApplication.showVerificationScreen();
                        } else {
                            // Without SMS the fault's ReasonPhrase carries the activation code.
                            BookingApplication.code = "" + jsonObject.getString("ReasonPhrase");
                            // The activation reply is handled by case 6 above while this screen is
                            // still the listener.
                            BookingApplication.performPostActivation(BookingApplication.code, "", BookingApplication.phoneNumber, BookingApplication.rider_id);
                        }
                    }
                }
                break;

                default:
                    break;
            }
        } catch (Exception e) {
            // Exceptions, such as a missing ReasonPhrase, are only logged; the dialog is already
            // gone.
            e.printStackTrace();
        }
    }
}
