// Stand-in for com.google.android.gms.location.LocationServices (Google Play services location):
// API, to add to a GoogleApiClient, and FusedLocationApi, which here reads the device's
// LocationManager instead of asking the Play services app.
package com.google.android.gms.location;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

public final class LocationServices {

    private static final Api.ClientKey<DeviceLocationClient> CLIENT_KEY = new Api.ClientKey<>();

    private static final Api.AbstractClientBuilder<DeviceLocationClient, Api.ApiOptions.NoOptions> CLIENT_BUILDER =
            new Api.AbstractClientBuilder<DeviceLocationClient, Api.ApiOptions.NoOptions>() {
                @Override
                public DeviceLocationClient buildClient(Context context, Looper looper,
                                                        ClientSettings settings,
                                                        Api.ApiOptions.NoOptions options,
                                                        GoogleApiClient.ConnectionCallbacks callbacks,
                                                        GoogleApiClient.OnConnectionFailedListener failedListener) {
                    // The context, settings, options and failure listener go unused here, and the
                    // client's connect always reports success. Unlike the real Play services
                    // client, this one never reports a connection failure to that listener.
                    return new DeviceLocationClient(looper, callbacks);
                }
            };

    public static final Api<Api.ApiOptions.NoOptions> API =
            new Api<>("LocationServices.API", CLIENT_BUILDER, CLIENT_KEY);

    public static final FusedLocationProviderApi FusedLocationApi = new DeviceLocationApi();

    private LocationServices() {
    }
}
