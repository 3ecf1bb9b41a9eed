// Stand-in for com.google.android.libraries.places.api.model.AutocompleteSessionToken
// (Google Places SDK for Android): an opaque token that groups one search session.
package com.google.android.libraries.places.api.model;

public final class AutocompleteSessionToken {

    private AutocompleteSessionToken() {
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken();
    }
}
