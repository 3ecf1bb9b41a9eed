// Stand-in for com.google.android.libraries.places.api.model.AutocompletePrediction (Google
// Places SDK for Android, the 2.x/3.x API the app was written for): one prediction for typed
// text. The texts come back as SpannableStrings with the given style on every part that matches
// the typed text.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.List;
import java.util.Locale;

public final class AutocompletePrediction {

    private final String placeId;
    private final String primaryText;
    private final String secondaryText;
    private final List<Place.Type> placeTypes;
    private final String query;

    public AutocompletePrediction(String placeId, String primaryText, String secondaryText,
                                  List<Place.Type> placeTypes, String query) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.placeTypes = placeTypes;
        this.query = query;
    }

    public String getPlaceId() {
        return placeId;
    }

    public List<Place.Type> getPlaceTypes() {
        return placeTypes;
    }

    public SpannableString getPrimaryText(CharacterStyle style) {
        return styled(primaryText, style);
    }

    public SpannableString getSecondaryText(CharacterStyle style) {
        return styled(secondaryText, style);
    }

    public SpannableString getFullText(CharacterStyle style) {
        return styled(primaryText + ", " + secondaryText, style);
    }

    /**
     * Unlike the SDK, which styles the match ranges the server returns, this stub styles each
     * case-insensitive occurrence of the whole query, left to right without overlap: "st" in "Test
     * St" marks 2–4 and 5–7.
     */
    private SpannableString styled(String text, CharacterStyle style) {
        SpannableString spannable = new SpannableString(text);
        if (style == null || query == null || query.isEmpty()) {
            return spannable;
        }
        String lowerText = text.toLowerCase(Locale.US);
        String lowerQuery = query.toLowerCase(Locale.US);
        int start = lowerText.indexOf(lowerQuery);
        while (start >= 0) {
            spannable.setSpan(CharacterStyle.wrap(style), start, start + lowerQuery.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = lowerText.indexOf(lowerQuery, start + lowerQuery.length());
        }
        return spannable;
    }

}
