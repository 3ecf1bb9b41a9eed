package itc.booking.mars;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import itc.booking.mars.activites.ActivitySplash;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric against the stand-in server and prints the screen it reaches:
 * mvn -q test -Dtest=AppLauncher [-Drider=ID -Dpin=PASSWORD] (with stored credentials)
 * [-Dmobility=true] (the company's bShowMobilityForAllScreens setting: the home hub).
 */
public class AppLauncher extends AppTest {

    @Test
    public void start() throws Exception {
        server.setMobilityForAllScreens(Boolean.getBoolean("mobility"));
        String rider = System.getProperty("rider", "");
        if (!rider.isEmpty()) {
            storeCredentials(rider, System.getProperty("pin", ""), server.rider(rider).getString("UserID"));
        }
        Activity screen = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        Intent[] started = new Intent[1];
        while (waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && started[0].getComponent() != null, 5000)) {
            Class<? extends Activity> next = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(next, started[0]).setup().get();
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + "\n" + visibleTexts(screen.getWindow().getDecorView()));
    }
}
