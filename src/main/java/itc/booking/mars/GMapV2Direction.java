/*
 * Requests driving or transit routes from the Google Directions web service, blocking the calling
 * thread, and returns the single route whose first leg is shortest. Setting
 * BookingApplication.CALCULATE_ABSOLUTE_SHORTEST_DISTANCE to 1 asks for alternative routes;
 * setting it to 2 also makes a second avoid-highways request and merges those routes into the
 * candidates. Callers construct the object first, which relaxes StrictMode so the network call is
 * allowed, then call getData and pass the route it returns to the getters. The getters read the
 * route's first leg, and getDirection decodes its overview polyline into points.
 */
package itc.booking.mars;

import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import itc.google.api.Status;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.NodeList;

public class GMapV2Direction {
	/**
	 * The mode constants are sent unchanged as the request's mode parameter.
	 */
	public final static String MODE_DRIVING = "driving";
	public final static String MODE_TRANSIT = "transit";
	
	/**
	 * Replaces the calling thread's StrictMode policy with permitAll, so the blocking network
	 * reads in getData are not flagged even on the main thread; the change lasts for that thread
	 * after this object is created.
	 */
	public GMapV2Direction() {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}
	
	/**
	 * Request direction from Google Map API and return the shortest route.
	 */
	public JSONObject getData(LatLng start, LatLng end, String mode, String waypoints) {
		// Stays null for every status other than OK and for any exception, because those paths
		// fall through to the final return null.
		JSONObject jsonObject = null;
		
		Uri.Builder uriBuilder = new Uri.Builder();
		
		/* Directions base */
		uriBuilder.scheme("https");
		uriBuilder.authority("maps.googleapis.com");
		uriBuilder.appendPath("maps").appendPath("api").appendPath("directions").appendPath("json");
		
		/* Directions Options */
		uriBuilder.appendQueryParameter("origin", start.latitude + "," + start.longitude);
		uriBuilder.appendQueryParameter("destination", end.latitude + "," + end.longitude);
		if (BookingApplication.CALCULATE_ABSOLUTE_SHORTEST_DISTANCE == 1) {
			uriBuilder.appendQueryParameter("alternatives", "true");
		}
		uriBuilder.appendQueryParameter("mode", mode);
		uriBuilder.appendQueryParameter("key", BookingApplication.PushAPIKey);
		
		// waypoints must not be null; strings of three characters or fewer, including "", are left
		// out of the request.
		if (waypoints.length() > 3) {
			uriBuilder.appendQueryParameter("waypoints", waypoints);
		}
		
		String directionRequestString = uriBuilder.build().toString();
		// The pattern swaps everything between "key=" and the next & for asterisks, so the key
		// value is kept out of the log.
		Log.d("GoogleMapsDirection", directionRequestString.replaceAll("key=[^&]*", "key=***"));
		
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(directionRequestString).openConnection();
			c.connect();
			InputStream in = c.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder responseBuilder = new StringBuilder();
			String line;
			// The lines are joined without separators, which the JSON parser tolerates.
			while ((line = reader.readLine()) != null) {
				responseBuilder.append(line);
			}
			in.close();
			reader.close();
			
			jsonObject = new JSONObject(responseBuilder.toString());
			// A response without a routes array throws here, and the outer catch turns that into a
			// null result.
			JSONArray jsonArray = jsonObject.getJSONArray("routes");
			if (jsonObject.getString("status").equals(Status.OK.name())) {
				// The second request differs only in avoid=highways and always asks for
				// alternatives.
				if(BookingApplication.CALCULATE_ABSOLUTE_SHORTEST_DISTANCE == 2){
					// Also request routes avoiding highways and add them to the candidates
					Uri.Builder uriBuilder2 = new Uri.Builder();
					
					/* Directions base */
					uriBuilder2.scheme("https");
					uriBuilder2.authority("maps.googleapis.com");
					uriBuilder2.appendPath("maps").appendPath("api").appendPath("directions").appendPath("json");
					
					/* Directions Options */
					uriBuilder2.appendQueryParameter("origin", start.latitude + "," + start.longitude);
					uriBuilder2.appendQueryParameter("destination", end.latitude + "," + end.longitude);
					uriBuilder2.appendQueryParameter("alternatives", "true");
					uriBuilder2.appendQueryParameter("mode", mode);
					uriBuilder2.appendQueryParameter("avoid", "highways");
					uriBuilder2.appendQueryParameter("key", BookingApplication.PushAPIKey);
					if (waypoints.length() > 3) {
						uriBuilder2.appendQueryParameter("waypoints", waypoints);
					}
					
					String directionRequestString2 = uriBuilder2.build().toString();
					Log.d("GoogleMapsDirection", directionRequestString2.replaceAll("key=[^&]*", "key=***"));
					
					// A failure in the second request is caught here, so the choice below still
					// runs over the first request's routes.
					try {
						HttpURLConnection c2 = (HttpURLConnection) new URL(directionRequestString2).openConnection();
						c2.connect();
						in = c2.getInputStream();
						reader = new BufferedReader(new InputStreamReader(in));
						StringBuilder responseBuilder2 = new StringBuilder();
						while ((line = reader.readLine()) != null) {
							responseBuilder2.append(line);
						}
						reader.close();
						in.close();
						
						
						JSONObject jsonObject2 = new JSONObject(responseBuilder2.toString());
						JSONArray jsonArray2 = jsonObject2.getJSONArray("routes");
						if(jsonArray2 != null){
							for(int i=0; i<jsonArray2.length();i++){
								// Appends onto the first response's array in place, so both
								// requests' routes compete in the comparison.
								jsonArray.put(jsonArray2.getJSONObject(i));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// Pick the route with the shortest first-leg distance
				jsonObject = jsonArray.getJSONObject(0);
				int shortestDistanceInMeters = jsonObject.getJSONArray("legs").getJSONObject(0).getJSONObject("distance").getInt("value");
				// Uses a strict less-than, so ties keep the earlier route. Distances 5200, 4800
				// and 5000 select the second route, at 4800 m.
				for (int i = 1; i < jsonArray.length(); i++) {
					int distance = jsonArray.getJSONObject(i).getJSONArray("legs").getJSONObject(0).getJSONObject("distance").getInt("value");
					if (distance < shortestDistanceInMeters) {
						jsonObject = jsonArray.getJSONObject(i);
						shortestDistanceInMeters = distance;
					}
				}
				// Returns one route object, not the whole response; every getter below expects
				// this shape.
				return jsonObject;
			} else if (jsonObject.getString("status").equals(Status.ZERO_RESULTS.name())) {
				// These three statuses show a toast and still return null; any other status
				// returns null silently.
				BookingApplication.showCustomToast(Toast.LENGTH_SHORT, "No Route Found", true);
			} else if (jsonObject.getString("status").equals(Status.OVER_QUERY_LIMIT.name())) {
				BookingApplication.showCustomToast(Toast.LENGTH_SHORT, "Daily Limit Reached", true);
			} else if (jsonObject.getString("status").equals(Status.REQUEST_DENIED.name())) {
				BookingApplication.showCustomToast(Toast.LENGTH_SHORT, "Request Denied", true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	
	public String getDurationText(JSONObject jsonObject) {
		String duration = "";
		try {
			// Each leg getter reads only the first leg, in seconds or meters for the value forms.
			// A missing field gives "" or -1 instead of an exception.
			duration = jsonObject.getJSONArray("legs").getJSONObject(0).getJSONObject("duration").getString("text");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return duration;
	}
	
	public int getDurationValue(JSONObject jsonObject) {
		int duration = -1;
		try {
			duration = jsonObject.getJSONArray("legs").getJSONObject(0).getJSONObject("duration").getInt("value");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return duration;
	}
	
	public String getDistanceText(JSONObject jsonObject) {
		String distance = "";
		try {
			distance = jsonObject.getJSONArray("legs").getJSONObject(0).getJSONObject("distance").getString("text");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return distance;
	}
	
	public int getDistanceValue(JSONObject jsonObject) {
		int distance = -1;
		try {
			distance = jsonObject.getJSONArray("legs").getJSONObject(0).getJSONObject("distance").getInt("value");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return distance;
	}
	
	public String getStartAddress(JSONObject jsonObject) {
		String startAddress = "";
		try {
			startAddress = jsonObject.getJSONArray("legs").getJSONObject(0).getString("start_address");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return startAddress;
	}
	
	public String getEndAddress(JSONObject jsonObject) {
		String endAddress = "";
		try {
			endAddress = jsonObject.getJSONArray("legs").getJSONObject(0).getString("end_address");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return endAddress;
	}
	
	public String getCopyRights(JSONObject jsonObject) {
		String copyRights = "";
		try {
			copyRights = jsonObject.getString("copyrights");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return copyRights;
	}
	
	/**
	 * Decodes Google's encoded polyline format into points, returning null if the string is
	 * malformed rather than a partial list.
	 */
	public ArrayList<LatLng> getDirection(JSONObject jsonObject) {
		ArrayList<LatLng> segmentPointList = new ArrayList<LatLng>();
		try {
			// Get overview_polyline
			JSONObject overviewPolyLine = jsonObject.getJSONObject("overview_polyline");
			String encodedPoints = overviewPolyLine.getString("points");
			
			int len = encodedPoints.length();
			int index = 0;
			int lat = 0;
			int lng = 0;
			
			// Decode the encoded polyline
			while (index < len) {
				int b;
				int shift = 0;
				int result = 0;
				do {
					// Each character minus 63 carries 5 data bits, and bit 0x20 says another chunk
					// follows. '?' (63) gives 0, a delta of 0, and 'A' (65) gives 2, a delta of
					// +1.
					b = encodedPoints.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				// Zigzag sign decoding: an even result halves to a positive delta, and an odd one
				// becomes negative, so 1 decodes to ~0 = -1.
				int dLat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
				lat += dLat;
				
				shift = 0;
				result = 0;
				do {
					b = encodedPoints.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				int dLng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
				lng += dLng;
				
				// Deltas are summed, and the totals are in units of 1e-5 degrees, so a running
				// total of 1 is 0.00001.
				segmentPointList.add(new LatLng(lat / 1E5, lng / 1E5));
			}
		} catch (Exception e) {
			// A string cut off mid-number makes charAt throw, which ends up here.
			e.printStackTrace();
			return null;
		}
		return segmentPointList;
	}
	
	/**
	 * A linear scan returning the index of the first node with the given name, or -1 if none has
	 * it.
	 */
	private int getNodeIndex(NodeList nl, String nodename) {
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i).getNodeName().equals(nodename))
				return i;
		}
		return -1;
	}
}
