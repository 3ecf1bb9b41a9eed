package itc.booking.mars.activites;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;

import itc.booking.mars.BookingApplication;
import itc.booking.mars.CallbackResponseListener;
import itc.booking.mars.HttpVolleyRequests;

import ralleren.mars.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher. Loads the company settings (API 0), then signs in with the stored credentials (API 2)
 * and goes on to the trip list, or to ActivityHome when bShowMobilityForAllScreens is on. Without
 * stored credentials, or when the sign-in fails, the login screen opens.
 */
public class ActivitySplash extends Activity implements CallbackResponseListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API 0 is delivered through currentCallbackListener, so this screen registers before
        // the request goes out.
        BookingApplication.callerContext = this;
        BookingApplication.currentCallbackListener = this;
        BookingApplication.setMyLanguage(BookingApplication.userInfoPrefs.getString("lang", "en"));

        setContentView(R.layout.activity_launch);

        loadSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BookingApplication.callerContext = this;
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

    private void loadSettings() {
        HashMap<String, String> params = new HashMap<>();
        new HttpVolleyRequests(this, this).postHttp(0, this, params, false, 0);
    }

    /**
     * A rider who signed in during this run goes straight on. Otherwise the stored rider id (or,
     * without one, the stored phone) and pin are used, and UserID "0" (signed out) means there are none.
     */
    private void performAutoLogin() {
        if (BookingApplication.isLoggedIn) {
            showNextScreen();
            return;
        }

        String riderId = BookingApplication.userInfoPrefs.getString("riderid", BookingApplication.rider_id);
        String pin = BookingApplication.userInfoPrefs.getString("pin", BookingApplication.password);
        String phone = BookingApplication.userInfoPrefs.getString("phone", BookingApplication.phoneNumber);
        if (!BookingApplication.userInfoPrefs.getString("UserID", "0").equals("0")
                && (riderId != null && riderId.length() > 0 || phone != null && phone.length() > 0) && pin != null && pin.length() > 0) {
            BookingApplication.rider_id = riderId;
            BookingApplication.isAutoLogin = true;
            BookingApplication.performLogin(phone, riderId, pin, BookingApplication.userInfoPrefs.getString("code", BookingApplication.code), this);
        } else {
            BookingApplication.showLoginScreen(true);
            finish();
        }
    }

    /** A link that started the app hands on its message to the next screen, and a trip link opens that trip. */
    private void showNextScreen() {
        String messageToShow = getIntent().hasExtra("MessageToShow") ? getIntent().getStringExtra("MessageToShow") : "";
        if (BookingApplication.bShowMobilityForAllScreens)
            startActivity(new Intent(this, ActivityHome.class).putExtra("MessageToShow", messageToShow));
        else
            BookingApplication.showTrpListScreen(messageToShow);
        BookingApplication.handleIntent(this, new Intent().setData(getIntent().getData()));
        finish();
    }

    @Override
    public void callbackResponseReceived(int callbackAPIMethod, Activity callingActivity, JSONObject jsonObject, List<Address> list, boolean responseStatus) throws JSONException {
        try {
            switch (callbackAPIMethod) {

                case 0: {
                    // Without the settings the app still goes on; the sign-in reports its own
                    // failure.
                    if (!responseStatus && jsonObject.has("ReasonPhrase"))
                        BookingApplication.showCustomToast(0, jsonObject.getString("ReasonPhrase"), true);
                    performAutoLogin();
                }
                break;

                case 2: {
                    if (responseStatus) {
                        BookingApplication.isLoggedIn = true;
                        showNextScreen();
                        return;
                    }

                    if (jsonObject.has("ReasonPhrase"))
                        BookingApplication.showCustomToast(0, jsonObject.getString("ReasonPhrase"), false);
                    // -3: the account is not activated yet. With SMS on, the code is entered on
                    // the verification screen; otherwise the rider signs in again.
                    if (jsonObject.has("FaultCode") && jsonObject.getInt("FaultCode") == -3) {
                        BookingApplication.userInfoPrefs.edit().putString("UserID", jsonObject.getString("UserID")).commit();
                        if (BookingApplication.bsendsms) {
                            BookingApplication.showVerificationScreen();
                            finish();
                            return;
                        }
                    }
                    BookingApplication.showLoginScreen(true);
                    finish();
                }
                break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            BookingApplication.showLoginScreen(true);
            finish();
        }
    }
}
