package itc.google.api;

import android.location.Address;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import itc.booking.mars.BookingApplication;
import itc.booking.mars.HttpVolleyRequests;

/**
 * Address search (type-ahead) against the ITC map service. The service answers
 * GET ITCMapServiceURL + "searchaddress?q=<text>&viewbox=<lat1,lng1|lat2,lng2>" (Basic auth, API
 * code 42) with {"Addresses": [{"FormatedAddress", "StreetNumber", "StreetName", "City", "State",
 * "Zip", "Country", "Lat", "Long"}, ...]}; the found addresses are handed to the callback on the UI
 * thread.
 */
public class PlaceAutoComplete {

    public interface PlaceAutoCompleteCallBack {
        void onAutoCompletePredictionsResult(List<HashMap<String, String>> places);

        void onAutoCompletePredictionsOSRMResult(List<Address> addresses);

        void onPlaceDetailResult(Address place);
    }

    private PlaceAutoCompleteCallBack autoCompleteCallBack;

    public PlaceAutoComplete() {
    }

    public void setAutoCompleteCallBack(PlaceAutoCompleteCallBack callBack) {
        autoCompleteCallBack = callBack;
    }

    /**
     * Asks the map service for addresses matching query inside viewbox. May be called from any
     * thread; the answer arrives on the UI thread.
     */
    public void getAutocompletePredictionsUsingOSRM(String query, String viewbox) {
        String url;
        try {
            url = BookingApplication.ITCMapServiceURL + "searchaddress?q=" + URLEncoder.encode(query, "UTF-8")
                    + "&viewbox=" + URLEncoder.encode(viewbox, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        new HttpVolleyRequests(BookingApplication.callerContext, (apiCalled, callingActivity, response, addresses, success) -> {
            if (autoCompleteCallBack != null) {
                autoCompleteCallBack.onAutoCompletePredictionsOSRMResult(toAddresses(response));
            }
        }).getHttpResponse(42, url);
    }

    /**
     * Reads the "Addresses" array of a map-service answer; entries without a formatted address are
     * skipped, missing parts stay unset.
     */
    static List<Address> toAddresses(JSONObject response) throws JSONException {
        List<Address> result = new ArrayList<>();
        JSONArray list = response.optJSONArray("Addresses");
        if (list == null) {
            return result;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject obj = list.getJSONObject(i);
            if (obj.optString("FormatedAddress").isEmpty()) {
                continue;
            }
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, obj.getString("FormatedAddress"));
            address.setSubThoroughfare(obj.has("StreetNumber") ? obj.getString("StreetNumber") : null);
            address.setThoroughfare(obj.has("StreetName") ? obj.getString("StreetName") : null);
            address.setLocality(obj.has("City") ? obj.getString("City") : null);
            address.setAdminArea(obj.has("State") ? obj.getString("State") : null);
            address.setPostalCode(obj.has("Zip") ? obj.getString("Zip") : null);
            address.setCountryCode(obj.has("Country") ? obj.getString("Country") : null);
            if (obj.has("Lat") && obj.has("Long")) {
                address.setLatitude(obj.getDouble("Lat"));
                address.setLongitude(obj.getDouble("Long"));
            }
            result.add(address);
        }
        return result;
    }
}
