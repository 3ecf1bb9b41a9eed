package itc.booking.mars.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import itc.booking.mars.AppTest;

import ralleren.mars.R;

public class WebAndDeepLinkTest extends AppTest {

    @Test
    public void showsTheCompanysWebPages() {
        AccessTripList list = signIn();
        View root = list.getWindow().getDecorView();

        // Entries are found by id or by visible text. Only About Us and Terms of Use expect a
        // header title.
        assertPage(list, list.findViewById(R.id.tv_about_us), "https://www.server.example/about-us", "About Us");
        assertPage(list, list.findViewById(R.id.tv_Terms_of_use), "https://www.server.example/terms-and-privacy", "Terms of Use");
        assertPage(list, list.findViewById(R.id.tv_help), "https://www.server.example/help", "");
        assertPage(list, withText(root, "Rates"), "https://www.server.example/rates", "");
        assertPage(list, withText(root, "Our Fleet"), "https://www.server.example/fleet", "");
    }

    @Test
    public void deepLinkReachesTheOpenScreen() {
        AccessTripList list = signIn();
        // The link carries the trip's two ids as query parameters and a message ending in ^P. The
        // checks below expect the dialog to show the message without that ending and the tracking
        // screen to get both ids as extras.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("marsaccess://open?ServiceID=880012&ConfirmationNumber=4471204"))
                .putExtra("MessageToShow", "Your driver is on the way^P");
        Robolectric.buildActivity(DeeplinkActivity.class, link).setup();

        // With a trip list open, the deep link screen forwards the link to it with the same data
        // URI. The test delivers it by calling onNewIntent itself.
        Intent forwarded = started(list, AccessTripList.class);
        assertEquals(link.getData(), forwarded.getData());
        list.onNewIntent(forwarded);
        assertEquals("Your driver is on the way", latestDialogText());
        Intent tracking = started(list, ActivityTrackForDisabled.class);
        assertEquals("880012", tracking.getStringExtra("ServiceID"));
        assertEquals("4471204", tracking.getStringExtra("ConfirmationNumber"));

        // A plain message is a toast and opens no trip.
        list.onNewIntent(new Intent().putExtra("MessageToShow", "Service resumes at 6 AM"));
        // Polled with waitFor, since the toast need not appear at once.
        assertTrue(waitFor(() -> "Service resumes at 6 AM".equals(latestToast())));
        // Drains every intent still queued, so neither message may have started a second tracking
        // screen.
        for (Intent other; (other = shadowOf(list).getNextStartedActivity()) != null; ) {
            assertNotEquals(ActivityTrackForDisabled.class.getName(), className(other));
        }
    }

    @Test
    public void deepLinkWithNoScreenOpenStartsAtTheSplashWhichHandsItOn() {
        // No trip list is open here, so the link has to go through the splash.
        storeCredentials("100234", "Ride2Go!", "5001");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("marsaccess://open?ServiceID=880012"))
                .putExtra("MessageToShow", "Your driver is on the way^P");
        DeeplinkActivity deeplink = Robolectric.buildActivity(DeeplinkActivity.class, link).setup().get();

        Intent forwarded = shadowOf(deeplink).getNextStartedActivity();
        assertEquals(ActivitySplash.class.getName(), className(forwarded));
        assertEquals("marsaccess://open?ServiceID=880012", forwarded.getDataString());

        // The splash signs in, opens the trip list with the link's message and on top of it the trip's tracking screen.
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, forwarded).setup().get();
        // started() discards the intents it passes over. The trip list intent must therefore still
        // be queued after the tracking one for the next check to find it.
        assertEquals("880012", started(splash, ActivityTrackForDisabled.class).getStringExtra("ServiceID"));
        // The splash passes the message on with its ^P ending; the trip list removes it only when
        // it shows the dialog.
        assertEquals("Your driver is on the way^P", started(splash, AccessTripList.class).getStringExtra("MessageToShow"));
    }

    @Test
    public void feedbackScreenTakesLinksAndMailsTheCompany() {
        AccessTripList list = signIn();
        // Opens the side menu so that the Feedback entry can be found by its text.
        list.findViewById(R.id.iv_menu_side).performClick();
        withText(list.getWindow().getDecorView(), "Feedback").performClick();
        ActivityFeedback feedback = next(list, ActivityFeedback.class);

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("marsaccess://open?ServiceID=880012"));
        DeeplinkActivity deeplink = Robolectric.buildActivity(DeeplinkActivity.class, link).setup().get();
        // While the feedback screen is open, the link goes to it and not to the trip list or the
        // splash.
        assertEquals(ActivityFeedback.class.getName(), className(shadowOf(deeplink).getNextStartedActivity()));

        ((TextView) feedback.findViewById(R.id.et_feedback)).setText("Kind driver.");
        withText(feedback.getWindow().getDecorView(), feedback.getString(R.string.feedback_send)).performClick();
        // The started intent wraps the mail intent in EXTRA_INTENT, as Intent.createChooser does.
        Intent mail = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@server.example", mail.getDataString());
    }

    /** The next started screen of that class; the app's permission requests are passed over. */
    private static Intent started(Activity from, Class<?> screen) {
        // A one-element array lets the lambda store the match, since a lambda cannot assign to a
        // local variable.
        Intent[] found = new Intent[1];
        assertTrue(waitFor(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            // Each poll consumes one queued intent. An intent of another class is dropped, and
            // once a match is found it is kept.
            found[0] = next != null && screen.getName().equals(className(next)) ? next : found[0];
            return found[0] != null;
        }));
        return found[0];
    }

    private static String className(Intent intent) {
        // An implicit intent has no component; its null never equals a class name.
        return intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    private AccessTripList signIn() {
        storeCredentials("100234", "Ride2Go!", "5001");
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Returns the trip list that the splash starts after signing in.
        return next(splash, AccessTripList.class);
    }

    /** Taps the entry, checks the page opened with its address and header, and goes back. */
    private static WebView assertPage(Activity from, View entry, String url, String title) {
        entry.performClick();
        ActivityWeb web = next(from, ActivityWeb.class);
        WebView page = web.findViewById(R.id.webView1);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        ViewGroup header = web.findViewById(R.id.ll_header);
        if (title.isEmpty()) {
            // Without a title the header and its back arrow are hidden: the system Back returns.
            assertEquals(View.GONE, header.getVisibility());
            web.onBackPressed();
        } else {
            assertTrue(visibleTexts(header).contains(title));
            // The header's first child is taken as its back control. Tapping it must finish the
            // screen, as Back does.
            header.getChildAt(0).performClick();
        }
        // Either way the web screen must finish, so the next entry is tapped on the trip list
        // again.
        assertTrue(web.isFinishing());
        return page;
    }
}
