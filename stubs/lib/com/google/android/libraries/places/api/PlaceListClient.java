// Stand-in for the Google Places SDK's PlacesClient implementation: instead of asking Google, it
// answers predictions and place details from the small place list below. Answers arrive through
// real Play services Tasks, so listeners run on the main thread as with the SDK.
package com.google.android.libraries.places.api;

import android.location.Location;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

class PlaceListClient implements PlacesClient {

    /**
     * Status code of a place id that is not in the list (a code in the Places SDK's 90xx range).
     */
    static final int NOT_FOUND = 9012;

    /**
     * The places this client knows, each with its region's long name, which is matched but not
     * shown (so that "..., California" finds a "CA" address).
     */
    private static final List<Entry> PLACE_LIST = Arrays.asList(
            new Entry("place-union-station", "Union Station",
                    "800 N Alameda St, Los Angeles, CA 90012, USA", "California", 34.056219, -118.236502,
                    Place.Type.TRANSIT_STATION, Place.Type.POINT_OF_INTEREST, Place.Type.ESTABLISHMENT),
            new Entry("place-city-hall", "Los Angeles City Hall",
                    "200 N Spring St, Los Angeles, CA 90012, USA", "California", 34.053691, -118.242767,
                    Place.Type.POINT_OF_INTEREST, Place.Type.ESTABLISHMENT),
            new Entry("place-rancho-los-amigos", "Rancho Los Amigos Rehabilitation Center",
                    "7601 E Imperial Hwy, Downey, CA 90242, USA", "California", 33.928412, -118.159236,
                    Place.Type.HOSPITAL, Place.Type.POINT_OF_INTEREST, Place.Type.ESTABLISHMENT),
            new Entry("place-stonewood-center", "Stonewood Center",
                    "251 Stonewood St, Downey, CA 90241, USA", "California", 33.936371, -118.122574,
                    Place.Type.POINT_OF_INTEREST, Place.Type.ESTABLISHMENT),
            new Entry("place-8425-firestone", "8425 Firestone Blvd",
                    "Downey, CA 90241, USA", "California", 33.942913, -118.137984,
                    Place.Type.STREET_ADDRESS, Place.Type.PREMISE),
            new Entry("place-605-freeway", "605 San Gabriel River Fwy",
                    "Downey, CA, USA", "California", 33.927660, -118.098690,
                    Place.Type.ROUTE));

    private static class Entry {

        final Place place;
        final String searchText;

        Entry(String id, String name, String address, String region, double latitude,
              double longitude, Place.Type... types) {
            place = Place.builder()
                    .setId(id)
                    .setName(name)
                    .setAddress(address)
                    .setLatLng(new LatLng(latitude, longitude))
                    .setTypes(Arrays.asList(types))
                    .build();
            searchText = (name + ", " + address + ", " + region).toLowerCase(Locale.US);
        }
    }

    @Override
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        for (Entry entry : PLACE_LIST) {
            Place place = entry.place;
            if (place.getId().equals(request.getPlaceId())) {
                // Only the requested fields come back; the others stay null.
                List<Place.Field> fields = request.getPlaceFields();
                // Only ID, NAME, ADDRESS and LAT_LNG can come back. TYPES or any other requested
                // field stays null here, where the Places SDK would fill it.
                Place answer = Place.builder()
                        .setId(fields.contains(Place.Field.ID) ? place.getId() : null)
                        .setName(fields.contains(Place.Field.NAME) ? place.getName() : null)
                        .setAddress(fields.contains(Place.Field.ADDRESS) ? place.getAddress() : null)
                        .setLatLng(fields.contains(Place.Field.LAT_LNG) ? place.getLatLng() : null)
                        .build();
                return Tasks.forResult(FetchPlaceResponse.newInstance(answer));
            }
        }
        return Tasks.forException(new ApiException(new Status(NOT_FOUND,
                "NOT_FOUND: no place with id " + request.getPlaceId())));
    }

    /**
     * A place matches when every comma-separated part of the query occurs in its name, address
     * or region, ignoring case. With a RectangularBounds bias, nearer places come first.
     */
    @Override
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(
            FindAutocompletePredictionsRequest request) {
        // Only the query and a RectangularBounds bias are read. The request's location
        // restriction, countries and type filter have no effect here, whereas the Places SDK
        // applies them to its results.
        String[] parts = request.getQuery().toLowerCase(Locale.US).split(",");
        String typed = request.getQuery().split(",")[0].trim();
        List<Place> matches = new ArrayList<>();
        for (Entry entry : PLACE_LIST) {
            boolean matched = true;
            for (String part : parts) {
                if (!entry.searchText.contains(part.trim())) {
                    matched = false;
                    break;
                }
            }
            if (matched) {
                matches.add(entry.place);
            }
        }
        if (request.getLocationBias() instanceof RectangularBounds) {
            RectangularBounds bounds = (RectangularBounds) request.getLocationBias();
            final double centerLat = (bounds.getSouthwest().latitude + bounds.getNortheast().latitude) / 2;
            final double centerLng = (bounds.getSouthwest().longitude + bounds.getNortheast().longitude) / 2;
            matches.sort((a, b) -> Float.compare(distanceTo(a, centerLat, centerLng),
                    distanceTo(b, centerLat, centerLng)));
        }
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (Place place : matches) {
            predictions.add(new AutocompletePrediction(place.getId(), place.getName(),
                    place.getAddress(), place.getTypes(), typed));
        }
        return Tasks.forResult(FindAutocompletePredictionsResponse.newInstance(predictions));
    }

    private static float distanceTo(Place place, double lat, double lng) {
        float[] results = new float[1];
        Location.distanceBetween(lat, lng, place.getLatLng().latitude, place.getLatLng().longitude,
                results);
        return results[0];
    }
}
