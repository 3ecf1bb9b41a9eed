package itc.booking.mars.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import itc.booking.mars.AppTest;
import ralleren.mars.R;

public class RoutesTest extends AppTest {

    /** Nothing in the app opens the routes screen, so it is started directly, for rider 100234. */
    private ActivityRoutes routes() {
        storeCredentials("100234", "Ride2Go!", "5001");
        ActivityRoutes routes = Robolectric.buildActivity(ActivityRoutes.class).setup().get();
        ListView list = routes.findViewById(R.id.lv_routes);
        assertTrue(waitFor(() -> list.getChildCount() == 2));
        return routes;
    }

    private static String row(ActivityRoutes routes, int position) {
        return visibleTexts(((ListView) routes.findViewById(R.id.lv_routes)).getChildAt(position));
    }

    @Test
    public void routeTapFindsMyRideAndTracksIt() {
        ActivityRoutes routes = routes();
        assertTrue(row(routes, 0), row(routes, 0).matches("Capitol Hill Circulator\n(\\d\\d:\\d\\d [AP]M\n){3}"));
        assertTrue(row(routes, 1), row(routes, 1).matches("Downtown Shuttle\n(\\d\\d:\\d\\d [AP]M\n){3}"));
        ((ListView) routes.findViewById(R.id.lv_routes)).getChildAt(0).performClick();
        Intent[] started = new Intent[1];
        assertTrue(waitFor(() -> (started[0] = shadowOf(routes).getNextStartedActivity()) != null));
        assertEquals(ActivityTrackForDisabled.class.getName(), started[0].getComponent().getClassName());
        assertEquals("880012", started[0].getStringExtra("ServiceID"));
        ActivityController<ActivityTrackForDisabled> screen = Robolectric.buildActivity(ActivityTrackForDisabled.class, started[0]).setup();
        TextView eta = screen.get().findViewById(R.id.tv_eta);
        assertTrue(waitFor(() -> eta.getText().toString().equals("ETA: 5 min")));
        // Closing the screen stops its polling.
        screen.pause().stop().destroy();
    }

    @Test
    public void routeWithoutMyRideSaysTripNotFound() {
        ActivityRoutes routes = routes();
        ((ListView) routes.findViewById(R.id.lv_routes)).getChildAt(1).performClick();
        assertTrue(waitFor(() -> latestDialogText() != null));
        assertEquals("Trip not found.", latestDialogText());
    }
}
