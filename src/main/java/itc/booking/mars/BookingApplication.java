/*
 * Keeps the app-wide state of a ride-booking client in static fields of the Application subclass,
 * restores the rider's session from the "UserInfo" preferences in onCreate, and gives every screen
 * shared helpers. Screens set callerContext and currentCallbackListener; the navigation helpers
 * start other screens from callerContext, or from the application with a new-task flag when no
 * screen is set. Each server call builds a map of form parameters, usually starting from
 * riderParams, and goes through post, which records the listener and hands the API code to
 * HttpVolleyRequests; APIs turns that code into a URL and turns an answer's ResponseType back into
 * a code. Location comes from a GoogleApiClient connected at startup: once it is connected and
 * permission is granted, each fix refreshes currentLatLong, mCurrentLocation and currentAddress,
 * and the address is reverse-geocoded on a worker thread. Vehicle classes and beacon bookkeeping
 * are kept in a local SQLite database opened once in onCreate.
 */
package itc.booking.mars;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;

import itc.booking.mars.activites.AccessTripList;
import itc.booking.mars.activites.ActivityLogin;
import itc.booking.mars.activites.ActivityMyAddresses;
import itc.booking.mars.activites.ActivityNotifications;
import itc.booking.mars.activites.ActivityPublicTransit;
import itc.booking.mars.activites.ActivityRiderPreferences;
import itc.booking.mars.activites.ActivitySplash;
import itc.booking.mars.activites.ActivityTrackForDisabled;
import itc.booking.mars.activites.ActivityTripReservation;
import itc.booking.mars.activites.ActivityVerifyNumber;
import itc.booking.mars.activites.ActivityWeb;
import itc.booking.mars.activites.ChangeProfile;
import itc.booking.mars.activites.DetectorActivity;
import itc.booking.mars.activites.SearchAddresswithGoogle;
import itc.booking.mars.activites.WebMapsActivity;
import itc.booking.mars.models.AccessAddress;
import itc.booking.mars.models.AccessTrip;
import itc.booking.mars.models.CreditCardProfile;
import itc.booking.mars.models.NearbyVehicle;

import ralleren.mars.BuildConfig;
import ralleren.mars.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

/**
 * Application class and shared state of the app: the screen currently open (callerContext), the
 * listener that receives server answers (currentCallbackListener), the rider's session, the
 * settings sent by the server, cached lists, and the helpers every screen uses to open other
 * screens and to call the booking server through HttpVolleyRequests.
 */
public class BookingApplication extends Application {

    /**
     * Log tag used by showCustomToast when a toast is flagged as an error.
     */
    private static final String TAG = "BookingApplication";

    // Context and routing
    public static Activity callerContext;
    /**
     * post overwrites this on every call, so calls that take no listener of their own
     * (getFavorites, findMyRide, ShareLocationToDriver, sendRegistrationIdToBackend and others)
     * report to whichever listener the latest call used.
     */
    public static CallbackResponseListener currentCallbackListener;
    /**
     * Null until onCreate runs; onCreate reads the session keys riderid, pin, phone, code and lang
     * from it, and other helpers read ServerURL, AboutUsLink, TCLink and PromotionMsg. Of these
     * keys, this class itself writes only ServerURL.
     */
    public static SharedPreferences userInfoPrefs;
    /**
     * Created in onCreate with the application as its context.
     */
    public static LocalExceptions writeInDirectory;
    /**
     * Opened writable once in onCreate through BookingDBHelper and kept open for the life of the
     * process; getVehicleClassesFromDB queries it.
     */
    public static SQLiteDatabase db;
    /**
     * Always the most recent progress dialog, so showCustomProgress can dismiss it before showing
     * the next one.
     */
    public static Dialog customProgressDialog;
    /**
     * Taken from the system in onCreate; null before that.
     */
    public static AccessibilityManager am;
    /**
     * Built and connected in onCreate; startLocationUpdates does nothing until it reports being
     * connected.
     */
    public static GoogleApiClient mGoogleApiClient;
    /**
     * Set first in onCreate; serves as the Context for toasts, geocoding, permission checks and
     * screens started while no screen is registered in callerContext.
     */
    private static BookingApplication instance;
    /**
     * Guards requestLocationUpdates, so the repeated calls from onConnected and every
     * onActivityResumed register the listener only once; it is cleared when the connection is
     * suspended, so the next resume registers again.
     */
    private static boolean locationUpdatesRequested = false;
    /**
     * One listener object for the whole process, so every registration uses the same instance; it
     * passes each fix to setCurrentLocation.
     */
    private static final LocationListener locationListener = BookingApplication::setCurrentLocation;

    // App state
    public static boolean isMinimized = false;
    public static boolean showAutoOutage = true;
    public static boolean isLoggedIn = false;
    public static boolean isAutoLogin = false;
    public static boolean ridesFetched = false;
    public static boolean bShowMobilityForAllScreens = false;
    public static boolean bShowOutageImage = false;
    public static int unPerformedTripsCount = 0;
    public static String trip_type = "";

    // Session
    public static final String appID = "ACCESS_android";
    /**
     * Taken from the build configuration, so it always matches the installed version name.
     */
    public static final String appVersion = BuildConfig.VERSION_NAME;
    /**
     * Restored from the "riderid" preference in onCreate and replaced in memory by performLogin
     * and performPostActivation; riderParams reads it at the moment each request is built.
     */
    public static String rider_id = "";
    /**
     * Restored from the "pin" preference; fetchCustomerRides sends it with every ride list
     * request.
     */
    public static String password = "";
    /**
     * Restored from the "phone" preference; performLogin stores it with a "+1" prefix when the
     * number given has no "+".
     */
    public static String phoneNumber = "";
    public static String code = "";
    public static String userName = "";
    public static String marsID = "";
    /**
     * Language code restored from the "lang" preference, "en" when none is stored.
     */
    public static String selected_lang = "en";
    public static boolean bEnableEnhancedSecurity = false;
    public static String CustomerImage = "";
    public static String CustomerQRCode = "";
    public static String ProgramID = "";
    public static String LoginURL = "";
    public static String InstructionExtraInfo = "";
    public static String ExistingBookingMessage = "";

    // Server settings (API 0 and API 2)
    public static boolean bsendsms = false;
    /**
     * Sent as CompanyID by getRoutes.
     */
    public static String CompanyID = "";
    /**
     * Body text of the share sheet opened by share_App.
     */
    public static String AppShareText = "";
    public static String SupportedPaymentMethod = "";
    public static String MinLaterHours = "";
    public static int MaxLaterHours = 0;
    public static String ReferralRegistrationURL = "";
    public static boolean bShowNearbyPlaces = false;
    public static String colorScheme = "";
    public static String receiverEmail = "";
    public static String senderEmailPassword = "";
    public static String companyURL = "";
    /**
     * Used as the key passed to Places.initialize before the place search opens.
     */
    public static String PushAPIKey = "";
    public static int minStraightLineDistance = 500;
    public static int VisuallyImpariedMenuStatus = 0;
    public static String InloadAPIURL = "";
    public static String ITCMapServiceURL = "";
    public static String ITCMapServiceUserName = "";
    public static String ITCMapServicePassword = "";
    public static boolean bNewAddress = false;
    public static boolean showFavorites = false;
    public static boolean EnableOSRMReverseGeoBookingApp = false;
    public static String ServicesType = "";
    public static String SDLogsUserName = "";
    public static String SDLogsPassword = "";
    public static String WalletChargingURL = "";
    public static String WalletChargingKey = "";
    public static boolean ShowWalletCharging = false;
    public static double currentLoyaltyPoints = 0;
    public static boolean bNowServiceProvider = false;
    public static boolean bShowNewPromoDialog = false;
    public static String outage_Message = "";
    public static String outage_Title = "";
    public static final int CALCULATE_ABSOLUTE_SHORTEST_DISTANCE = 0;

    // Theme and resources
    public static int theme_color = R.color.theme_color;
    public static int font_color = R.color.font_color;
    public static int button_Background = R.drawable.button_background;
    public static int textView_Background = R.drawable.textview_background;
    public static int icon_trip_completed = R.drawable.icon_trip_completed;
    public static int icon_trip_canceled = R.drawable.icon_trip_canceled;
    public static int icon_trip_no_show = R.drawable.icon_trip_no_show;
    public static int icon_trip_driver = R.drawable.icon_trip_driver;
    public static int icon_trip_at_location = R.drawable.icon_trip_at_location;
    public static int icon_trip_pickedup = R.drawable.icon_trip_pickedup;
    public static int icon_trip_scheduled = R.drawable.icon_trip_scheduled;
    /**
     * Built-in typefaces until onCreate assigns them again; latoSemiBold is then created as a bold
     * style of the default family.
     */
    public static Typeface latoBold = Typeface.DEFAULT_BOLD;
    public static Typeface latoMedium = Typeface.DEFAULT;
    public static Typeface latoSemiBold = Typeface.DEFAULT_BOLD;

    // Dates: the server sends and parses times in these forms
    public static Calendar server_date_time = Calendar.getInstance();
    /**
     * Locale.US keeps month names and the AM/PM marker in English whatever the device language;
     * "hh" is the 12-hour clock read with "a", while inFormat1 uses the 24-hour "HH" with a
     * literal 'T'.
     */
    public static SimpleDateFormat newFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
    public static SimpleDateFormat inFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    public static SimpleDateFormat inFormat2 = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
    /**
     * Spells the month out in full, unlike dateFormat's numeric month with dashes.
     */
    public static SimpleDateFormat dateFormatwithoutdash = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);

    // Location
    public static LatLng currentLatLong;
    /**
     * Null until the first fix; ShareLocationToDriver sends coordinates only once this is set.
     */
    public static Location mCurrentLocation;
    /**
     * Starts at latitude 0, longitude 0 so its coordinates can be read before any fix arrives;
     * setCurrentLocation compares each new fix with these coordinates.
     */
    public static Address currentAddress = addressAt(0, 0);

    // Collections and caches
    public static ArrayList<Trip> recentTrips = new ArrayList<>();
    public static ArrayList<AccessAddress> favorites = new ArrayList<>();
    public static ArrayList<AccessAddress> recents = new ArrayList<>();
    public static ArrayList<Msg> warningMsgs = new ArrayList<>();
    public static HashMap<String, Beacon> beacons = new HashMap<>();
    public static HashMap<String, String> shownTripsForUUID = new HashMap<>();
    /**
     * These two maps are ConcurrentHashMaps, so they can be read and written from several threads
     * without extra locking.
     */
    public static Map<String, String> statusSentForDropOff = new ConcurrentHashMap<>();
    public static Map<String, String> statusSentForPickUp = new ConcurrentHashMap<>();
    public static HashMap<String, Integer> tripForAutoPickUp = new HashMap<>();
    public static HashMap<String, Bitmap> hashMapForImages = new HashMap<>();
    public static HashMap<String, NearbyVehicle> nearByVehicles = new HashMap<>();
    /**
     * Read by listPromotions together with activePromotions.
     */
    public static ArrayList<Promotion> promotions = new ArrayList<>();
    public static HashMap<String, String> specialPromotions = new HashMap<>();
    public static ArrayList<String> invitees = new ArrayList<>();
    /**
     * Listed by cardsText for the payment dialogs.
     */
    public static ArrayList<CreditCardProfile> ccProfiles = new ArrayList<>();
    public static ArrayList<Campaign> activePromotions = new ArrayList<>();

    /**
     * The order matters: instance and userInfoPrefs must exist before the session fields are read,
     * and the location client connects asynchronously, so onConnected may run only after onCreate
     * returns.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, because startLocationUpdates, the toast helper and the
        // navigation fallbacks all use it.
        instance = this;

        // MODE_PRIVATE keeps the file readable only by this app.
        userInfoPrefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
        writeInDirectory = new LocalExceptions(this);
        // getWritableDatabase creates the tables through BookingDBHelper.onCreate on first use, or
        // upgrades them when the version has changed.
        db = new BookingDBHelper(this).getWritableDatabase();
        am = (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);

        latoBold = Typeface.DEFAULT_BOLD;
        latoMedium = Typeface.DEFAULT;
        // Typeface.create with BOLD gives the bold style of the default family.
        latoSemiBold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);

        // Never shown: screens call isShowing() before their first showCustomProgress, which
        // replaces it with a dialog bound to the screen.
        customProgressDialog = new Dialog(this);

        // Each key falls back to an empty string, so a first launch starts with an empty session
        // and English as the language.
        rider_id = userInfoPrefs.getString("riderid", "");
        password = userInfoPrefs.getString("pin", "");
        phoneNumber = userInfoPrefs.getString("phone", "");
        code = userInfoPrefs.getString("code", "");
        selected_lang = userInfoPrefs.getString("lang", "en");

        // ProcessLifecycleOwner reports the whole app moving to and from the foreground, not
        // single screens.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleListener());

        // Location updates start once the client is connected and the location permission is
        // granted; a screen grants the permission after the app has started, so this is tried
        // again whenever a screen comes to the front.
        locationUpdatesRequested = false;
        // Only the LocationServices API is added; the client does not connect until connect() is
        // called.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        // Connection is the first moment a last-known location can be read, so
                        // updates are tried here as well as on each screen resume.
                        startLocationUpdates();
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        // Cleared so that the next startLocationUpdates call registers the
                        // listener again.
                        locationUpdatesRequested = false;
                    }
                })
                .build();
        // Asynchronous: the answer comes later through the connection callbacks.
        mGoogleApiClient.connect();

        // Of these callbacks only onActivityResumed does any work; it retries location updates in
        // case permission was granted while that screen was in front.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                startLocationUpdates();
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Local tables: vehicle classes of the affiliates (API 4) and the beacon bookkeeping of
     * BeaconInfo.
     */
    private static class BookingDBHelper extends SQLiteOpenHelper {

        /**
         * Version 1 of "MarsBooking.db"; raising the number makes onUpgrade drop both tables and
         * recreate them empty, so any stored rows are lost.
         */
        BookingDBHelper(Context context) {
            super(context, "MarsBooking.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            // Flags such as bShowNow and bShowLater are stored as INTEGER, and
            // getVehicleClassesFromDB selects rows where they equal 1.
            database.execSQL("CREATE TABLE Affiliates (AffiliateID INTEGER, AffiliateName TEXT, VehTypeID INTEGER, "
                    + "ClassID INTEGER, ClassName TEXT, COSVehImage TEXT, VehName TEXT, VehTypeImage TEXT, ADU REAL, "
                    + "MinLaterHours REAL, MaxLaterHours REAL, InitialFare REAL, CostPerUnit REAL, AddPassengerCost REAL, "
                    + "VehRateUnit TEXT, bQueuedAllowed INTEGER, bShowNow INTEGER, bShowLater INTEGER, bHailingAllowed INTEGER, "
                    + "TotalWheelChairs INTEGER, TotalCapacity INTEGER, CurrencyUnit TEXT, OtherInfo TEXT, PaymentType INTEGER, "
                    + "bPromoAllowed INTEGER, IsPassCountReq INTEGER, ClassAvailability REAL)");
            // One row per confirmation number with its hide count.
            database.execSQL("CREATE TABLE Beacons (ConfirmationNo TEXT, HideCount INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            // Upgrading discards the old data instead of migrating it, then builds the current
            // schema through onCreate.
            database.execSQL("DROP TABLE IF EXISTS Affiliates");
            database.execSQL("DROP TABLE IF EXISTS Beacons");
            onCreate(database);
        }
    }

    /**
     * An active promotion of the rider (API 27).
     */
    public class Campaign {
        /**
         * Every field starts as an empty string, so listPromotions never appends null for a field
         * the answer left out; as a non-static inner class, a Campaign can only be created through
         * a BookingApplication instance.
         */
        public String CampaignName = "";
        public String PromoCode = "";
        public String Balance = "";
        public String dtExpiry = "";
        public String PerTripAmount = "";
        public String PromoURL = "";
        public String termsOfUse = "";

        public Campaign() {
        }
    }

    /**
     * A dialog without a title and with a transparent window, showing the given view.
     */
    public static class CustomDialog extends Dialog {

        /**
         * requestWindowFeature must be called before setContentView, because Android rejects
         * window features requested after content has been added.
         */
        public CustomDialog(Context context, View content) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(content);
            // getWindow can return null, so the transparent background is set only when a window
            // exists.
            if (getWindow() != null) {
                getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
    }

    /**
     * API codes, their names and URLs. The name is also the ResponseType the server answers
     * with, and the prefix of the log file of the call.
     */
    public static class APIs {

        /**
         * The codes have gaps (11, 14, 16 and others have no entry); getApiName falls back to
         * "Api" plus the code for those.
         */
        private static final HashMap<Integer, String> apiNames = new HashMap<>();

        static {
            apiNames.put(0, "GetAppSettings");
            apiNames.put(1, "RegisterUser");
            apiNames.put(2, "Login");
            apiNames.put(3, "GetTSPEstimatedFare");
            apiNames.put(4, "GetNearbyVehicles");
            apiNames.put(5, "ResendVerificationCode");
            apiNames.put(6, "PostActivation");
            apiNames.put(7, "UpdateProfile");
            apiNames.put(8, "FetchProfile");
            apiNames.put(9, "AddUpdateFavorite");
            apiNames.put(10, "RemoveFavorite");
            apiNames.put(12, "GetCustomerRides");
            apiNames.put(13, "GetRequestStatus");
            apiNames.put(15, "GetFavorites");
            apiNames.put(17, "CancelTrip");
            apiNames.put(18, "NotifySIGofNavigation");
            apiNames.put(19, "NotifySIGofStartTrip");
            apiNames.put(20, "GetCCProfiles");
            apiNames.put(21, "DeleteCCProfile");
            apiNames.put(22, "AddCCProfile");
            apiNames.put(23, "UpdateCCProfile");
            apiNames.put(26, "SendRegistrationId");
            apiNames.put(27, "GetActivePromotions");
            apiNames.put(35, "FindMyRide");
            apiNames.put(37, "GetRoutes");
            apiNames.put(38, "SubmitRating");
            apiNames.put(40, "SendNoShowResponse");
            apiNames.put(41, "ShareLocationToDriver");
            apiNames.put(44, "AccessResetPassword");
            apiNames.put(45, "AccessValidateRegistration");
            apiNames.put(46, "AccessCreateAccount");
            apiNames.put(48, "GetCrossStreet");
            apiNames.put(50, "GetASIRiderAddresses");
            apiNames.put(51, "GetServiceAnimalsAndEquipAndSpaceReqs");
            apiNames.put(52, "GetASIRiderTypeAhead");
            apiNames.put(53, "GetASIRiderAddressDetails");
            apiNames.put(54, "GetAvailableTimeSlots");
            apiNames.put(55, "GetAvailableTimeSlotsTrackStatus");
            apiNames.put(56, "AddC2DHistory");
            apiNames.put(57, "GetLoginStatus");
            apiNames.put(58, "SaveTrip");
            apiNames.put(59, "GetASITripTrackStatus");
            apiNames.put(60, "DeleteTrip");
            apiNames.put(61, "GetASIDeleteTripStatus");
            apiNames.put(62, "GetASIBookedTripDetails");
            apiNames.put(63, "GetTimeAvailability");
            apiNames.put(64, "UpdateTripStatus");
            apiNames.put(65, "RegisterRiderFaceImage");
            apiNames.put(66, "GetServiceRequestQRCode");
            apiNames.put(68, "CheckSIGAvailability");
            apiNames.put(69, "GetUserInfo");
            apiNames.put(70, "ChargeCustomerWalletPayment");
            apiNames.put(71, "AcceptDeclineTrip");
        }

        /**
         * For example, getApiName(2) gives "Login" and getApiName(11) gives "Api11".
         */
        public static String getApiName(int apiCode) {
            String name = apiNames.get(apiCode);
            return name != null ? name : "Api" + apiCode;
        }

        public static String GetURIFor(int apiCode) {
            // The base URL is read on every call, so a URL saved through showServerSettings takes
            // effect on the next request; with no stored URL the build's SERVER_URL is used. API 2
            // goes to that base followed by "/api/Login".
            return userInfoPrefs.getString("ServerURL", BuildConfig.SERVER_URL) + "/api/" + getApiName(apiCode);
        }

        /**
         * The code of a ResponseType, or -1 when the name belongs to no API (e.g. "Fault").
         */
        public static int GetApiCalled(String responseType) {
            // A linear scan that ignores case, so "login" and "LOGIN" both return 2; the names are
            // all distinct, so at most one entry can match.
            for (Map.Entry<Integer, String> entry : apiNames.entrySet()) {
                if (entry.getValue().equalsIgnoreCase(responseType)) {
                    return entry.getKey();
                }
            }
            return -1;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Location
    // ---------------------------------------------------------------------------------------

    /**
     * Takes the last known location and asks for updates, which keep currentLatLong,
     * mCurrentLocation and currentAddress current. Nothing happens before the client is
     * connected and the location permission is granted.
     */
    private static void startLocationUpdates() {
        // Called repeatedly from onConnected and every screen resume; it returns quietly whenever
        // the client is not ready.
        if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
            return;
        }
        // Either fine or coarse location is enough; updates are skipped only when both are denied.
        if (instance.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && instance.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // The last known location can be null, for example right after boot, so it is applied
            // only when present.
            Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (location != null) {
                setCurrentLocation(location);
            }
            if (!locationUpdatesRequested) {
                // High accuracy with a 10000 ms interval asks for roughly one fix every 10
                // seconds.
                LocationRequest request = LocationRequest.create()
                        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                        .setInterval(10000);
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, request, locationListener);
                locationUpdatesRequested = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called with the last known location and with every update; the coordinates are stored at
     * once, and the street address is filled in later by the geocoding thread.
     */
    private static void setCurrentLocation(final Location location) {
        mCurrentLocation = location;
        currentLatLong = new LatLng(location.getLatitude(), location.getLongitude());
        // Exact double comparison: a fix at the very same coordinates as currentAddress starts no
        // new geocode.
        if (currentAddress.getLatitude() != location.getLatitude() || currentAddress.getLongitude() != location.getLongitude()) {
            // The coordinates-only address is set immediately, so readers see the new position
            // even before the geocoder answers.
            currentAddress = addressAt(location.getLatitude(), location.getLongitude());
            // The reverse geocode may need the network, so it runs off the main thread.
            new Thread(() -> {
                try {
                    List<Address> addresses = new Geocoder(instance, Locale.getDefault())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    // Comparing by identity drops a result for a fix that a newer fix has replaced
                    // while geocoding was running.
                    if (addresses != null && !addresses.isEmpty()
                            && mCurrentLocation == location) {
                        Address found = addresses.get(0);
                        // The geocoder's address may carry its own coordinates; overwriting them
                        // with the fix's keeps the comparison in setCurrentLocation exact, so the
                        // same fix is not geocoded twice.
                        found.setLatitude(location.getLatitude());
                        found.setLongitude(location.getLongitude());
                        currentAddress = found;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        }
    }

    /**
     * An address holding only coordinates: callers read currentAddress's latitude and longitude,
     * which Address refuses to return before they are set.
     */
    private static Address addressAt(double latitude, double longitude) {
        // Fresh Address objects report no latitude or longitude until these setters have run.
        Address address = new Address(Locale.getDefault());
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    /**
     * Location.distanceBetween writes the distance in metres into results[0]; the cast truncates,
     * so 12.9 m becomes 12.
     */
    public static int calculateDistanceInMeters(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return (int) results[0];
    }

    // ---------------------------------------------------------------------------------------
    // Navigation
    // ---------------------------------------------------------------------------------------

    private static Context currentContext() {
        // Falls back to the application when no screen is registered.
        return callerContext != null ? callerContext : instance;
    }

    /**
     * Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, so that
     * flag is added only on the fallback path.
     */
    private static void startScreen(Intent intent) {
        if (callerContext != null) {
            callerContext.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            instance.startActivity(intent);
        }
    }

    /**
     * NEW_TASK together with CLEAR_TASK removes every open screen, leaving the splash screen alone
     * in a new task.
     */
    public static void showSplashScreen() {
        Intent intent = new Intent(currentContext(), ActivitySplash.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startScreen(intent);
    }

    /**
     * clearStack closes every open screen, as after signing out.
     */
    public static void showLoginScreen(boolean clearStack) {
        // Without clearStack the login screen is pushed on top of the current screens.
        Intent intent = new Intent(currentContext(), ActivityLogin.class);
        if (clearStack) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startScreen(intent);
    }

    public static void showVerificationScreen() {
        startScreen(new Intent(currentContext(), ActivityVerifyNumber.class));
    }

    public static void showNotificationScreen() {
        startScreen(new Intent(currentContext(), ActivityNotifications.class));
    }

    /**
     * The text travels in the "MessageToShow" extra for the trip list screen to read.
     */
    public static void showTrpListScreen(String messageToShow) {
        Intent intent = new Intent(currentContext(), AccessTripList.class);
        intent.putExtra("MessageToShow", messageToShow);
        startScreen(intent);
    }

    /**
     * editTrip tells the reservation screen whether it opens an existing booking, identified by
     * confirmationNumber and companyId.
     */
    public static void showTripReservationScreen(boolean editTrip, String confirmationNumber, String companyId) {
        Intent intent = new Intent(currentContext(), ActivityTripReservation.class);
        intent.putExtra("editTrip", editTrip);
        intent.putExtra("confirmationNumber", confirmationNumber);
        intent.putExtra("companyId", companyId);
        startScreen(intent);
    }

    /**
     * Starts from the given activity rather than callerContext; the rating extras use the same
     * keys (iServiceQuality, iCleanQuality, iEtiquetteQuality, iTaxiLate, vComments) that
     * submitRating sends.
     */
    public static void showTrackingScreen(Trip trip, Activity from) {
        Intent intent = new Intent(from, ActivityTrackForDisabled.class);
        intent.putExtra("ServiceID", trip.iServiceID);
        intent.putExtra("ConfirmationNumber", trip.ConfirmNumber);
        intent.putExtra("vComments", trip.comments);
        intent.putExtra("iEtiquetteQuality", trip.etiquetteRating);
        intent.putExtra("iTaxiLate", trip.taxiLateRating);
        intent.putExtra("iCleanQuality", trip.cleanlinessRating);
        intent.putExtra("iServiceQuality", trip.serviceRating);
        from.startActivity(intent);
    }

    public static void showPublicTransitScreen() {
        startScreen(new Intent(currentContext(), ActivityPublicTransit.class));
    }

    public static void showChangeProfileScreen() {
        startScreen(new Intent(currentContext(), ChangeProfile.class));
    }

    /**
     * Opens the same ChangeProfile screen as showChangeProfileScreen.
     */
    public static void showProfileScreen() {
        startScreen(new Intent(currentContext(), ChangeProfile.class));
    }

    public static void showRiderPreferencesScreen() {
        startScreen(new Intent(currentContext(), ActivityRiderPreferences.class));
    }

    /** The calling screen gets a result (request code 97) when the camera screen closes. */
    public static void showCameraScreen() {
        // Requires callerContext to be set, since the result returns to that screen's
        // onActivityResult.
        callerContext.startActivityForResult(new Intent(callerContext, DetectorActivity.class), 97);
    }

    public static void showWebScreen(String url, String title) {
        Intent intent = new Intent(currentContext(), ActivityWeb.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startScreen(intent);
    }

    /**
     * The title is passed empty.
     */
    public static void showWebMapsScreen(String url) {
        Intent intent = new Intent(currentContext(), WebMapsActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "");
        startScreen(intent);
    }

    public static void showAboutUsScreen() {
        // The link comes from the "AboutUsLink" preference, or an empty string when none is
        // stored.
        showWebScreen(userInfoPrefs.getString("AboutUsLink", ""), "About Us");
    }

    public static void showTermsOfUseScreen() {
        // Same pattern as the About Us screen, using the "TCLink" preference.
        showWebScreen(userInfoPrefs.getString("TCLink", ""), "Terms of Use");
    }

    /**
     * The coordinates go to the address screen as the "Latitude" and "Longitude" extras.
     */
    public static void showFavoritesScreen(double latitude, double longitude) {
        Intent intent = new Intent(currentContext(), ActivityMyAddresses.class);
        intent.putExtra("Latitude", latitude);
        intent.putExtra("Longitude", longitude);
        startScreen(intent);
    }

    /**
     * Opens the place search around the given point; the chosen android.location.Address comes
     * back to the caller's onActivityResult with request code 96.
     */
    public static void SearchAddresswithGoogle(double latitude, double longitude) {
        // The place search uses the Google key of the company settings (API 0).
        Places.initialize(instance, PushAPIKey);
        // Uses callerContext directly, so the result can come back to that screen.
        Intent intent = new Intent(callerContext, SearchAddresswithGoogle.class);
        intent.putExtra("Latitude", latitude);
        intent.putExtra("Longitude", longitude);
        callerContext.startActivityForResult(intent, 96);
    }

    /**
     * Fetches the rider's active campaigns (API 27); the screen lists them with listPromotions when
     * the answer comes.
     */
    public static void showPromotions() {
        // Uses the current listener, so the calling screen must already be the registered listener
        // to receive the answer.
        post(27, riderParams(), currentCallbackListener);
    }

    /**
     * Lists the promotions the server sent (API 4) and the rider's active campaigns (API 27).
     */
    public static void listPromotions() {
        // Each promotion becomes "code - description", with a "Balance:" line only when a balance
        // is present, followed by a blank line; each campaign adds its name, code in brackets,
        // balance and expiry.
        StringBuilder text = new StringBuilder();
        for (Promotion promotion : promotions) {
            text.append(promotion.promoCode).append(" - ").append(promotion.promotionDescription);
            if (promotion.balance.length() > 0) {
                text.append("\nBalance: ").append(promotion.balance);
            }
            text.append("\n\n");
        }
        for (Campaign campaign : activePromotions) {
            text.append(campaign.CampaignName).append(" (").append(campaign.PromoCode).append(")")
                    .append("\nBalance: ").append(campaign.Balance)
                    .append("\nExpires: ").append(campaign.dtExpiry).append("\n\n");
        }
        // With nothing to list, the "PromotionMsg" preference is shown, or the fixed text when
        // that preference is empty.
        if (text.length() == 0) {
            text.append(userInfoPrefs.getString("PromotionMsg", "").length() > 0
                    ? userInfoPrefs.getString("PromotionMsg", "") : "No promotions available.");
        }
        // The trim in the message removes the blank line after the last entry.
        new AlertDialog.Builder(callerContext)
                .setTitle("Promotions")
                .setMessage(text.toString().trim())
                .setPositiveButton(R.string.OK, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Lists the rider's saved cards (API 20).
     */
    public static void showPaymentOptions(String serviceID, String amount, String promoCode, boolean bPayNow,
                                          int requestCode, boolean bAddCard, boolean bFromBooking) {
        // The dialog shows only the saved cards from cardsText, on callerContext.
        new AlertDialog.Builder(callerContext)
                .setTitle("Payment Options")
                .setMessage(cardsText())
                .setPositiveButton(R.string.OK, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Shows the payment methods the company supports, with the rider's saved cards.
     */
    public static void ShowPPV(String companyId, String supportedPaymentMethod) {
        // The supported methods text is shown as it was given, above the saved cards.
        new AlertDialog.Builder(callerContext)
                .setTitle("Payment")
                .setMessage("Supported payment methods: " + supportedPaymentMethod + "\n\n" + cardsText())
                .setPositiveButton(R.string.OK, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Gives a fixed line when ccProfiles is empty; otherwise each profile's toString on its own
     * line, with the trailing newline trimmed.
     */
    private static String cardsText() {
        if (ccProfiles.isEmpty()) {
            return "No saved cards.";
        }
        StringBuilder text = new StringBuilder();
        for (CreditCardProfile profile : ccProfiles) {
            text.append(profile.toString()).append("\n");
        }
        return text.toString().trim();
    }

    /**
     * A trip on hold for the rider's signature: shows the estimated cost to be signed for.
     */
    public static void showSignatureScreen(String estimatedCost) {
        // The cost line is added only when estimatedCost is non-empty.
        new AlertDialog.Builder(callerContext)
                .setTitle("Signature Required")
                .setMessage("Your signature is required for this trip."
                        + (estimatedCost.length() > 0 ? "\nEstimated cost: " + estimatedCost : ""))
                .setPositiveButton(R.string.OK, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Edits the server URL the API calls go to.
     */
    public static void showServerSettings(View view) {
        // The field starts with the URL currently in use, stored or from the build.
        final EditText et_server_url = new EditText(callerContext);
        et_server_url.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        et_server_url.setText(userInfoPrefs.getString("ServerURL", BuildConfig.SERVER_URL));
        new AlertDialog.Builder(callerContext)
                .setTitle("Server URL")
                .setView(et_server_url)
                .setPositiveButton(R.string.OK, (dialog, which) -> {
                    // Saved trimmed; apply updates the preferences in memory at once and writes to
                    // disk in the background, so the next GetURIFor already sees the new URL.
                    userInfoPrefs.edit().putString("ServerURL", et_server_url.getText().toString().trim()).apply();
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.Cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * The subject is the app's label and the body is AppShareText; the chooser lets the rider pick
     * the app to share with.
     */
    public static void share_App() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getApplicationName(currentContext()));
        intent.putExtra(Intent.EXTRA_TEXT, AppShareText);
        startScreen(Intent.createChooser(intent, "Share via"));
    }

    /**
     * finishAffinity closes this screen and the screens below it with the same affinity in its
     * task; clearing callerContext makes later navigation fall back to the application context.
     */
    public static void exitAPP() {
        if (callerContext != null) {
            callerContext.finishAffinity();
        }
        callerContext = null;
    }

    /**
     * Called from onNewIntent of every screen with an intent DeeplinkActivity forwarded:
     * "MessageToShow" ("text" as a toast, "text^P" in a dialog) and a link to a trip
     * (ServiceID, optionally ConfirmationNumber) that opens its tracking screen.
     */
    public static void handleIntent(Activity activity, Intent intent) {
        // A null intent is ignored, and the message and the trip link are handled independently,
        // so one intent can show a message and open tracking too.
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras != null && extras.getString("MessageToShow", "").length() > 0) {
            // The caret is escaped because split takes a regular expression; "Trip booked^P" shows
            // "Trip booked" in a dialog, while "Trip booked" alone shows a toast.
            String[] details = extras.getString("MessageToShow").split("\\^");
            // The marker is matched without case, so "p" also opens the dialog; any other marker
            // falls back to the toast.
            if (details.length > 1 && details[1].equalsIgnoreCase("P")) {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.Alert)
                        .setMessage(details[0])
                        .setPositiveButton(R.string.OK, (dialog, which) -> dialog.dismiss())
                        .show();
            } else {
                showCustomToast(Toast.LENGTH_SHORT, details[0], false);
            }
        }
        Uri data = intent.getData();
        // getQueryParameter throws for opaque URIs, so only hierarchical ones are read.
        if (data != null && data.isHierarchical()) {
            String serviceID = data.getQueryParameter("ServiceID");
            if (serviceID != null && serviceID.length() > 0) {
                // Only the service ID and confirmation number come from the link; a missing
                // ConfirmationNumber becomes an empty string.
                Trip trip = new Trip(0, 0, "", 0, 0);
                trip.iServiceID = serviceID;
                String confirmationNumber = data.getQueryParameter("ConfirmationNumber");
                trip.ConfirmNumber = confirmationNumber != null ? confirmationNumber : "";
                showTrackingScreen(trip, activity);
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // UI helpers
    // ---------------------------------------------------------------------------------------

    /**
     * Shows a progress dialog bound to the given screen, replacing any earlier one.
     */
    public static void showCustomProgress(Activity activity, String message, boolean cancelable) {
        // Dismissing a dialog whose screen is already gone can throw, so a failure is only printed
        // and does not block the new dialog.
        try {
            if (customProgressDialog != null && customProgressDialog.isShowing()) {
                customProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 20 dp turned into pixels; at a density of 2.0 the padding is 40 px.
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(activity));
        // The text view is added only for a non-empty message, leaving a bare spinner otherwise.
        if (message != null && message.length() > 0) {
            TextView tv_message = new TextView(activity);
            tv_message.setText(message);
            tv_message.setPadding(padding, 0, 0, 0);
            layout.addView(tv_message);
        }
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        // Stored before the show check, so the next call can still dismiss it even when it was
        // never shown.
        customProgressDialog = dialog;
        // Showing a dialog on a screen that is closing can fail, so it is shown only while the
        // screen is not finishing.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Shows a toast from any thread. When message is empty, the first argument is a string
     * resource id holding the text.
     */
    public static void showCustomToast(final int duration, final String message, final boolean isError) {
        // Posting to the main looper lets callers on worker threads show toasts.
        new Handler(Looper.getMainLooper()).post(() -> {
            String text = message;
            int length = duration;
            // Toast.LENGTH_SHORT is 0 and LENGTH_LONG is 1, values no string resource id takes, so
            // showCustomToast(R.string.Alert, "", false) shows that string for a short time; an
            // empty message with a real duration shows an empty toast.
            if ((text == null || text.length() == 0)
                    && duration != Toast.LENGTH_SHORT && duration != Toast.LENGTH_LONG) {
                text = instance.getString(duration);
                length = Toast.LENGTH_SHORT;
            }
            // The error flag only adds a warning to the log; the toast looks the same either way.
            if (isError) {
                Log.w(TAG, "Error shown: " + text);
            }
            Toast.makeText(instance, text, length).show();
        });
    }

    /**
     * Changes the JVM default locale and the app's resources configuration; screens already on
     * display keep their text until they are recreated, and the date formats above stay on
     * Locale.US.
     */
    public static void setMyLanguage(String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = instance.getResources().getConfiguration();
        configuration.setLocale(locale);
        instance.getResources().updateConfiguration(configuration, instance.getResources().getDisplayMetrics());
    }

    /**
     * setTheme must be called before the screen's setContentView to take effect; the color and
     * background ids are reset to the default resources.
     */
    public static void setMyTheme(Activity activity) {
        activity.setTheme(R.style.AppTheme);
        theme_color = R.color.theme_color;
        font_color = R.color.font_color;
        button_Background = R.drawable.button_background;
        textView_Background = R.drawable.textview_background;
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * "1234" becomes "1 2 3 4", so screen readers read the characters one by one.
     */
    public static String ReplaceAfterEveryCharacter(String text) {
        // Each character is followed by a space and the final space is trimmed away; an empty
        // string stays empty.
        StringBuilder spaced = new StringBuilder();
        for (char c : text.toCharArray()) {
            spaced.append(c).append(' ');
        }
        return spaced.toString().trim();
    }

    /**
     * Names of the vehicle classes stored from API 4: those offered now (bShowNow) or later
     * (bShowLater), of one affiliate or, when affiliateID is null, of all.
     */
    public static ArrayList<String> getVehicleClassesFromDB(Activity activity, boolean bNow, String affiliateID) {
        // The query is distinct and ordered by ClassName; for bNow true and affiliateID "7" it
        // runs "bShowNow = 1 AND AffiliateID = ?" with "7" bound as the argument. An empty table
        // gives an empty list.
        ArrayList<String> classNames = new ArrayList<>();
        String selection = (bNow ? "bShowNow" : "bShowLater") + " = 1";
        String[] selectionArgs = null;
        if (affiliateID != null) {
            selection += " AND AffiliateID = ?";
            selectionArgs = new String[]{affiliateID};
        }
        Cursor cursor = db.query(true, "Affiliates", new String[]{"ClassName"}, selection, selectionArgs,
                null, null, "ClassName", null);
        while (cursor.moveToNext()) {
            classNames.add(cursor.getString(0));
        }
        // The cursor is closed before returning; the names are already copied into the list.
        cursor.close();
        return classNames;
    }

    // ---------------------------------------------------------------------------------------
    // Server calls (answers arrive at the listener, see HttpVolleyRequests.successResponse)
    // ---------------------------------------------------------------------------------------

    private static Activity activityOf(CallbackResponseListener listener) {
        // The listener is usually a screen; otherwise the registered callerContext serves as the
        // Activity.
        return listener instanceof Activity ? (Activity) listener : callerContext;
    }

    /**
     * A new map on every call, with riderid read at that moment, so a value just set by
     * performLogin goes out with the same request.
     */
    private static HashMap<String, String> riderParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("riderid", rider_id);
        return params;
    }

    /**
     * The listener is recorded before sending, so later calls without a listener of their own
     * report to the same screen.
     */
    private static void post(int apiCode, HashMap<String, String> params, CallbackResponseListener listener) {
        currentCallbackListener = listener;
        Activity activity = activityOf(listener);
        new HttpVolleyRequests(activity, listener).postHttp(apiCode, activity, params, false, 0);
    }

    /**
     * Keys are the prefix followed by the field name; "PickupAddress_" with "Lat" gives
     * "PickupAddress_Lat".
     */
    private static void putAddress(HashMap<String, String> params, String prefix, AccessAddress address) {
        params.put(prefix + "AddressID", address.getAddressID());
        params.put(prefix + "type", address.getAddressType());
        params.put(prefix + "streetNumber", address.getStreetNumber());
        params.put(prefix + "streetName", address.getStreetName());
        params.put(prefix + "city", address.getCity());
        params.put(prefix + "zip", address.getZip());
        params.put(prefix + "Lat", address.getLatitude());
        params.put(prefix + "Long", address.getLongitude());
        params.put(prefix + "crossStreet", address.getCrossStreet());
        params.put(prefix + "instruction", address.getAddressInstructions());
        params.put(prefix + "status", address.getStatus());
        params.put(prefix + "locationId", address.getStandLocationId());
        params.put(prefix + "standId", address.getStandID());
        params.put(prefix + "locationName", address.getLocationName());
        params.put(prefix + "AffiliateID", address.getAffiliateID());
        params.put(prefix + "GeoArea", address.getGeoArea());
        params.put(prefix + "AddressRowID", address.getAddressRowID());
        params.put(prefix + "AddressTSPType", address.getAddressTSPType());
        params.put(prefix + "TSPID", address.getTSPID());
    }

    /**
     * The trip in the keys of a TripDetail (AccessTrip.fromJSON), with the chosen space types.
     */
    private static HashMap<String, String> tripParams(String tspId, AccessTrip trip, String pcaAbbr, String freeGuestAbbr,
                                                      String paidGuestAbbr1, String paidGuestAbbr2, String primaryClientAbbr) {
        // Starts from riderParams, so every trip request also carries the rider's ID.
        HashMap<String, String> params = riderParams();
        params.put("TSPID", tspId);
        putAddress(params, "PickupAddress_", trip.getPickupAddress());
        putAddress(params, "DropoffAddress_", trip.getDropoffAddress());
        params.put("tripId", trip.getTripId());
        params.put("confirmationNumber", trip.getConfirmationNumber());
        params.put("TotalNumberOfPassengers", String.valueOf(trip.getTotalNumberOfPassengers()));
        params.put("loadinstruction", trip.getLoadInstruction());
        // The child, animal and equipment arrays are sent as JSON text.
        params.put("childlist", trip.getChildArray().toString());
        params.put("animal_list", trip.getAnimalArray().toString());
        params.put("adaptive_equipment_list", trip.getEquipmentArray().toString());
        params.put("requestedtimetype", trip.getRequestedtimetype());
        params.put("requestedtime", trip.getRequestedtime());
        params.put("schedulingtype", trip.getSchedulingtype());
        params.put("duetime", trip.getDuetime());
        params.put("timeslotsuggestionobj", trip.getTimeslotsuggestionobj());
        params.put("fareobj", trip.getFareobj());
        params.put("calloutfirstmedium", trip.getCalloutfirstmedium());
        params.put("calloutfirstphone", trip.getCalloutfirstphone());
        params.put("calloutsecondmedium", trip.getCalloutsecondmedium());
        params.put("calloutsecondphone", trip.getCalloutsecondphone());
        params.put("returntripparentid", trip.getReturntripparentid());
        params.put("pca_space_abbr", pcaAbbr);
        params.put("free_guest_space_abbr", freeGuestAbbr);
        // Only non-empty paid guest abbreviations go into the JSON array; "A" and "" give ["A"],
        // and two empty values give [].
        JSONArray paidGuests = new JSONArray();
        if (paidGuestAbbr1 != null && paidGuestAbbr1.length() > 0) {
            paidGuests.put(paidGuestAbbr1);
        }
        if (paidGuestAbbr2 != null && paidGuestAbbr2.length() > 0) {
            paidGuests.put(paidGuestAbbr2);
        }
        params.put("paid_guest_space_abbr", paidGuests.toString());
        params.put("primary_client_space_abbr", primaryClientAbbr);
        return params;
    }

    // Sign-in and registration

    public static void performLogin(String phone, String riderId, String pin, String verificationCode,
                                    CallbackResponseListener listener) {
        // Every sign-in keeps the phone with its country prefix, which the booking wizard's call-out
        // field cuts off again.
        phoneNumber = phone.isEmpty() || phone.startsWith("+") ? phone : "+1" + phone;
        rider_id = riderId;
        password = pin;
        code = verificationCode;
        // Built after rider_id has been set, so riderParams already carries the new ID.
        HashMap<String, String> params = riderParams();
        params.put("phone", phone);
        params.put("password", pin);
        params.put("code", verificationCode);
        post(2, params, listener);
    }

    /**
     * The answer goes to the current listener; code, phone and rider ID are stored before the
     * request is built.
     */
    public static void performPostActivation(String verificationCode, String pin, String phone, String riderId) {
        code = verificationCode;
        phoneNumber = phone;
        rider_id = riderId;
        HashMap<String, String> params = riderParams();
        params.put("code", verificationCode);
        params.put("password", pin);
        params.put("phone", phone);
        post(6, params, currentCallbackListener);
    }

    /**
     * Builds its map without riderParams, so riderid is the ID given here rather than the
     * session's.
     */
    public static void accessValidateRegistration(CallbackResponseListener listener, String expDate, String riderId,
                                                  String lastName, String phone, String zip, String email, String pin) {
        HashMap<String, String> params = new HashMap<>();
        params.put("expDate", expDate);
        params.put("riderid", riderId);
        params.put("lastName", lastName);
        params.put("phone", phone);
        params.put("zip", zip);
        params.put("email", email);
        params.put("password", pin);
        post(45, params, listener);
    }

    public static void accessCreateAccount(CallbackResponseListener listener, String sessionID, String riderId,
                                           String email, String pin, String appType, String accountType,
                                           String lastName, String expDate, String zip, String phone) {
        // Like validation, the account request uses the IDs given by the caller, not the stored
        // session.
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionID", sessionID);
        params.put("riderid", riderId);
        params.put("email", email);
        params.put("password", pin);
        params.put("AppType", appType);
        params.put("AccountType", accountType);
        params.put("lastName", lastName);
        params.put("expDate", expDate);
        params.put("zip", zip);
        params.put("phone", phone);
        post(46, params, listener);
    }

    public static void accessResetPassword(CallbackResponseListener listener, String expDate, String riderId,
                                           String lastName, String phone, String zip, String pin) {
        HashMap<String, String> params = new HashMap<>();
        params.put("expDate", expDate);
        params.put("riderid", riderId);
        params.put("lastName", lastName);
        params.put("phone", phone);
        params.put("zip", zip);
        params.put("password", pin);
        post(44, params, listener);
    }

    // Trips

    public static void fetchCustomerRides(CallbackResponseListener listener, String rideType) {
        // Sends the stored password with the ride type.
        HashMap<String, String> params = riderParams();
        params.put("ridetype", rideType);
        params.put("password", password);
        post(12, params, listener);
    }

    public static void getRequestStatus(String serviceID, boolean bFromNotification, CallbackResponseListener listener) {
        HashMap<String, String> params = riderParams();
        params.put("ServiceID", serviceID);
        params.put("bFromNotification", String.valueOf(bFromNotification));
        post(13, params, listener);
    }

    public static void cancelTrip(String confirmationNumber, String reason, String serviceID, String tripType,
                                  boolean bForceCancel, CallbackResponseListener listener) {
        HashMap<String, String> params = riderParams();
        params.put("ConfirmationNo", confirmationNumber);
        params.put("CancelReason", reason);
        params.put("ServiceID", serviceID);
        params.put("TripType", tripType);
        params.put("bForceCancel", String.valueOf(bForceCancel));
        post(17, params, listener);
    }

    /**
     * confirmationAndTSPID is "ConfirmationNumber-TSPID".
     */
    public static void deleteTrip(String confirmationAndTSPID, CallbackResponseListener listener) {
        // lastIndexOf keeps dashes inside the confirmation number: "AB-12-7" gives "AB-12" and
        // TSPID "7"; with no dash, the whole string is used and TSPID is empty.
        int dash = confirmationAndTSPID.lastIndexOf('-');
        HashMap<String, String> params = riderParams();
        params.put("confirmationNumber", dash > -1 ? confirmationAndTSPID.substring(0, dash) : confirmationAndTSPID);
        params.put("TSPID", dash > -1 ? confirmationAndTSPID.substring(dash + 1) : "");
        post(60, params, listener);
    }

    /**
     * Polls the outcome of a deletion by the token its answer returned.
     */
    public static void GetASIDeleteTripStatus(String tokenIDToTrack, CallbackResponseListener listener) {
        HashMap<String, String> params = riderParams();
        params.put("TokenIDToTrack", tokenIDToTrack);
        post(61, params, listener);
    }

    public static void ChargeCustomerWalletPayment(String serviceID, CallbackResponseListener listener) {
        HashMap<String, String> params = riderParams();
        params.put("ServiceID", serviceID);
        post(70, params, listener);
    }

    public static void UpdateTripStatus(String serviceID, String status, CallbackResponseListener listener) {
        HashMap<String, String> params = riderParams();
        params.put("ServiceID", serviceID);
        params.put("Status", status);
        post(64, params, listener);
    }

    public static void sendNoShowResponse(String serviceID, boolean bNoShowApproved, CallbackResponseListener listener) {
        HashMap<String, String> params = riderParams();
        params.put("ServiceID", serviceID);
        params.put("bNoShowApproved", String.valueOf(bNoShowApproved));
        post(40, params, listener);
    }

    public static void submitRating(String serviceID, String courteousDriver, String cleanVehicle, String safeRide,
                                    String timeliness, String comments, CallbackResponseListener listener) {
        HashMap<String, String> params = riderParams();
        params.put("ServiceID", serviceID);
        // The rider's categories map onto the server's rating keys: courteous driver to
        // iServiceQuality, clean vehicle to iCleanQuality, safe ride to iEtiquetteQuality and
        // timeliness to iTaxiLate.
        params.put("iServiceQuality", courteousDriver);
        params.put("iCleanQuality", cleanVehicle);
        params.put("iEtiquetteQuality", safeRide);
        params.put("iTaxiLate", timeliness);
        params.put("vComments", comments);
        post(38, params, listener);
    }

    public static void ShareLocationToDriver(String serviceID, String locationHint, String confirmationNumber) {
        HashMap<String, String> params = riderParams();
        params.put("ServiceID", serviceID);
        params.put("LocationHint", locationHint);
        params.put("ConfirmationNo", confirmationNumber);
        // Coordinates are added only after a fix exists; before that, only the hint and the trip
        // IDs are sent.
        if (mCurrentLocation != null) {
            params.put("Latitude", String.valueOf(mCurrentLocation.getLatitude()));
            params.put("Longitude", String.valueOf(mCurrentLocation.getLongitude()));
        }
        post(41, params, currentCallbackListener);
    }

    public static void AddC2DHistoryInOutLoad(CallbackResponseListener listener, String serviceID) {
        HashMap<String, String> params = riderParams();
        params.put("ServiceID", serviceID);
        post(56, params, listener);
    }

    public static void GetServiceRequestQRCode(String serviceID, CallbackResponseListener listener) {
        HashMap<String, String> params = riderParams();
        params.put("ServiceID", serviceID);
        post(66, params, listener);
    }

    /**
     * The same number is sent as RouteNo whether it is a route or not; bIsRouteNo tells the two
     * apart.
     */
    public static void findMyRide(String number, String companyId, boolean bIsRouteNo) {
        HashMap<String, String> params = riderParams();
        params.put("RouteNo", number);
        params.put("CompanyID", companyId);
        params.put("bIsRouteNo", String.valueOf(bIsRouteNo));
        post(35, params, currentCallbackListener);
    }

    public static void getRoutes(CallbackResponseListener listener) {
        HashMap<String, String> params = riderParams();
        params.put("CompanyID", CompanyID);
        post(37, params, listener);
    }

    // SeeingIGo navigation

    public static void checkSIGAvailability(String latitude, String longitude, CallbackResponseListener listener) {
        HashMap<String, String> params = riderParams();
        params.put("Latitude", latitude);
        params.put("Longitude", longitude);
        post(68, params, listener);
    }

    public static void NotifySIGofNavigation(String latitude, String longitude) {
        HashMap<String, String> params = riderParams();
        params.put("Latitude", latitude);
        params.put("Longitude", longitude);
        post(18, params, currentCallbackListener);
    }

    public static void Notify_SIG_of_Start_Trip() {
        HashMap<String, String> params = riderParams();
        // Coordinates are sent only once a fix is known.
        if (currentLatLong != null) {
            params.put("Latitude", String.valueOf(currentLatLong.latitude));
            params.put("Longitude", String.valueOf(currentLatLong.longitude));
        }
        post(19, params, currentCallbackListener);
    }

    // Addresses and favorites

    public static void getASIRiderAddresses(boolean bRefresh, CallbackResponseListener listener) {
        HashMap<String, String> params = riderParams();
        params.put("bRefresh", String.valueOf(bRefresh));
        post(50, params, listener);
    }

    /**
     * bSearchAroundGlobe is sent as "true" or "false".
     */
    public static void getASIRiderTypeAhead(String searchText, boolean bSearchAroundGlobe, CallbackResponseListener listener) {
        HashMap<String, String> params = riderParams();
        params.put("SearchText", searchText);
        params.put("bSearchAroundGlobe", String.valueOf(bSearchAroundGlobe));
        post(52, params, listener);
    }

    public static void getASIRiderAddressDetails(String affiliateID, String requestedTime, String addressID, String addressType,
                                                 String addressRowID, String addressTSPType, CallbackResponseListener listener) {
        HashMap<String, String> params = riderParams();
        params.put("InloadAffiliateID", affiliateID);
        params.put("requestedtime", requestedTime);
        params.put("AddressID", addressID);
        params.put("AddressType", addressType);
        params.put("AddressRowID", addressRowID);
        params.put("AddressTSPType", addressTSPType);
        post(53, params, listener);
    }

    public static void getFavorites() {
        post(15, riderParams(), currentCallbackListener);
    }

    /**
     * bUpdate sends the favorite's ID, so the server changes it instead of adding a new one.
     */
    public static void addUpdateFavorite(AccessAddress address, boolean bUpdate, CallbackResponseListener listener) {
        HashMap<String, String> params = riderParams();
        // Only an update sends the ID; without it the server receives a new favorite.
        if (bUpdate) {
            params.put("ID", address.getFavID());
        }
        params.put("FavoriteName", address.getCaption());
        params.put("ThirdPartyAddressType", address.getAddressType());
        params.put("ThirdPartyAddressID", address.getAddressID());
        params.put("BaseAddressID", address.getBaseAddressID());
        params.put("GeoArea", address.getGeoArea());
        params.put("IsRestrictedLocation", String.valueOf(address.getRestrictedLocation()));
        params.put("StreetNumber", address.getStreetNumber());
        params.put("StreetAddress", address.getStreetName());
        params.put("City", address.getCity());
        params.put("State", address.getState());
        params.put("ZIP", address.getZip());
        params.put("Status", address.getStatus());
        params.put("LocationName", address.getLocationName());
        params.put("ThirdPartyStandID", address.getStandID());
        params.put("CrossStreet", address.getCrossStreet());
        params.put("AddressInstructions", address.getAddressInstructions());
        params.put("EligibilityTimeRestriction", address.getEligibilityTimeRestriction());
        params.put("Latitude", address.getLatitude());
        params.put("Longitude", address.getLongitude());
        params.put("Country", address.getCountry());
        params.put("InloadAffiliateID", address.getAffiliateID());
        params.put("ThirdPartyAddressRowID", address.getAddressRowID());
        params.put("ThirdPartyAddressTSPType", address.getAddressTSPType());
        params.put("AvailableForPU", String.valueOf(address.getAvailableForPU()));
        post(9, params, listener);
    }

    public static void removeFavorite(AccessAddress address, CallbackResponseListener listener) {
        HashMap<String, String> params = riderParams();
        params.put("ID", address.getFavID());
        post(10, params, listener);
    }

    // Booking

    public static void GetServiceAnimalsAndEquipAndSpaceReqs(String tspId, CallbackResponseListener listener) {
        HashMap<String, String> params = riderParams();
        params.put("TSPID", tspId);
        post(51, params, listener);
    }

    public static void GetTimeAvailability(String requestedTime, String pickupGeoArea, String dropoffGeoArea,
                                           CallbackResponseListener listener) {
        HashMap<String, String> params = riderParams();
        params.put("requestedtime", requestedTime);
        params.put("PickupAddress_GeoArea", pickupGeoArea);
        params.put("DropoffAddress_GeoArea", dropoffGeoArea);
        post(63, params, listener);
    }

    public static void GetAvailableTimeSlots(String tspId, AccessTrip trip, String pcaAbbr, String freeGuestAbbr,
                                             String paidGuestAbbr1, String paidGuestAbbr2, String primaryClientAbbr,
                                             CallbackResponseListener listener) {
        // Sends the same trip parameters as the fare estimate and the save; the answer's tracking
        // token is followed up with API 55.
        post(54, tripParams(tspId, trip, pcaAbbr, freeGuestAbbr, paidGuestAbbr1, paidGuestAbbr2, primaryClientAbbr), listener);
    }

    public static void GetAvailableTimeSlotsTrackStatus(String tokenIDToTrack, CallbackResponseListener listener) {
        HashMap<String, String> params = riderParams();
        params.put("TokenIDToTrack", tokenIDToTrack);
        post(55, params, listener);
    }

    public static void GetTSPEstimatedFare(String tspId, AccessTrip trip, String pcaAbbr, String freeGuestAbbr,
                                           String paidGuestAbbr1, String paidGuestAbbr2, String primaryClientAbbr,
                                           CallbackResponseListener listener) {
        // Same parameter set as the time-slot search, sent to API 3.
        post(3, tripParams(tspId, trip, pcaAbbr, freeGuestAbbr, paidGuestAbbr1, paidGuestAbbr2, primaryClientAbbr), listener);
    }

    /**
     * scheduleDetailsResponse is the ScheduleDetailsResponse of the time-slot search (API 55).
     */
    public static void saveTrip(String tspId, AccessTrip trip, String scheduleDetailsResponse, String pcaAbbr,
                                String freeGuestAbbr, String paidGuestAbbr1, String paidGuestAbbr2,
                                String primaryClientAbbr, CallbackResponseListener listener) {
        HashMap<String, String> params = tripParams(tspId, trip, pcaAbbr, freeGuestAbbr, paidGuestAbbr1, paidGuestAbbr2, primaryClientAbbr);
        // The only field saveTrip adds to the shared trip parameters.
        params.put("ScheduleDetailsResponse", scheduleDetailsResponse);
        post(58, params, listener);
    }

    /**
     * Polls the booking started by saveTrip, using the token its answer returned.
     */
    public static void GetASITripTrackStatus(String tokenIDToTrack, CallbackResponseListener listener) {
        HashMap<String, String> params = riderParams();
        params.put("TokenIDToTrack", tokenIDToTrack);
        post(59, params, listener);
    }

    public static void GetASIBookedTripDetails(String tspId, String confirmationNumber, CallbackResponseListener listener) {
        HashMap<String, String> params = riderParams();
        params.put("TSPID", tspId);
        params.put("confirmationNumber", confirmationNumber);
        post(62, params, listener);
    }

    /**
     * lastResponse is the booking status answer (API 59) that offered the suggested time.
     */
    public static void AcceptDeclineTrip(String tokenIDToTrack, String tspId, String lastResponse, boolean accept,
                                         CallbackResponseListener listener) {
        HashMap<String, String> params = riderParams();
        params.put("TokenIDToTrack", tokenIDToTrack);
        params.put("TSPID", tspId);
        // The earlier answer is sent back unchanged along with the rider's choice.
        params.put("lastresponse", lastResponse);
        params.put("accept", String.valueOf(accept));
        post(71, params, listener);
    }

    public static void GetLoginStatus(CallbackResponseListener listener) {
        post(57, riderParams(), listener);
    }

    // Profile, cards and push

    public static void getCCProfiles(CallbackResponseListener listener) {
        post(20, riderParams(), listener);
    }

    public static void sendRegistrationIdToBackend() {
        HashMap<String, String> params = riderParams();
        // The device's ANDROID_ID serves as the registration ID, together with the device type
        // "Android".
        params.put("RegistrationID", Settings.Secure.getString(instance.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("DeviceType", "Android");
        post(26, params, currentCallbackListener);
    }

    public static void fetchProfile(CallbackResponseListener listener) {
        post(8, riderParams(), listener);
    }

    public static void GetUserInfo(CallbackResponseListener listener) {
        post(69, riderParams(), listener);
    }

    /**
     * bFaceImage is true for a face registered from the camera screen, false for the profile
     * picture.
     */
    public static void RegisterRiderFaceImage(boolean bFaceImage, String base64Image) {
        HashMap<String, String> params = riderParams();
        // The flag travels as "true" or "false" next to the base64 image text.
        params.put("IsFaceImage", String.valueOf(bFaceImage));
        params.put("base64imagedatastring", base64Image);
        post(65, params, currentCallbackListener);
    }
}
