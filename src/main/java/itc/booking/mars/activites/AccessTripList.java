/*
 * Shows the signed-in rider's trips, refreshes them from the server, and scans for Bluetooth LE
 * beacons to move trips into new states automatically. onCreate binds the views, asks for
 * permissions and starts a timed scan. onResume starts a 30-second poll, and the pull-to-refresh
 * gesture calls manualRefresh. Trip replies reach callbackResponseReceived as code 12, where
 * handleCustomerRides rebuilds BookingApplication.recentTrips; that list also backs TripAdapter.
 * The same branch then matches each trip against the beacons found by the last scan and starts a
 * new scan. Most state is kept in static BookingApplication fields, and showCustomDialog routes
 * each confirmation through a numeric reason code.
 */
package itc.booking.mars.activites;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import itc.booking.mars.Beacon;
import itc.booking.mars.BookingApplication;
import itc.booking.mars.CallbackResponseListener;
import itc.booking.mars.HttpVolleyRequests;
import itc.booking.mars.LocalExceptions;
import itc.booking.mars.Msg;
import itc.booking.mars.Trip;
import itc.booking.mars.models.AccessAddress;

import ralleren.mars.BuildConfig;
import ralleren.mars.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessTripList extends Activity implements CallbackResponseListener {

    /**
     * Serves as the request code for the location permission request and also as a
     * showCustomDialog reason code. The OK case for that reason code is what issues the request,
     * so the two uses must keep the same value.
     */
    final int PERMISSION_REQUEST_COARSE_LOCATION = 11211;
    /**
     * Each scan started by scanLeDevice is stopped this many milliseconds later, which is 15
     * seconds.
     */
    private static final long SCAN_PERIOD = 15000;
    /**
     * REQUESTINGALLPERMISSIONS is matched in onRequestPermissionsResult and REQUEST_ENABLE_BT in
     * onActivityResult. Each must match the code used when the matching request was started.
     */
    final int REQUESTINGALLPERMISSIONS =11, REQUEST_ENABLE_BT = 1234566, SYSTEM_ALERT_WINDOW=1;
    /**
     * fetchTripListAutomaticly is false only while a manual refresh is in flight. During that time
     * the 30-second tick skips its fetch, and the code-12 branch skips its first progress
     * dismissal. isPermissionsGranted is written in onRequestPermissionsResult.
     */
    boolean isPermissionsGranted = false, fetchTripListAutomaticly = true;
    Bundle bundle =new Bundle();
    private TripAdapter trips_adapter;

    BluetoothAdapter bluetoothAdapter;
    BluetoothLeScanner bluetoothLeScanner;
    HttpVolleyRequests httpVolleyRequests;
    Timer bleScanner;
    FrameLayout root_view;
    View.AccessibilityDelegate accessibilityDelegate;
    RelativeLayout trip_list_root_view;

    private Dialog outageDialog;
    private ScrollView layout_menu;
    private RelativeLayout layout_trips;
    private RelativeLayout rl_banner_refresh;
    private ListView tripsListView;
    private LinearLayout menu_logout;
    private LinearLayout trips_header;

    private SwipeRefreshLayout pullToRefresh;
    private ActionBar actionBar;

    /**
     * Timer that drives the periodic trip fetch. onResume and getCurrentRides replace it. Sign-out
     * and onDestroy cancel it.
     */
    private Timer requestTimer;
    private TimerTask tt, bleScannerTask;
    private TextView tv_search_trip;
    private TextView tv_refresh_trips;
    private ImageView triplist_logo;
    private ImageView ic_close;
    private TextView tv_triplist_text;

    /**
     * Set to true just before startScan and cleared by the delayed stop. While it is true,
     * scanLeDevice returns at once, so scans never overlap.
     */
    private boolean scanning;
    private View white_overlay;
    private ImageView iv_refresh_trips;
    private ImageView iv_company_logo;
    private ImageView iv_main_logo;

    private RelativeLayout rl_login_register;
    private Button btn_login;
    private Button btn_register;

    private RelativeLayout rl_Selected_Promo;
    private TextView tv_no_trip_booked;
    private TextView tv_help;
    private RelativeLayout overlay_menu;
    private TextView promotion_message;
    private ImageView iv_tsp_outage;

    private ImageView iv_menu;
    private TextView menu_header;
    private TextView tv_app_version;
    private LinearLayout ll_logout;
    private TextView tv_quick_booking;
    private TextView tv_detail_booking;
    private TextView tv_now_booking;
    private TextView tv_later_booking;
    private ImageView iv_splash_parent;
    private ImageView iv_poweredbymars;
    /**
     * Token returned by the delete-trip reply (code 60). Code 61 polls it until the server answers
     * with a final status. Confirming a new cancellation clears it.
     */
    private String TokenIDToTrack ="";
    /**
     * Optional intent extra in the form text or text^P. A P after the caret shows a dialog; any
     * other form shows a toast.
     */
    private String MessageToShow ="";
    protected final String TAG = "AccessTripList";
    /**
     * Limits the enable-Bluetooth prompt to once per activity instance. It turns false only after
     * the prompt activity has started without throwing.
     */
    private boolean oneTime =true;

    /**
     * Starts a scan of SCAN_PERIOD length unless one is already running or the build is in beta
     * mode. It first asks once to turn Bluetooth on, then still posts the stop and calls
     * startScan. If startScan throws, scanning stays true until the delayed stop clears it 15
     * seconds later, so calls made in that window do nothing.
     */
    private void scanLeDevice() {
        if(!scanning && !BuildConfig.BETA_MODE) {
            if(!bluetoothAdapter.isEnabled() && oneTime) {
                try {
                    Intent turnOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(turnOn, REQUEST_ENABLE_BT);
                    oneTime = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    BookingApplication.showCustomToast(0, "Please enable bluetooth from settings", true);
                }
            }

            // The stop is posted before the scan starts, so every attempt ends after SCAN_PERIOD.
            // stopScan gets the same callback object that startScan was given, because the scanner
            // matches scans by that callback.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        scanning = false;
                        bluetoothLeScanner.stopScan(leScanCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, SCAN_PERIOD);

            try {
                scanning = true;
                bluetoothLeScanner.startScan(leScanCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, so the
     * delayed stop runs on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Builds a Beacon for each scan result and stores it in BookingApplication.beacons by
     * UUID. A later result for the same UUID replaces the earlier one. Every failure is caught per
     * result, so one bad packet does not stop scanning.
     */
    private ScanCallback leScanCallback = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {

            try {
                // The ParcelUuid is parsed on every result and compared against the service UUIDs
                // listed in the record.
                ParcelUuid serviceUuid = ParcelUuid.fromString("0000FEAA-0000-1000-8000-00805F9B34FB");
                ScanRecord scanRecord = result.getScanRecord();
                Beacon mBeacon = new Beacon(result.getDevice().getAddress());
                mBeacon.setManufacturer(result.getDevice().getName());
                mBeacon.setRssi(result.getRssi());
                // getTxPower exists from API 26, but the test is strictly greater than O, so tx
                // power is recorded only from API 27 onward. On API 26 the Beacon keeps its
                // default value.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                    mBeacon.setTxPower(result.getTxPower());
                }
                if (scanRecord != null) {
                    byte[] scanMsg = null;
                    List<ParcelUuid> uuid_list = scanRecord.getServiceUuids();
                    // manufacturer data under ID 76, otherwise under ID 15
                    if (scanRecord.getManufacturerSpecificData(76) != null) {
                        scanMsg = scanRecord.getManufacturerSpecificData(76);
                    } else {
                        scanMsg = scanRecord.getManufacturerSpecificData(15);
                    }

                    // The service-data block is read only when this service UUID is advertised and
                    // its data is longer than 18 bytes. Bytes 2 through 17 (copyOfRange excludes
                    // the end index, so 16 bytes) become the hex text that is then split into
                    // namespace and instance.
                    if (uuid_list != null && uuid_list.size() > 0 && uuid_list.contains(serviceUuid)) {
                        byte[] eddystoneMsg = scanRecord.getServiceData(serviceUuid);
                        if (eddystoneMsg != null && eddystoneMsg.length > 18) {
                            int start = 2;
                            int end = 18;
                            String eddystoneUid = mBeacon.toHexString(Arrays.copyOfRange(eddystoneMsg, start, end));
                            // The namespace is taken as characters 0–19 of that hex text (10 bytes),
                            // and the instance as characters 20 to the end.
                            String eddystoneUIDNamespace = new String(Arrays.copyOfRange(eddystoneUid.toCharArray(), 0, 20));
                            String eddystoneUIDInstance = new String(Arrays.copyOfRange(eddystoneUid.toCharArray(), 20, eddystoneUid.toCharArray().length));
                            mBeacon.setType(Beacon.BeaconType.eddystoneUID);
                            mBeacon.setNamespace(eddystoneUIDNamespace);
                            mBeacon.setInstance(eddystoneUIDInstance);
                        }
                    }

                    // A manufacturer payload of 23 or more bytes is read as UUID bytes 2–17, major
                    // bytes 18–19 and minor bytes 20–21. Major and minor are parsed as base-16
                    // text, so a hex text of 012C gives 300.
                    if (scanMsg != null && scanMsg.length >= 23) {
                        int start = 2;
                        int end = 18;
                        String deviceUuId = mBeacon.toHexString(Arrays.copyOfRange(scanMsg, start, end));
                        int major = Integer.parseInt(mBeacon.toHexString(Arrays.copyOfRange(scanMsg, 18, 20)), 16);
                        int minor = Integer.parseInt(mBeacon.toHexString(Arrays.copyOfRange(scanMsg, 20, 22)), 16);
                        // This block runs after the service-data block, so a packet that fits both
                        // formats ends up typed as iBeacon. Only this block sets the UUID.
                        mBeacon.setType(Beacon.BeaconType.iBeacon);
                        mBeacon.setUuid(deviceUuId);
                        mBeacon.setMajor(major);
                        mBeacon.setMinor(minor);
                    }
                }
                // Only results with a UUID are stored. The map key is the same text that the
                // code-12 branch compares with each trip's BLEInformation.
                if (mBeacon.getUuid() != null) {
                    mBeacon.setDistance();
                    BookingApplication.beacons.put(mBeacon.getUuid(), mBeacon);
                    Log.d("BeaconAddedInfo", mBeacon.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Set before anything else, because the poll tick and the code-12 branch compare
        // callerContext's class with AccessTripList to decide whether to fetch trips or show the
        // outage dialog.
        BookingApplication.callerContext = this;
        BookingApplication.setMyLanguage(BookingApplication.userInfoPrefs.getString("lang", "en"));

        setContentView(R.layout.activity_splash);
        try {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }

        root_view = findViewById(R.id.root_view);
        root_view.setBackgroundColor(getResources().getColor(R.color.white));

        actionBar = getActionBar();
        if (actionBar != null)
            actionBar.hide();

        // All view binding sits in one try. An exception at any step shows its text in a toast and
        // leaves every later field unbound, so those fields stay null.
        try {
            //Initialize variables here
            httpVolleyRequests = new HttpVolleyRequests(this, this);
            iv_poweredbymars = (ImageView) findViewById(R.id.iv_poweredbymars);
            // The app ID is compared case-insensitively. When it matches, the powered-by image is
            // hidden.
            if(BookingApplication.appID.equalsIgnoreCase("MARS_android")){
                iv_poweredbymars.setVisibility(View.GONE);
            }
            // The permission request runs asynchronously. onCreate does not wait for its result
            // and keeps binding views.
            requestMultiplePermissionsAndContinue();
            iv_splash_parent = (ImageView) findViewById(R.id.iv_splash_parent);

            ic_close = (ImageView) findViewById(R.id.ic_close);
            white_overlay = findViewById(R.id.white_overlay);
            iv_refresh_trips = (ImageView) findViewById(R.id.iv_refresh_trips);
            btn_login = (Button) findViewById(R.id.btn_login);
            btn_login.setTextColor(getResources().getColor(BookingApplication.font_color));
            btn_register = (Button) findViewById(R.id.btn_Register);
            btn_register.setTextColor(getResources().getColor(BookingApplication.font_color));
            iv_company_logo = (ImageView) findViewById(R.id.iv_company_logo);
            iv_tsp_outage = (ImageView) findViewById(R.id.iv_tsp_outage);
            iv_main_logo = (ImageView) findViewById(R.id.iv_main_logo);
            iv_menu = (ImageView) findViewById(R.id.iv_menu_splash);
            iv_menu.setBackgroundColor(getResources().getColor(BookingApplication.theme_color));

            tv_quick_booking = (TextView) findViewById(R.id.tv_quick_booking);
            tv_quick_booking.setBackgroundResource(BookingApplication.button_Background);
            tv_detail_booking = (TextView) findViewById(R.id.tv_detail_booking);
            tv_detail_booking.setBackgroundResource(BookingApplication.button_Background);
            tv_now_booking = (TextView) findViewById(R.id.tv_now_booking);
            tv_now_booking.setBackgroundResource(BookingApplication.button_Background);
            tv_later_booking = (TextView) findViewById(R.id.tv_later_booking);
            tv_later_booking.setBackgroundResource(BookingApplication.button_Background);
            tv_no_trip_booked = (TextView) findViewById(R.id.tv_no_trip_booked);
            layout_menu = (ScrollView) findViewById(R.id.layout_menu);
            layout_trips = (RelativeLayout) findViewById(R.id.layout_trips);
            rl_banner_refresh = findViewById(R.id.rl_banner_refresh);
            ic_close.setOnClickListener(view -> {
                if (rl_banner_refresh != null && rl_banner_refresh.getVisibility() == View.VISIBLE) {
                    rl_banner_refresh.setVisibility(View.GONE);
                }
            });
            iv_refresh_trips.setOnClickListener(v -> {
                manualRefresh();
            });
            rl_login_register = (RelativeLayout) findViewById(R.id.rl_login_register);
            promotion_message = (TextView) findViewById(R.id.promotion_message);
            // The banner text comes from the PromotionMsg preference. An empty or missing value
            // hides the view instead of showing blank text.
            if (BookingApplication.userInfoPrefs.getString("PromotionMsg", "").length() > 0) {
                promotion_message.setText(BookingApplication.userInfoPrefs.getString("PromotionMsg", ""));
            } else {
                promotion_message.setVisibility(View.GONE);
            }
            menu_header = (TextView) findViewById(R.id.menu_header);
            menu_header.setBackgroundColor(getResources().getColor(BookingApplication.theme_color));
            trips_header = (LinearLayout) findViewById(R.id.trips_header);
            tv_help = (TextView) findViewById(R.id.tv_help);
            triplist_logo = (ImageView) findViewById(R.id.triplist_logo);

            tv_search_trip = (TextView) findViewById(R.id.search_trip);
            tv_refresh_trips = (TextView) findViewById(R.id.refresh_trips);
            tv_search_trip.setVisibility(View.GONE);

            if (actionBar != null)
                actionBar.setIcon(R.drawable.launcher_icon);

            layout_trips.setVisibility(View.VISIBLE);
            // Called here and again in onResume. The counter it keeps limits how often the refresh
            // banner appears.
            showRefreshOverLay();

            if (actionBar != null)
                actionBar.show();

            // A long press on the logo or on the version text opens the server settings. Returning
            // false leaves the long click unconsumed.
            triplist_logo.setOnLongClickListener(view -> {
                BookingApplication.showServerSettings(null);
                return false;
            });


            tv_help.setBackgroundResource(BookingApplication.textView_Background);
            tv_help.setTextColor(getResources().getColor(BookingApplication.theme_color));
            tv_app_version = (TextView) findViewById(R.id.tv_app_version);
            tv_app_version.setText(getResources().getString(R.string.version, BookingApplication.appVersion));
            tv_app_version.setOnLongClickListener(view -> {
                BookingApplication.showServerSettings(null);
                return false;
            });
            tripsListView = (ListView) findViewById(R.id.list_booked);
            menu_logout = (LinearLayout) findViewById(R.id.menu_logout);
            tv_triplist_text = (TextView) findViewById(R.id.tv_triplist_header);
            // The adapter is built on BookingApplication.recentTrips itself, not on a copy. Edits
            // made by handleCustomerRides show up once notifyDataSetChanged is called.
            trips_adapter = new TripAdapter(this, R.layout.list_item_trip, BookingApplication.recentTrips);
            tripsListView.setAdapter(trips_adapter);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                tripsListView.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_NONE);

            pullToRefresh = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
            pullToRefresh.setOnRefreshListener(() -> {
                manualRefresh();
            });
            // Tapping the trips area closes the menu overlay if it is open.
            layout_trips.setOnClickListener(v -> {
                if (overlay_menu != null && overlay_menu.getVisibility() == View.VISIBLE) {
                    overlay_menu.setVisibility(View.GONE);
                }
            });
            SetUpMenu();

        }
        catch (Exception e)
        {
            Toast.makeText(this, e.toString(),Toast.LENGTH_LONG).show();
        }

        try {

            // getExtras returns null when the intent has no extras. The resulting exception is
            // caught here and no message is shown. The caret is escaped because split takes a
            // regular expression. For example, Saved^P opens dialog 111, whose OK only closes it,
            // while Saved alone becomes a toast.
            MessageToShow = this.getIntent().getExtras().getString("MessageToShow","");
            if(MessageToShow!=null && !MessageToShow.isEmpty()){
                String[] mDetails = MessageToShow.split("\\^");
                if(mDetails.length > 1 && mDetails[1].equalsIgnoreCase("P"))
                    showCustomDialog(111, "Alert!", mDetails[0], 0, false, "");
                else
                    BookingApplication.showCustomToast(0, mDetails[0], false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The LE scanner comes from the adapter. With location permission already granted, GPS is
        // checked, old beacons are cleared and a scan starts. Otherwise the rationale dialog is
        // shown first.
        bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            checkGpsSwitch();
            BookingApplication.beacons.clear();
            scanLeDevice();
        } else {
            requestLocationPermission();
        }
    }

    /**
     * Repeats a short toast once per second, Duration times in total. It does this by re-posting
     * itself with Duration minus one. A value of 3 shows toasts at 0, 1 and 2 seconds. Zero or
     * less shows nothing.
     */
    public void showToast(int Duration, String message){


        if(Duration<=0)
            return;
        Toast.makeText(this, message,Toast.LENGTH_SHORT).show();

        Handler handler = new Handler();
        handler.postDelayed(() -> {
            showToast(Duration-1, message);
        },1000);

    }

    /**
     * Binds the items of the slide-over menu and sets their visibility from BookingApplication
     * flags. Most items close the overlay before they act; the public transit item leaves it open.
     */
    private void SetUpMenu() {


        overlay_menu = (RelativeLayout) findViewById(R.id.overlay_menu);
        ImageView iv_close = (ImageView) findViewById(R.id.iv_close_x);
        TextView tv_vi = (TextView) findViewById(R.id.tv_visual_impairment);
        TextView tv_tr = (TextView) findViewById(R.id.tv_trip_reservation);
        TextView tv_mi = (TextView) findViewById(R.id.tv_my_information);
        TextView tv_au = (TextView) findViewById(R.id.tv_about_us);
        TextView tv_tou = (TextView) findViewById(R.id.tv_Terms_of_use);
        TextView tv_pp = (TextView) findViewById(R.id.tv_privacy_policy);
        TextView tv_logout = (TextView) findViewById(R.id.tv_logout);
        TextView tv_pt = (TextView) findViewById(R.id.tv_public_transit);
        TextView tv_routes = (TextView) findViewById(R.id.tv_routes);

        // visual impairment menu is shown when enabled or when accessibility is on
        if(BookingApplication.VisuallyImpariedMenuStatus != 1 && (BookingApplication.VisuallyImpariedMenuStatus != 2 || !BookingApplication.am.isEnabled()))
            tv_vi.setVisibility(View.GONE);
        else
            tv_vi.setVisibility(View.VISIBLE);

        // bShowMobilityForAllScreens controls the My Information item, but beta mode hides it
        // again at the end of this method.
        if(BookingApplication.bShowMobilityForAllScreens)
            tv_mi.setVisibility(View.VISIBLE);
        else
            tv_mi.setVisibility(View.GONE);

        iv_close.setOnClickListener(view -> {

            overlay_menu.setVisibility(View.GONE);

        });

        tv_vi.setOnClickListener(v -> {

            overlay_menu.setVisibility(View.GONE);
            BookingApplication.showRiderPreferencesScreen();

        });

        tv_tr.setOnClickListener(v -> {

            overlay_menu.setVisibility(View.GONE);
            // The progress dialog appears after the address request is sent with this activity as
            // listener. The code-50 branch of callbackResponseReceived parses an AddressesList
            // reply and opens the reservation screen.
            BookingApplication.getASIRiderAddresses(true, this);
            BookingApplication.showCustomProgress(this, "Please Wait", true);

        });

        tv_pt.setOnClickListener(v -> {
            BookingApplication.showPublicTransitScreen();
        });
        tv_routes.setOnClickListener(v -> {
            overlay_menu.setVisibility(View.GONE);
            startActivity(new Intent(this, ActivityRoutes.class));
        });
        tv_mi.setOnClickListener(v -> {

            overlay_menu.setVisibility(View.GONE);
            BookingApplication.showChangeProfileScreen();

        });
        tv_au.setOnClickListener(v -> {

            overlay_menu.setVisibility(View.GONE);
            about_Us(tv_au);
        });
        tv_tou.setOnClickListener(v -> {
            overlay_menu.setVisibility(View.GONE);
            ShowTerms(tv_tou);
        });

        tv_pp.setOnClickListener(v -> {
            overlay_menu.setVisibility(View.GONE);
            // The privacy policy opens the page stored under the TCLink preference, with an empty
            // string as the default.
            BookingApplication.showWebScreen(BookingApplication.userInfoPrefs.getString("TCLink", ""), "Privacy Policy");
        });

        tv_logout.setOnClickListener(v -> {

            overlay_menu.setVisibility(View.GONE);
            performLogout(tv_logout);
        });
        // In beta mode, My Information and public transit are hidden whatever was decided above.
        if(BuildConfig.BETA_MODE){
            tv_mi.setVisibility(View.GONE);
            tv_pt.setVisibility(View.GONE);

        }
    }

    /**
     * Toggles the menu overlay between visible and gone.
     */
    public void showPopup(View v) {
        if (overlay_menu.getVisibility() != View.VISIBLE) {
            overlay_menu.setVisibility(View.VISIBLE);
        } else {
            overlay_menu.setVisibility(View.GONE);
        }

    }
    /**
     * Sends trip-list API 12 directly through the Volley queue with bManuallyFetchTrips set, and
     * passes the reply to callbackResponseReceived as code 12. The lines after the inner try run
     * as soon as the request is queued, not when the reply arrives. They stop the swipe spinner,
     * pause automatic polling and show progress.
     */
    private void manualRefresh() {
        Map<String, String> json = new HashMap<>();
        try {
            json.put("ridetype", "all");
            json.put("riderid", BookingApplication.rider_id);
            json.put("bManuallyFetchTrips", "true");
            json.put("password", BookingApplication.password);
            json.put("AppID", BookingApplication.appID);
            // A missing UserID preference is sent as 0.
            json.put("UserID", BookingApplication.userInfoPrefs.getString("UserID", "0"));
            json.put("language", BookingApplication.userInfoPrefs.getString("lang", "en"));

            try {

                JSONObject jsonRequest = new JSONObject(json);
                // logged copy without the password
                JSONObject loggedRequest = new JSONObject(json);
                loggedRequest.remove("password");
                Log.d("Volley", "Calling " + BookingApplication.APIs.getApiName(12));
                Log.d("Volley", "Request: " + loggedRequest.toString());
                String url = BookingApplication.APIs.GetURIFor(12);
                BookingApplication.writeInDirectory.WriteinLogFile(BookingApplication.APIs.getApiName(12), "Request : " + url + "\n" + loggedRequest, 1000000);
                // Both listeners set fetchTripListAutomaticly back to true before dispatching, so
                // polling resumes on success and on error. On error an empty JSONObject with
                // success false is passed. Code 12 then skips parsing but still redraws the
                // existing list.
                JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, jsonRequest, response -> {
                    Log.d("Volley", "Response: " + response.toString());
                    BookingApplication.writeInDirectory.WriteinLogFile(BookingApplication.APIs.getApiName(12), "Response: " + response, 1000000);
                    //Process on success response
                    fetchTripListAutomaticly = true;
                    callbackResponseReceived(12, this, response, null, true);

                }, error -> {
                    fetchTripListAutomaticly = true;
                    BookingApplication.writeInDirectory.WriteinLogFile(BookingApplication.APIs.getApiName(12), "Error : " + error.toString(), 1000000);
                    callbackResponseReceived(12, this, new JSONObject(), null, false);
                });
                jsObjRequest.setShouldCache(false);
                // Timeout of 120000 ms with zero retries and backoff 1.0: a single attempt that
                // waits up to two minutes.
                jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 1.0f));
                HttpVolleyRequests.mRequestQueue.add(jsObjRequest);
            } catch (Exception e) {
                e.getLocalizedMessage();
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        pullToRefresh.setRefreshing(false);
        fetchTripListAutomaticly = false;
        BookingApplication.showCustomProgress(this, "", true);
    }
    /**
     * Rebuilds BookingApplication.recentTrips, warningMsgs and the outage fields from a trip-list
     * reply. Any required key that is missing throws JSONException, which ends parsing midway and
     * reaches the code-12 handler.
     */
    private void handleCustomerRides(JSONObject JSONResp) throws JSONException, ParseException {

        // The list is cleared only when the reply has HistoricRides. Otherwise current rides are
        // merged into, or appended to, the entries already there.
        if (JSONResp.has("HistoricRides")) {

            BookingApplication.recentTrips.clear();

        }

        if (JSONResp.has("CurrentFuture")) {


            JSONArray currRides = JSONResp.getJSONArray("CurrentFuture");
            // The count of current and future rides. TripAdapter shows its no-upcoming-trip panel
            // when the count is 0, and the code-12 branch runs its beacon and drop-off logic only
            // when it is above 0.
            BookingApplication.unPerformedTripsCount = currRides.length();

            // The Current Trips label row is added even when the array is empty, so that the first
            // row can carry the no-current-trips panel.
            Trip lable_current_trips = new Trip(0, 0, "lableTrip", 0, 0);
            lable_current_trips.isLabel = true;
            lable_current_trips.lableValue = "Current Trips";
            lable_current_trips.ConfirmNumber = "Current Trips";
            BookingApplication.recentTrips.add(lable_current_trips);
            for (int i = 0; i < BookingApplication.unPerformedTripsCount; i++) {

                JSONObject obj = currRides.getJSONObject(i);
                Trip trip = new Trip(obj.getDouble("PLatitude"), obj.getDouble("PLongitude"), obj.getString("PickAddress"), 0, 0);
                trip.iServiceID = obj.getString("ID"); //Ride Id
                trip.ConfirmNumber = obj.getString("ConfirmationNo");
                trip.PUZip = obj.getString("PZIP");
                trip.PUcity = obj.getString("PCity");
                trip.PUstate = obj.getString("PState");
                trip.PUcountry = obj.getString("PCountry");
                trip.DOaddress = obj.getString("DropAddress");
                trip.DOZip = obj.getString("DZIP");
                trip.DOcity = obj.getString("DCity");
                trip.DOstate = obj.getString("DState");
                trip.DOcountry = obj.getString("DCountry");
                trip.DOlat = obj.getDouble("DLatitude");
                trip.DOlong = obj.getDouble("DLongitude");
                trip.state = obj.getString("TripRequestStatus");
                trip.isWallRequested = obj.getBoolean("bIsWall");
                // Optional keys fall back to defaults. Edit and cancel default to false, which
                // keeps their buttons hidden.
                trip.CancelMsg = obj.has("CancelMsg") ? obj.getString("CancelMsg") : "Are you sure you want to cancel your trip";
                trip.isLabel = false;
                trip.editBookingAllowed = obj.has("EditBookingAllowed") ? obj.getBoolean("EditBookingAllowed") : false;
                trip.cancelBookingAllowed = obj.has("CancelBookingAllowed") ? obj.getBoolean("CancelBookingAllowed") : false;
                trip.TSPID = obj.has("TSPID") ? obj.getString("TSPID") : "";
                trip.Message = obj.has("Message") ? obj.getString("Message") : "";
                trip.BLEInformation = obj.has("BLEInformation") ? obj.getString("BLEInformation") : "";
                trip.TripPayStatus = obj.has("TripPayStatus") ? obj.getString("TripPayStatus") : "";
                trip.vBookingAppETAScreenMsg = obj.has("vBookingAppETAScreenMsg") ? obj.getString("vBookingAppETAScreenMsg") : "";
                // The pickup date is tried with inFormat1 and then inFormat2. If both fail, the
                // second ParseException propagates to the caller.
                try {

                    trip.PUDateTime.setTime(BookingApplication.inFormat1.parse(obj.getString("dtPickupDate")));

                } catch (Exception ex) {

                    trip.PUDateTime.setTime(BookingApplication.inFormat2.parse(obj.getString("dtPickupDate")));

                }

                // contains and indexOf rely on Trip.equals. A match is replaced in place and keeps
                // its list position.
                if (BookingApplication.recentTrips.contains(trip)) {
                    BookingApplication.recentTrips.set(BookingApplication.recentTrips.indexOf(trip), trip);
                } else {
                    BookingApplication.recentTrips.add(trip);
                }

            }

            // History is parsed only inside the CurrentFuture branch. A reply with HistoricRides
            // but without CurrentFuture leaves the list cleared and empty.
            if (JSONResp.has("HistoricRides")) {

                JSONArray historicRides = JSONResp.getJSONArray("HistoricRides");

                if (historicRides.length() > 0) {

                    // The Trip History label is added only when at least one historic ride exists.
                    // Its label text is what TripAdapter checks to apply the gray style and larger
                    // margins.
                    Trip lable_trip_history = new Trip(0, 0, "secondTrip", 0, 0);
                    lable_trip_history.isPaymentDeclined = true;
                    lable_trip_history.isLabel = true;
                    lable_trip_history.lableValue = "Trip History";
                    lable_trip_history.ConfirmNumber = "Trip History";
                    BookingApplication.recentTrips.add(lable_trip_history);

                }

                for (int i = 0; i < historicRides.length(); i++) {

                    JSONObject obj = historicRides.getJSONObject(i);
                    Trip trip = new Trip(obj.getDouble("PLatitude"), obj.getDouble("PLongitude"), obj.getString("PickAddress"), 0, 0);
                    trip.iServiceID = obj.getString("ID"); //Ride Id
                    trip.ConfirmNumber = obj.getString("ConfirmationNo");
                    trip.PUZip = obj.getString("PZIP");
                    trip.PUcity = obj.getString("PCity");
                    trip.PUstate = obj.getString("PState");
                    trip.PUcountry = obj.getString("PCountry");
                    trip.DOaddress = obj.getString("DropAddress");
                    trip.DOZip = obj.getString("DZIP");
                    trip.DOcity = obj.getString("DCity");
                    trip.DOstate = obj.getString("DState");
                    trip.DOcountry = obj.getString("DCountry");
                    trip.DOlat = obj.getDouble("DLatitude");
                    trip.DOlong = obj.getDouble("DLongitude");
                    trip.state = obj.getString("TripRequestStatus");
                    trip.isWallRequested = obj.getBoolean("bIsWall");
                    // The four rating fields and vComments are required for historic rides, unlike
                    // current rides.
                    trip.etiquetteRating = obj.getInt("iEtiquetteQuality");
                    trip.taxiLateRating = obj.getInt("iTaxiLate");
                    trip.cleanlinessRating = obj.getInt("iCleanQuality");
                    trip.serviceRating = obj.getInt("iServiceQuality");
                    trip.comments = obj.getString("vComments");
                    trip.BLEInformation = obj.has("BLEInformation") ? obj.getString("BLEInformation") : "";
                    trip.isLabel = false;
                    trip.vBookingAppETAScreenMsg = obj.has("vBookingAppETAScreenMsg") ? obj.getString("vBookingAppETAScreenMsg") : "";
                    try {

                        trip.PUDateTime.setTime(BookingApplication.inFormat1.parse(obj.getString("dtPickupDate")));

                    } catch (Exception ex) {

                        trip.PUDateTime.setTime(BookingApplication.inFormat2.parse(obj.getString("dtPickupDate")));

                    }
                    // Historic rides are appended without the duplicate check used for current
                    // rides.
                    BookingApplication.recentTrips.add(trip);
                }

            }

        }

        // Warnings are rebuilt on every call. An entry missing either title or message is skipped.
        BookingApplication.warningMsgs.clear();
        if (JSONResp.has("Notifications")) {

            JSONArray Notifications = JSONResp.getJSONArray("Notifications");

            for (int i = 0; i < Notifications.length(); i++) {

                JSONObject obj = Notifications.getJSONObject(i);

                if (obj.has("title") && obj.has("message")) {
                    BookingApplication.warningMsgs.add(new Msg(obj.getString("title"), obj.getString("message")));
                }

            }

        }
        // The outage flag, message and title are reset when their keys are absent, so an older
        // outage does not stay on screen.
        if (JSONResp.has("IsTSPOutage"))
            BookingApplication.bShowOutageImage = JSONResp.getBoolean("IsTSPOutage");
        else
            BookingApplication.bShowOutageImage = false;

        if (JSONResp.has("OutageMsg")) {

            BookingApplication.outage_Message = JSONResp.getString("OutageMsg");

        } else {

            BookingApplication.outage_Message = "";

        }

        if (JSONResp.has("OutageTitle")) {

            BookingApplication.outage_Title = JSONResp.getString("OutageTitle");

        } else {

            BookingApplication.outage_Title = "";

        }

    }

    @Override
    public void onBackPressed() {

        // When bShowMobilityForAllScreens is true, Back behaves normally. Otherwise an exit dialog
        // (reason 0) with a cancel button appears, and its OK calls exitAPP.
        if(BookingApplication.bShowMobilityForAllScreens)
            super.onBackPressed();
        else
            showCustomDialog(0,BookingApplication.getApplicationName(this), getResources().getString(R.string.Exit_Application), 0, true, "");

    }

    @Override
    protected void onResume() {

        super.onResume();

        // Registers this activity again as the current context and callback listener, so replies
        // and the poll's class check point to it while it is in front.
        BookingApplication.callerContext = this;
        BookingApplication.currentCallbackListener = this;
        // Created when missing, because manualRefresh and other calls write request logs through
        // writeInDirectory.
        if (BookingApplication.writeInDirectory == null)
            BookingApplication.writeInDirectory = new LocalExceptions(getApplicationContext());

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            layout_trips.announceForAccessibility("Showing Trip List");

        if(requestTimer != null) {
            requestTimer.cancel();
            requestTimer.purge();
        }
        requestTimer = new Timer();
        // Restarts polling. getCurrentRides cancels whatever timer is current and schedules its
        // own at a fixed 30-second period.
        getCurrentRides(3 * 1000);
        BookingApplication.showCustomProgress(this, "", true);
        BookingApplication.isMinimized = false;
        showRefreshOverLay();

    }

    @Override
    public void onStart() {
        super.onStart();
    }
    /**
     * Shows the pull-to-refresh banner at most three times across launches, using the
     * showRefreshOverLay preference as the count. Stored values 0, 1 and 2 show the banner and
     * save 1, 2 and 3; at 3 it stays hidden. The visibility check stops a second call from
     * counting again while the banner is still shown.
     */
    public void showRefreshOverLay() {

        int i = BookingApplication.userInfoPrefs.getInt("showRefreshOverLay", 0);
        if (i < 3 && rl_banner_refresh.getVisibility() != View.VISIBLE) {
            rl_banner_refresh.setVisibility(View.VISIBLE);
            BookingApplication.userInfoPrefs.edit().putInt("showRefreshOverLay", ++i).apply();

        }

    }
    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {

        // Stops both timers and closes the shared progress dialog. Every exception is ignored so
        // that super.onDestroy still runs.
        try {
            if(requestTimer != null) {
                requestTimer.cancel();
                requestTimer.purge();
                requestTimer = null;
            }
            if(bleScanner != null) {
                bleScanner.cancel();
                bleScanner.purge();
                bleScanner = null;
            }
            if (BookingApplication.customProgressDialog != null && BookingApplication.customProgressDialog.isShowing())
                BookingApplication.customProgressDialog.dismiss();
        }
        catch (Exception e) {

        }
        super.onDestroy();

    }

    /**
     * Shows a transparent, undimmed, title-less dialog that cannot be cancelled, so only its
     * buttons close it. white_overlay stays visible until either button is pressed. reasonCode
     * selects the OK action, and extraInfo carries data for that code: a URL for 10,
     * ConfirmNumber-TSPID for 60, a service ID for 70. Codes without a case, such as -1 or 111,
     * only close the dialog.
     */
    public void showCustomDialog(final int reasonCode, String dialogTitle, final String dialogText, int imageId, final Boolean ShowCancel, final String extraInfo) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.dialog_layout, null, false);
        final Dialog myalert = new Dialog(this);
        myalert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myalert.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        myalert.getWindow().setDimAmount(0.0f);
        myalert.setContentView(layout);
        myalert.setCancelable(false);

        TextView dialog_title = (TextView) layout.findViewById(R.id.dialog_title);
        TextView dialog_msg = (TextView) layout.findViewById(R.id.dialog_msg);

        if(imageId>0)
            dialog_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, imageId, 0);

        dialog_title.setText(dialogTitle);
        dialog_msg.setText(dialogText);
        dialog_title.setContentDescription(dialogTitle);
        dialog_msg.setContentDescription(dialogText);
        TextView btnOK = (TextView) layout.findViewById(R.id.btnYES);
        TextView btnCancel = (TextView) layout.findViewById(R.id.btnNo);
        // Only the cancel and pay prompts relabel the buttons as Yes and No.
        if(reasonCode == 60 || reasonCode == 70) {
            btnOK.setText(getResources().getString(R.string.Yes));
            btnCancel.setText(getResources().getString(R.string.No));
        }

        View viewThreeDialog = layout.findViewById(R.id.view_three_dialog);
        View view_yes_no_dialog = layout.findViewById(R.id.view_yes_no_dialog);
        // With ShowCancel false, the cancel button and both divider views are hidden, leaving a
        // single-button dialog.
        if (!ShowCancel) {
            btnCancel.setVisibility(View.GONE);
            viewThreeDialog.setVisibility(View.GONE);
            view_yes_no_dialog.setVisibility(View.GONE);
        }
        btnOK.setOnClickListener(v -> {

            white_overlay.setVisibility(View.GONE);
            myalert.dismiss();
            switch (reasonCode) {
                case 0:
                    BookingApplication.exitAPP();
                    break;
                // Sign-out saves UserID 0 with commit, which writes synchronously. It stops the
                // polling task and timer, re-arms the automatic outage dialog, then opens the
                // login screen.
                case 9:
                    BookingApplication.userInfoPrefs.edit().putString("UserID", "0").commit();
                    BookingApplication.isLoggedIn=false;
                    BookingApplication.showAutoOutage=true;
                    if(tt != null){
                        tt.cancel();
                    }
                    if(requestTimer != null){
                        requestTimer.purge();
                        requestTimer.cancel();
                    }
                    BookingApplication.showLoginScreen(true);

                    break;
                // Opens the given URL and then ends the process. An empty extraInfo only closes
                // the dialog. Cancel for this code also ends the process.
                case 10:
                    if (extraInfo.length() > 0) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(extraInfo));
                        startActivity(i);
                        System.exit(0);
                    }
                    break;
                // Used after a successful cancellation (code 61 with ok) to fetch the trip list
                // again.
                case 12:
                    BookingApplication.showCustomProgress(this,"Please wait", false);
                    BookingApplication.fetchCustomerRides(this, "all");
                    break;
                // Clears any previous token before deleting the trip given as ConfirmNumber-TSPID.
                // The code-60 branch handles the reply.
                case 60:
                    TokenIDToTrack = "";
                    BookingApplication.showCustomProgress(this,"Please wait", false);
                    BookingApplication.deleteTrip(extraInfo, this);

                    break;
                // Wallet payment for the given service ID. Replies go to currentCallbackListener,
                // which onResume sets to this activity.
                case 70:
                    BookingApplication.showCustomProgress(this, "Please wait", false);
                    BookingApplication.ChargeCustomerWalletPayment(extraInfo, BookingApplication.currentCallbackListener);

                    break;

                case -700:
                    BookingApplication.Notify_SIG_of_Start_Trip();
                    break;

                // The actual permission request. Its result arrives in onRequestPermissionsResult
                // under the same code.
                case PERMISSION_REQUEST_COARSE_LOCATION:
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_COARSE_LOCATION);
                    break;
                case 98 :
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                case 99 :
                    Intent intent1 = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent1);
                    break;
                default:
                    break;

            }

        });


        btnCancel.setOnClickListener(v -> {

            white_overlay.setVisibility(View.GONE);
            myalert.dismiss();
            if(reasonCode == 10)
                System.exit(0);

        });

        white_overlay.setVisibility(View.VISIBLE);
        myalert.show();

    }
    /**
     * The help page opens only when the HelpLink preference is longer than 7 characters. A stored
     * value of 7 characters or fewer counts as absent and shows the no-help toast.
     */
    public void showHelpView(View v) {

        if(BookingApplication.userInfoPrefs.getString("HelpLink","").length()>7)
            BookingApplication.showWebScreen(BookingApplication.userInfoPrefs.getString("HelpLink",""), "");
        else
            BookingApplication.showCustomToast(R.string.No_Help_Available,"", false);
    }
    /**
     * Starts the slide-in animation and makes the menu visible.
     */
    public void showMenuView(View v) {
        Animation animation_open_menu = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        layout_menu.startAnimation(animation_open_menu);
        layout_menu.setVisibility(View.VISIBLE);

    }

    public void showFavorites(View v){
        BookingApplication.showFavoritesScreen(BookingApplication.currentAddress.getLatitude(), BookingApplication.currentAddress.getLongitude());
    }

    /**
     * Sets trip_type to CURR only for the now-booking view. Any other view leaves it unchanged.
     */
    public void startNowLaterTrip(View view) {

        if(view.getId() == R.id.ll_now_booking)
            BookingApplication.trip_type = "CURR";

    }

    public void showProfileScreen(View v) {
        BookingApplication.showProfileScreen();
    }


    public void showPromotions(View v) {

        BookingApplication.showPromotions();

    }

    /**
     * Shows sign-out confirmation reason 9, whose OK performs the sign-out.
     */
    public void performLogout(View v) {
        showCustomDialog(9, "Sign Out", "Do you want to sign out?", 0,true, "");
    }

    public void ShowPaymentOptions(View v) {

        BookingApplication.showPaymentOptions("","","", false,100,false, false);

    }

    public void ShowPPV(View v){

        BookingApplication.ShowPPV(BookingApplication.CompanyID, BookingApplication.SupportedPaymentMethod);

    }
    /* Click Function to show About us Page */
    public void about_Us(View v) {

        BookingApplication.showAboutUsScreen();

    }

    public void share_App(View v) {

        BookingApplication.share_App();

    }

    public void feedBack(View v) {

        Intent i = new Intent(this, ActivityFeedback.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, 0);

    }
    public void ShowPriceList(View v) {

        BookingApplication.showWebScreen(BookingApplication.userInfoPrefs.getString("RatesLink",""), "");

    }

    public void ShowFleet(View v) {

        BookingApplication.showWebScreen(BookingApplication.userInfoPrefs.getString("FleetInfoLink",""), "");

    }
    /**
     * Replaces the polling timer with one that first fires at once and then every 30000 ms. The
     * Timer thread hands each tick to the UI thread. A tick fetches trips only while polling is
     * not paused, the app is not minimized and this activity is the current context. Exceptions
     * from scheduling are swallowed.
     */
    private void getCurrentRides(final int time_msec) {

        if (requestTimer != null) {

            requestTimer.cancel();
            requestTimer.purge();
            requestTimer = null;

        }
        requestTimer = new Timer();
        try {

            requestTimer.schedule(new TimerTask() {

                @Override
                public void run() {

                    runOnUiThread(() -> {

                        if(fetchTripListAutomaticly) {

                            if (!BookingApplication.isMinimized && (BookingApplication.callerContext.getClass().getName().equals(AccessTripList.class.getName()))) {

                                BookingApplication.fetchCustomerRides(AccessTripList.this, "all");

                            }
                            // One second after each tick, a focus event is sent for the trip-list
                            // header. The executor is shut down right after scheduling, but a task
                            // already scheduled on a ScheduledThreadPoolExecutor still runs after
                            // shutdown by default.
                            Runnable task = () -> {

                                tv_triplist_text.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                            };

                            ScheduledExecutorService executor =  Executors.newSingleThreadScheduledExecutor();
                            executor.schedule(task, 1, TimeUnit.SECONDS);
                            executor.shutdown();

                        }
                    });

                }
            }, 0, 30 * 1000);
        }
        catch (Exception exc){}
    }

    /**
     * Renders BookingApplication.recentTrips. Label rows show only a heading, and trip rows show
     * addresses, time, status, pay state and action buttons. Trip rows use either an icon layout
     * or a text-button layout for accessibility, depending on the menu status and the
     * accessibility manager.
     */
    public class TripAdapter extends ArrayAdapter<Trip> {

        protected boolean favorite_clicked=false;
        private final ArrayList<Trip> tripList;
        private final int tripViewResource;
        private Context myContext;

        public TripAdapter(Context context, int tripViewResourceId, ArrayList<Trip> mTrips) {

            super(context, tripViewResourceId, mTrips);
            this.myContext = context;
            this.tripViewResource = tripViewResourceId;
            this.tripList = mTrips;

        }
        /**
         * Finds a trip by ConfirmNumber instead of by equals, returning the first match or -1.
         * Label rows use their heading as ConfirmNumber, so each label has its own value.
         */
        @Override
        public int getPosition(Trip o) {

            for (int i = 0; i < tripList.size(); i++) {

                if (tripList.get(i).ConfirmNumber.equals(o.ConfirmNumber))
                    return i;

            }
            return -1;

        }

        @Override
        public boolean areAllItemsEnabled() {
            // Reports that not every row is enabled.
            return false;
        }

        /**
         * Reuses convertView when one is given. For that reason visibilities, texts and listeners
         * are set on each call, because a recycled row still holds the previous trip's state. A
         * null trip returns the row without changes.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final Trip trip = tripList.get(position);
            View rowView = convertView;
            if (rowView == null) {

                LayoutInflater vi = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = vi.inflate(tripViewResource, null);
            }
            if (trip != null) {


                RelativeLayout rl_trip_layout = (RelativeLayout) rowView.findViewById(R.id.rl_trip_layout);
                TextView tv_listLable = (TextView) rowView.findViewById(R.id.tv_listLable);
                TextView tv_no_scheduled_trips = (TextView) rowView.findViewById(R.id.tv_no_scheduled_trips);
                LinearLayout ll_no_curr_trip = (LinearLayout) rowView.findViewById(R.id.ll_no_curr_trip);
                LinearLayout ll_disability_action_buttons = (LinearLayout)rowView.findViewById(R.id.ll_disability_action_buttons);
                View transparent_overlay = rowView.findViewById(R.id.transparent_overlay);
                tv_no_scheduled_trips.setTypeface(BookingApplication.latoSemiBold);
                int top =0, bottom =0;
                // The heading style depends on the label text. Trip History gets gray text with a
                // 15 px top and 10 px bottom margin; any other value, including a normal trip's,
                // gets black text with 2 and 5 px.
                if (trip.lableValue.trim().equalsIgnoreCase("Trip History")) {

                    tv_listLable.setTextColor(getResources().getColor(R.color.gray_disabled));
                    top =15;
                    bottom =10;

                } else {

                    tv_listLable.setTextColor(getResources().getColor(R.color.black));
                    top =2;
                    bottom =5;

                }
                RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                llParams.setMargins(0, top, 0, bottom);
                tv_listLable.setLayoutParams(llParams);
                tv_listLable.setGravity(Gravity.CENTER);
                tv_listLable.setText(trip.lableValue);
                tv_listLable.setTypeface(BookingApplication.latoSemiBold);

                if (trip.isLabel) {

                    rl_trip_layout.setVisibility(View.GONE);
                    // The no-upcoming-trip panel appears only on the label at position 0, and only
                    // when the server reported zero current rides.
                    if(BookingApplication.unPerformedTripsCount == 0 && position ==0) //To show no upcoming trip
                        ll_no_curr_trip.setVisibility(View.VISIBLE);
                    else
                        ll_no_curr_trip.setVisibility(View.GONE);

                } else {

                    rl_trip_layout.setVisibility(View.VISIBLE);
                    ll_no_curr_trip.setVisibility(View.GONE);

                }

                TextView tv_time = (TextView) rowView.findViewById(R.id.tv_time);
                TextView tv_date = (TextView) rowView.findViewById(R.id.tv_date);
                TextView tv_from = (TextView) rowView.findViewById(R.id.tv_from);
                TextView tv_pu = (TextView) rowView.findViewById(R.id.tv_pu_label);
                TextView tv_do = (TextView) rowView.findViewById(R.id.tv_do_label);
                tv_from.setTypeface(BookingApplication.latoMedium);
                TextView tv_to = (TextView) rowView.findViewById(R.id.tv_to);
                TextView tv_edit = (TextView) rowView.findViewById(R.id.tv_trip_edit);
                TextView tv_cancel = (TextView) rowView.findViewById(R.id.tv_trip_delete);
                TextView tv_trip_status = (TextView) rowView.findViewById(R.id.tv_trip_status);
                TextView tv_trip_pay = (TextView) rowView.findViewById(R.id.tv_trip_Pay);
                tv_to.setTypeface(BookingApplication.latoMedium);
                ImageView ic_tripStatus = (ImageView) rowView.findViewById(R.id.iv_status_icon);
                ImageView ic_trip_pay = (ImageView) rowView.findViewById(R.id.iv_pay_status_icon);
                ImageView iv_cancel = (ImageView) rowView.findViewById(R.id.iv_delete_icon);
                ImageView iv_edit = (ImageView) rowView.findViewById(R.id.iv_edit_icon);
                CircleImageView pickupPointer = rowView.findViewById(R.id.iv_pick_pointer);
                CircleImageView destinationPointer = rowView.findViewById(R.id.iv_drop_pointer);
                TextView tv_trip_id = (TextView) rowView.findViewById(R.id.tv_bookingID);

                // The text-button layout applies when the menu status is 1, or when it is 2 and
                // both accessibility and touch exploration are on. Any other case uses the icon
                // layout.
                if(BookingApplication.VisuallyImpariedMenuStatus != 1 && (BookingApplication.VisuallyImpariedMenuStatus != 2 || !BookingApplication.am.isEnabled() || !BookingApplication.am.isTouchExplorationEnabled())){
                    ll_disability_action_buttons.setVisibility(View.GONE);
                    tv_pu.setVisibility(View.GONE);
                    tv_do.setVisibility(View.GONE);

                    pickupPointer.setVisibility(View.VISIBLE);
                    destinationPointer.setVisibility(View.VISIBLE);
                    ic_tripStatus.setVisibility(View.VISIBLE);
                    iv_edit.setVisibility(View.VISIBLE);

                    // The pay icon shows unless the pay status is empty or NoPayment.
                    if(!trip.TripPayStatus.isEmpty() && !trip.TripPayStatus.equalsIgnoreCase(Trip.PayStatus.NoPayment.toString()))
                        ic_trip_pay.setVisibility(View.VISIBLE);
                    else
                        ic_trip_pay.setVisibility(View.GONE);

                    iv_cancel.setVisibility(View.VISIBLE);
                }else{
                    ll_disability_action_buttons.setVisibility(View.VISIBLE);
                    tv_pu.setVisibility(View.VISIBLE);
                    tv_do.setVisibility(View.VISIBLE);

                    iv_cancel.setVisibility(View.GONE);
                    iv_edit.setVisibility(View.GONE);
                    ic_trip_pay.setVisibility(View.GONE);
                    ic_tripStatus.setVisibility(View.GONE);
                    pickupPointer.setVisibility(View.GONE);
                    destinationPointer.setVisibility(View.GONE);

                    if(!trip.TripPayStatus.isEmpty() && !trip.TripPayStatus.equalsIgnoreCase(Trip.PayStatus.NoPayment.toString()))
                        tv_trip_pay.setVisibility(View.VISIBLE);
                    else
                        tv_trip_pay.setVisibility(View.GONE);

                }

                // Maps the pay status to an icon, a label and a spoken description. Only
                // Not_Paid_Enabled gets the enabled icon and a description inviting payment.
                if (trip.TripPayStatus.equalsIgnoreCase(Trip.PayStatus.NoPayment.toString())) {
                    ic_trip_pay.setImageResource(R.drawable.not_paid_disabled);
                    tv_trip_pay.setText("Not Paid");
                    ic_trip_pay.setContentDescription("Trip Not Paid");
                    tv_trip_pay.setContentDescription("Trip Not Paid");
                } else if (trip.TripPayStatus.equalsIgnoreCase(Trip.PayStatus.Not_Paid_Disabled.toString())) {
                    ic_trip_pay.setImageResource(R.drawable.not_paid_disabled);
                    tv_trip_pay.setText("Pay");
                    ic_trip_pay.setContentDescription("Trip Not Paid");
                    tv_trip_pay.setContentDescription("Trip Not Paid");
                } else if (trip.TripPayStatus.equalsIgnoreCase(Trip.PayStatus.Not_Paid_Enabled.toString())) {
                    ic_trip_pay.setImageResource(R.drawable.not_paid_enabled);
                    tv_trip_pay.setText("Pay");
                    ic_trip_pay.setContentDescription("click to pay for trip");
                    tv_trip_pay.setContentDescription("click to pay for trip");
                } else if (trip.TripPayStatus.equalsIgnoreCase(Trip.PayStatus.Already_Paid.toString())) {
                    ic_trip_pay.setImageResource(R.drawable.already_paid);
                    tv_trip_pay.setText("Paid");
                    ic_trip_pay.setContentDescription("Trip already Paid");
                    tv_trip_pay.setContentDescription("Trip already Paid");
                }

                // Both pay views act only for Not_Paid_Enabled. They open confirmation 70 with the
                // service ID as extraInfo.
                ic_trip_pay.setOnClickListener(v -> {
                    if (trip.TripPayStatus.equalsIgnoreCase(Trip.PayStatus.Not_Paid_Enabled.toString())) {
                        showCustomDialog(70, "Alert!", "Do you want to pay Trip# " + trip.ConfirmNumber + " from your wallet?", 0, true, trip.iServiceID);
                    }
                });

                tv_trip_pay.setOnClickListener(v -> {
                    if (trip.TripPayStatus.equalsIgnoreCase(Trip.PayStatus.Not_Paid_Enabled.toString())) {
                        showCustomDialog(70, "Alert!", "Do you want to pay Trip# " + trip.ConfirmNumber + " from your wallet?", 0, true, trip.iServiceID);
                    }
                });
                // When cancelling is allowed, the accessible modes show the text button and the
                // others show the icon. When it is not allowed, both are hidden.
                if(trip.cancelBookingAllowed){
                    if(BookingApplication.VisuallyImpariedMenuStatus == 1 || (BookingApplication.VisuallyImpariedMenuStatus == 2 && BookingApplication.am.isEnabled()))
                        tv_cancel.setVisibility(View.VISIBLE);
                    else
                        iv_cancel.setVisibility(View.VISIBLE);
                }else {
                    iv_cancel.setVisibility(View.GONE);
                    tv_cancel.setVisibility(View.GONE);
                }

                if(trip.editBookingAllowed){
                    if(BookingApplication.VisuallyImpariedMenuStatus == 1 || (BookingApplication.VisuallyImpariedMenuStatus == 2 && BookingApplication.am.isEnabled()))
                        tv_edit.setVisibility(View.VISIBLE);
                    else
                        iv_edit.setVisibility(View.VISIBLE);
                }else {
                    iv_edit.setVisibility(View.GONE);
                    tv_edit.setVisibility(View.GONE);
                }

                tv_trip_id.setTypeface(BookingApplication.latoBold);
                tv_time.setTypeface(BookingApplication.latoBold);
                TextView listText = (TextView) rowView.findViewById(R.id.trip_list_item_note);//This note also contains text for trip state NoShowReq
                listText.setTextColor(getResources().getColor(BookingApplication.theme_color));
                listText.setVisibility(View.INVISIBLE);

                iv_cancel.setOnClickListener(view -> {

                    // extraInfo joins the confirmation number and TSP ID with a hyphen, so trip
                    // 1234 at TSP 7 gives 1234-7, which reason 60 passes to deleteTrip.
                    showCustomDialog(60, "Trip Cancellation", trip.CancelMsg, 0,true, trip.ConfirmNumber+"-"+trip.TSPID);
                });
                tv_cancel.setOnClickListener(view -> {

                    showCustomDialog(60, "Trip Cancellation", trip.CancelMsg, 0,true, trip.ConfirmNumber+"-"+trip.TSPID);
                });

                // A non-empty server Message blocks editing and is shown instead. An empty one
                // opens the reservation screen in edit mode for this trip.
                View.OnClickListener editListener = view ->{

                    if(trip.Message.length() > 0)
                        showCustomDialog(-1, "Alert!", trip.Message, 0, false, "");
                    else{
                        BookingApplication.showTripReservationScreen(true, trip.ConfirmNumber, trip.TSPID);
                    }
                };
                iv_edit.setOnClickListener(editListener);
                tv_edit.setOnClickListener(editListener);

                // spoken status appended to the pickup time description
                String statusDescription;
                // Trip states are compared case-insensitively with Trip.Status names. Each branch
                // sets the icon and the two status texts, and the spoken description is added to
                // the pickup time's content description. Signature states set only the icon.
                if (trip.state.equalsIgnoreCase(Trip.Status.DROPPED.toString())) {
                    ic_tripStatus.setImageResource(BookingApplication.icon_trip_completed);
                    listText.setText("Completed");
                    tv_trip_status.setText("Completed");
                    statusDescription = "Trip status, Completed";
                } else if (trip.state.equalsIgnoreCase(Trip.Status.CANCELLED.toString())) {
                    ic_tripStatus.setImageResource(BookingApplication.icon_trip_canceled);
                    listText.setText("Canceled");
                    tv_trip_status.setText("Canceled");
                    statusDescription = "Trip status, Cancelled";
                }else if (trip.state.equalsIgnoreCase(Trip.Status.NOSHOW.toString())) {
                    ic_tripStatus.setImageResource(BookingApplication.icon_trip_no_show);
                    listText.setText("No-show");
                    tv_trip_status.setText("No-show");
                    statusDescription = "Trip status, NOSHOW";
                } else if (trip.state.equalsIgnoreCase(Trip.Status.IRTPU.toString())) {
                    ic_tripStatus.setImageResource(BookingApplication.icon_trip_driver);
                    listText.setText("Driver is on his way!");
                    tv_trip_status.setText("Driver is on his way!");
                    statusDescription = "Driver is on his way to pickup";

                }else if (trip.state.equalsIgnoreCase(Trip.Status.CALLOUT.toString())) {
                    ic_tripStatus.setImageResource(BookingApplication.icon_trip_at_location);
                    listText.setText("Driver calling out!");
                    tv_trip_status.setText("Driver calling out!");
                    statusDescription = "Driver calling out";

                } else if(trip.state.equalsIgnoreCase(Trip.Status.IRTDO.toString()) || trip.state.equalsIgnoreCase(Trip.Status.PICKEDUP.toString())){

                    ic_tripStatus.setImageResource(BookingApplication.icon_trip_pickedup);
                    listText.setText("Picked up!");
                    tv_trip_status.setText("Picked up!");
                    statusDescription = "Trip is in picked up state";

                } else if (trip.state.equalsIgnoreCase(Trip.Status.NOSHOWREQ.toString())) {
                    ic_tripStatus.setImageResource(BookingApplication.icon_trip_driver);
                    listText.setText("No-show requested");
                    tv_trip_status.setText("No-show requested");
                    statusDescription = "No show requested by driver";

                } else if (trip.state.equalsIgnoreCase(Trip.Status.SCHEDULED.toString())) {
                    ic_tripStatus.setImageResource(BookingApplication.icon_trip_scheduled);
                    listText.setText("Scheduled");
                    tv_trip_status.setText("Scheduled");
                    statusDescription = "Trip status, Scheduled";

                }else if (trip.state.equalsIgnoreCase(Trip.Status.HOLDSIGREQD.toString()) || trip.state.equalsIgnoreCase(Trip.Status.SALESIGREQD.toString())) {
                    ic_tripStatus.setImageResource(R.drawable.signature);
                    statusDescription = "";

                }
                else if (trip.state.equalsIgnoreCase(Trip.Status.TRIPOFFERED.toString())
                        || trip.state.equalsIgnoreCase(Trip.Status.ACCEPTED.toString())
                        || trip.state.equalsIgnoreCase(Trip.Status.TSPACCEPTED.toString())
                        || trip.state.equalsIgnoreCase(Trip.Status.ASSIGNED.toString())
                        || trip.state.equalsIgnoreCase(Trip.Status.DISPATCHED.toString())) {
                    ic_tripStatus.setImageResource(BookingApplication.icon_trip_scheduled);
                    // Among the five offered-to-dispatched states, only ACCEPTED shows an accepted
                    // text. The other four show pending assignment with the status Scheduled, yet
                    // all five are spoken as accepted.
                    if (trip.state.equalsIgnoreCase(Trip.Status.ACCEPTED.toString())) {
                        listText.setText("Driver accepted.");
                        tv_trip_status.setText("Accepted.");
                    } else {
                        listText.setText("Pending driver assignment.");
                        tv_trip_status.setText("Scheduled");
                    }
                    statusDescription = "Trip status, accepted";

                } else {
                    ic_tripStatus.setImageResource(R.drawable.icon_unknown);
                    tv_trip_status.setText("Unknown");
                    statusDescription = "Unknown Trip state";

                }

                // The visible time reads as date - time. The spoken form uses the date format
                // without a dash and adds the status description.
                String mTimeDate = BookingApplication.dateFormat.format(trip.PUDateTime.getTime()) + " - "
                        + BookingApplication.timeFormat.format(trip.PUDateTime.getTime());
                tv_time.setText(mTimeDate);
                tv_time.setContentDescription("Pickup Date, " + BookingApplication.dateFormatwithoutdash.format(trip.PUDateTime.getTime()) + "   " + BookingApplication.timeFormat.format(trip.PUDateTime.getTime())
                        + " , "+statusDescription);
                tv_date.setText(BookingApplication.dateFormat.format(trip.PUDateTime.getTime()));
                tv_from.setText(trip.PUaddress);
                // The drop-off address shows only when its latitude is above zero. A latitude of
                // 0, or a negative one such as -33.8, leaves it blank.
                tv_to.setText((trip.DOlat > 0 ? trip.DOaddress : ""));
                tv_trip_id.setText("Trip# "+trip.ConfirmNumber);
                // The confirmation number is passed through ReplaceAfterEveryCharacter for its
                // spoken form.
                tv_trip_id.setContentDescription("Trip# "+BookingApplication.ReplaceAfterEveryCharacter(trip.ConfirmNumber));
                rowView.setTag(trip.ConfirmNumber);
                if (trip.isLabel) {
                    rowView.setOnClickListener(null);
                } else {

                    // A tap first closes an open menu. Otherwise, signature states open the
                    // signature screen with the estimated cost, and cancelled or no-show trips do
                    // nothing. Every other state opens tracking, or shows the ETA message when one
                    // is set, and announces tracking unless the trip is dropped.
                    rowView.setOnClickListener(view -> {

                        if (overlay_menu != null && overlay_menu.getVisibility() == View.VISIBLE) {

                            overlay_menu.setVisibility(View.GONE);

                        }else{

                            if (trip.state.equalsIgnoreCase(Trip.Status.HOLDSIGREQD.toString())
                                    || trip.state.equalsIgnoreCase(Trip.Status.SALESIGREQD.toString())) {
                                BookingApplication.showSignatureScreen(trip.estimatedCost);

                            } else if (trip.state.equalsIgnoreCase(Trip.Status.CANCELLED.toString()) || trip.state.equalsIgnoreCase(Trip.Status.NOSHOW.toString())) {
                                // no action for cancelled or no-show trips
                            } else {
                                if(trip.vBookingAppETAScreenMsg.isEmpty())
                                    BookingApplication.showTrackingScreen(trip, AccessTripList.this);
                                else
                                    showCustomDialog(-1, "Alert!", trip.vBookingAppETAScreenMsg, 0, false, "");
                                if(!trip.state.equalsIgnoreCase(Trip.Status.DROPPED.toString())) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                        layout_trips.announceForAccessibility("Vehicle Tracking");
                                }
                            }

                        }

                    });

                }
                // Live regions are turned off so that redrawing rows every 30 seconds does not
                // produce spoken updates.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){

                    tv_trip_id.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_NONE);
                    tv_to.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_NONE);
                    tv_from.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_NONE);
                    tv_date.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_NONE);
                    tv_time.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_NONE);

                    listText.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_NONE);
                    tv_listLable.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_NONE);
                    rowView.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_NONE);


                }

                // Finished trips (cancelled, no-show, dropped) get the transparent overlay; all
                // others have it removed.
                if(trip.state.equalsIgnoreCase(Trip.Status.CANCELLED.toString()) || trip.state.equalsIgnoreCase(Trip.Status.NOSHOW.toString()) || trip.state.equalsIgnoreCase(Trip.Status.DROPPED.toString()))
                    transparent_overlay.setVisibility(View.VISIBLE);
                else
                    transparent_overlay.setVisibility(View.GONE);
            }

            return rowView;
        }


    }
    /**
     * From API 23, collects every listed permission not yet granted and requests them in one call
     * with REQUESTINGALLPERMISSIONS, returning false. It returns true when nothing is missing or
     * the API is older.
     */
    private boolean requestMultiplePermissionsAndContinue() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            List<String> manifestPermissions = new ArrayList<>();
            List<String> permissions = new ArrayList<>();
            manifestPermissions.add(Manifest.permission.ACCESS_WIFI_STATE);
            manifestPermissions.add(Manifest.permission.ACCESS_NETWORK_STATE);

            manifestPermissions.add(Manifest.permission.BLUETOOTH_SCAN);
            manifestPermissions.add(Manifest.permission.BLUETOOTH_ADMIN);
            manifestPermissions.add(Manifest.permission.BLUETOOTH);

            for (String permission : manifestPermissions) {

                if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                    permissions.add(permission);

            }

            if (!permissions.isEmpty()) {

                ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), REQUESTINGALLPERMISSIONS);
                return false;

            }

        }



        return true;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK is handled. If the user refuses, nothing happens here, and because
        // oneTime is already false no later scan asks again.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                // The adapter has no scanner while Bluetooth is off, so it is fetched now.
                bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
                BookingApplication.beacons.clear();
                scanLeDevice();
            }
        }
    }
    /**
     * Location counts as on when either the GPS or the network provider is enabled. If neither is,
     * the location settings screen opens directly, without a dialog.
     */
    public void checkGpsSwitch(){
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        boolean isEnabled = (isGPSEnabled || isNetworkEnabled);
        if(!isEnabled){
            showLocationSettings();
        }
    }

    public void showLocationSettings(){
        Intent intent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    /**
     * From API 23 onward, shows the rationale dialog without a cancel button. Its OK issues the
     * request. On older APIs nothing is shown.
     */
    public void requestLocationPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                showCustomDialog(PERMISSION_REQUEST_COARSE_LOCATION, "This app needs location access", "Please grant location access so Access app can detect beacons.", 0, false, "");

            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permission[], int[] grantResults) {
        switch (requestCode) {
            case REQUESTINGALLPERMISSIONS:

                Boolean ismissedPermission = false;
                // isPermissionsGranted is overwritten for each entry, so it ends up holding the
                // result of the last entry other than GET_ACCOUNTS. GET_ACCOUNTS always counts as
                // granted.
                for (int i = 0; i < permission.length; i++) {
                    if (permission[i].equals(Manifest.permission.GET_ACCOUNTS)) {

                        isPermissionsGranted = true;

                    } else {

                        isPermissionsGranted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                        if (!isPermissionsGranted)
                            ismissedPermission = true;
                    }
                }

                break;
            case PERMISSION_REQUEST_COARSE_LOCATION:
                // An empty result array, which can occur when the request is interrupted, is
                // treated as a denial and shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("Permission Granted","coarse location permission granted");
                    checkGpsSwitch();
                    BookingApplication.beacons.clear();
                    scanLeDevice();

                } else {
                    BookingApplication.showCustomToast(0, "Since location access has not been granted, this app will not be able to discover beacons.", false);

                }
                break;
        }

    }

    /**
     * Routes every API reply handled by this screen by api_code. manualRefresh, the 30-second
     * fetch, and the UpdateTripStatus and checkSIGAvailability calls below all deliver here. Any
     * exception not caught inside a case shows its message and ends the process with
     * System.exit(0).
     */
    @Override
    public void callbackResponseReceived(final int api_code, Activity activity, JSONObject jsonResponse, List<Address> addresses, boolean success) {
        try {
                switch (api_code) {
                    // Codes 20, 15 and 27 only start their follow-up call, whatever the success
                    // flag is.
                    case 20:
                        BookingApplication.sendRegistrationIdToBackend();
                        break;
                    case 15:
                        BookingApplication.getCCProfiles(this);
                        break;
                    case 27:
                        BookingApplication.listPromotions();
                        break;
                    case 50:
                        try {
                            String message="";
                            // A non-empty time-window message stops the flow and shows
                            // TimeWindowViolationHeader with it. Otherwise the address list and
                            // its defaults are parsed, and any failure, including a bad server
                            // date, shows the generic alert.
                            if(jsonResponse.has("TimeWindowViolationMessage"))
                                message=jsonResponse.getString("TimeWindowViolationMessage");
                            if(!message.equals("")){
                                showCustomDialog(-1,jsonResponse.getString("TimeWindowViolationHeader"), message, 0, false, "");
                                return;
                            }
                            BookingApplication.LoginURL = jsonResponse.has("LoginURL")?jsonResponse.getString("LoginURL"):"";
                            JSONArray jsonARRAY = jsonResponse.getJSONArray("AddressesList");
                            String DefaultPCASpaceType = jsonResponse.has("DefaultPCASpaceType")?jsonResponse.getString("DefaultPCASpaceType"):"";
                            String DefaultPassengerSpaceType = jsonResponse.has("DefaultPassengerSpaceType")?jsonResponse.getString("DefaultPassengerSpaceType"):"";
                            boolean HidePCA= jsonResponse.has("HidePCA") && jsonResponse.getBoolean("HidePCA");
                            BookingApplication.server_date_time.setTime(BookingApplication.newFormat.parse(jsonResponse.getString("CurrentTSPServerDateTime"))); // Get the server date and time
                            BookingApplication.InstructionExtraInfo = jsonResponse.has("InstructionExtraInfo")?jsonResponse.getString("InstructionExtraInfo"):"";
                            BookingApplication.ExistingBookingMessage = jsonResponse.has("ExistingBookingMessage")?jsonResponse.getString("ExistingBookingMessage"):""; // Contains existing booking messages
                            BookingApplication.recents.clear();
                            if (jsonARRAY != null)
                                for (int i = 0; i < jsonARRAY.length(); i++) {

                                    AccessAddress addressObj = new AccessAddress();
                                    addressObj.fromJson(jsonARRAY.getJSONObject(i), DefaultPCASpaceType, DefaultPassengerSpaceType, HidePCA);
                                    // A recent address takes the caption of the first favorite
                                    // with the same AddressID.
                                    for (AccessAddress a : BookingApplication.favorites) {
                                        if (addressObj.getAddressID().equals(a.getAddressID())) {
                                            addressObj.setCaption(a.getCaption());
                                            break;
                                        }
                                    }
                                    BookingApplication.recents.add(addressObj);
                                }
                            BookingApplication.showTripReservationScreen(false, "", "");
                        } catch (Exception e) {
                            showCustomDialog(-1, "Alert!", "Unable to get rider addresses at the moment. Please try again.", 0, false, "");
                            e.printStackTrace();
                        }
                        break;
                    // A successful delete returns a token that is polled through code 61. A
                    // success without a token shows responseMessage, and a failure shows
                    // ReasonPhrase.
                    case 60:
                        if (success) {
                            TokenIDToTrack =jsonResponse.has("TokenIDToTrack")?jsonResponse.getString("TokenIDToTrack"):"";
                            if(TokenIDToTrack.equals("")){
                                showCustomDialog(-1, "Alert!", jsonResponse.getString("responseMessage"), 0, false, "");
                                return;
                            }
                            if (!BookingApplication.customProgressDialog.isShowing())
                                BookingApplication.showCustomProgress(BookingApplication.callerContext, "Please wait", false);
                            BookingApplication.GetASIDeleteTripStatus(TokenIDToTrack, this);

                        } else {
                            showCustomDialog(-1, "Alert!", jsonResponse.getString("ReasonPhrase"), 0, false, "");
                        }
                        break;

                    // Status expired shows the message and closes progress. Status wait polls
                    // again after 3000 ms using a new Timer, and the call is run on the UI thread;
                    // this repeats until another status arrives. Status ok shows dialog 12, whose
                    // OK refetches trips. Any other status does nothing.
                    case 61:
                        if (success) {
                            try {
                                if (jsonResponse.getString("Status").equalsIgnoreCase("expired")) {
                                    Log.d("DELETE_TRIP_TRACK", jsonResponse.toString());
                                    showCustomDialog(-1, "Alert!", jsonResponse.getString("responseMessage"), 0, false, "");
                                    if (BookingApplication.customProgressDialog.isShowing())
                                        BookingApplication.customProgressDialog.dismiss();
                                    return;
                                } else if (jsonResponse.getString("Status").equalsIgnoreCase("wait")) {
                                    if (!BookingApplication.customProgressDialog.isShowing())
                                        BookingApplication.showCustomProgress(BookingApplication.callerContext, "Please wait", false);
                                    Timer t = new Timer();

                                    t.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            runOnUiThread(() -> {

                                                if (!BookingApplication.customProgressDialog.isShowing())
                                                    BookingApplication.showCustomProgress(BookingApplication.callerContext, "Please wait", false);
                                                BookingApplication.GetASIDeleteTripStatus(TokenIDToTrack, AccessTripList.this);
                                            });
                                        }
                                    }, 3000);

                                    return;
                                } else if (jsonResponse.getString("Status").equalsIgnoreCase("ok")) {
                                    if (BookingApplication.customProgressDialog.isShowing())
                                        BookingApplication.customProgressDialog.dismiss();

                                    Log.d("DELETE_TRIP_TRACK", jsonResponse.toString());
                                    showCustomDialog(12, "Alert!", jsonResponse.getString("responseMessage"), 0, false, "");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            showCustomDialog(-1, "Alert!", jsonResponse.getString("ReasonPhrase"), 0, false, "");
                        }
                        break;


                    // Wallet reply: progress is closed first. A Fault shows ReasonPhrase and
                    // returns. Otherwise any Message is shown.
                    case 70:
                        try {
                            if (BookingApplication.customProgressDialog.isShowing())
                                BookingApplication.customProgressDialog.dismiss();
                            if (jsonResponse.has("Fault") && jsonResponse.getBoolean("Fault")) {

                                BookingApplication.showCustomProgress(this, "Please wait", true);
                                showCustomDialog(111, "Alert!", jsonResponse.getString("ReasonPhrase"), 0, false, "");

                                return;

                            } else if (jsonResponse.has("IsSuccess") && jsonResponse.getBoolean("IsSuccess")) {
                                BookingApplication.showCustomProgress(this, "Please wait", true);
                            }

                            if (jsonResponse.has("Message")) {
                                showCustomDialog(111, "Alert!", jsonResponse.getString("Message"), 0, false, "");
                            }

                        } catch (Exception e) {
                            Log.d("Reason: ", "exception");
                            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            System.exit(0);
                        }
                        break;

                    // When navigation is available, current latitude and longitude are sent to
                    // NotifySIGofNavigation as strings.
                    case 68:
                        if (jsonResponse.has("isSIGNavigationAvailable") && jsonResponse.getBoolean("isSIGNavigationAvailable"))
                            BookingApplication.NotifySIGofNavigation(String.valueOf(BookingApplication.currentLatLong.latitude), String.valueOf(BookingApplication.currentLatLong.longitude));

                        break;

                    // Trip-list reply. The list is parsed only on success, but the screen, outage
                    // icon and beacon scan are refreshed in every case. The beacon and drop-off
                    // checks run only when current rides exist.
                    case 12:
                        try {
                            if (fetchTripListAutomaticly && BookingApplication.customProgressDialog.isShowing())
                                BookingApplication.customProgressDialog.dismiss();

                            if (success) {

                                handleCustomerRides(jsonResponse);

                            }

                            if (BookingApplication.unPerformedTripsCount > 0) {
                                trips_adapter.notifyDataSetChanged();
                                pullToRefresh.setRefreshing(false);
                                if (BookingApplication.customProgressDialog.isShowing())
                                    BookingApplication.customProgressDialog.dismiss();
                                // Favorites are loaded once per app run, after the first reply
                                // that contains current rides.
                                if(!BookingApplication.ridesFetched){
                                    BookingApplication.ridesFetched=true;
                                    BookingApplication.getFavorites();
                                }
                                for(Trip trip : BookingApplication.recentTrips) {
                                    if(trip.state.equalsIgnoreCase(Trip.Status.IRTDO.toString()) || trip.state.equalsIgnoreCase(Trip.Status.PICKEDUP.toString())){
                                        // -15 marks the distance as unknown and fails the range
                                        // check. A trip in IRTDO or PICKEDUP state counts as
                                        // arriving when it is 0 to 249 meters from its drop-off
                                        // point.
                                        int distance=-15;
                                        if(BookingApplication.currentLatLong!=null) {
                                            distance = BookingApplication.calculateDistanceInMeters(BookingApplication.mCurrentLocation.getLatitude(), BookingApplication.mCurrentLocation.getLongitude(), trip.DOlat, trip.DOlong);
                                        }

                                        if (distance > -1 && distance < 250) {
                                            String serviceID = trip.iServiceID;
                                            // Sixty seconds later, on the Timer thread, DROPPED is
                                            // sent unless statusSentForDropOff already holds this
                                            // service ID. Every reply that finds the trip in range
                                            // schedules another timer, but the map keeps it to one
                                            // update per service ID.
                                            new Timer().schedule(new TimerTask(){
                                                @Override
                                                public void run(){
                                                    if (!BookingApplication.statusSentForDropOff.containsKey(serviceID)) {
                                                        BookingApplication.statusSentForDropOff.put(serviceID, "yes");
                                                        BookingApplication.UpdateTripStatus(serviceID, Trip.Status.DROPPED.toString(), AccessTripList.this::callbackResponseReceived);
                                                        trip.state = Trip.Status.DROPPED.toString();
                                                        BookingApplication.checkSIGAvailability(String.valueOf(BookingApplication.currentLatLong.latitude), String.valueOf(BookingApplication.currentLatLong.longitude), AccessTripList.this::callbackResponseReceived);
                                                    }

                                                }
                                            }, 60000);

                                        }
                                    }else if(trip.BLEInformation != null && !trip.BLEInformation.equalsIgnoreCase("") && BookingApplication.beacons.containsKey(trip.BLEInformation)) {
                                        if(trip.state.equalsIgnoreCase(Trip.Status.ACCEPTED.toString()) || trip.state.equalsIgnoreCase(Trip.Status.TSPACCEPTED.toString()) || trip.state.equalsIgnoreCase(Trip.Status.IRTPU.toString()) || trip.state.equalsIgnoreCase(Trip.Status.ASSIGNED.toString()) || trip.state.equalsIgnoreCase(Trip.Status.DISPATCHED.toString())){
                                            Date currentDate = new Date();
                                            // Minutes until pickup, truncated toward zero. 29.9
                                            // minutes gives 29 and qualifies, 30.5 gives 30 and
                                            // does not. A pickup time already past gives a
                                            // negative value, which also qualifies.
                                            int diff = (int)((trip.PUDateTime.getTime().getTime() - currentDate.getTime())/60000);
                                            if(diff<30 && !BookingApplication.shownTripsForUUID.containsKey(trip.ConfirmNumber)) {
                                                BookingApplication.shownTripsForUUID.put(trip.ConfirmNumber, trip.BLEInformation);
                                                // extraInfo is vehNo^0^BLEInformation for the -700
                                                // walking-guidance prompt. ATLOCATION is posted and
                                                // set locally at once, and the pickup counter starts
                                                // at 0.
                                                showCustomDialog(-700, "Alert!", "Your vehicle is nearby. Press OK to start walking guidance.", 0, true, trip.vehNo+"^0^" + trip.BLEInformation);
                                                BookingApplication.UpdateTripStatus(trip.iServiceID, Trip.Status.ATLOCATION.toString(), this::callbackResponseReceived);
                                                trip.state = Trip.Status.ATLOCATION.toString();
                                                BookingApplication.tripForAutoPickUp.put(trip.ConfirmNumber, 0);
                                            }

                                        }else if(trip.state.equalsIgnoreCase(Trip.Status.ATLOCATION.toString()) || trip.state.equalsIgnoreCase(Trip.Status.CALLOUT.toString())){
                                            BookingApplication.shownTripsForUUID.put(trip.ConfirmNumber, trip.BLEInformation);

                                            // Each reply that finds the beacon closer than 10
                                            // raises the counter, and a farther reading resets it
                                            // to 0. Starting from 0, the third close reply in a
                                            // row reaches 3 and sends PICKEDUP once per service
                                            // ID. An absent entry starts at 0.
                                            if(BookingApplication.beacons.get(trip.BLEInformation).getDistance()<10) {

                                                int tries = 0;
                                                if(BookingApplication.tripForAutoPickUp.containsKey(trip.ConfirmNumber))
                                                    tries = BookingApplication.tripForAutoPickUp.get(trip.ConfirmNumber) + 1;
                                                if(tries<3) {
                                                    BookingApplication.tripForAutoPickUp.put(trip.ConfirmNumber, tries);
                                                }else{

                                                    if(!BookingApplication.statusSentForPickUp.containsKey(trip.iServiceID)) {
                                                        BookingApplication.statusSentForPickUp.put(trip.iServiceID, "yes");
                                                        BookingApplication.UpdateTripStatus(trip.iServiceID, Trip.Status.PICKEDUP.toString(), this::callbackResponseReceived);
                                                        trip.state = Trip.Status.PICKEDUP.toString();
                                                        BookingApplication.tripForAutoPickUp.remove(trip.ConfirmNumber);
                                                    }
                                                }
                                            }else{
                                                BookingApplication.tripForAutoPickUp.put(trip.ConfirmNumber, 0);
                                            }

                                        }else if(trip.state.equalsIgnoreCase(Trip.Status.DROPPED.toString())){
                                            BookingApplication.shownTripsForUUID.remove(trip.ConfirmNumber);
                                            BookingApplication.tripForAutoPickUp.remove(trip.ConfirmNumber);
                                        }

                                    }
                                }
                            }

                            if(BookingApplication.warningMsgs.size() > 0) {
                                if(iv_tsp_outage.getVisibility() != View.VISIBLE)
                                    iv_tsp_outage.setVisibility(View.VISIBLE);
                            } else {
                                if(iv_tsp_outage.getVisibility() == View.VISIBLE) {
                                    iv_tsp_outage.setVisibility(View.GONE);
                                }
                            }

                            // Shown automatically at most once until showAutoOutage is set again,
                            // which sign-out does. It also requires this activity to be the
                            // current context.
                            if (BookingApplication.showAutoOutage && BookingApplication.warningMsgs.size() > 0 && BookingApplication.callerContext.getClass().getName().equals(AccessTripList.class.getName())) {

                                BookingApplication.showAutoOutage = false;
                                showOutageDialog(null);

                            }
                            // Because label rows count as entries, this message shows only when
                            // the list holds no rows at all.
                            if(BookingApplication.recentTrips.isEmpty())
                                tv_no_trip_booked.setVisibility(View.VISIBLE);
                            else
                                tv_no_trip_booked.setVisibility(View.GONE);

                            trips_adapter.notifyDataSetChanged();
                            // Old beacons are cleared before rescanning, so the next reply matches
                            // only devices seen after this point. If a scan is still running,
                            // scanLeDevice returns and that scan refills the map.
                            BookingApplication.beacons.clear();
                            scanLeDevice();

                        } catch (Exception e) {
                            Log.d("Reason: ", "exception");
                            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            System.exit(0);
                        }
                        break;

                }

        } catch (Exception e) {
            Log.d("Reason: ", "exception");
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            System.exit(0);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Passes the new intent to BookingApplication.handleIntent before the superclass handles
        // it.
        BookingApplication.handleIntent(this, intent);
        super.onNewIntent(intent);
    }


    public void ShowTerms(View v) {

        BookingApplication.showTermsOfUseScreen();
    }

    /**
     * Shows only the first warning, in a fixed-size dialog that cannot be cancelled. An outage
     * dialog that is already showing is dismissed and replaced. v may be null, as in the call from
     * the code-12 branch.
     */
    public void showOutageDialog(View v) {

        if(BookingApplication.warningMsgs.size() > 0) {

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final View layout = inflater.inflate(R.layout.dialog_outage, null, false);
            if (outageDialog != null) {
                if (outageDialog.isShowing()) {
                    outageDialog.dismiss();
                    outageDialog = null;
                }
            }
            outageDialog = new Dialog(this);
            outageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            outageDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
            outageDialog.getWindow().setDimAmount(0.0f);
            outageDialog.setContentView(layout);
            outageDialog.setCancelable(false);


            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            // Width is the screen width minus 180 px, and height is 26% of the screen height. A
            // 1080 x 2400 screen gives 900 x 624.
            outageDialog.getWindow().setLayout(width - 180, (int) (height * 0.26));

            Button btnClose = (Button) layout.findViewById(R.id.btn_close_access_outage);
            TextView dialog_title = (TextView) layout.findViewById(R.id.dialog_title);
            TextView dialogMessage = (TextView) layout.findViewById(R.id.dialog_msg);
            TextView btnYes = (TextView) layout.findViewById(R.id.btnYES);

            dialog_title.setText(BookingApplication.warningMsgs.get(0).title);
            dialogMessage.setText(BookingApplication.warningMsgs.get(0).msg);

            btnClose.setOnClickListener(v1 -> {

                white_overlay.setVisibility(View.GONE);
                outageDialog.dismiss();

            });
            // The second button opens the notification screen and then closes the dialog and
            // overlay.
            btnYes.setOnClickListener(v1 -> {
                BookingApplication.showNotificationScreen();
                white_overlay.setVisibility(View.GONE);
                outageDialog.dismiss();
            });

            layout_trips.announceForAccessibility("Showing Notifications");
            white_overlay.setVisibility(View.VISIBLE);
            outageDialog.show();

        }

    }

}
