package itc.booking.mars.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A vehicle shown near the rider or assigned to the rider's trip, with its driver and company
 * details. The map marker (vehMarkerOptions) follows the vehicle's position and heading; the
 * vehicle picture named by vehicleImageLink is fetched in the background (once per link) and the
 * registered MarkerIconUpdateCallBack is told on the main thread when it is ready.
 */
public class NearbyVehicle {

    /**
     * Told on the main thread when the vehicle picture has been fetched into vehIcon.
     */
    public interface MarkerIconUpdateCallBack {
        void onMarkerIconFetchCompleted();
    }

    public MarkerOptions vehMarkerOptions;
    public Bitmap vehIcon;
    public String iconKey, vehicleImageLink;
    public String direction = "North";

    public String vinNumber = "", VehicleNo = "", vehicleMake = "", driverName = "", driverPicture = "", vehicleType = "", providerName = "";
    public String ourRates = "", ourFleet = "", ourTerms = "", aboutUs = "", companyLogo = "";
    public double avg_Rating;
    public int iTotalRatings, iVehicleID, iVehTypeID, iAffiliateID, iWorkYears, PaymentType, iClassID;
    public boolean bHailingAllowed, bPromoAllowed, IsPassCountReq;

    private static final Map<String, Bitmap> fetchedIcons = new ConcurrentHashMap<>();

    private LatLng latlong;
    private MarkerIconUpdateCallBack markerUpdateCallback;

    public NearbyVehicle(String iconKey, String vehicleImageLink, LatLng position) {
        this.iconKey = iconKey;
        this.vehicleImageLink = vehicleImageLink;
        this.latlong = position;
        vehMarkerOptions = new MarkerOptions().position(position).title(iconKey).flat(true).anchor(0.5f, 0.5f);
        if (vehicleImageLink != null && fetchedIcons.containsKey(vehicleImageLink)) {
            vehIcon = fetchedIcons.get(vehicleImageLink);
        } else if (vehicleImageLink != null && vehicleImageLink.startsWith("http")) {
            fetchIcon();
        }
    }

    private void fetchIcon() {
        new Thread(() -> {
            Bitmap icon = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(vehicleImageLink).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                try (InputStream in = connection.getInputStream()) {
                    icon = BitmapFactory.decodeStream(in);
                }
                connection.disconnect();
            } catch (Exception e) {
                Log.d("NearbyVehicle", "Vehicle icon not fetched: " + e);
            }
            if (icon == null) {
                return;
            }
            final Bitmap fetched = icon;
            fetchedIcons.put(vehicleImageLink, fetched);
            new Handler(Looper.getMainLooper()).post(() -> {
                vehIcon = fetched;
                if (markerUpdateCallback != null) {
                    markerUpdateCallback.onMarkerIconFetchCompleted();
                }
            });
        }).start();
    }

    public void setMarkerUpdateCallback(MarkerIconUpdateCallBack callback) {
        markerUpdateCallback = callback;
    }

    /**
     * Turns the marker to the vehicle's heading. direction is a compass point in words
     * ("North", "NorthEast", "South West", ...) or letters ("N", "NE", ...); anything else keeps
     * the marker pointing north.
     */
    public void setDirection(Context context, String direction) {
        this.direction = direction;
        String d = direction == null ? "" : direction.replace(" ", "").replace("-", "").toUpperCase();
        float rotation;
        switch (d) {
            case "NORTHEAST":
            case "NE":
                rotation = 45;
                break;
            case "EAST":
            case "E":
                rotation = 90;
                break;
            case "SOUTHEAST":
            case "SE":
                rotation = 135;
                break;
            case "SOUTH":
            case "S":
                rotation = 180;
                break;
            case "SOUTHWEST":
            case "SW":
                rotation = 225;
                break;
            case "WEST":
            case "W":
                rotation = 270;
                break;
            case "NORTHWEST":
            case "NW":
                rotation = 315;
                break;
            default:
                rotation = 0;
        }
        vehMarkerOptions.rotation(rotation);
    }

    public void setLatlong(LatLng latlong) {
        this.latlong = latlong;
        vehMarkerOptions.position(latlong);
    }

    public LatLng getLatlong() {
        return latlong;
    }
}
