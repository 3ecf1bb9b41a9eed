// Stand-in for Google Play services' fused location provider behind
// LocationServices.FusedLocationApi: the real one asks the Play services app, which these
// machines lack. This one reads the device's own android.location.LocationManager (GPS and
// network providers), found through the GoogleApiClient's Context.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

class DeviceLocationApi implements FusedLocationProviderApi {

    /**
     * The LocationManager listener that forwards to each registered Play services listener. A
     * second request with the same listener replaces the first, as with the fused provider.
     */
    private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newer of the GPS and network providers' last known locations, or null when neither
     * has one.
     */
    @Override
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (gps == null) {
            return network;
        }
        if (network == null || gps.getTime() >= network.getTime()) {
            return gps;
        }
        return network;
    }

    /**
     * High accuracy listens to the GPS provider, any other priority to the network provider.
     * Updates arrive on the calling thread's looper, as with LocationManager.
     */
    @Override
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client,
                                                        LocationRequest request,
                                                        LocationListener listener) {
        LocationManager manager = locationManager(client);
        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        android.location.LocationListener forwarder;
        synchronized (forwarders) {
            forwarder = forwarders.remove(listener);
            if (forwarder != null) {
                manager.removeUpdates(forwarder);
            }
            forwarder = listener::onLocationChanged;
            forwarders.put(listener, forwarder);
        }
        manager.requestLocationUpdates(provider, request.getInterval(), 0, forwarder);
        return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.SUCCESS), client);
    }
}
