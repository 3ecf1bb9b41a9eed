/*
 * Receives link intents and passes each one on, unchanged apart from its target class, to the
 * screen named by BookingApplication.callerContext, falling back to the splash screen when no
 * screen is registered. Both the first launch and a later delivery to an existing instance go
 * through handleIntent, so every link is forwarded the same way. Screens are matched by exact
 * class name, so subclasses of the listed screens are not recognised.
 */
package itc.booking.mars.activites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import itc.booking.mars.BookingApplication;

public class DeeplinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Covers the intent that created this activity.
        handleIntent(getIntent());
    }
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Covers links delivered while this instance already exists, where onCreate does not run
        // again.
        handleIntent(intent);
    }
    // Forwards the link to the screen that is currently open
    private void handleIntent(Intent intent) {
        try {

                // Each branch reuses the received intent, keeping its data and extras, and only
                // replaces the component; when callerContext's class matches none of the listed
                // screens, the intent is started with the component it already had.
                if (BookingApplication.callerContext == null) {
                    // no screen is open, start from the splash screen
                    intent.setClass(this, ActivitySplash.class);
                } else if (BookingApplication.callerContext.getClass().getName().equals(ActivitySplash.class.getName()))
                    intent.setClass(this, ActivitySplash.class);
                else if (BookingApplication.callerContext.getClass().getName().equals(ActivityHome.class.getName()))
                    intent.setClass(this, ActivityHome.class);
                else if (BookingApplication.callerContext.getClass().getName().equals(AccessTripList.class.getName()))
                    intent.setClass(this, AccessTripList.class);
                else if (BookingApplication.callerContext.getClass().getName().equals(ActivityLogin.class.getName()))
                    intent.setClass(this, ActivityLogin.class);
                else if (BookingApplication.callerContext.getClass().getName().equals(ActivityTrack.class.getName()))
                    intent.setClass(this, ActivityTrack.class);
                else if (BookingApplication.callerContext.getClass().getName().equals(ActivityTrackForDisabled.class.getName()))
                    intent.setClass(this, ActivityTrackForDisabled.class);

                else if (BookingApplication.callerContext.getClass().getName().equals(ChangeProfile.class.getName()))
                    intent.setClass(this, ChangeProfile.class);

                else if (BookingApplication.callerContext.getClass().getName().equals(ActivityPublicTransit.class.getName()))
                    intent.setClass(this, ActivityPublicTransit.class);
                else if (BookingApplication.callerContext.getClass().getName().equals(ActivityMyAddresses.class.getName()))
                    intent.setClass(this, ActivityMyAddresses.class);
                else if (BookingApplication.callerContext.getClass().getName().equals(ActivityNotifications.class.getName()))
                    intent.setClass(this, ActivityNotifications.class);

                else if (BookingApplication.callerContext.getClass().getName().equals(ActivityRegister.class.getName()))
                    intent.setClass(this, ActivityRegister.class);
                else if (BookingApplication.callerContext.getClass().getName().equals(ActivityResetPassword.class.getName()))
                    intent.setClass(this, ActivityResetPassword.class);
                else if (BookingApplication.callerContext.getClass().getName().equals(ActivityRiderPreferences.class.getName()))
                    intent.setClass(this, ActivityRiderPreferences.class);
                else if (BookingApplication.callerContext.getClass().getName().equals(ActivitySearch.class.getName()))
                    intent.setClass(this, ActivitySearch.class);
                else if (BookingApplication.callerContext.getClass().getName().equals(ActivityTripReservation.class.getName()))
                    intent.setClass(this, ActivityTripReservation.class);
                else if (BookingApplication.callerContext.getClass().getName().equals(ActivityVerifyNumber.class.getName()))
                    intent.setClass(this, ActivityVerifyNumber.class);
                else if (BookingApplication.callerContext.getClass().getName().equals(ActivityWeb.class.getName()))
                    intent.setClass(this, ActivityWeb.class);
                else if (BookingApplication.callerContext.getClass().getName().equals(SearchAddresswithGoogle.class.getName()))
                    intent.setClass(this, SearchAddresswithGoogle.class);
                else if (BookingApplication.callerContext.getClass().getName().equals(WebMapsActivity.class.getName()))
                    intent.setClass(this, WebMapsActivity.class);
                else if (BookingApplication.callerContext.getClass().getName().equals(ActivityFeedback.class.getName()))
                    intent.setClass(this, ActivityFeedback.class);
                else if (BookingApplication.callerContext.getClass().getName().equals(DetectorActivity.class.getName()))
                    intent.setClass(this, DetectorActivity.class);
                else if (BookingApplication.callerContext.getClass().getName().equals(ActivityRoutes.class.getName()))
                    intent.setClass(this, ActivityRoutes.class);
                // Started from this activity's context; the target screen reads the link from the
                // intent it receives, and ChangeProfile, for one, passes intents arriving in
                // onNewIntent to BookingApplication.handleIntent.
                startActivity(intent);
        }
        catch (Exception ex)
        {
            // Any failure while resolving or starting the target, such as no matching activity, is
            // printed and the link is dropped.
            ex.printStackTrace();
        }
    }
}
