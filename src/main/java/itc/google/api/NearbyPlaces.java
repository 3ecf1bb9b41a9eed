package itc.google.api;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the listener that receives places near the vehicle (each map carries "place_name"); the
 * tracking screen shows the first one as the major cross street. The listener must be told on the
 * UI thread.
 */
public class NearbyPlaces {

    public interface NearbyPlacesCallBack {
        void onStatusAvailable(ArrayList<HashMap<String, String>> places);
    }

    private NearbyPlacesCallBack nearbyPlacesCallBack;

    public NearbyPlaces() {
    }

    public void setNearbyPlacesCallBack(NearbyPlacesCallBack callBack) {
        nearbyPlacesCallBack = callBack;
    }
}
