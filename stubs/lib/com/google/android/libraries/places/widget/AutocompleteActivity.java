// Stand-in for com.google.android.libraries.places.widget.AutocompleteActivity (Google Places SDK
// for Android): only its result code for a failed search, which the app tests for. Nothing in the
// app starts the widget itself.
package com.google.android.libraries.places.widget;

public final class AutocompleteActivity {

    public static final int RESULT_ERROR = 2;

    private AutocompleteActivity() {
    }
}
