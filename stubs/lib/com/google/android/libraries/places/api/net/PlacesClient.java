// Stand-in for com.google.android.libraries.places.api.net.PlacesClient (Google Places SDK for
// Android): the two requests the app makes. Answers arrive through real Play services Tasks.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;

public interface PlacesClient {

    Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request);

    Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(
            FindAutocompletePredictionsRequest request);
}
