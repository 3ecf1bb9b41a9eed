/*
 * Sends the app's HTTP calls through one shared Volley queue and turns each reply into a listener
 * callback keyed by an integer API code. GET calls go through getHttpResponse; POST calls go
 * through postHttp, which adds app, user and language keys before createRequestForPost builds a
 * JSON body. Both paths log each call to the log file and route results into successResponse or
 * errorResponse. successResponse hands a fixed set of codes straight to this instance's listener.
 * For other codes it reads "ResponseType" to update shared state in BookingApplication before
 * notifying the application-wide listener. The queue is static, so an instance must be constructed
 * before the static addCustomRequest is used.
 */
package itc.booking.mars;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.model.LatLng;

import itc.booking.mars.models.AccessAddress;
import itc.booking.mars.models.CreditCardProfile;
import itc.booking.mars.models.NearbyVehicle;

import ralleren.mars.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static itc.booking.mars.BookingApplication.*;

/**
 * Each instance pairs a caller context with a listener, while every instance shares the one static
 * request queue.
 */
public class HttpVolleyRequests {

    /**
     * Receives only the codes that successResponse routes directly; every ResponseType-dispatched
     * result and every error goes to BookingApplication.currentCallbackListener instead.
     */
    private final CallbackResponseListener callBackListener;
    /**
     * One queue for the whole process. It is created by the first constructor call and reused
     * after that, and clearCache, cancelRequestsOfTag and addCustomRequest all depend on it being
     * set.
     */
    public static RequestQueue mRequestQueue;
    /**
     * Scratch holder reused by every parsing loop in successResponse; each loop overwrites it, so
     * it carries nothing meaningful from one response to the next.
     */
    private JSONObject tempObj;
    /**
     * Scratch array shared by the vehicle, affiliate, promotion, invitee, favorite and card loops;
     * each case reassigns it before reading.
     */
    private JSONArray jsonArray;
    /**
     * Holds the alert last shown when a code-35 request fails; each such failure replaces it.
     */
    AlertDialog dialog;
    /**
     * Used as the tag of every POST built here, so cancelRequestsOfTag reaches requests posted
     * through instances holding this same context object.
     */
    Context context;

    /**
     * The listener is kept per instance, but the queue is shared across instances and only created
     * when none exists yet.
     */
    public HttpVolleyRequests(Context httpCallerContext, CallbackResponseListener CallBackListener) {
        this.callBackListener = CallBackListener;

        this.context = httpCallerContext;
        try {
            // Only the first constructor call creates the queue, using that caller's context;
            // contexts passed to later constructors don't affect it. If creation throws, the
            // exception is only printed and the queue stays null for later calls.
            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(httpCallerContext);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
            e.printStackTrace();
        }
    }

    //Making WebCall through Volley
    public void getHttpResponse(final int apiNameCallCode, String URL) {
        // The value passed as the size argument of every log write for this request is 500000 by
        // default and 1000000 for codes 50 and 12.
        long fileSize = 500000;
        if(apiNameCallCode == 50 || apiNameCallCode == 12){
            fileSize = 1000000;
        }
        // The full URL is logged before sending, so a call that never returns still leaves a trace
        // in the log file.
        writeInDirectory.WriteinLogFile(APIs.getApiName(apiNameCallCode), "Calling : " + URL, fileSize);
        // The lambdas below can only capture effectively final locals, and fileSize is reassigned
        // above, so a final copy is taken here.
        final long finalFileSize = fileSize;
        JsonObjectRequest jsonGetReq;
        // With a null body this is a plain GET. The response listener runs successResponse before
        // logging. Both listeners pass BookingApplication.callerContext rather than a
        // caller-supplied activity, so callbacks and dialogs use whatever activity that global
        // holds when the reply arrives.
        jsonGetReq = new JsonObjectRequest(Request.Method.GET, URL, null,
                response -> {
                    successResponse(response, BookingApplication.callerContext, apiNameCallCode);
                    writeInDirectory.WriteinLogFile(APIs.getApiName(apiNameCallCode), "Response: " + response, finalFileSize);
                }, error -> {
                    errorResponse(error, apiNameCallCode, BookingApplication.callerContext);
                    writeInDirectory.WriteinLogFile(APIs.getApiName(apiNameCallCode), "Error: " + error.toString(), finalFileSize);
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // Only codes 42, 39, 47 and 48 carry Basic authentication, and other GET calls
                // send no extra headers. The user name and password are the map-service values
                // that the configuration reply (case 0 in successResponse) stores in
                // BookingApplication.
                if (42 == apiNameCallCode ||
                        39 == apiNameCallCode ||
                        47 == apiNameCallCode ||
                        48 == apiNameCallCode) {
                    // Credentials are joined as "user:password", the form Basic authentication
                    // expects before encoding.
                    String credentials = BookingApplication.ITCMapServiceUserName + ":" + BookingApplication.ITCMapServicePassword;
                    // NO_WRAP keeps the Base64 output on one line; a line break inside a header
                    // value would split the Authorization header.
                    String auth = "Basic "
                            + Base64.encodeToString(credentials.getBytes(),
                            Base64.NO_WRAP);
                    headers.put("Authorization", auth);
                }
                return headers;
            }
        };
        // A 43000 ms timeout with zero retries means each GET is attempted once, and errorResponse
        // receives a TimeoutError if no reply arrives within 43 seconds. The backoff multiplier
        // has no effect with zero retries.
        jsonGetReq.setRetryPolicy(new DefaultRetryPolicy(
                43000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // GET requests are tagged with their API code, not the context, so cancelRequestsOfTag
        // does not cancel them. Cancelling by the same boxed integer would.
        jsonGetReq.setTag(apiNameCallCode);
        mRequestQueue.add(jsonGetReq);
    }

    //Cache Clear
    public void clearCache() {
        // Empties the response cache of the shared queue, which affects every instance, including
        // cached image bytes and POST replies stored with isRequestCacheable set.
        mRequestQueue.getCache().clear();
    }

    // Cancel all requests tagged with this context
    public void cancelRequestsOfTag() {
        // Cancels only requests whose tag equals this context, which in this class are the POSTs
        // built by createRequestForPost.
        mRequestQueue.cancelAll(context);
    }

    /**
     * The in-memory map BookingApplication.hashMapForImages, keyed by URL, is checked first, and a
     * hit sets the bitmap with no network call. On a hit, a successful load and a failure, the
     * view's performClick is invoked, so any click listener on the view runs after each outcome;
     * on failure no bitmap is set.
     */
    public void loadImage(final String imageUrl, final ImageView image) {
        if (BookingApplication.hashMapForImages.get(imageUrl) != null) {
            image.setImageBitmap(BookingApplication.hashMapForImages.get(imageUrl));
            image.performClick();
        } else {
            // Width and height of 0 leave the decoded bitmap at its full size rather than scaling
            // it down to a limit.
            ImageRequest imageRequest = new ImageRequest(
                    imageUrl,
                    bitmap -> {
                        // A downloaded bitmap is stored in the shared map before it is shown, so
                        // later calls with the same URL take the cache branch above.
                        if (image != null) {
                            BookingApplication.hashMapForImages.put(imageUrl, bitmap);
                            image.setImageBitmap(bitmap);
                            image.performClick();
                        }
                    },
                    0,
                    0,
                    ImageView.ScaleType.CENTER_INSIDE,
                    Bitmap.Config.ARGB_8888, error -> {
                if (image != null) {
                    image.performClick();
                }
            }
            );
            // This enables Volley's own response cache for the image bytes, which is separate from
            // the bitmap map used above.
            imageRequest.setShouldCache(true);
            // Same single-attempt 43-second policy as the GET path.
            imageRequest.setRetryPolicy(new DefaultRetryPolicy(
                    43000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            mRequestQueue.add(imageRequest);
        }
    }

    /**
     * Static entry point for requests built elsewhere. The queue is only created in the
     * constructor, so at least one instance must exist first. Requests added here get no logging,
     * tag or retry policy from this class.
     */
    public static void addCustomRequest(Request request) {
        mRequestQueue.add(request);
    }

    /**
     * Mutates the caller's map by adding AppID, UserID and language, replacing any values the
     * caller put under those keys. UserID is the stored preference or "0" when none is stored, and
     * language is the stored "lang" or "en". The URL comes from APIs.GetURIFor for the code, and
     * the same code later selects how the reply is handled.
     */
    public void postHttp(final int apiNameCallCode,
                         final Activity callerContext, Map<String, String> KeyVal,
                         boolean isRequestCacheable, int Retries) {
        KeyVal.put("AppID", appID);
        KeyVal.put("UserID", userInfoPrefs.getString("UserID", "0"));
        KeyVal.put("language", userInfoPrefs.getString("lang", "en"));
        createRequestForPost(APIs.GetURIFor(apiNameCallCode), apiNameCallCode, callerContext, KeyVal, isRequestCacheable, Retries);
    }

    /**
     * Can be called directly with any URL; unlike postHttp, it adds no standard keys to the body.
     */
    public void createRequestForPost(String url, final int apiNameCallCode,
                                     final Activity callerContext, Map<String, String> myKeyValue,
                                     boolean isRequestCacheable, int Retries) {
        // Same log-size rule as the GET path: 1000000 for codes 50 and 12, 500000 otherwise.
        long fileSize = 500000;
        if(apiNameCallCode == 50 || apiNameCallCode == 12){
            fileSize = 1000000;
        }
        try {
            // The map becomes the JSON body. The map holds only strings, so numbers and booleans
            // travel as JSON strings.
            JSONObject jsonObject = new JSONObject(myKeyValue);
            JsonObjectRequest jsonPostReq;
            Log.d("Volley", "Calling " + APIs.getApiName(apiNameCallCode));
            // Logcat and the log file receive copies with secret keys removed, while the request
            // itself still sends the full map.
            Log.d("Volley", "Request: " + withoutSecrets(jsonObject));
            final long finalFileSize = fileSize;
            writeInDirectory.WriteinLogFile(APIs.getApiName(apiNameCallCode), "Request : "+ url + "\n" + withoutSecrets(jsonObject), fileSize);
            // Passing a non-null body makes Volley send this as a POST. The reply is logged before
            // successResponse runs, the reverse of the GET path, and the caller's own activity is
            // passed through rather than the global one.
            jsonPostReq = new JsonObjectRequest(url, jsonObject,
                    response -> {
                        Log.d("Volley", "Response: " + withoutSecrets(response));
                        writeInDirectory.WriteinLogFile(APIs.getApiName(apiNameCallCode), "Response: " + withoutSecrets(response), finalFileSize);
                        successResponse(response, callerContext, apiNameCallCode);
                    }, error -> {
                errorResponse(error, apiNameCallCode, callerContext);
                writeInDirectory.WriteinLogFile(APIs.getApiName(apiNameCallCode), "Error: " + error.toString(), finalFileSize);
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return myKeyValue;
                }
            };
            // Only requests marked cacheable by the caller are kept in the queue's response cache.
            jsonPostReq.setShouldCache(isRequestCacheable);
            // Code 12 waits up to 120000 ms for a reply and every other code 43000 ms. Zero
            // retries means one attempt in both cases.
            jsonPostReq.setRetryPolicy(new DefaultRetryPolicy(
                    apiNameCallCode == 12 ? 120000 : 43000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Tagging with the instance context is what lets cancelRequestsOfTag cancel this
            // request later.
            jsonPostReq.setTag(context);
            mRequestQueue.add(jsonPostReq);
        } catch (Exception e) {
            // Any exception while building or queueing is only printed. No request is sent and
            // neither response handler runs, so the caller gets no callback.
            e.getLocalizedMessage();
            e.printStackTrace();
        }
    }

    // PINs, codes and service passwords stay out of logcat and the log file
    private static String withoutSecrets(JSONObject json) {
        try {
            // The object is copied by serialising and reparsing, so removing keys never changes
            // the object that is sent or handed to listeners.
            JSONObject logged = new JSONObject(json.toString());
            // Only top-level keys are matched, and nested objects are copied as they are. For
            // example, {"UserID":"5","password":"1234"} is logged as {"UserID":"5"}.
            for (String key : new String[]{"password", "code", "VerificationCode", "SenderEmailPass", "ITCMapServicePassword", "SDLogsPassword"}) {
                logged.remove(key);
            }
            return logged.toString();
        } catch (JSONException e) {
            // If reparsing fails, an empty string is logged in place of the body.
            return "";
        }
    }

    /**
     * Every failure is reported to currentCallbackListener with success false, never to the
     * instance listener. The object sent normally holds ReasonPhrase, Fault set to true and
     * ResponseType "Fault"; if building it throws, an empty object is sent instead.
     */
    private void errorResponse(VolleyError error, int apiNameCallCode, Activity callerContext) {
        try {
            // Logs the URI registered for the code so failures can be matched to an endpoint.
            Log.d("JSON Fault", APIs.GetURIFor(apiNameCallCode));
            JSONObject json_response;
            NetworkResponse response = error.networkResponse;
            // A reply with a status code and body goes through the switch; without one, the class
            // of the error decides the message.
            if (response != null && response.data != null) {
                // The body bytes are decoded with the platform default charset before being read
                // as JSON.
                String jsonError = new String(response.data);
                switch (response.statusCode) {

                    // For 500 and 502 to 505, the text comes from the body key "Message". For
                    // example, the body {"Message":"Down"} yields ReasonPhrase "Down", while a
                    // non-JSON body or a missing key yields "Network error.".
                    case 500:
                    case 502:
                    case 503:
                    case 504:
                    case 505:
                        json_response = new JSONObject();
                        String message = trimMessage(jsonError, "Message");
                        if (message != null) {
                            json_response.put("ReasonPhrase", message);
                        } else {
                            json_response.put("ReasonPhrase", "Network error.");
                        }
                        break;
                    // 501 always gets the fixed text, and its body is ignored.
                    case 501:
                        json_response = new JSONObject();
                        json_response.put("ReasonPhrase", "Network error.");
                        break;
                    // Covers any status not listed, such as 408 or 409, and reads "MessageDetail"
                    // from the body. Where default sits among the case labels doesn't affect
                    // matching, so 400 to 407 still reach their own case below.
                    default:
                        json_response = new JSONObject();
                        String messageDetail = trimMessage(jsonError, "MessageDetail");
                        if (messageDetail != null) {
                            json_response.put("ReasonPhrase", messageDetail);
                        } else {
                            json_response.put("ReasonPhrase", "Network error.");
                        }
                        break;

                    // Client errors carry their own JSON body
                    case 401:
                    // The body itself becomes the fault object, so its fields reach the listener.
                    // A body that isn't JSON throws here and lands in the catch, which sends an
                    // empty object and skips the dialog and toasts below.
                    case 400:
                    case 403:
                    case 404:
                    case 405:
                    case 406:
                    case 407:
                        json_response = new JSONObject(new String(response.data));
                        // A ReasonPhrase supplied by the server is kept; the default text is added
                        // only when the body lacks one.
                        if (!json_response.has("ReasonPhrase")) {
                            json_response.put("ReasonPhrase", "Server not available, please try again in a few minutes.");
                        }
                        break;
                }
            } else {
                // No response or no body, for example when the request never reached the server.
                json_response = new JSONObject();
                // Classes are compared exactly, so a subclass of TimeoutError or NoConnectionError
                // falls through to "Unknown Error!!!".
                if (error.getClass().equals(TimeoutError.class)) {
                    json_response.put("ReasonPhrase", "Connection Timeout!!!");
                } else {
                    if (error.getClass().equals(NoConnectionError.class)) {
                        json_response.put("ReasonPhrase", "Internet is not available, please check your internet connection.");
                    } else {
                        json_response.put("ReasonPhrase", "Unknown Error!!!");
                    }
                }
            }
            // These keys let listeners treat the failure like a server reply marked as a fault;
            // put replaces any Fault or ResponseType that came in a 4xx body.
            json_response.put("Fault", true);
            json_response.put("ResponseType", "Fault");

            // Every branch above sets ReasonPhrase, so the listener is called whenever the object
            // was built without an exception.
            if(json_response .has("ReasonPhrase")) {
                Log.d("Volley", "Response: " + json_response.toString());
                BookingApplication.currentCallbackListener.callbackResponseReceived(apiNameCallCode, callerContext, json_response, null, false);
            }

            // Extra UI runs after the callback. Code 35 shows an alert on the caller's activity.
            // Code 1 shows a toast only when the server actually replied, not on a timeout or
            // missing connection. Code 7 shows a toast for any failure.
            if (apiNameCallCode == 35) {
                dialog = new AlertDialog.Builder(callerContext)
                        .setTitle(callerContext.getString(R.string.Alert))
                        .setMessage(callerContext.getString(R.string.trip_not_found))
                        .setPositiveButton(R.string.OK, (di, i) -> {
                            di.dismiss();
                        }).show();
            } else if (apiNameCallCode == 1 && response != null) {
                showCustomToast(Toast.LENGTH_SHORT, "Already Registered", true);
            } else if (apiNameCallCode == 7) {
                showCustomToast(Toast.LENGTH_SHORT, "Your profile could not be updated due to either password miss match or account does not exist.", true);
            }

        } catch (Exception e) {
            // Whatever went wrong, the listener still hears about it through an empty object with
            // success false. The listener method can throw JSONException, hence the inner catch.
            e.printStackTrace();
            try {
                BookingApplication.currentCallbackListener.callbackResponseReceived(apiNameCallCode, callerContext, new JSONObject(), null, false);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        // The Volley error is printed on every path, after the listener has been notified.
        error.printStackTrace();
    }

    /**
     * Dismisses the progress dialog, then routes the reply either by apiCalled or, for the
     * remaining codes, by the reply's own ResponseType. Many cases update BookingApplication state
     * before notifying a listener.
     */
    private void successResponse(JSONObject JSONResp, Activity callerContext, int apiCalled) {
        try {
            try {
                // The shared progress dialog is dismissed for every successful reply except codes
                // 12 and 55, which leave it showing. This runs before the null check, and any
                // failure here is printed without stopping the handling.
                if (customProgressDialog != null) {
                    if (customProgressDialog.isShowing()) {
                        if (apiCalled != 12 && apiCalled != 55) {
                            customProgressDialog.dismiss();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null body ends handling with no callback at all.
            if (JSONResp == null) {
                return;
            } else if (apiCalled == 38) {
                callBackListener.callbackResponseReceived(38, callerContext, JSONResp, null, true);
                return;
            } else if (apiCalled == 39) {
                callBackListener.callbackResponseReceived(39, callerContext, JSONResp, null, true);
                return;
            } else if (apiCalled == 41) {
                callBackListener.callbackResponseReceived(41, callerContext, JSONResp, null, true);
                return;
            } else if (apiCalled == 40) {
                callBackListener.callbackResponseReceived(40, callerContext, JSONResp, null, true);
                return;
            } else if (apiCalled == 42) {
                callBackListener.callbackResponseReceived(42, callerContext, JSONResp, null, true);
                return;
            } else if (apiCalled == 44) {
                callBackListener.callbackResponseReceived(44, callerContext, JSONResp, null, true);
                return;
            } else if (apiCalled == 46) {
                callBackListener.callbackResponseReceived(46, callerContext, JSONResp, null, true);
                return;
            } else if (apiCalled == 45) {
                callBackListener.callbackResponseReceived(45, callerContext, JSONResp, null, true);
                return;
            } else if (apiCalled == 47) {
                callBackListener.callbackResponseReceived(47, callerContext, JSONResp, null, true);
                return;
            } else if (apiCalled == 48) {
                callBackListener.callbackResponseReceived(48, callerContext, JSONResp, null, true);
                return;
            } else if (apiCalled == 50) {
                callBackListener.callbackResponseReceived(50, callerContext, JSONResp, null, true);
                return;
            } else if (apiCalled == 51) {
                callBackListener.callbackResponseReceived(51, callerContext, JSONResp, null, true);
                return;
            } else if (apiCalled == 52) {
                callBackListener.callbackResponseReceived(52, callerContext, JSONResp, null, true);
                return;
            } else if (apiCalled == 53) {
                callBackListener.callbackResponseReceived(53, callerContext, JSONResp, null, true);
                return;
            } else if (apiCalled == 54) {
                callBackListener.callbackResponseReceived(54, callerContext, JSONResp, null, true);
                return;
            } else if (apiCalled == 55) {
                callBackListener.callbackResponseReceived(55, callerContext, JSONResp, null, true);
                return;
            } else if (apiCalled == 57) {
                callBackListener.callbackResponseReceived(57, callerContext, JSONResp, null, true);
                return;
            } else if (apiCalled == 56) {
                callBackListener.callbackResponseReceived(56, callerContext, JSONResp, null, true);
                return;
            } else if (apiCalled == 58) {
                callBackListener.callbackResponseReceived(58, callerContext, JSONResp, null, true);
                return;
            } else if (apiCalled == 59) {
                callBackListener.callbackResponseReceived(59, callerContext, JSONResp, null, true);
                return;
            } else if (apiCalled == 60) {
                callBackListener.callbackResponseReceived(60, callerContext, JSONResp, null, true);
                return;
            } else if (apiCalled == 61) {
                callBackListener.callbackResponseReceived(61, callerContext, JSONResp, null, true);
                return;
            } else if (apiCalled == 62) {
                callBackListener.callbackResponseReceived(62, callerContext, JSONResp, null, true);
                return;
            } else if (apiCalled == 63) {
                callBackListener.callbackResponseReceived(63, callerContext, JSONResp, null, true);
                return;
            } else if (apiCalled == 64) {
                callBackListener.callbackResponseReceived(64, callerContext, JSONResp, null, true);
                return;
            } else if (apiCalled == 65) {
                callBackListener.callbackResponseReceived(65, callerContext, JSONResp, null, true);
                return;
            } else if (apiCalled == 66) {
                callBackListener.callbackResponseReceived(66, callerContext, JSONResp, null, true);
                return;
            } else if (apiCalled == 68) {
                callBackListener.callbackResponseReceived(68, callerContext, JSONResp, null, true);
                return;
            } else if (apiCalled == 69) {
                callBackListener.callbackResponseReceived(69, callerContext, JSONResp, null, true);
                return;
            } else if (apiCalled == 70) {
                callBackListener.callbackResponseReceived(70, callerContext, JSONResp, null, true);
                return;
            } else if (apiCalled == 71) {
                callBackListener.callbackResponseReceived(71, callerContext, JSONResp, null, true);
                return;
            } else if (JSONResp.has("ResponseType")) {
                int iNumericResponseType = APIs.GetApiCalled(JSONResp.getString("ResponseType"));
                switch (iNumericResponseType) {
                    // Only records in preferences that the push identifier reached the backend; no
                    // listener is notified.
                    case 26:
                        if (!JSONResp.has("Fault")) {
                            BookingApplication.userInfoPrefs.edit().putBoolean("GCMIdSentToBackend", true).apply();
                        }
                        break;
                    // Like many cases below, this notifies the listener only when Fault is absent,
                    // so a faulted reply produces no callback. Cases such as 25, 3, 11 and 34
                    // instead report success false.
                    case 18:
                        if (!JSONResp.has("Fault")) {
                            currentCallbackListener.callbackResponseReceived(18, callerContext, JSONResp, null, true);
                        }
                        break;
                    case 31:
                        if (!JSONResp.has("Fault")) {
                            currentCallbackListener.callbackResponseReceived(31, callerContext, JSONResp, null, true);
                        }
                        break;
                    case 30:
                        if (!JSONResp.has("Fault")) {
                            currentCallbackListener.callbackResponseReceived(30, callerContext, JSONResp, null, true);
                        }
                        break;
                    // Always reported as success, whether or not the reply carries Fault.
                    case 37:
                        currentCallbackListener.callbackResponseReceived(37, callerContext, JSONResp, null, true);
                        break;
                    case 29:
                        if (!JSONResp.has("Fault")) {
                            currentCallbackListener.callbackResponseReceived(29, callerContext, JSONResp, null, true);
                        }
                        break;
                    case 25:
                        // The success flag is derived from Fault, so the listener is told about
                        // both outcomes.
                        currentCallbackListener.callbackResponseReceived(25, callerContext, JSONResp, null, !JSONResp.has("Fault"));
                        break;
                    // Configuration reply. Keys read without a has check (SendSMS, CompanyID,
                    // AppShareText, SupportedPaymentMethod, MinLaterHours, MaxLaterHours,
                    // ReferralRegistrationURL, bShowNearbyPlaces) throw when missing. That jumps
                    // to the outer catch: globals already assigned keep their new values,
                    // preferences are not written and no callback is made.
                    case 0:
                        bsendsms = JSONResp.getBoolean("SendSMS");
                        CompanyID = JSONResp.getString("CompanyID");
                        AppShareText = JSONResp.getString("AppShareText");
                        SupportedPaymentMethod = JSONResp.getString("SupportedPaymentMethod");
                        MinLaterHours = JSONResp.getString("MinLaterHours");
                        MaxLaterHours = JSONResp.getInt("MaxLaterHours");
                        ReferralRegistrationURL = JSONResp.getString("ReferralRegistrationURL");

                        bShowNearbyPlaces = JSONResp.getBoolean("bShowNearbyPlaces");
                        colorScheme = JSONResp.has("ColorScheme") ? JSONResp.getString("ColorScheme") : "";
                        receiverEmail = JSONResp.has("ReceiverEmail") ? JSONResp.getString("ReceiverEmail") : "";
                        senderEmailPassword = JSONResp.has("SenderEmailPass") ? JSONResp.getString("SenderEmailPass") : "";
                        companyURL = JSONResp.has("WebLink") ? JSONResp.getString("WebLink") : "";
                        PushAPIKey = JSONResp.has("PushAPIKey")? JSONResp.getString("PushAPIKey"):"";
                        // Absent optional keys reset their globals to defaults, for example
                        // minStraightLineDistance to 500 and VisuallyImpariedMenuStatus to 0.
                        minStraightLineDistance = JSONResp.has("PlacesAPIFrequencyInMeters") ? JSONResp.getInt("PlacesAPIFrequencyInMeters") : 500;
                        VisuallyImpariedMenuStatus = JSONResp.has("VisuallyImpariedMenuStatus") ? JSONResp.getInt("VisuallyImpariedMenuStatus") : 0;
                        InloadAPIURL = JSONResp.has("InloadAPIURL") ? JSONResp.getString("InloadAPIURL") : "";
                        ITCMapServiceURL = JSONResp.has("ITCMapServiceURL") ? JSONResp.getString("ITCMapServiceURL") : "";
                        ITCMapServiceUserName = JSONResp.has("ITCMapServiceUserName") ? JSONResp.getString("ITCMapServiceUserName") : "";
                        ITCMapServicePassword = JSONResp.has("ITCMapServicePassword") ? JSONResp.getString("ITCMapServicePassword") : "";
                        bNewAddress = JSONResp.has("bNewAddress") && JSONResp.getBoolean("bNewAddress");
                        showFavorites = JSONResp.has("showFavorites") && JSONResp.getBoolean("showFavorites");
                        bShowMobilityForAllScreens = JSONResp.has("bShowMobilityForAllScreens") && JSONResp.getBoolean("bShowMobilityForAllScreens");
                        EnableOSRMReverseGeoBookingApp = JSONResp.has("EnableOSRMReverseGeoBookingApp") && JSONResp.getBoolean("EnableOSRMReverseGeoBookingApp");
                        // ServicesType keeps its current value when absent, unlike the
                        // neighbouring fields, which are reset.
                        ServicesType = JSONResp.has("ServicesType") ? JSONResp.getString("ServicesType") : ServicesType;
                        // The log-upload account falls back to built-in defaults when the reply
                        // omits it.
                        SDLogsUserName = JSONResp.has("SDLogsEmail") ? JSONResp.getString("SDLogsEmail") : "logs@mail.example";
                        SDLogsPassword = JSONResp.has("SDLogsPassword") ? JSONResp.getString("SDLogsPassword") : "a2uxkkx3nKyoLCp1J3Bzov==";

                        // One editor and one apply, so these preferences are written together.
                        // Absent keys are stored as "", overwriting earlier values, unlike case 2
                        // below, which keeps the stored links.
                        userInfoPrefs.edit().putString("PromotionMsg", JSONResp.has("PromotionMsg") ? JSONResp.getString("PromotionMsg") : "")
                                .putString("WebLink", JSONResp.has("WebLink") ? JSONResp.getString("WebLink") : "")
                                .putString("AboutUsLink", JSONResp.has("AboutUsLink") ? JSONResp.getString("AboutUsLink") : "")
                                .putString("TCLink", JSONResp.has("TCLink") ? JSONResp.getString("TCLink") : "")
                                .putString("RatesLink", JSONResp.has("RatesLink") ? JSONResp.getString("RatesLink") : "")
                                .putString("FleetInfoLink", JSONResp.has("FleetInfoLink") ? JSONResp.getString("FleetInfoLink") : "")
                                .putString("HelpLink", JSONResp.has("HelpLink") ? JSONResp.getString("HelpLink") : "")
                                .putString("MainLogoImage", JSONResp.has("MainLogoImage") ? JSONResp.getString("MainLogoImage") : "")
                                .putString("BackgroundImage", JSONResp.has("BackgroundImage") ? JSONResp.getString("BackgroundImage") : "")
                                .putString("BottomLogoImage", JSONResp.has("BottomLogoImage") ? JSONResp.getString("BottomLogoImage") : "")
                                .putString("ColorScheme", JSONResp.has("ColorScheme") ? JSONResp.getString("ColorScheme") : "")
                                .putString("SenderEmailPass", JSONResp.has("SenderEmailPass") ? JSONResp.getString("SenderEmailPass") : "")
                                .putString("ReceiverEmail", JSONResp.has("ReceiverEmail") ? JSONResp.getString("ReceiverEmail") : "")
                                .apply();
                        // Reported after all globals and preferences are updated, with success
                        // derived from Fault.
                        currentCallbackListener.callbackResponseReceived(0, callerContext, JSONResp, null, !JSONResp.has("Fault"));
                        break;

                    // Persists the shared password, code and phoneNumber values together with the
                    // MarsID from the reply.
                    case 6:
                        if (!JSONResp.has("Fault")) {
                            marsID = JSONResp.getString("MarsID");
                            userInfoPrefs.edit()
                                    .putString("pin", password)
                                    .putString("code", code)
                                    .putString("phone", phoneNumber)
                                    .apply();
                            // A missing responseMessage throws into the outer catch after the
                            // preferences were already saved, so the listener is skipped.
                            showCustomToast(Toast.LENGTH_SHORT, JSONResp.getString("responseMessage"), false);
                            currentCallbackListener.callbackResponseReceived(6, callerContext, JSONResp, null, true);
                        }
                        break;

                    // The toast appears only on success, but the listener is always called with
                    // success true.
                    case 5:
                        if (!JSONResp.has("Fault")) {
                            showCustomToast(Toast.LENGTH_SHORT, JSONResp.getString("responseMessage"), false);
                        }
                        currentCallbackListener.callbackResponseReceived(5, callerContext, JSONResp, null, true);
                        break;

                    // The global code is replaced by the reply's VerificationCode before saving,
                    // so the stored "code" is the new one.
                    case 1:
                        if (!JSONResp.has("Fault")) {
                            code = JSONResp.getString("VerificationCode");
                            userInfoPrefs.edit()
                                    .putString("UserID", JSONResp.getString("UserID"))
                                    .putString("pin", password)
                                    .putString("phone", phoneNumber)
                                    .putString("code", code)
                                    .apply();
                            showCustomToast(Toast.LENGTH_SHORT, JSONResp.getString("responseMessage"), false);
                            currentCallbackListener.callbackResponseReceived(1, callerContext, JSONResp, null, true);
                        }
                        break;

                    // On success, companyURL keeps its previous value when WebLink is absent, and
                    // the link preferences fall back to their stored values. PromotionMsg is
                    // cleared when absent. UserID is required, and the shared rider_id is saved as
                    // "riderid".
                    case 2:
                        if (!JSONResp.has("Fault")) {
                            marsID = JSONResp.getString("MarsID");
                            userName = JSONResp.getString("userName") == null ? "" : JSONResp.getString("userName");
                            bEnableEnhancedSecurity = JSONResp.has("EnableEnhancedSecurity") && JSONResp.getBoolean("EnableEnhancedSecurity");
                            companyURL = JSONResp.has("WebLink") ? JSONResp.getString("WebLink") : companyURL;
                            CustomerImage = JSONResp.has("CustomerImage") ? JSONResp.getString("CustomerImage") : "";
                            ProgramID = JSONResp.has("ProgramID") ? JSONResp.getString("ProgramID") : "";
                            CustomerQRCode = JSONResp.has("CustomerQRCode") ? JSONResp.getString("CustomerQRCode") : "";
                            WalletChargingURL = JSONResp.has("WalletChargingURL") ? JSONResp.getString("WalletChargingURL") : "";
                            WalletChargingKey = JSONResp.has("WalletChargingKey") ? JSONResp.getString("WalletChargingKey") : "";
                            ShowWalletCharging = JSONResp.has("ShowWalletCharging") && JSONResp.getBoolean("ShowWalletCharging");

                            userInfoPrefs.edit()
                                    .putString("PromotionMsg", JSONResp.has("PromotionMsg") ? JSONResp.getString("PromotionMsg") : "")
                                    .putString("WebLink", JSONResp.has("WebLink") ? JSONResp.getString("WebLink") : userInfoPrefs.getString("WebLink", ""))
                                    .putString("AboutUsLink", JSONResp.has("AboutUsLink") ? JSONResp.getString("AboutUsLink") : userInfoPrefs.getString("AboutUsLink", ""))
                                    .putString("TCLink", JSONResp.has("TCLink") ? JSONResp.getString("TCLink") : userInfoPrefs.getString("TCLink", ""))
                                    .putString("RatesLink", JSONResp.has("RatesLink") ? JSONResp.getString("RatesLink") : userInfoPrefs.getString("RatesLink", ""))
                                    .putString("FleetInfoLink", JSONResp.has("FleetInfoLink") ? JSONResp.getString("FleetInfoLink") : userInfoPrefs.getString("FleetInfoLink", ""))
                                    .putString("UserID", JSONResp.getString("UserID"))
                                    .putString("pin", password)
                                    .putString("phone", phoneNumber)
                                    .putString("riderid", rider_id)
                                    .putString("code", code)
                                    .apply();

                            currentCallbackListener.callbackResponseReceived(2, callerContext, JSONResp, null, true);
                        } else {
                            currentCallbackListener.callbackResponseReceived(2, callerContext, JSONResp, null, false);
                        }
                        break;

                    case 3:
                        currentCallbackListener.callbackResponseReceived(3, callerContext, JSONResp, null, !JSONResp.has("Fault"));
                        break;

                    // The vehicle map is cleared and rebuilt keyed by VehicleNo, so a later entry
                    // with the same number replaces an earlier one. A missing required field
                    // aborts the loop and leaves the map partly filled.
                    case 4:
                        if (JSONResp.has("Vehicles")) {
                            jsonArray = JSONResp.getJSONArray("Vehicles");
                            nearByVehicles.clear();
                            if (jsonArray.length() > 0) {
                                NearbyVehicle vehMarker;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    tempObj = jsonArray.getJSONObject(i);
                                    vehMarker = new NearbyVehicle(tempObj.getString("VehicleColor"), tempObj.getString("VehicleImageLink"),
                                            new LatLng(tempObj.getDouble("Latitude"),
                                                    tempObj.getDouble("Longitude")));
                                    // When no marker options were built, the snippet and direction
                                    // are skipped but the vehicle is still stored.
                                    if (vehMarker.vehMarkerOptions != null) {
                                        vehMarker.vehMarkerOptions.snippet(tempObj.getString("VehicleNo"));
                                        // Direction defaults to "North" when the reply omits it.
                                        vehMarker.setDirection(callerContext, tempObj.has("Direction") ? tempObj.getString("Direction") : "North");
                                    }
                                    vehMarker.vinNumber = tempObj.getString("VinNo");
                                    vehMarker.avg_Rating = tempObj.getDouble("AverageRating");
                                    vehMarker.iTotalRatings = tempObj.getInt("TotalRatings");
                                    vehMarker.iVehicleID = tempObj.getInt("iVehicleID");
                                    vehMarker.VehicleNo = tempObj.getString("VehicleNo");
                                    vehMarker.iVehTypeID = tempObj.getInt("iVehTypeID");
                                    vehMarker.iAffiliateID = tempObj.getInt("AffiliateID");
                                    vehMarker.iWorkYears = tempObj.getInt("WorkYears");
                                    vehMarker.vehicleMake = tempObj.getString("VehicleMake");
                                    vehMarker.driverName = tempObj.getString("DriverName");
                                    vehMarker.driverPicture = tempObj.getString("DriverPicture");
                                    vehMarker.bHailingAllowed = tempObj.getBoolean("bHailingAllowed");
                                    vehMarker.PaymentType = tempObj.getInt("PaymentType");
                                    vehMarker.ourRates = tempObj.has("RatesLink") ? tempObj.getString("RatesLink") : "";
                                    vehMarker.ourFleet = tempObj.has("FleetInfoLink") ? tempObj.getString("FleetInfoLink") : "";
                                    vehMarker.ourTerms = tempObj.has("TCLink") ? tempObj.getString("TCLink") : "";
                                    vehMarker.aboutUs = tempObj.has("AboutUsLink") ? tempObj.getString("AboutUsLink") : "";
                                    vehMarker.companyLogo = tempObj.has("BottomLogoLink") ? tempObj.getString("BottomLogoLink") : "";
                                    vehMarker.bPromoAllowed = tempObj.has("bPromoAllowed") && tempObj.getBoolean("bPromoAllowed");
                                    vehMarker.IsPassCountReq = tempObj.has("IsPassCountReq") && tempObj.getBoolean("IsPassCountReq");
                                    vehMarker.iClassID = tempObj.getInt("ClassID");

                                    nearByVehicles.put(tempObj.getString("VehicleNo"), vehMarker);
                                }
                            }

                        }
                        // Affiliates, promotions, special promotions and invitees are read only
                        // when bVehiclesOnly is present and false; an absent flag or true skips
                        // all four.
                        if (JSONResp.has("bVehiclesOnly") && !JSONResp.getBoolean("bVehiclesOnly")) {
                            if (JSONResp.has("Affiliates")) {
                                jsonArray = JSONResp.getJSONArray("Affiliates");
                                // The table is emptied before inserting, so an empty array leaves
                                // it empty and bNowServiceProvider false.
                                db.delete("Affiliates", null, null);
                                boolean dispatchNow = false;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    tempObj = jsonArray.getJSONObject(i);
                                    // 12 is only the initial capacity; the map grows to hold every
                                    // column put below.
                                    ContentValues contentValues = new ContentValues(12);
                                    contentValues.put("AffiliateID", tempObj.getInt("AffiliateID"));
                                    contentValues.put("AffiliateName", tempObj.getString("AffiliateName"));
                                    contentValues.put("VehTypeID", tempObj.getInt("VehTypeID"));
                                    contentValues.put("ClassID", tempObj.getInt("ClassID"));
                                    contentValues.put("ClassName", tempObj.getString("ClassName"));
                                    contentValues.put("COSVehImage", tempObj.getString("COSVehImage"));
                                    contentValues.put("VehName", tempObj.getString("VehType"));
                                    contentValues.put("VehTypeImage", tempObj.getString("VehicleColor"));
                                    contentValues.put("ADU", tempObj.getDouble("DistUnit"));
                                    contentValues.put("MinLaterHours", tempObj.getDouble("MinLaterHours"));
                                    contentValues.put("MaxLaterHours", tempObj.getDouble("MaxLaterHours"));
                                    contentValues.put("InitialFare", tempObj.getDouble("InitialFare"));
                                    contentValues.put("CostPerUnit", tempObj.getDouble("CostPerUnit"));
                                    contentValues.put("AddPassengerCost", tempObj.getDouble("AddPassengerCost"));
                                    contentValues.put("VehRateUnit", tempObj.getString("dVehTypeRateUnit"));
                                    // Booleans are stored as 1 or 0 for the database columns.
                                    contentValues.put("bQueuedAllowed", tempObj.getBoolean("bQueuedAllowed")?1:0);
                                    contentValues.put("bShowNow", tempObj.getBoolean("bShowNow")?1:0);
                                    // dispatchNow becomes true if at least one affiliate has
                                    // bShowNow; for example, three affiliates with false, true,
                                    // false give true.
                                    if(!dispatchNow && tempObj.getBoolean("bShowNow")){
                                        dispatchNow = true;
                                    }
                                    contentValues.put("bShowLater", tempObj.getBoolean("bShowLater")?1:0);
                                    contentValues.put("bHailingAllowed", tempObj.getBoolean("bHailingAllowed")?1:0);
                                    contentValues.put("TotalWheelChairs", tempObj.getInt("TotalWheelChairs"));
                                    contentValues.put("TotalCapacity", tempObj.getInt("TotalCapacity"));
                                    contentValues.put("CurrencyUnit", tempObj.getString("CurrencyUnit"));
                                    contentValues.put("OtherInfo", tempObj.getString("OtherInfo"));
                                    contentValues.put("PaymentType", tempObj.getInt("PaymentType"));
                                    contentValues.put("bPromoAllowed", tempObj.getBoolean("bPromoAllowed")?1:0);
                                    contentValues.put("IsPassCountReq", tempObj.getBoolean("IsPassCountReq")?1:0);
                                    contentValues.put("ClassAvailability", tempObj.getDouble("COSAvailability"));
                                    db.insert("Affiliates", null, contentValues);
                                }
                                bNowServiceProvider = dispatchNow;
                                // Vehicle classes are reloaded from the table just rewritten, so
                                // they reflect this reply.
                                getVehicleClassesFromDB(callerContext, true, null);
                            }

                            if (JSONResp.has("Promotions")) {
                                jsonArray = JSONResp.getJSONArray("Promotions");
                                // The first pass runs before the list is rebuilt. Once
                                // bShowNewPromoDialog is true it stays true and the comparison is
                                // skipped; otherwise it becomes true when any incoming PromoCode
                                // is absent from the current list. For example, current A,B and
                                // incoming A,C give true because C has no match, while incoming
                                // A,B leaves it false.
                                if (jsonArray.length() > 0) {

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        tempObj = jsonArray.getJSONObject(i);
                                        boolean bPromoAvailable = true;
                                        if (!bShowNewPromoDialog) {
                                            for (Promotion promotion : promotions) {
                                                if (tempObj.get("PromoCode").equals(promotion.promoCode)) {
                                                    bPromoAvailable = false;
                                                }
                                            }
                                        }
                                        if (bPromoAvailable) {
                                            bShowNewPromoDialog = bPromoAvailable;

                                        }

                                    }
                                    // The list is rebuilt from scratch, and entries without
                                    // PromotionDescription are skipped.
                                    promotions.clear();

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        tempObj = jsonArray.getJSONObject(i);
                                        if (tempObj.has("PromotionDescription"))
                                            promotions.add(new Promotion(tempObj.getString("PromoCode") != null ? tempObj.getString("PromoCode") : "",
                                                    tempObj.getString("PromotionDescription") != null ? tempObj.getString("PromotionDescription") : "",
                                                    tempObj.getString("CompanyLogo") != null ? tempObj.getString("CompanyLogo") : "",
                                                    tempObj.getString("CompanyName") != null ? tempObj.getString("CompanyName") : "",
                                                    tempObj.getInt("CompanyID"),
                                                    tempObj.getString("Balance") != null ? tempObj.getString("Balance") : "",
                                                    tempObj.getString("CampaignName") != null ? tempObj.getString("CampaignName") : "",
                                                    tempObj.getString("TermsAndCondition") != null ? tempObj.getString("TermsAndCondition") : "",
                                                    tempObj.getBoolean("IsAvailed"),
                                                    tempObj.getInt("TripsRemaining")
                                            ));
                                    }
                                } else {
                                    // An empty array clears the list but leaves the dialog flag
                                    // unchanged.
                                    promotions.clear();
                                }
                            }

                            if (JSONResp.has("SpecialPromotions")) {
                                jsonArray = JSONResp.getJSONArray("SpecialPromotions");
                                // An empty array leaves the previous map untouched, while a
                                // non-empty one replaces it. Keys are iconUrl, so a repeated icon
                                // keeps the last onClickUrl.
                                if (jsonArray.length() > 0) {
                                    specialPromotions.clear();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        tempObj = jsonArray.getJSONObject(i);
                                        specialPromotions.put(tempObj.getString("iconUrl"), tempObj.getString("onClickUrl"));
                                    }
                                }
                            }

                            if (JSONResp.has("Invitees")) {
                                // The list is cleared even when the new array is empty.
                                invitees.clear();
                                jsonArray = JSONResp.getJSONArray("Invitees");
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        tempObj = jsonArray.getJSONObject(i);
                                        invitees.add(tempObj.getString("CustomerName"));
                                    }
                                }
                            }
                        }

                        // Reward points are read whether or not bVehiclesOnly skipped the section
                        // above.
                        if (JSONResp.has("RewardPoints")) {
                            currentLoyaltyPoints = JSONResp.getDouble("RewardPoints");
                        }
                        if (!JSONResp.has("Fault")) {
                            currentCallbackListener.callbackResponseReceived(4, callerContext, JSONResp, null, true);
                        } else {
                            currentCallbackListener.callbackResponseReceived(4, callerContext, JSONResp, null, false);
                        }
                        break;

                    // Saves the shared password as the new pin only after the server accepts the
                    // change.
                    case 7:
                        if (!JSONResp.has("Fault")) {
                            userInfoPrefs.edit().putString("pin", password).apply();
                            currentCallbackListener.callbackResponseReceived(7, callerContext, JSONResp, null, true);
                        }
                        break;

                    case 8:
                        if (!JSONResp.has("Fault")) {
                            currentCallbackListener.callbackResponseReceived(8, callerContext, JSONResp, null, true);
                        }
                        break;

                    // Matches by address ID. An existing entry only takes the new caption, and
                    // otherwise the address is appended.
                    case 9:
                        if (!JSONResp.has("Fault")) {
                            AccessAddress addr = new AccessAddress();
                            addr.fromFavoriteJson(JSONResp, true);
                            Boolean bAdd = true;
                            for (AccessAddress a : BookingApplication.favorites) {
                                if (a.getAddressID().equals(addr.getAddressID())) {
                                    bAdd = false;
                                    a.setCaption(addr.getCaption());
                                    break;
                                }
                            }
                            if (bAdd)
                                BookingApplication.favorites.add(addr);

                            currentCallbackListener.callbackResponseReceived(9, callerContext, JSONResp, null, true);
                        }

                        break;

                    case 10:
                        if (!JSONResp.has("Fault")) {
                            currentCallbackListener.callbackResponseReceived(10, callerContext, JSONResp, null, true);
                        }
                        break;

                    case 11:
                        if (!JSONResp.has("Fault")) {
                            currentCallbackListener.callbackResponseReceived(11, callerContext, JSONResp, null, true);
                        } else {
                            currentCallbackListener.callbackResponseReceived(11, callerContext, JSONResp, null, false);
                        }
                        break;

                    case 12:
                        currentCallbackListener.callbackResponseReceived(12, callerContext, JSONResp, null, true);
                        break;

                    case 13:
                        if (!JSONResp.has("Fault")) {
                            currentCallbackListener.callbackResponseReceived(13, callerContext, JSONResp, null, true);
                        }
                        break;

                    case 14:
                        if (!JSONResp.has("Fault")) {
                            currentCallbackListener.callbackResponseReceived(14, callerContext, JSONResp, null, true);
                        }
                        break;

                    case 15:
                        // The whole favorites list is replaced. Without a Favorites key nothing
                        // changes and no callback is made.
                        if (JSONResp.has("Favorites")) {
                            jsonArray = JSONResp.getJSONArray("Favorites");
                            favorites.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                tempObj = jsonArray.getJSONObject(i);
                                AccessAddress addr = new AccessAddress();
                                addr.fromFavoriteJson(tempObj, false);
                                favorites.add(addr);
                            }

                            currentCallbackListener.callbackResponseReceived(15, callerContext, JSONResp, null, true);
                        }
                        break;

                    case 16:
                        if (!JSONResp.has("Fault")) {
                            currentCallbackListener.callbackResponseReceived(16, callerContext, JSONResp, null, true);
                        }
                        break;

                    case 17:
                        if (!JSONResp.has("Fault")) {
                            showCustomToast(Toast.LENGTH_SHORT, JSONResp.getString("responseMessage"), false);
                            currentCallbackListener.callbackResponseReceived(17, callerContext, JSONResp, null, true);
                        }
                        break;

                    case 19:
                        if (!JSONResp.has("Fault")) {
                            currentCallbackListener.callbackResponseReceived(19, callerContext, JSONResp, null, true);
                        }
                        break;

                    // No listener is called; on success the tracking screen opens for a Trip whose
                    // iServiceID is the reply's TripID.
                    case 35:
                        if (!JSONResp.has("Fault")) {

                            Trip trip = new Trip(0, 0, "", 0, 0);
                            trip.iServiceID = JSONResp.getString("TripID");
                            BookingApplication.showTrackingScreen(trip, callerContext);
                        }
                        break;

                    case 36:
                        currentCallbackListener.callbackResponseReceived(36, callerContext, JSONResp, null, true);
                        break;

                    case 24:
                        if (!JSONResp.has("Fault")) {
                            currentCallbackListener.callbackResponseReceived(24, callerContext, JSONResp, null, true);
                        }
                        break;

                    case 23:
                        if (!JSONResp.has("Fault")) {
                            showCustomToast(Toast.LENGTH_SHORT, JSONResp.getString("responseMessage"), false);
                            currentCallbackListener.callbackResponseReceived(23, callerContext, JSONResp, null, true);
                        }
                        break;

                    // On success the new card is appended to ccProfiles without checking for an
                    // existing UniqueID.
                    case 22:
                        if (!JSONResp.has("Fault")) {
                            showCustomToast(Toast.LENGTH_SHORT, JSONResp.getString("responseMessage"), false);
                            CreditCardProfile profile = new CreditCardProfile(JSONResp.getString("UniqueID"),
                                    JSONResp.getString("CardType"), JSONResp.getString("Last4Digits"), JSONResp.getString("ExpiryDate"));
                            ccProfiles.add(profile);
                            currentCallbackListener.callbackResponseReceived(22, callerContext, JSONResp, null, true);
                        } else {
                            currentCallbackListener.callbackResponseReceived(22, callerContext, JSONResp, null, false);
                        }
                        break;

                    case 21:
                        if (!JSONResp.has("Fault")) {
                            showCustomToast(Toast.LENGTH_SHORT, JSONResp.getString("responseMessage"), false);
                            currentCallbackListener.callbackResponseReceived(21, callerContext, JSONResp, null, true);
                        }
                        break;

                    // The card list is replaced only when UserCCProfileList is present, and the
                    // listener is always told success true.
                    case 20:
                        if (JSONResp.has("UserCCProfileList")) {
                            jsonArray = JSONResp.getJSONArray("UserCCProfileList");
                            ccProfiles.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                tempObj = jsonArray.getJSONObject(i);
                                CreditCardProfile profile = new CreditCardProfile(tempObj.getString("UniqueID"),
                                        tempObj.getString("CardType"), tempObj.getString("Last4Digits"), tempObj.getString("ExpiryDate"));
                                ccProfiles.add(profile);
                            }
                        }
                        currentCallbackListener.callbackResponseReceived(20, callerContext, JSONResp, null, true);
                        break;

                    case 34:
                        if (!JSONResp.has("Fault")) {
                            currentCallbackListener.callbackResponseReceived(34, callerContext, JSONResp, null, true);
                        } else {
                            currentCallbackListener.callbackResponseReceived(34, callerContext, JSONResp, null, false);
                        }

                        break;

                    case 49:
                        currentCallbackListener.callbackResponseReceived(49, callerContext, JSONResp, null, true);
                        break;

                    // Campaign is an inner class, so each instance needs the application object,
                    // reached through BookingApplication.callerContext.
                    case 27:
                        if (!JSONResp.has("Fault")) {
                            if (JSONResp.has("ActivePromotionsList")) {
                                activePromotions.clear();
                                jsonArray = JSONResp.getJSONArray("ActivePromotionsList");
                                if (jsonArray.length() > 0) {

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        tempObj = jsonArray.getJSONObject(i);
                                        BookingApplication.Campaign campaign = ((BookingApplication) BookingApplication.callerContext.getApplication()).new Campaign();
                                        campaign.CampaignName = tempObj.getString("CampaignName");
                                        campaign.PromoCode = tempObj.getString("PromoCode");
                                        campaign.Balance = tempObj.getString("Balance");
                                        campaign.dtExpiry = tempObj.getString("dtExpiry");
                                        campaign.PerTripAmount = tempObj.getString("PerTripAmount");
                                        campaign.PromoURL = tempObj.getString("PromoURL");
                                        campaign.termsOfUse = tempObj.has("TermsOfUse") ? tempObj.getString("TermsOfUse") : "";
                                        activePromotions.add(campaign);
                                    }
                                }
                            }
                            if (JSONResp.has("Invitees")) {
                                invitees.clear();
                                jsonArray = JSONResp.getJSONArray("Invitees");
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        tempObj = jsonArray.getJSONObject(i);
                                        invitees.add(tempObj.getString("CustomerName"));
                                    }
                                }
                            }
                            currentCallbackListener.callbackResponseReceived(27, callerContext, JSONResp, null, true);
                        }
                        break;
                }
            } else {
                // A reply that has no ResponseType and is not one of the directly routed codes is
                // shown raw in a toast, and no listener is notified.
                showCustomToast(Toast.LENGTH_SHORT, "Unknown Response\n\n" + JSONResp.toString(), true);
            }
        } catch (Exception e) {
            // Any exception, such as a missing required key, ends handling with a toast of its
            // message and no callback; state already updated before the throw stays changed.
            showCustomToast(Toast.LENGTH_SHORT, e.getLocalizedMessage(), true);
        }
    }

    /**
     * Returns the value under key as a string, or null when the text isn't JSON or lacks the key,
     * since getString throws for a missing key. For example, {"MessageDetail":"Bad id"} gives "Bad
     * id" for "MessageDetail" and null for "Message"; a numeric value such as 5 comes back as "5".
     */
    private String trimMessage(String json, String key) {
        String trimmedString = null;

        try {
            JSONObject obj = new JSONObject(json);
            trimmedString = obj.getString(key);
        } catch (JSONException e) {
            e.getLocalizedMessage();
            e.printStackTrace();
            return null;
        }

        return trimmedString;
    }
}
