package itc.booking.mars.activites;

import android.os.Bundle;

/**
 * Shows a Google Maps transit or Moovit web page. It is ActivityWeb under its own name for
 * deep-link routing; ActivityWeb reads the extras "url" and "title".
 */
public class WebMapsActivity extends ActivityWeb {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ActivityWeb needs a title; the maps page is shown without the header.
        if (!getIntent().hasExtra("title"))
            getIntent().putExtra("title", "");
        super.onCreate(savedInstanceState);
    }
}
