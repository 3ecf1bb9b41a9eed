package itc.booking.mars;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import bookingserver.BookingServer;

/** Base of the app's tests: the stand-in booking server on a loopback port, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BookingServer server;
    private final List<Activity> opened = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = BookingServer.start(0);
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, android.os.Bundle state) { opened.add(activity); }
            public void onActivityDestroyed(Activity activity) { opened.remove(activity); }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, android.os.Bundle state) { }
        });
        HttpVolleyRequests.mRequestQueue = null;
        BookingApplication.callerContext = null;
        BookingApplication.currentCallbackListener = null;
        BookingApplication.isLoggedIn = false;
        BookingApplication.isAutoLogin = false;
        BookingApplication.isMinimized = false;
        BookingApplication.showAutoOutage = true;
        BookingApplication.recentTrips.clear();
        BookingApplication.favorites.clear();
        BookingApplication.recents.clear();
        BookingApplication.warningMsgs.clear();
        BookingApplication.ridesFetched = false;
        BookingApplication.bShowMobilityForAllScreens = false;
        BookingApplication.beaconArrayList.clear();
        BookingApplication.shownTripsForUUID.clear();
        BookingApplication.tripForAutoPickUp.clear();
        BookingApplication.statusSentForPickUp.clear();
        // statusSentForDropOff stays: a drop-off timer of an earlier test may still fire, and
        // must find its trip reported.
        BookingApplication.currentLatLong = null;
        BookingApplication.mCurrentLocation = null;
        BookingApplication.userInfoPrefs.edit().clear().putString("ServerURL", server.url()).commit();
    }

    /** Screens left open would go on polling into the next test: they are closed as the rider leaves them. */
    @After
    public void stopServer() {
        for (Activity activity : new ArrayList<>(opened)) {
            ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(activity);
        }
        // Answers still on their way would reach the next test's screens.
        if (HttpVolleyRequests.mRequestQueue != null) {
            HttpVolleyRequests.mRequestQueue.cancelAll(request -> true);
        }
        server.stop();
    }

    /** Stores a rider's credentials as a sign-in does. */
    protected static void storeCredentials(String riderId, String pin, String userId) {
        BookingApplication.userInfoPrefs.edit().putString("riderid", riderId).putString("pin", pin)
                .putString("UserID", userId).commit();
    }

    /** Idles the main looper until the condition holds or the time runs out; Volley answers on real threads. */
    protected static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 15000);
    }

    protected static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Waits for the activity to start the next screen, and builds that screen. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (started[0] == null || !started[0].getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + ", started " + started[0]);
        }
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String latestDialogText() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** The view showing exactly this text, or null. */
    protected static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every visible text of a view tree, one per line: what the rider reads. */
    public static String visibleTexts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
