/*
 * Shows a web page in an embedded WebView under an optional title header, taking the page address
 * and title from the intent extras "url" and "title". onCreate reads the extras, sets up the
 * header and app version text, configures the WebView for JavaScript and pinch zoom, then loads
 * the page. For the "My Wallet" title it adds an Authorization header. onResume records this
 * activity in shared BookingApplication state, new intents go to BookingApplication.handleIntent,
 * and goBack closes the screen.
 */
package itc.booking.mars.activites;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import itc.booking.mars.BookingApplication;

import ralleren.mars.R;

import java.util.HashMap;
import java.util.Map;

public class ActivityWeb extends FragmentActivity {
    RelativeLayout root_view;
    LinearLayout ll_header;
    TextView tv_triplist_header, tv_app_version;
    Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();

        setContentView(R.layout.activity_web_screen);

        root_view = findViewById(R.id.root_view);
        ll_header = findViewById(R.id.ll_header);

        tv_triplist_header = findViewById(R.id.tv_triplist_header);
        tv_triplist_header.setTypeface(BookingApplication.latoBold);

        tv_app_version = findViewById(R.id.tv_app_version);
        tv_app_version.setTypeface(BookingApplication.latoMedium);
        tv_app_version.setText("App Version: " + BookingApplication.appVersion);

        // An empty title hides the whole header bar rather than leaving it blank; a non-empty
        // title replaces the header text.
        if (extras.getString("title").length() > 0)
            tv_triplist_header.setText(extras.getString("title"));
        else
            ll_header.setVisibility(View.GONE);

        WebView mWebView = findViewById(R.id.webView1);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setLoadsImagesAutomatically(true);
        // Overview mode with a wide viewport lays the page out at its declared width, then zooms
        // out to fit the screen.
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);

        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        mWebSettings.setDisplayZoomControls(false);

        // setMixedContentMode exists only from API 21, so older devices skip it; on newer ones an
        // HTTPS page will not load HTTP sub-resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // The wallet page needs the charging key sent as a basic auth header
        if (extras.containsKey("title") && extras.getString("title").equals("My Wallet")) {
            Map<String, String> extraHeaders = new HashMap<String, String>();
            // The extra header is sent only with this first request, not with later navigations
            // inside the page.
            extraHeaders.put("Authorization", "Basic " + BookingApplication.WalletChargingKey);
            mWebView.loadUrl(extras.getString("url"), extraHeaders);
        } else {
            mWebView.loadUrl(extras.getString("url"));
        }

        // Result code 3 is set before any user action, so the caller receives it however the
        // activity ends.
        setResult(3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this activity as the current foreground context in the shared application state.
        BookingApplication.callerContext = this;
        BookingApplication.isMinimized = false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        BookingApplication.handleIntent(this, intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    public void goBack(View view) {
        ActivityWeb.this.finish();
    }
}
