// Stand-in for com.google.android.libraries.places.widget.Autocomplete (Google Places SDK for
// Android, the 2.x/3.x API the app was written for): reads the place or the error status out of
// the result Intent of the Autocomplete widget. The result Intent carries the Place under
// EXTRA_PLACE (with RESULT_OK) or the Status under EXTRA_STATUS (with
// AutocompleteActivity.RESULT_ERROR).
package com.google.android.libraries.places.widget;

import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;

public final class Autocomplete {

    public static final String EXTRA_PLACE = "places/selected_place";
    public static final String EXTRA_STATUS = "places/status";

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_PLACE);
    }

    public static Status getStatusFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_STATUS);
    }
}
