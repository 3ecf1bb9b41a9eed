/*
 * Runs the home screen of the booking app: it applies the saved language and layout, shows an
 * optional message passed in at launch, and sends button taps to screens opened through
 * BookingApplication. State is shared through static fields on BookingApplication, such as
 * callerContext, isMinimized, recents and favorites. OnlineReservation requests rider addresses
 * with this activity as listener, and callbackResponseReceived turns a successful reply into
 * recents before opening the reservation screen. Every confirmation goes through showCustomDialog,
 * where a numeric reason code decides what each button does.
 */
package itc.booking.mars.activites;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import itc.booking.mars.BookingApplication;
import itc.booking.mars.CallbackResponseListener;
import itc.booking.mars.models.AccessAddress;

import ralleren.mars.BuildConfig;
import ralleren.mars.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityHome extends Activity implements CallbackResponseListener {
    TextView tv_wallet, tv_pt, tv_seeing_i_go, tv_cp;
    String MessageToShow = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity as the shared caller context; onResume repeats this so the
        // context points back here whenever the screen returns to the foreground.
        BookingApplication.callerContext = this;

        // The stored language, "en" when none is saved, is applied before setContentView inflates
        // the layout.
        String language = BookingApplication.userInfoPrefs.getString("lang", "en");
        BookingApplication.setMyLanguage(language);

        setContentView(R.layout.activity_home);

        tv_wallet = findViewById(R.id.tv_wallet);
        tv_pt = findViewById(R.id.tv_pt);
        tv_seeing_i_go = findViewById(R.id.tv_seeing_i_go);
        tv_cp = findViewById(R.id.tv_cp);

        // The wallet entry appears only when BookingApplication.ShowWalletCharging is true.
        tv_wallet.setVisibility(BookingApplication.ShowWalletCharging ? View.VISIBLE : View.GONE);

        // Keep screen on.
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Without extras getExtras() returns null and the call throws; the catch below absorbs
            // it and MessageToShow stays empty, so nothing is shown.
            MessageToShow = getIntent().getExtras().getString("MessageToShow", "");
            if (MessageToShow != null && !MessageToShow.isEmpty()) {
                // The message has the form text^flag and is split on a literal caret, which is
                // escaped because ^ is special in a regex. For example "Trip booked^P" gives
                // ["Trip booked", "P"] and opens a non-cancelable dialog with reason 111, whose
                // YES only closes it; "Trip booked" or "Trip booked^T" shows a toast of the first
                // part instead.
                String[] message_flag = MessageToShow.split("\\" + "^");
                if (message_flag.length > 1 && message_flag[1].equalsIgnoreCase("P"))
                    showCustomDialog(111, "Alert!", message_flag[0], 0, false, "");
                else
                    BookingApplication.showCustomToast(0, message_flag[0], false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Beta builds hide the tv_pt, tv_seeing_i_go and tv_cp entries.
        if (BuildConfig.BETA_MODE) {
            tv_pt.setVisibility(View.GONE);
            tv_seeing_i_go.setVisibility(View.GONE);
            tv_cp.setVisibility(View.GONE);
        }
    }

    /*
     * This method shows toast immediately and then repeats the same toast for a number of given times.
     */
    public void showToast(final int duration, final String text) {
        // Each call shows one short toast and then schedules itself 1000 ms later with duration
        // minus one, so duration 3 gives toasts at 0, 1 and 2 seconds and then stops at 0.
        if (duration <= 0) return;

        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showToast(duration - 1, text);
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();

        BookingApplication.callerContext = this;
        // isMinimized is false while this screen is in the foreground and is set back to true in
        // onPause.
        BookingApplication.isMinimized = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        BookingApplication.isMinimized = true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Incoming intents go to the shared handler before the framework's own handling.
        BookingApplication.handleIntent(this, intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Closes the shared progress dialog once this screen is hidden, such as the one
        // OnlineReservation shows before the reservation screen opens.
        if (BookingApplication.customProgressDialog != null && BookingApplication.customProgressDialog.isShowing()) {
            BookingApplication.customProgressDialog.dismiss();
        }
    }

    public void LogOut(View v) {
        // Reason code 9 routes the YES button to the sign-out branch.
        showCustomDialog(9, "Sign Out", "Do you want to sign out?", 0, true, "");
    }

    public void WhereMyRide(View view) {
        BookingApplication.showTrpListScreen("");
    }

    public void OnlineReservation(View view) {
        // The request takes this activity as listener; callbackResponseReceived reads the rider
        // addresses from the reply under ApiCalled 50.
        BookingApplication.getASIRiderAddresses(true, this);
        BookingApplication.showCustomProgress(this, "Please Wait", true);
    }

    /**
     * Builds a borderless dialog with a transparent background and no dim, which back or an
     * outside tap never closes. The reasonCode picks the button labels and actions, a positive
     * customDrawable is drawn to the right of the title, and cancelable false hides No and both
     * separators so only YES remains.
     */
    public void showCustomDialog(final int reasonCode, String title, final String message, int customDrawable, final Boolean cancelable, final String UrlToOpen) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_layout, null);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        dialog.getWindow().setDimAmount(0.0f);
        dialog.setContentView(layout);
        dialog.setCancelable(false);

        TextView title_TV = layout.findViewById(R.id.dialog_title);
        TextView message_TV = layout.findViewById(R.id.dialog_msg);

        View view_three_dialog = layout.findViewById(R.id.view_three_dialog);
        View view_yes_no_dialog = layout.findViewById(R.id.view_yes_no_dialog);

        TextView btnYES = layout.findViewById(R.id.btnYES);
        TextView btnNo = layout.findViewById(R.id.btnNo);

        TextView btnThree = layout.findViewById(R.id.btnThree);

        if (customDrawable > 0)
            title_TV.setCompoundDrawablesWithIntrinsicBounds(0, 0, customDrawable, 0);  // right

        title_TV.setText(title);
        message_TV.setText(message);

        if (!cancelable) {
            btnNo.setVisibility(View.GONE);
            view_three_dialog.setVisibility(View.GONE);
            view_yes_no_dialog.setVisibility(View.GONE);
        }

        // Code 60 takes the Yes/No labels from resources; code 15 turns the dialog into three
        // buttons, showing No and Cancel even when cancelable is false.
        if (reasonCode == 60) {
            btnYES.setText(getResources().getString(R.string.Yes));
            btnNo.setText(getResources().getString(R.string.No));
        }
        else  if (reasonCode == 15) {
            btnYES.setText("Notify SIG of Navigation"); // TEST
            btnNo.setText("Notify SIG of Start Trip"); // TEST

            btnNo.setVisibility(View.VISIBLE);
            btnThree.setVisibility(View.VISIBLE);
            view_three_dialog.setVisibility(View.VISIBLE);
            view_yes_no_dialog.setVisibility(View.VISIBLE);

            btnThree.setText(getResources().getString(R.string.Cancel));
        }

        // YES always dismisses first, then acts on the code: 0 exits the app, 9 signs out and 15
        // sends the navigation notice. Codes without a case, such as -1 or 111, only close the
        // dialog.
        btnYES.setOnClickListener(view -> {
            dialog.dismiss();
            switch (reasonCode) {
                case 0: // CLOSE APP
                    BookingApplication.exitAPP();
                    break;

                case 9: // LOGOUT
                    BookingApplication.isLoggedIn = false;
                    BookingApplication.showAutoOutage = true;
                    // commit() writes synchronously, so the stored UserID is already "0" when the
                    // login screen opens.
                    BookingApplication.userInfoPrefs.edit().putString("UserID", "0").commit();
                    BookingApplication.showLoginScreen(true);
                    break;

                case 15: // SeeingIGo
                    BookingApplication.NotifySIGofNavigation("33.930226", "-118.158485");
                    break;
            }
        });

        // No also dismisses first; codes without a case only close the dialog.
        btnNo.setOnClickListener(view -> {
            dialog.dismiss();
            switch (reasonCode) {
                case 10: // EXIT
                    System.exit(0);
                    break;
                case 15: // SeeingIGo
                    BookingApplication.Notify_SIG_of_Start_Trip();
                    break;
            }
        });

        // The third button, made visible only for code 15, only closes the dialog.
        btnThree.setOnClickListener(view -> {
            dialog.dismiss();
        });

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: reason 0 asks first and exits the app only on YES.
        showCustomDialog(0, BookingApplication.getApplicationName(this), getResources().getString(R.string.Exit_Application), 0, true, "");
    }

    @Override
    public void callbackResponseReceived(int ApiCalled,
                                         Activity callingActivity,
                                         JSONObject responseJSONObject,
                                         List<Address> geoList,
                                         boolean responseStatus) throws JSONException {
        String violationMessage = "";

        if (ApiCalled == 50) {
            try {
                // An absent or empty TimeWindowViolationMessage means the booking can proceed; any
                // other text is shown instead of the addresses.
                if (responseJSONObject.has("TimeWindowViolationMessage"))
                    violationMessage = responseJSONObject.getString("TimeWindowViolationMessage");

                if (violationMessage.equals("")) {
                    BookingApplication.LoginURL = (responseJSONObject.has("LoginURL")) ? responseJSONObject.getString("LoginURL") : "";
                    // A missing AddressesList or CurrentTSPServerDateTime throws, which lands in
                    // the catch below and shows the retry alert without opening the reservation
                    // screen.
                    JSONArray addressArray = responseJSONObject.getJSONArray("AddressesList");
                    String DefaultPCASpaceType = responseJSONObject.has("DefaultPCASpaceType") ? responseJSONObject.getString("DefaultPCASpaceType") : "";
                    String DefaultPassengerSpaceType = responseJSONObject.has("DefaultPassengerSpaceType") ? responseJSONObject.getString("DefaultPassengerSpaceType") : "";
                    boolean HidePCA = responseJSONObject.has("HidePCA") && responseJSONObject.getBoolean("HidePCA");
                    BookingApplication.server_date_time.setTime(BookingApplication.newFormat.parse(responseJSONObject.getString("CurrentTSPServerDateTime")));
                    BookingApplication.InstructionExtraInfo = responseJSONObject.has("InstructionExtraInfo") ? responseJSONObject.getString("InstructionExtraInfo") : "";
                    BookingApplication.ExistingBookingMessage = responseJSONObject.has("ExistingBookingMessage") ? responseJSONObject.getString("ExistingBookingMessage") : "";
                    // recents is rebuilt from scratch on every reply, so entries never pile up
                    // across requests.
                    BookingApplication.recents.clear();

                    if (addressArray != null) {
                        for (int index = 0; index < addressArray.length(); index++) {
                            AccessAddress accessAddress = new AccessAddress();
                            accessAddress.fromJson(addressArray.getJSONObject(index), DefaultPCASpaceType, DefaultPassengerSpaceType, HidePCA);

                            // An address whose AddressID matches a favorite takes that favorite's
                            // caption, and the first match wins.
                            for (AccessAddress favAddress : BookingApplication.favorites) {
                                if (accessAddress.getAddressID().equals(favAddress.getAddressID())) {
                                    accessAddress.setCaption(favAddress.getCaption());
                                    break;
                                }
                            }

                            BookingApplication.recents.add(accessAddress);
                        }
                    }
                    BookingApplication.showTripReservationScreen(false, "", "");
                } else {
                    // The header is read with getString, so a reply with a violation message but
                    // no header falls through to the generic alert.
                    showCustomDialog(-1, responseJSONObject.getString("TimeWindowViolationHeader"), violationMessage, 0, false, "");
                }

            } catch (Exception e) {
                showCustomDialog(-1, "Alert!", "Unable to get rider addresses at the moment. Please try again.", 0, false, "");
                e.printStackTrace();
            }
        }
    }

    public void publicTransit(View view) {
        BookingApplication.showPublicTransitScreen();
    }

    public void changeProfile(View view) {
        BookingApplication.showChangeProfileScreen();
    }

    // SeeingIGo
    public void launchSeeingIGo(View view) {
        showCustomDialog(15, "SeeingIGo - Test", "Please select the action.", 0, true, "");
    }

    public void showWallet(View view) {
        // Opens the configured wallet URL in the shared web screen, titled "My Wallet".
        BookingApplication.showWebScreen(BookingApplication.WalletChargingURL, "My Wallet");
    }
}
