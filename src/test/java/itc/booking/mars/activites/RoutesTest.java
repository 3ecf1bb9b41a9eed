/*
 * Follows a rider from the trip list's menu into the route list and checks its rows, a deep-link
 * message that arrives while the list is open, and what a tap on each route does. The first route
 * opens tracking, whose ETA is polled; the second produces a "Trip not found." dialog. Activity
 * lifecycles are driven by hand through the controllers in screens, so only the screen in front
 * receives the server's answers.
 */
package itc.booking.mars.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import itc.booking.mars.AppTest;
import ralleren.mars.R;

public class RoutesTest extends AppTest {

    /**
     * position is a child index, not an adapter index, so it is valid only while every row is laid
     * out as a child.
     */
    private static String row(ActivityRoutes routes, int position) {
        return visibleTexts(((ListView) routes.findViewById(R.id.lv_routes)).getChildAt(position));
    }

    @Test
    public void routeTapTracksMyRideOrSaysTripNotFound() {
        // Rider 100234 opens the routes from the trip list's menu.
        storeCredentials("100234", "Ride2Go!", "5001");
        AccessTripList list = open(screens, Robolectric.buildActivity(ActivitySplash.class).setup().get(), AccessTripList.class);
        list.findViewById(R.id.iv_menu_splash).performClick();
        list.findViewById(R.id.tv_routes).performClick();
        ActivityRoutes routes = open(screens, list, ActivityRoutes.class);
        // Keeps the routes controller so its lifecycle can be paused and resumed by hand later.
        ActivityController<?> routesScreen = screens.get(screens.size() - 1);
        ListView rows = routes.findViewById(R.id.lv_routes);
        // Exactly two rows. Each regex needs the route name, then three times of the form hh:mm AM
        // or PM, each ending in a newline.
        assertTrue(waitFor(() -> rows.getChildCount() == 2));
        assertTrue(row(routes, 0), row(routes, 0).matches("Capitol Hill Circulator\n(\\d\\d:\\d\\d [AP]M\n){3}"));
        assertTrue(row(routes, 1), row(routes, 1).matches("Downtown Shuttle\n(\\d\\d:\\d\\d [AP]M\n){3}"));

        // A link that comes while the routes are open is handed to them and shows its message.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("marsaccess://open"))
                .putExtra("MessageToShow", "Service resumes at 6 AM^P");
        // DeeplinkActivity forwards the link to ActivityRoutes. The forwarded intent is then
        // passed to onNewIntent by hand, because Robolectric does not deliver it to the running
        // screen.
        Intent forwarded = shadowOf(Robolectric.buildActivity(DeeplinkActivity.class, link).setup().get()).getNextStartedActivity();
        assertEquals(ActivityRoutes.class.getName(), forwarded.getComponent().getClassName());
        routes.onNewIntent(forwarded);
        assertEquals("Service resumes at 6 AM", latestDialogText());

        rows.getChildAt(0).performClick();
        ActivityTrackForDisabled track = open(screens, routes, ActivityTrackForDisabled.class);
        // The first row opens tracking for that route's service id.
        assertEquals("880012", track.getIntent().getStringExtra("ServiceID"));
        // The routes screen is paused and stopped, as real navigation would do, so the ETA replies
        // go to the tracking screen.
        routesScreen.pause().stop();
        TextView eta = track.findViewById(R.id.tv_eta);
        assertTrue(waitFor(() -> eta.getText().toString().equals("ETA: 5 min")));
        // Closing the screen stops its polling; back on the routes, answers come to the routes again.
        screens.get(screens.size() - 1).pause().stop().destroy();
        routesScreen.restart().start().resume();

        rows.getChildAt(1).performClick();
        assertTrue(waitFor(() -> "Trip not found.".equals(latestDialogText())));
        // The dialog's base context is the routes activity itself, so the reply reached the routes
        // and not the destroyed tracking screen.
        assertSame(routes, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
    }
}
