/*
 * Takes free-form feedback text and hands it to an e-mail app the user picks, addressed to
 * BookingApplication.receiverEmail. onCreate binds the text field. onResume and onUserLeaveHint
 * keep the shared callerContext and isMinimized values on BookingApplication in step with this
 * screen. sendFeedback builds a mailto SENDTO intent whose subject names the app and whose body is
 * the typed text followed by the rider id and app version.
 */
package itc.booking.mars.activites;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import itc.booking.mars.BookingApplication;

import ralleren.mars.R;

/**
 * Feedback form: the text is handed to an e-mail app, addressed to the company's ReceiverEmail
 * (from the settings, API 0).
 */
public class ActivityFeedback extends Activity {

    private EditText et_feedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BookingApplication.setMyLanguage(BookingApplication.selected_lang);

        setContentView(R.layout.activity_feedback);

        et_feedback = findViewById(R.id.et_feedback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume rather than once in onCreate, so returning to this screen makes it
        // the shared callerContext again.
        BookingApplication.callerContext = this;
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

    public void sendFeedback(View view) {
        try {
            Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + BookingApplication.receiverEmail));
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject, BookingApplication.getApplicationName(this)));
            i.putExtra(Intent.EXTRA_TEXT, et_feedback.getText().toString()
                    + "\n\nRider ID: " + BookingApplication.rider_id
                    + "\nApp Version: " + BookingApplication.appVersion);
            startActivity(Intent.createChooser(i, getString(R.string.feedback_send)));
            // The screen closes as soon as the chooser starts, so the typed text is not kept if
            // the user backs out of the chooser.
            finish();
        } catch (Exception e) {
            // Any exception here only shows a toast and leaves the screen open with its text.
            BookingApplication.showCustomToast(0, e.getMessage(), true);
        }
    }

    public void goBack(View view) {
        finish();
    }
}
