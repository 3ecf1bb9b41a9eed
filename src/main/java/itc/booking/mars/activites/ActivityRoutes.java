/*
 * Requests the route list in onCreate, then fills mRouteItems from the RouteSlots array when the
 * code-37 response arrives, and refreshes the ListView. RoutesAdapter shows each route's name and
 * three time slots per row. Tapping a row passes that route's number to
 * BookingApplication.findMyRide. RouteItem holds one route's parsed fields.
 */
package itc.booking.mars.activites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import itc.booking.mars.BookingApplication;
import itc.booking.mars.CallbackResponseListener;

import ralleren.mars.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRoutes extends Activity implements CallbackResponseListener {

	ListView lv_Routes;
	RelativeLayout root_view;
	/**
	 * The adapter is built on this same list object, so clearing or adding to it and then calling
	 * notifyDataSetChanged is how the displayed rows change.
	 */
	ArrayList<RouteItem> mRouteItems = new ArrayList<>();
	RoutesAdapter routesAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BookingApplication.setMyTheme(ActivityRoutes.this);
		setContentView(R.layout.activity_routes);
		root_view = findViewById(R.id.root_view);

		// The background comes from the application's current theme color resource, applied after
		// setMyTheme.
		root_view.setBackgroundColor(getResources().getColor(BookingApplication.theme_color));

		routesAdapter = new RoutesAdapter(this, R.layout.list_item_route, mRouteItems);
		lv_Routes = findViewById(R.id.lv_routes);
		lv_Routes.setAdapter(routesAdapter);
		BookingApplication.getRoutes(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BookingApplication.callerContext = this;
		// Registering as currentCallbackListener here is what lets the getRoutes reply reach
		// callbackResponseReceived.
		BookingApplication.currentCallbackListener = this;
		BookingApplication.isMinimized = false;
	}

	@Override
	public void onNewIntent(Intent intent) {
		BookingApplication.handleIntent(this, intent);
		super.onNewIntent(intent);
	}

	void setFakeItems(){
		for (int i = 0; i < 10; i++) {
			RouteItem item = new RouteItem();
			item.setName("sample"+i);
			item.setRoute_no(""+i);
			item.setStops(i);
			item.setTime1("b"+i);
			item.setTime2("c"+i);
			item.setTime3("d"+i);
			mRouteItems.add(item);
		}
		routesAdapter.notifyDataSetChanged();
	}

	@Override
	public void callbackResponseReceived(int apiCalled, Activity callingActivity, JSONObject jsonResponse, List<Address> addressList, boolean success)
	{
		// routes response
		if(apiCalled == 37){
			try {
				JSONArray jsonArray = jsonResponse.getJSONArray("RouteSlots");
				// Clearing first makes a new response replace the rows instead of appending. If
				// parsing fails partway through, the rows added before the failure stay, and the
				// list is still refreshed below.
				mRouteItems.clear();
				for(int i=0, L=jsonArray.length(); i<L; i++) {
					RouteItem item = new RouteItem();
					JSONObject curOb = jsonArray.getJSONObject(i);
					JSONArray TimeSlotsArray = curOb.getJSONArray("TimeSlots");
					item.setName(curOb.getString("RouteName"));
					item.setRoute_no(curOb.getString("RouteNo"));
					item.setStops(curOb.getInt("StopsCount"));
					// Each route needs at least three TimeSlots entries. With fewer, getString
					// throws, which stops the loop for all remaining routes.
					item.setTime1(TimeSlotsArray.getString(0));
					item.setTime2(TimeSlotsArray.getString(1));
					item.setTime3(TimeSlotsArray.getString(2));
					mRouteItems.add(item);
				}
			}
			catch (JSONException e){
				e.printStackTrace();
			}
			routesAdapter.notifyDataSetChanged();
		}
	}

	public class RoutesAdapter extends ArrayAdapter<RouteItem> {
		Context mContext;
		int layoutResourceId;
		ArrayList<RouteItem> routes;
		/**
		 * The adapter keeps a direct reference to the activity's list, so getView and getItem read
		 * whatever that list currently contains.
		 */
		public RoutesAdapter(Context context, int Resource, ArrayList<RouteItem> r) {
			super(context, Resource, r);
			this.mContext = context;
			this.layoutResourceId = Resource;
			this.routes = r;
		}

		/**
		 * A linear scan using equals. RouteItem does not override equals, so this matches the same
		 * instance only, and returns -1 if the item is not found.
		 */
		@Override
		public int getPosition(RouteItem item) {
			for (int i = 0; i < routes.size(); i++) {
				if (routes.get(i).equals(item))
					return i;
			}
			return -1;
		}

		@Override
		public RouteItem getItem(int position) {
			return this.routes.get(position);
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			String name = routes.get(position).getName();
			String time1 = routes.get(position).getTime1();
			String time2 = routes.get(position).getTime2();
			String time3 = routes.get(position).getTime3();
			// A recycled row view is reused as is; a new one is inflated only when none is
			// offered.
			if (convertView == null) {
				LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
				convertView = inflater.inflate(layoutResourceId, parent, false);
			}

			TextView tv_li_route_title = convertView.findViewById(R.id.tv_li_route_title);
			TextView tv_li_route_time1 = convertView.findViewById(R.id.tv_li_route_time1);
			TextView tv_li_route_time2 = convertView.findViewById(R.id.tv_li_route_time2);
			TextView tv_li_route_time3 = convertView.findViewById(R.id.tv_li_route_time3);


			tv_li_route_title.setText(name);
			tv_li_route_time1.setText(time1);
			tv_li_route_time2.setText(time2);
			tv_li_route_time3.setText(time3);

			// A fresh listener is attached on every bind with the current position, so a recycled
			// row opens the route it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View arg0) {
					BookingApplication.findMyRide(routes.get(position).getRoute_no(), BookingApplication.CompanyID, true);
				}
			});

			return convertView;

		}
	}

	/**
	 * A plain holder for one route's fields. The values are set from the RouteSlots JSON and read
	 * by RoutesAdapter.
	 */
	public class RouteItem {
		private String name;
		private String time1;
		private String time2;
		private String time3;
		private String route_no;
		private int stops;

		RouteItem() {
		}

		String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		String getTime1() {
			return time1;
		}

		public void setTime1(String time) {
			this.time1 = time;
		}

		String getTime2() {
			return time2;
		}

		public void setTime2(String time) {
			this.time2 = time;
		}

		String getTime3() {
			return time3;
		}

		public void setTime3(String time) {
			this.time3 = time;
		}

		public String getRoute_no() {
			return route_no;
		}

		public void setRoute_no(String route_no) {
			this.route_no = route_no;
		}

		public int getStops() {
			return stops;
		}

		public void setStops(int stops) {
			this.stops = stops;
		}
	}
}
