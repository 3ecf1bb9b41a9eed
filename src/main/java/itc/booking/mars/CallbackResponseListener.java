package itc.booking.mars;

import android.app.Activity;
import android.location.Address;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Receives the outcome of a server call made through HttpVolleyRequests. apiCalled is the API
 * code of the call, response the server's answer (or the error description), addresses is unused
 * by the current calls (null), success is false when the answer carries a Fault or the call failed.
 * Screens pass method references of their own callbackResponseReceived, so this stays a single
 * method interface.
 */
public interface CallbackResponseListener {
    void callbackResponseReceived(int apiCalled, Activity callingActivity, JSONObject response,
                                  List<Address> addresses, boolean success) throws JSONException;
}
