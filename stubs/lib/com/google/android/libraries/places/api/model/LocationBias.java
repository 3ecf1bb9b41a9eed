// Stand-in for com.google.android.libraries.places.api.model.LocationBias (Google Places SDK for
// Android): the area a prediction request prefers.
package com.google.android.libraries.places.api.model;

public interface LocationBias {
}
