// Stand-in for com.google.android.libraries.places.api.Places (Google Places SDK for Android).
// Only the members the app calls. The client it creates answers from the stand-in's own place
// list (PlaceListClient); there is no network to Google here.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    private static String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    /**
     * Throws IllegalStateException while initialize was never called, as the SDK does.
     */
    public static PlacesClient createClient(Context context) {
        if (apiKey == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new PlaceListClient();
    }
}
