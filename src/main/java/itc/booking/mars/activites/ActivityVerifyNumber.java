/*
 * Takes the typed code, stores it in BookingApplication.code and posts it with
 * performPostActivation together with the shared phone number and rider id. onResume makes this
 * screen the currentCallbackListener. callbackResponseReceived reacts only to API 6: a failure
 * shows the server's ReasonPhrase and keeps the form open for another try.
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
 * SMS verification: the rider enters the code sent to BookingApplication.phoneNumber, which is
 * posted as the activation (API 6). On success the app starts over from the splash screen.
 */
public class ActivityVerifyNumber extends Activity implements CallbackResponseListener {

    private EditText et_verification_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BookingApplication.setMyLanguage(BookingApplication.selected_lang);
        BookingApplication.setMyTheme(this);

        setContentView(R.layout.activity_verify_number);

        et_verification_code = findViewById(R.id.et_verification_code);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BookingApplication.callerContext = this;
        // Registered on every resume so the activation reply comes here rather than to the screen
        // that opened this one.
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

    public void verifyNumber(View view) {
        // Trimmed but not checked: an empty field is still sent, and the server's reply decides.
        // The code stays in BookingApplication.code for later use.
        BookingApplication.code = et_verification_code.getText().toString().trim();
        BookingApplication.showCustomProgress(this, "Please wait", false);
        BookingApplication.performPostActivation(BookingApplication.code, "", BookingApplication.phoneNumber, BookingApplication.rider_id);
    }

    public void goBack(View view) {
        finish();
    }

    @Override
    public void callbackResponseReceived(int callbackAPIMethod, Activity callingActivity, JSONObject jsonObject, List<Address> list, boolean responseStatus) throws JSONException {
        try {
            // Closed before the API number is checked, so the dialog from verifyNumber also ends
            // on a reply this screen ignores.
            if (BookingApplication.customProgressDialog.isShowing())
                BookingApplication.customProgressDialog.dismiss();

            if (callbackAPIMethod == 6) {
                if (responseStatus) {
                    BookingApplication.showSplashScreen();
                    // Closing this screen keeps back from returning to the verification form after
                    // a successful activation.
                    finish();
                } else {
                    BookingApplication.showCustomToast(0, jsonObject.getString("ReasonPhrase"), true);
                }
            }
        } catch (Exception e) {
            // Exceptions, such as a reply without ReasonPhrase, are only logged and the form stays
            // as it was.
            e.printStackTrace();
        }
    }
}
