/*
 * Lets the user type a place and pick one from a suggestion list, then returns the chosen
 * android.location.Address to the caller in the extra "Address" with result code 96 and closes.
 * Each edit schedules a lookup one second later on a shared Timer and cancels the previous pending
 * task, so only a pause in typing sends a request. Lookups go to the Google Places SDK, or to
 * PlaceAutoComplete's OSRM method when the ITCMapService URL, user name and password are all
 * non-blank. Both paths refill the shared placesList that NearbyPlacesAdapter shows. Tapping a row
 * either fetches Places details by place_id or matches the row against placesListOSRM.
 */
package itc.booking.mars.activites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;

import itc.booking.mars.BookingApplication;
import itc.booking.mars.models.Addresses;
import itc.google.api.PlaceAutoComplete;

import ralleren.mars.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SearchAddresswithGoogle extends Activity {

	TextView tv_recent, tv_favorites, tv_searchHeader;
	LinearLayout rl_recent_favorite;
	/**
	 * A single timer thread runs every delayed search. onDestroy cancels it, and after that a
	 * java.util.Timer rejects new tasks with IllegalStateException.
	 */
	Timer requestStatustimer = new Timer();
	/**
	 * Holds the pending search. Each new query replaces it, and cancelling it drops a request that
	 * has not started running yet.
	 */
	TimerTask timerTask;
	AutoCompleteTextView searchBox;
	CheckBox cb_SearchAroundGlobe;
	ListView lv_recents, lv_suggestions, lv_favorites;
	PlaceAutoComplete placeAutoComplete;
	/**
	 * The session token is created together with placesClient and attached to every prediction
	 * request.
	 */
	AutocompleteSessionToken token;
	/**
	 * Backs the adapter. Each row maps main_text and secondary_text, and Places rows also carry
	 * place_id, types and full_text. Both result paths and the adapter share this one list, so its
	 * contents are replaced and the reference is never swapped.
	 */
	private List<HashMap<String, String>> placesList;
	List<Address> placesListOSRM = new ArrayList<Address>();

	Bundle extras;
	private NearbyPlacesAdapter placesAdaptor;
	private ImageView iv_clear;
	private View line_recent, line_favorites;
	private static final String TAG = "Places SDK";
	private String countryName = "";
	private Geocoder geocoder;
	ImageView logo_google;
	/**
	 * Passed to the prediction text getters. Only toString() of the result is kept, so no bold
	 * span reaches the list rows.
	 */
	private static final CharacterStyle STYLE_BOLD = new StyleSpan(
			Typeface.BOLD);
	private PlacesClient placesClient;
	RelativeLayout root_view;

	@Override
	protected void onCreate(Bundle arg0) {
		// The theme is applied before super.onCreate and before any view is inflated, so the views
		// are built with it.
		BookingApplication.setMyTheme(this);
		// The extras must carry Latitude and Longitude. They are read again on focus changes and
		// inside every search task.
		extras = getIntent().getExtras();
		super.onCreate(arg0);
		setContentView(R.layout.activity_search_address_google);

		root_view = findViewById(R.id.root_view);

		line_recent = findViewById(R.id.line_recent);

		line_recent.setBackgroundResource(BookingApplication.theme_color);

		line_favorites = findViewById(R.id.line_favorites);
		line_favorites.setBackgroundResource(BookingApplication.theme_color);

		// If this throws, placesClient stays null, and startPredictions creates it on the timer
		// thread before its first request.
		try {
			placesClient = Places.createClient(this);
			token = AutocompleteSessionToken.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}

		cb_SearchAroundGlobe = findViewById(R.id.cb_SearchAroundGlobe);

		rl_recent_favorite = findViewById(R.id.rl_recent_favorite);
		lv_suggestions = findViewById(R.id.lv_suggestions);
		lv_favorites = findViewById(R.id.lv_favorites);

		tv_recent = findViewById(R.id.tv_recent);
		tv_searchHeader = findViewById(R.id.tv_searchHeader);

		tv_favorites = findViewById(R.id.tv_favorites);

		lv_recents = findViewById(R.id.lv_recents);

		tv_recent.setVisibility(View.GONE);
		lv_recents.setVisibility(View.GONE);

		lv_favorites.setVisibility(View.GONE);

		rl_recent_favorite.setVisibility(View.GONE);

		iv_clear = findViewById(R.id.iv_clear);
		searchBox = findViewById(R.id.et_address_search);
		// Clearing the text fires afterTextChanged with blank text, which cancels the pending
		// search and hides the suggestions.
		iv_clear.setOnClickListener((View v) -> {
			searchBox.setText("");
		});
		placesList = new ArrayList<HashMap<String, String>>();
		placesAdaptor = new NearbyPlacesAdapter(SearchAddresswithGoogle.this,
				R.layout.list_item_favorite, placesList);
		placeAutoComplete = new PlaceAutoComplete();
		lv_suggestions.setAdapter(placesAdaptor);
		placeAutoComplete
				.setAutoCompleteCallBack(new PlaceAutoComplete.PlaceAutoCompleteCallBack() {

					@Override
					public void onAutoCompletePredictionsResult(
							final List<HashMap<String, String>> mplacesList) {

						// The adapter and list views are only touched inside runOnUiThread,
						// whatever thread delivers this callback.
						runOnUiThread(() -> {
							try {
								// Results are dropped if the box was emptied while the request was
								// in flight, so stale suggestions do not reappear over an empty
								// box.
								if (mplacesList != null
										&& searchBox.getText().toString()
												.trim().length() > 0) {
									placesList.clear();
									placesListOSRM.clear();
									for (HashMap<String, String> place : mplacesList) {
										Log.d("Types ",
												place.get("types"));

										placesList.add(place);
									}
									placesAdaptor.notifyDataSetChanged();
									lv_suggestions.setVisibility(View.VISIBLE);
									rl_recent_favorite.setVisibility(View.GONE);
								} else {
									placesAdaptor.notifyDataSetInvalidated();
									lv_suggestions.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						});
					}

					@Override
					public void onAutoCompletePredictionsOSRMResult(
							List<Address> mplacesList) {
						// Unlike the Places callback above, this body runs directly on whichever
						// thread invokes it.
						try {
							if (mplacesList != null
									&& searchBox.getText().toString().trim()
											.length() > 0) {
								placesList.clear();
								// Keeps the list it was given, not a copy. Click matching later
								// reads these same Address objects.
								placesListOSRM = mplacesList;

								for (Address address : mplacesList) {
									HashMap<String, String> row = new HashMap<>();
									row.put("main_text", address
											.getAddressLine(0).split(",")[0]);
									row.put("secondary_text",
											address.getAddressLine(0));
									placesList.add(row);
								}
								placesAdaptor.notifyDataSetChanged();
								lv_suggestions.setVisibility(View.VISIBLE);
								rl_recent_favorite.setVisibility(View.GONE);
							} else {
								placesAdaptor.notifyDataSetInvalidated();
								lv_suggestions.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onPlaceDetailResult(
							Address mWorkingplaceDetailsResult) {
						if (mWorkingplaceDetailsResult != null) {

							Addresses tempaddress = new Addresses(
									mWorkingplaceDetailsResult
											.getAddressLine(0),
									mWorkingplaceDetailsResult
											.getAddressLine(0),
									new LatLng(
											mWorkingplaceDetailsResult
													.getLatitude(),
											mWorkingplaceDetailsResult
													.getLongitude()));

							// A missing postal code becomes "0" and a missing admin area becomes
							// "Unknown". City and country may stay null.
							tempaddress.zip = (mWorkingplaceDetailsResult
									.getPostalCode() == null) ? "0"
									: mWorkingplaceDetailsResult
											.getPostalCode();
							tempaddress.city = mWorkingplaceDetailsResult
									.getLocality();
							tempaddress.state = (mWorkingplaceDetailsResult
									.getAdminArea() == null) ? "Unknown"
									: mWorkingplaceDetailsResult
											.getAdminArea();
							tempaddress.country = mWorkingplaceDetailsResult
									.getCountryCode();

							Address oaddress = null;
							oaddress = mWorkingplaceDetailsResult;
							if (oaddress != null) {

								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putParcelable("Address", oaddress);
								intent.putExtras(bundle);
								// The extra returned is the Address from the callback itself,
								// under "Address" with result code 96.
								setResult(96, intent);
								finish();
							} else {
								BookingApplication.showCustomToast(0,
										"Please try again", true);
							}
							// Clearing the box fires afterTextChanged, which cancels any search
							// still pending.
							searchBox.setText("");
						} else {
							BookingApplication.showCustomToast(0,
									"Please try again.", true);
						}
					}
				});
		searchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Blank or whitespace-only text cancels the pending task. purge then removes
				// cancelled tasks from the timer's queue.
				if (s.toString().trim().length() < 1) {

					if (timerTask != null) {
						timerTask.cancel();
					}
					requestStatustimer.purge();
					iv_clear.setVisibility(View.GONE);
					lv_suggestions.setVisibility(View.GONE);

				} else {
					iv_clear.setVisibility(View.VISIBLE);
					String searchText = s.toString();
					// Short queries are narrowed to the current admin area
					if (searchText.length() < 9) {
						if (BookingApplication.currentAddress.getAdminArea() != null) {
							searchText += ", ";
							searchText += BookingApplication.currentAddress
									.getAdminArea();
						}
					}

					// Google Places is used when any one of the three ITCMapService settings is
					// blank. Only when all three are set does the OSRM path run.
					if (BookingApplication.ITCMapServiceURL.trim()
							.equalsIgnoreCase("")
							|| BookingApplication.ITCMapServiceUserName.trim()
									.equalsIgnoreCase("")
							|| BookingApplication.ITCMapServicePassword.trim()
									.equalsIgnoreCase("")) {
						startPredictions(searchText);
					} else {
						startPredictionswithOSRM(searchText);
					}

				}
			}
		});
		// The Geocoder is created at the end of onCreate. Its only user, getCurrentLocation, runs
		// later on window focus.
		geocoder = new Geocoder(this);

	}

	@Override
	protected void onDestroy() {
		// Stops the timer thread, so no scheduled search fires after the activity is destroyed.
		requestStatustimer.cancel();
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity as BookingApplication.callerContext on every resume.
		BookingApplication.callerContext = this;

	}

	@Override
	public void onNewIntent(Intent intent) {
		BookingApplication.handleIntent(this, intent);
		super.onNewIntent(intent);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {

			// Runs each time the window regains focus. Bundle.getDouble returns 0.0 for a missing
			// key.
			getCurrentLocation(extras.getDouble("Latitude"),
					extras.getDouble("Longitude"));

		}

		super.onWindowFocusChanged(hasFocus);
	}

	private Address getCurrentLocation(Double latittude, Double longitude) {
		Address currentaddress = null;
		List<Address> addresses;
		try {
			// Asks for up to three results and keeps only the first. countryName becomes
			// "locality, country name". If the locality is null, it becomes ", country name", and
			// if nothing is found it is "".
			addresses = geocoder.getFromLocation(latittude, longitude, 3);
			if (addresses.size() > 0) {
				currentaddress = addresses.get(0);
			}

			countryName = currentaddress != null ? (currentaddress
					.getLocality() != null ? currentaddress.getLocality() : "")
					+ ", " + currentaddress.getCountryName()
					: "";
		} catch (Exception e) {
			String sErrorMessage = this.getResources().getString(
					R.string.unknown_address)
					+ "\n" + e.getMessage();
			// A "Service not Available" message, matched without regard to case, shows the
			// restart-phone string. Any other error shows the unknown-address string followed by
			// the exception message.
			if ("Service not Available".equalsIgnoreCase(e.getMessage()))
				sErrorMessage = this.getResources().getString(
						R.string.Restart_Phone);
			Toast.makeText(SearchAddresswithGoogle.this, sErrorMessage,
					Toast.LENGTH_LONG).show();
		}
		return currentaddress;

	}

	/**
	 * Repeats the search with the box's current text, without the admin-area suffix, using the
	 * same backend choice as afterTextChanged. It is still subject to the one-second delay.
	 */
	public void expandSearch(View view) {
		if (searchBox.getText().length() > 0) {

			if (BookingApplication.ITCMapServiceURL.trim()
					.equalsIgnoreCase("")
					|| BookingApplication.ITCMapServiceUserName.trim()
							.equalsIgnoreCase("")
					|| BookingApplication.ITCMapServicePassword.trim()
							.equalsIgnoreCase("")) {
				startPredictions(searchBox.getText().toString());
			} else {
				startPredictionswithOSRM(searchBox.getText().toString());
			}
		}

	}

	/**
	 * Follows the same cancel, purge and schedule pattern as startPredictions, so at most one
	 * search is pending at a time.
	 */
	private void startPredictionswithOSRM(final String searchBoxtext) {

		if (timerTask != null) {
			timerTask.cancel();
		}

		requestStatustimer.purge();

		timerTask = new TimerTask() {

			@Override
			public void run() {

				String viewbox = "";

				// Builds a box of 0.20 degrees on each side of the extras' point as
				// "lat,lng|lat,lng", with the lower corner first. For example, latitude 10 and
				// longitude 20 give roughly "9.8,19.8|10.2,20.2".
				double midlat1 = extras.getDouble("Latitude") - 0.20;
				double midlng1 = extras.getDouble("Longitude") - 0.20;
				viewbox += midlat1 + "," + midlng1 + "|";
				midlat1 = extras.getDouble("Latitude") + 0.20;
				midlng1 = extras.getDouble("Longitude") + 0.20;

				viewbox += midlat1 + "," + midlng1;

				// Runs on the timer thread. Results arrive through
				// onAutoCompletePredictionsOSRMResult.
				placeAutoComplete.getAutocompletePredictionsUsingOSRM(
						searchBoxtext, viewbox);
			}
		};

		requestStatustimer.schedule(timerTask, 1000);

	}

	private void GetplacebyID(String placeid) {
		try {
			// Specify the fields to return.
			final List<Place.Field> placeFields = Arrays.asList(Place.Field.ID,
					Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);

			// Construct a request object, passing the place ID and fields array.
			final FetchPlaceRequest request = FetchPlaceRequest.newInstance(
					placeid, placeFields);

			placesClient.fetchPlace(request).addOnSuccessListener((response) -> {
				Place place = response.getPlace();

				Address address = new Address(Locale.US);
				address.setAddressLine(0, place.getAddress());
				address.setLatitude(place.getLatLng().latitude);
				address.setLongitude(place.getLatLng().longitude);

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putParcelable("Address", address);
				intent.putExtras(bundle);
				setResult(96, intent);
				finish();

				Log.i(TAG, "Place found: " + place.getName());
			}).addOnFailureListener((exception) -> {
				// Only ApiException failures are logged and toasted, together with their status
				// code.
				if (exception instanceof ApiException) {
					final ApiException apiException = (ApiException) exception;
					Log.e(TAG,
							"Place not found: " + exception.getMessage());
					final int statusCode = apiException.getStatusCode();
					BookingApplication.showCustomToast(0, "Place not found: "
							+ statusCode + " " + exception.getMessage(), true);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// Catches exceptions thrown while building or sending the request, as opposed to
			// failures reported through the Task.
			BookingApplication.showCustomToast(0, "Get place by ID: "
					+ e.getMessage(), true);
		}
	}

	private void startPredictions(final String searchBoxtext) {

		if (timerTask != null) {
			timerTask.cancel();
		}

		requestStatustimer.purge();

		timerTask = new TimerTask() {

			@Override
			public void run() {

				// Both corners of the bias rectangle are the point from the extras.
				RectangularBounds viewbox = RectangularBounds.newInstance(
						new LatLng(extras.getDouble("Latitude"), extras
								.getDouble("Longitude")),
						new LatLng(extras.getDouble("Latitude"), extras
								.getDouble("Longitude")));
				// The list view reads placesList on the UI thread, so it is cleared there.
				runOnUiThread(() -> {
					placesList.clear();
					placesAdaptor.notifyDataSetChanged();
				});

				// Use the builder to create a FindAutocompletePredictionsRequest.

				FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest
						.builder()
						// Call either setLocationBias() OR setLocationRestriction().
						.setLocationBias(viewbox)
						.setSessionToken(token).setQuery(searchBoxtext).build();
				// Lazy creation happens after the request is built but before placesClient is used
				// below.
				try {
					if (placesClient == null) {
						placesClient = Places.createClient(SearchAddresswithGoogle.this);
						token = AutocompleteSessionToken.newInstance();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
                // Task listeners added without an executor run on the main thread, so placesList
                // and the views are changed on the UI thread here.
                placesClient
						.findAutocompletePredictions(request)
						.addOnSuccessListener((response) -> {
							placesList.clear();
							placesListOSRM.clear();
							List<AutocompletePrediction> mAutocompletePredictions = response
									.getAutocompletePredictions();
							// The filter below works on the full text. For example, "12 North
							// Road" matches the pattern (digits, spaces, then a capital letter),
							// so it is kept only if its types include street address,
							// establishment or premise. "North Road 12" does not match and passes.
							for (AutocompletePrediction prediction : mAutocompletePredictions) {
								Log.i("", prediction.getPlaceId());
								Log.i("", prediction.getPrimaryText(null)
										.toString());
								// Skip number-led results unless they are street addresses, establishments or premises
								if (prediction
										.getFullText(STYLE_BOLD)
										.toString()
										.matches(
												"^[0-9]+[ ]+[A-Z].+$")
										&& !prediction.getPlaceTypes().contains(
												Place.Type.STREET_ADDRESS)
										&& !prediction.getPlaceTypes().contains(
												Place.Type.ESTABLISHMENT)
										&& !prediction.getPlaceTypes().contains(
												Place.Type.PREMISE))
									continue;

								// Predictions with empty secondary text are skipped, so every row
								// shown has a second line.
								if (prediction.getSecondaryText(STYLE_BOLD)
										.toString().trim().equals(""))
									continue;

								// A non-empty place_id is what makes the click handler take the
								// Places detail path.
								HashMap<String, String> row = new HashMap<>();
								row.put("place_id",
										prediction.getPlaceId());
								row.put("types", prediction
										.getPlaceTypes().toString());
								row.put("main_text",
										prediction.getPrimaryText(STYLE_BOLD)
												.toString());
								row.put("full_text",
										prediction.getFullText(STYLE_BOLD)
												.toString());
								row.put("secondary_text", prediction
										.getSecondaryText(STYLE_BOLD)
										.toString());

								placesList.add(row);
							}

							// placesList is never reassigned, so this check comes down to whether
							// the box still holds non-blank text.
							if (placesList != null
									&& searchBox.getText().toString().trim()
											.length() > 0) {
								placesAdaptor.notifyDataSetChanged();
								lv_suggestions.setVisibility(View.VISIBLE);
								rl_recent_favorite.setVisibility(View.GONE);
							} else {
								placesAdaptor.notifyDataSetInvalidated();
								lv_suggestions.setVisibility(View.GONE);
							}

						})
						.addOnFailureListener((exception) -> {
							Log.e("",
									"Place not found: "
											+ String.valueOf(exception));
							// Any failure of the prediction request shows its localized message as
							// a toast.
							BookingApplication.showCustomToast(0,
									exception.getLocalizedMessage(), true);
						});

			}
		};

		// For example, typing "abc" quickly schedules three tasks. The first two are cancelled,
		// and only "abc" is sent, one second after the last keystroke.
		requestStatustimer.schedule(timerTask, 1000);

	}

	/**
	 * Shows placesList rows using the given layout and turns a tap on a row into the activity's
	 * result.
	 */
	public class NearbyPlacesAdapter extends ArrayAdapter<HashMap<String, String>> {

		private Context myContext;
		Address addrs = new Address(Locale.US);
		private final int textViewResource;
		private final List<HashMap<String, String>> placeList;

		/**
		 * Constructor
		 * 
		 * @param context
		 *            The current context.
		 * @param textViewResourceId
		 *            The resource ID for a layout file containing a TextView to
		 *            use when instantiating views.
		 * @param places
		 *            The objects to represent in the ListView.
		 */
		public NearbyPlacesAdapter(Context context, int textViewResourceId,
				List<HashMap<String, String>> places) {
			super(context, textViewResourceId, places);
			this.myContext = context;
			this.textViewResource = textViewResourceId;
			this.placeList = places;
		}

		/**
		 * Matches rows with Map.equals, so two rows with identical keys and values report the
		 * first index. It returns -1 when the item is absent.
		 */
		@Override
		public int getPosition(HashMap<String, String> item) {
			for (int i = 0; i < placeList.size(); i++) {
				if (placeList.get(i).equals(item))
					return i;
			}
			return -1;
		}

		@Override
		public HashMap<String, String> getItem(int position) {
			return placeList.get(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Get the data item for this position
			final HashMap<String, String> place = placeList.get(position);
			// Reuses a recycled row when one is passed in. Otherwise the layout is inflated with
			// no parent.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) myContext
						.getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater
						.inflate(textViewResource, null);
			}

			if (place != null) {

				TextView tv_fav_header = convertView
						.findViewById(R.id.tv_fav_header);
				TextView tv_fav_address = convertView
						.findViewById(R.id.tv_fav_address);
				CheckBox cb_fav = convertView
						.findViewById(R.id.cb_fav);
				// The layout's checkbox is hidden in this list.
				cb_fav.setVisibility(View.GONE);
				tv_fav_header.setText(place.get("main_text"));
				tv_fav_address.setText(place.get("secondary_text"));
				convertView.setOnClickListener((v) -> {
					String placeid = place.get("place_id");
					if (placeid != null && placeid.length() > 0) {
						GetplacebyID(placeid);
					} else {
						Address addrs = null;
						for (Address oaddress : placesListOSRM) {
							if (place.get("secondary_text").equals(
									oaddress.getAddressLine(0))) {
								addrs = oaddress;
								break;
							}
						}
						if (addrs != null) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putParcelable("Address", addrs);
							intent.putExtras(bundle);
							setResult(96, intent);
							finish();
						}
					}
				});
				// The tag is the place_id, or null for OSRM rows.
				convertView.setTag(place.get("place_id"));
			}
			return convertView;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes the ListView ask isEnabled for each position. Rows take their
			// clicks through the listener set in getView.
			return false;
		}
	}
}
