package itc.google.api;

import android.location.Address;

import java.util.List;

import itc.booking.mars.BookingApplication;
import itc.booking.mars.HttpVolleyRequests;

/**
 * Finds the address of a position through the ITC map service:
 * GET ITCMapServiceURL + "reversegeocode?latlng=<lat>,<lng>" (Basic auth, API code 39), answered
 * like the address search ({"Addresses": [...]}, nearest first). The first address found, at the
 * position asked, becomes BookingApplication.currentAddress. The call is asynchronous; the answer
 * is applied on the UI thread.
 */
public class ReverseGeoCode {

    public ReverseGeoCode() {
    }

    public void performReverseGeoCode(double latitude, double longitude) {
        String url = BookingApplication.ITCMapServiceURL + "reversegeocode?latlng=" + latitude + "," + longitude;
        new HttpVolleyRequests(BookingApplication.callerContext, (apiCalled, callingActivity, response, addresses, success) -> {
            List<Address> found = PlaceAutoComplete.toAddresses(response);
            if (!found.isEmpty()) {
                found.get(0).setLatitude(latitude);
                found.get(0).setLongitude(longitude);
                BookingApplication.currentAddress = found.get(0);
            }
        }).getHttpResponse(39, url);
    }
}
