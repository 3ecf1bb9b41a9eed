package itc.booking.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwner;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import bookingserver.BookingServer;

/** Base of the app's tests: the stand-in booking server on a loopback port, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static BookingServer server;
    /** Screens built by open; they are closed through their lifecycle after the test, which stops their timers. */
    protected final List<ActivityController<?>> screens = new ArrayList<>();
    private final List<Activity> opened = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        startProviders();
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
        BookingApplication.beacons.clear();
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
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).get().isDestroyed()) {
                screens.get(i).pause().stop().destroy();
            }
        }
        for (Activity activity : new ArrayList<>(opened)) {
            ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(activity);
        }
        // Answers still on their way would reach the next test's screens.
        if (HttpVolleyRequests.mRequestQueue != null) {
            HttpVolleyRequests.mRequestQueue.cancelAll(request -> true);
        }
        server.stop();
    }

    /** Stores a seed rider's credentials, with the rider's phone, as a sign-in does. */
    protected static void storeCredentials(String riderId, String pin, String userId) {
        BookingApplication.userInfoPrefs.edit().putString("riderid", riderId).putString("pin", pin)
                .putString("phone", "+1" + server.rider(riderId).optString("Phone")).putString("UserID", userId).commit();
    }

    /**
     * Android creates the content providers the manifest declares when it starts the app's process,
     * Robolectric only on first use. Robolectric also keeps the lifecycle library's process-wide state
     * from one test to the next, so it starts here as in a new process.
     */
    private static void startProviders() throws Exception {
        Field initialized = Class.forName("androidx.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(null)).set(false);
        Object[][] fresh = {{"mStartedCounter", 0}, {"mResumedCounter", 0}, {"mPauseSent", true}, {"mStopSent", true}};
        for (Object[] field : fresh) {
            Field counter = ProcessLifecycleOwner.class.getDeclaredField((String) field[0]);
            counter.setAccessible(true);
            counter.set(ProcessLifecycleOwner.get(), field[1]);
        }
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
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

    /** As open, for a screen that is closed with the other opened activities. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        return open(new ArrayList<>(), from, screen);
    }

    /** Waits for the screen the activity starts next (passing over intents without a component), checks its class and builds it. */
    protected static <T extends Activity> T open(List<ActivityController<?>> screens, Activity from, Class<T> screen) {
        Intent[] started = new Intent[1];
        assertTrue(from.getClass().getSimpleName() + " started no screen; dialog: " + dialogText(),
                waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null && started[0].getComponent() != null));
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, started[0]).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Title, message and buttons of the dialog on screen, or "". */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        return visibleTexts(dialog.getWindow().getDecorView());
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
