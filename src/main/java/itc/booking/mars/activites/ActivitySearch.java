/*
 * Lets the rider pick a pickup or drop-off address. With an empty search box it shows favorites
 * and recents, filtered by the intent extras. Once more than two non-space characters are typed,
 * it shows delayed type-ahead suggestions. Server replies arrive in callbackResponseReceived,
 * keyed by request code: 52 fills the static suggestion list, 53 merges details into the tapped
 * address and returns them with result code 96, and 9, 10 and 15 refresh favorites. Row taps and
 * star taps in FavoritesAdapter start those requests. onResume registers this activity as
 * BookingApplication's current listener, which it needs before replies can reach it.
 */
package itc.booking.mars.activites;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import itc.booking.mars.BookingApplication;
import itc.booking.mars.CallbackResponseListener;
import itc.booking.mars.Stand;
import itc.booking.mars.models.AccessAddress;

import ralleren.mars.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySearch extends Activity implements CallbackResponseListener {
	
	/**
	 * Static, so the list outlives any one activity instance; it backs the suggestion adapter and
	 * is cleared before each search and again at the start of each code-52 reply.
	 */
	public static ArrayList<AccessAddress> autoCompleteAddress = new ArrayList<>();
	private ArrayAdapter<AccessAddress> autoCompleteAdapter;
	private ArrayAdapter<AccessAddress> favListAdaptor;
	private ArrayAdapter<AccessAddress> recentListAdaptor;
	AutoCompleteTextView searchBox;
	
	ListView lv_suggestions,lv_recents,lv_favorites;
	
	
	RelativeLayout rl_no_type_ahead_found,root_view;
	LinearLayout rl_recent_favorite;

	private ImageView iv_clear;
	TextView tv_favorites,tv_recent,no_result_found,tv_no_resut_found_message,header;
	CheckBox cb_SearchAroundGlobe;
	/**
	 * The one pending search; startPredictions and the text watcher cancel it before anything new
	 * is scheduled, so only the latest text is sent.
	 */
	TimerTask timerTask;
	/**
	 * One Timer for the activity's lifetime; after onDestroy cancels it, java.util.Timer rejects
	 * further schedule calls.
	 */
	Timer requestStatustimer = new Timer();
	/**
	 * Intent extras read throughout: "ID" is dereferenced wherever InloadAffiliateID is present,
	 * so it must be supplied then; "-1" means no address row is excluded.
	 */
	Bundle extras;
	/**
	 * Filtered copies of BookingApplication.favorites and recents; getView also uses
	 * localFavorites to decide whether each row's star is checked.
	 */
	ArrayList<AccessAddress> localFavorites = new ArrayList<>();
	ArrayList<AccessAddress> localRecents = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Applied before super.onCreate and setContentView so every inflated view uses the chosen
		// theme.
		BookingApplication.setMyTheme(this);
		extras = this.getIntent().getExtras();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_address);
		root_view = this.findViewById(R.id.root_view);
		rl_no_type_ahead_found=this.findViewById(R.id.rl_no_type_ahead_found);
		header=this.findViewById(R.id.tv_searchHeader);
		cb_SearchAroundGlobe=this.findViewById(R.id.cb_SearchAroundGlobe);
		cb_SearchAroundGlobe.setVisibility(View.GONE);
		rl_recent_favorite=this.findViewById(R.id.rl_recent_favorite);
		lv_suggestions=this.findViewById(R.id.lv_suggestions);
		lv_favorites=this.findViewById(R.id.lv_favorites);
		lv_recents=this.findViewById(R.id.lv_recents);
		line_recent=findViewById(R.id.line_recent);
		line_favorites=findViewById(R.id.line_favorites);

		localFavorites.clear();
		localRecents.clear();
		header.setText(extras.getString("Header"));
		if(extras.getBoolean("isPickUp"))header.setContentDescription("Pickup address section");
		else header.setContentDescription("drop off address section");
		
		// Affiliate mode keeps only addresses of that affiliate and drops the row whose ID was
		// passed in. Example: ID "17" hides row 17, while ID "-1" keeps every row of the
		// affiliate.
		if(extras.containsKey("InloadAffiliateID")){

			for (AccessAddress adrs : BookingApplication.favorites) {
				if(adrs.getAffiliateID().equals(extras.getString("InloadAffiliateID"))){
					if(extras.getString("ID").equals("-1") || !extras.getString("ID").equals(adrs.getAddressRowID())){
						localFavorites.add(adrs);
					}
					Log.d("InloadAffiliateID", "F "+adrs.getAffiliateID()+" "+adrs.getFormatedAddress()+" "+adrs.getAddressRowID());
				}
			}		
			
			for (AccessAddress adrs : BookingApplication.recents) {
				if(adrs.getAffiliateID().equals(extras.getString("InloadAffiliateID"))){
					if(extras.getString("ID").equals("-1") || !extras.getString("ID").equals(adrs.getAddressRowID())){
						localRecents.add(adrs);
						Log.d("InloadAffiliateID", "R "+adrs.getAffiliateID()+" "+adrs.getFormatedAddress()+" "+adrs.getAddressRowID());
					}
				}
			}				
		}else{
			// Without an affiliate ID, the only filter is getAvailableForPU.
			for (AccessAddress adrs : BookingApplication.favorites) {
				if(adrs.getAvailableForPU()){
					localFavorites.add(adrs);
				}
				
			}		
			
			for (AccessAddress adrs : BookingApplication.recents) {
				if(adrs.getAvailableForPU()){
					localRecents.add(adrs);
				}
			}	
		}
		// Adapter flags are (recent, showStar): favorites show the caption header and star,
		// recents hide the header, and suggestions hide both header and star.
		favListAdaptor= new FavoritesAdapter(this,R.layout.list_item_favorite,localFavorites,false,true);		
		lv_favorites.setAdapter(favListAdaptor);
		recentListAdaptor=new FavoritesAdapter(this,R.layout.list_item_favorite,localRecents,true,true);
		lv_recents.setAdapter(recentListAdaptor);
		autoCompleteAdapter = new FavoritesAdapter(this,R.layout.list_item_favorite,autoCompleteAddress, true, false);
		
		iv_clear=findViewById(R.id.iv_clear);
		tv_favorites=findViewById(R.id.tv_favorites);
		tv_recent=findViewById(R.id.tv_recent);
		no_result_found=findViewById(R.id.no_result_found);
		tv_no_resut_found_message=findViewById(R.id.tv_no_resut_found_message);
		searchBox = findViewById(R.id.et_address_search);
		// Set before the TextWatcher is attached, so a prefilled address does not start a search
		// until the user edits it.
		searchBox.setText(extras.getString("Address"));
		iv_clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchBox.setText("");
			}
		});
		
		lv_suggestions.setAdapter(autoCompleteAdapter);

		
		
		searchBox.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Three cases by trimmed length. Zero cancels any pending search and shows
				// favorites and recents. One or two characters cancel the search and fake an empty
				// code-52 reply, so "ab" shows the no-match panel without a request. Three or
				// more, such as "abc", schedule a search with the untrimmed text.
				if(s.toString().trim().length()<1){
					if(timerTask!=null) timerTask.cancel();
					requestStatustimer.purge();	
					lv_suggestions.setVisibility(View.GONE);
					iv_clear.setVisibility(View.GONE);
					rl_recent_favorite.setVisibility(View.VISIBLE);
					rl_no_type_ahead_found.setVisibility(View.GONE);
					cb_SearchAroundGlobe.setVisibility(View.GONE);
				}else{
					iv_clear.setVisibility(View.VISIBLE);					
					lv_suggestions.setVisibility(View.VISIBLE);
					rl_recent_favorite.setVisibility(View.GONE);				
					if(s.toString().trim().length()>2)
						startPredictions(s.toString());
					else {
						// too short to search: drop any waiting search and handle as an empty type-ahead result
						if(timerTask!=null) timerTask.cancel();
						callbackResponseReceived(52,ActivitySearch.this, new JSONObject(), null, true);
					}
					
				}
			}
		});
		// Only checking the box reruns the search, and only for text longer than two trimmed
		// characters; unchecking takes effect on the next edit.
		cb_SearchAroundGlobe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked && searchBox.getText().toString().trim().length()>2)
					startPredictions(searchBox.getText().toString());
				
			}
		});
		
		// The global showFavorites flag hides the whole favorites section here; getView applies
		// the same flag to each row's star.
		if(BookingApplication.showFavorites){
			lv_favorites.setVisibility(View.VISIBLE);
			tv_favorites.setVisibility(View.VISIBLE);
			line_favorites.setVisibility(View.VISIBLE);
		}else{
			lv_favorites.setVisibility(View.GONE);
			tv_favorites.setVisibility(View.GONE);
			line_favorites.setVisibility(View.GONE);
		}
	}
	
	View line_recent,line_favorites;
	 @Override  
	  public void onNewIntent(Intent intent)  
	  {  
	    BookingApplication.handleIntent(this,intent);
	    super.onNewIntent(intent);  
	  }	 
	  
	
	 @Override  
	    protected void onDestroy()  
	    {  
		 // Stops the pending search so no request starts after the activity is gone.
		 requestStatustimer.cancel();
	      super.onDestroy();  
	      
	    }
		
		@Override
		protected void onUserLeaveHint() {
			super.onUserLeaveHint();
			// Marks the app as backgrounded; onResume sets the flag back to false.
			BookingApplication.isMinimized = true;		
		}

	@Override
	protected void onResume() {


		super.onResume();
		// Makes replies from BookingApplication requests route to this activity and use it as
		// their context.
		BookingApplication.callerContext = this;
		BookingApplication.currentCallbackListener = this;
		BookingApplication.isMinimized = false;
		// announceForAccessibility exists only from API 16. The focus event and announcement are
		// delayed one second, after the screen is shown.
		if(Build.VERSION.SDK_INT>= android.os.Build.VERSION_CODES.JELLY_BEAN){
			final Runnable task = new Runnable() {
				  @Override
				  public void run() {
					  header.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
					  if(extras.getBoolean("isPickUp"))header.announceForAccessibility("search pickup address screen");
					  else header.announceForAccessibility("search drop off address screen");				  }
				};
				ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
				// Schedule to run after sometime
				scheduler.schedule(task, 1, TimeUnit.SECONDS);
				// The scheduled announcement still runs; the thread ends after it.
				scheduler.shutdown();

		}		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	 private ArrayList<Stand> selectedAddressStandList = new ArrayList<Stand>();
	
	/**
	 * Unlike the text watcher, any non-empty text starts a search here, even a single character.
	 */
	public void expandSearch(View v) {
		if (searchBox.getText().length() > 0) {
			startPredictions(searchBox.getText().toString());
		}
	}

	
	/**
	 * Delays each search by one second and restarts the delay on every call. Typing "abc" then
	 * "abcd" within a second sends only "abcd". purge drops cancelled tasks from the Timer's
	 * queue.
	 */
	private void startPredictions(final String locationName) {
		if(timerTask!=null)timerTask.cancel();
		requestStatustimer.purge();

		// run() executes on the Timer's background thread. The shared suggestion list is cleared
		// on the UI thread, where its list view reads it, before the request.
		timerTask=new TimerTask() {
			
			@Override
			public void run() {
				runOnUiThread(() -> {
					autoCompleteAddress.clear();
					autoCompleteAdapter.notifyDataSetChanged();
				});
				// The checkbox is read when the task fires, not when it was scheduled, and the
				// reply is expected back through this activity's callback.
				BookingApplication.getASIRiderTypeAhead(locationName,cb_SearchAroundGlobe.isChecked(), ActivitySearch.this);
			}
		};	
		requestStatustimer.schedule(timerTask, 1 * 1000);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Shows a borderless dialog with no dim. showCancelBtn true gives Yes and No; false gives a
	 * single OK. The Yes/OK button also returns a session-expired result when a login URL was
	 * stored by a code-53 reply.
	 */
	public void showCustomDialog(final int reasonCode, String dialogTitle,String dialogText, final Boolean showCancelBtn) {
		
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_layout, null);
		final Dialog dialog = new Dialog(ActivitySearch.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
		dialog.getWindow().setDimAmount(0.0f);
		dialog.setContentView(layout);
		// Only reasonCode 1 lets Back or an outside touch close the dialog; every caller here
		// passes 0.
		dialog.setCancelable(reasonCode==1?true:false);
		final TextView dialog_title = layout.findViewById(R.id.dialog_title);
		final TextView dialog_msg = layout.findViewById(R.id.dialog_msg);
		dialog_title.setText(dialogTitle);
		dialog_msg.setText(dialogText);

		TextView btnYes = layout.findViewById(R.id.btnYES);
		TextView btnOK = layout.findViewById(R.id.btnThree);
		TextView btnNo = layout.findViewById(R.id.btnNo);
		View viewThreeDialog = layout.findViewById(R.id.view_three_dialog);
		View viewYesNoDialog = layout.findViewById(R.id.view_yes_no_dialog);
		
		if (showCancelBtn) {
			btnYes.setText(R.string.Yes);
			btnYes.setContentDescription("Yes Button");
			btnNo.setText(R.string.No);
			btnNo.setContentDescription("NO Button");
			viewYesNoDialog.setVisibility(View.VISIBLE);
		}else{
			btnYes.setText(R.string.OK);
			btnYes.setContentDescription("OK Button");
			btnNo.setVisibility(View.GONE);			
			viewThreeDialog.setVisibility(View.GONE);
			viewYesNoDialog.setVisibility(View.GONE);
		}
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// a login URL means the session has expired
				if(BookingApplication.LoginURL.length()>7){
					// Uses the same result code 96 as a successful pick; the caller tells them
					// apart by the TimeAllowed and sessionExpired flags.
					Intent i = new Intent();
					Bundle bun = new Bundle();
					
					bun.putBoolean("TimeAllowed", true);
					bun.putBoolean("sessionExpired", true);
					i.putExtras(bun);
					setResult(96,i);
					finish();
				}
			}

		});
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		// Replaces the descriptions set above with the button's current caption plus " button".
		btnYes.setContentDescription(btnYes.getText().toString()+" button");
		btnNo.setContentDescription(btnNo.getText().toString()+" button");
		
		dialog.show();

	}

	/**
	 * Dispatches server replies by request code; each case has its own try, and the outer catch
	 * shows any other exception's message as a toast. Unknown codes do nothing.
	 */
	@Override
	public void callbackResponseReceived(int requestCode, Activity callerActivity,
			JSONObject resultObject, List<Address> addressList, boolean status) {
		try{

			switch (requestCode) {

			// Asks for the favorites again and refreshes both lists; the local copies are rebuilt
			// only when code 15 arrives.
			case 9:{
				// reload favorites
				try{
					
					BookingApplication.showCustomProgress(ActivitySearch.this,
							"Please Wait", true);
				
					BookingApplication.getFavorites();
					favListAdaptor.notifyDataSetChanged();
					recentListAdaptor.notifyDataSetChanged();
				}catch(Exception ex){
					Toast.makeText(ActivitySearch.this, ex.getMessage(), Toast.LENGTH_LONG).show();
				}
				break;
			}
			// Rebuilds localFavorites from the global list. If the AddressTSPType extra is
			// present, only matching entries are kept; otherwise all favorites are copied, with
			// none of onCreate's affiliate or PU filters. Recents are refreshed as well because
			// their stars come from localFavorites.
			case 15:{
				// favorites list received
				try{	
							localFavorites.clear();
							if(extras.containsKey("AddressTSPType")){
								for (AccessAddress adrs : BookingApplication.favorites) {
									if(adrs.getAddressTSPType().equals(extras.getString("AddressTSPType"))){
										localFavorites.add(adrs);
									}
								}
								
							}else{
								localFavorites.addAll(BookingApplication.favorites);
							}
							
							favListAdaptor.notifyDataSetChanged();
							recentListAdaptor.notifyDataSetChanged();
					// Normal exit; the break after the catch is reached only after an exception.
					break;
				}catch(Exception ex){
					Toast.makeText(ActivitySearch.this, ex.getMessage(), Toast.LENGTH_LONG).show();
				}
				break;
			}
			// Removes the first global favorite whose FavID equals the reply's "ID", clears that
			// FavID from the first matching recent, redraws, then requests the favorites list
			// again.
			case 10:{
				// favorite removed
				try{
					
						int i =0;
						for(i=0;i<BookingApplication.favorites.size();i++){
							if(BookingApplication.favorites.get(i).getFavID().equals(resultObject.getString("ID"))){
								BookingApplication.favorites.remove(i);
								break;
							}	
						}
						for(i=0;i<BookingApplication.recents.size();i++){
							if(BookingApplication.recents.get(i).getFavID().equals(resultObject.getString("ID"))){
								BookingApplication.recents.get(i).setFavID("");
								break;
							}	
						}
						favListAdaptor.notifyDataSetChanged();
						recentListAdaptor.notifyDataSetChanged();
						BookingApplication.getFavorites();
						BookingApplication.showCustomProgress(ActivitySearch.this,
								"Please Wait", true);
					break;
				}catch(Exception ex){
					Toast.makeText(ActivitySearch.this, ex.getMessage(), Toast.LENGTH_LONG).show();
				}
				break;
			}

			// Defaults read from the reply are passed to each AccessAddress.fromJson. A missing
			// AddressesList leaves the array empty, which leads to the no-match path.
			case 52: {
				// type-ahead address suggestions
				try {
					autoCompleteAddress.clear();	
						String noSearchResultMessage="";
						
						if(resultObject.has("NoSearchResultFound")){
							noSearchResultMessage = resultObject.getString("NoSearchResultFound");
						}
						String DefaultPCASpaceType="";
						if(resultObject.has("DefaultPCASpaceType")){
							DefaultPCASpaceType= resultObject.getString("DefaultPCASpaceType");
						}
						String DefaultPassengerSpaceType="";
						if(resultObject.has("DefaultPassengerSpaceType")){
							DefaultPassengerSpaceType=resultObject.getString("DefaultPassengerSpaceType");
						}
						boolean HidePCA = false;
						if (resultObject.has("HidePCA")) {
							HidePCA = resultObject.getBoolean("HidePCA");
						}
							JSONArray respAddressArr = new JSONArray();
							try{
								respAddressArr = resultObject
										.getJSONArray("AddressesList");
							}catch(Exception e){
								e.printStackTrace();
							}
							AccessAddress ad;
							// A reply that arrives after the box was cleared is discarded, and the
							// favorites and recents view is shown again.
							if ((respAddressArr !=null) && respAddressArr.length()>0 && searchBox.getText().toString().trim().length()>0) {
								for (int i = 0; i < respAddressArr.length(); i++) {
									ad=new AccessAddress();
									ad.fromJson(respAddressArr.getJSONObject(i),DefaultPCASpaceType,DefaultPassengerSpaceType,HidePCA);
								
									//PU Address list allowed 
									if(extras.getString("InloadAffiliateID")!=null){
										if(ad.getAffiliateID().equals(extras.getString("InloadAffiliateID"))){
											if(extras.getString("ID").equals("-1") || !extras.getString("ID").equals(ad.getAddressRowID())){
												autoCompleteAddress.add(ad);
											}
										}
									}
									else{ 
										if(ad.getAvailableForPU()){
											Log.d("InloadAffiliateID", "AP "+ad.getAffiliateID()+" "+ad.getFormatedAddress()+" "+ad.getAddressRowID());
											autoCompleteAddress.add(ad);
										}
									 }

							}
								if(autoCompleteAddress.size()>0){
									autoCompleteAdapter.notifyDataSetChanged();
									lv_suggestions.setVisibility(View.VISIBLE);
									rl_recent_favorite.setVisibility(View.GONE);
									rl_no_type_ahead_found.setVisibility(View.GONE);
								}else{
									noAddressFound(noSearchResultMessage);
								}
							}
							else{
								noAddressFound(noSearchResultMessage);
							}
					break;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			}
			// Checks run in order, and the first hit ends the case. A time-window violation
			// returns at once with TimeAllowed false and the server's message and header. An
			// eligibility message stores LoginURL and shows an OK alert. A non-blank
			// responseMessage shows an alert. Otherwise the first AddressesDetails entry is merged
			// into the tapped address.
			case 53:{
				// details of the selected address
				try{
						String timeWindowViolationMessage = resultObject.has("TimeWindowViolationMessage")?resultObject.getString("TimeWindowViolationMessage"):"";
						if(!timeWindowViolationMessage.equals("")){
							Intent i = new Intent();
							Bundle bun = new Bundle();
							bun.putBoolean("TimeAllowed", false);
							bun.putBoolean("sessionExpired", false);
							bun.putString("TimeWindowViolationMessage", timeWindowViolationMessage);
							bun.putString("TimeWindowViolationHeader", resultObject.getString("TimeWindowViolationHeader"));
							i.putExtras(bun);
							setResult(96,i);
							finish();
							break;
						}
						String addressEligibilityMessage = resultObject.has("AddressEligibilityMessage")?resultObject.getString("AddressEligibilityMessage"):"";
						if(!addressEligibilityMessage.equals("")){
							// Read back by showCustomDialog's OK handler, which returns
							// sessionExpired when the stored URL is longer than seven characters.
							BookingApplication.LoginURL = resultObject.has("LoginURL")?resultObject.getString("LoginURL"):"";
							showCustomDialog(0, "Alert!", addressEligibilityMessage, false);
							break;
						}
						// responseMessage is required: if the key is missing, getString throws,
						// the catch below prints it, and nothing is returned.
						if(!resultObject.getString("responseMessage").trim().equals("")){
							showCustomDialog(0, "Alert!", resultObject.getString("responseMessage"), false);
							break;
						}
						JSONObject jObj;
						String DefaultPCASpaceType = "";
						String DefaultPassengerSpaceType = "";
						boolean HidePCA = false;
						JSONArray arrDetails = new JSONArray();
						arrDetails = resultObject.getJSONArray("AddressesDetails");
						jObj = arrDetails.getJSONObject(0);
						if(resultObject.has("DefaultPCASpaceType")){
							DefaultPCASpaceType = resultObject.getString("DefaultPCASpaceType");
						}
						if(resultObject.has("DefaultPassengerSpaceType")){
							DefaultPassengerSpaceType = resultObject.getString("DefaultPassengerSpaceType");
						}
						if (resultObject.has("HidePCA")) {
							HidePCA = resultObject.getBoolean("HidePCA");
						}
						JSONArray standArray= resultObject.getJSONArray("Stands");
						// The details are applied only if their AddressID matches the tapped row,
						// ignoring case; a reply for another address is dropped and the activity
						// stays open.
						if(selectedAddress!=null && selectedAddress.getAddressID().equalsIgnoreCase((jObj.getString("AddressID")))){
							selectedAddress.fromJson(jObj,DefaultPCASpaceType,DefaultPassengerSpaceType,HidePCA);
							
							selectedAddressStandList.clear();
														
							// If a stand fails to parse, the stands read before it are kept and
							// the rest are skipped.
							try{
								for(int i=0;i<standArray.length();i++){
									Stand stand=new Stand();
									stand.fromJson(standArray.getJSONObject(i));
									selectedAddressStandList.add(stand);
								}
							}catch(Exception e){
								e.printStackTrace();
							}
							
							// Optional reply fields fall back to an empty string or false when
							// absent.
							selectedAddress.setTSPID(resultObject.has("TSPID")?resultObject.getString("TSPID"):"");
							selectedAddress.setTimeslotCaptionText(resultObject.has("TimeslotCaptionText")?resultObject.getString("TimeslotCaptionText"):"");
							selectedAddress.setShowServiceAnimals(resultObject.has("ShowServiceAnimals")?resultObject.getBoolean("ShowServiceAnimals"):false);
							selectedAddress.setShowTextCallOut(resultObject.has("ShowTextCallOut")?resultObject.getBoolean("ShowTextCallOut"):false);
							selectedAddress.setShowFare(resultObject.has("ShowFare")?resultObject.getBoolean("ShowFare"):false);
							selectedAddress.setShowScheduleTimeSuggestions(resultObject.has("ShowScheduleTimeSuggestions")?resultObject.getBoolean("ShowScheduleTimeSuggestions"):false);
							
							Intent i = new Intent();
							Bundle bun = new Bundle();
							bun.putParcelable("Address",selectedAddress);	
							bun.putParcelableArrayList("Stand",selectedAddressStandList);
							bun.putBoolean("isPickUp", extras.getBoolean("isPickUp"));
							bun.putBoolean("TimeAllowed", true);
							bun.putBoolean("sessionExpired", false);
							i.putExtras(bun);
							setResult(96,i);
							finish();
						}

				}catch(Exception ex){
					ex.printStackTrace();
				}
				break;
			}			
		}
		}catch(Exception ex){
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Clears the suggestions. With text present, it shows the no-match panel with the query in
	 * bold, plus the server's message, which may be empty. With an empty box, favorites and
	 * recents stay visible.
	 */
	private void noAddressFound(String noSearchResultMessage){

		autoCompleteAdapter.notifyDataSetInvalidated();
		lv_suggestions.setVisibility(View.GONE);
		rl_recent_favorite.setVisibility(View.VISIBLE);
		if (searchBox.getText().toString().trim().length()>0){
			rl_no_type_ahead_found.setVisibility(View.VISIBLE);
			// htmlEncode escapes the query, so input such as "a<b" becomes "a&lt;b" and only the
			// <b> tag is read as markup.
			no_result_found.setText(getSpannedText("No Match for <b>"+TextUtils.htmlEncode(searchBox.getText().toString())+"</b>"));
			tv_no_resut_found_message.setText(noSearchResultMessage);
			rl_recent_favorite.setVisibility(View.GONE);
		}
	}
	@SuppressWarnings("deprecation")
	private Spanned getSpannedText(String html){
		 // From Android N the flagged overload is used; older releases only have the deprecated
		 // one-argument form.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		      return Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
		    } else {
		      return Html.fromHtml(html);
		    }
	}

	/**
	 * cancelBtnCaption also selects the mode. R.string.Remove means edit: the title becomes
	 * "Edit", the caption is prefilled, Save sends addID true, and the second button deletes the
	 * favorite. Any other caption means add: the name starts empty, and the second button just
	 * redraws the lists.
	 */
	public void showFavoriteDialog(final AccessAddress fav_address,final int cancelBtnCaption, final int callerViewId) {

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_favorites, null);
		final BookingApplication.CustomDialog customDialog = new BookingApplication.CustomDialog(ActivitySearch.this, layout);
		final EditText address_name = layout.findViewById(R.id.fav_name);
		TextView address = layout.findViewById(R.id.fav_address);
		TextView title = layout.findViewById(R.id.fav_dialog_title);
		title.setContentDescription(title.getText().toString()+" Label");
		address.setText(fav_address.getFormatedAddress());
		customDialog.setCancelable(false);
		TextView saveBtn = layout.findViewById(R.id.btnSAVE);
		TextView cancelBtn = layout.findViewById(R.id.btnCANCEL);
		cancelBtn.setText(cancelBtnCaption);
		if (cancelBtnCaption == R.string.Remove) {
			title.setText("Edit");
			title.setContentDescription("edit favorite label");
			address_name.setText(fav_address.getCaption());
		} else {
			address_name.setText("");
			address_name.setHint("Address Name");
		}

		final boolean addID = (cancelBtnCaption == R.string.Remove);		

		saveBtn.setOnClickListener(new View.OnClickListener() {
			// The same AccessAddress object the list row displays, so setCaption changes that
			// row's caption before the server replies.
			AccessAddress adrs = fav_address;

			@Override
			public void onClick(View v) {
				// A blank name keeps the dialog open and shows an alert instead of saving.
				if (address_name.getText().toString().trim().length() > 0) {
					customDialog.dismiss();
					adrs.setCaption(address_name.getText().toString());
					BookingApplication.addUpdateFavorite(adrs, addID, ActivitySearch.this);
				} else {
					showCustomDialog(0, "Alert!", "Favorite name should not empty",false);	
				}
			}

		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				if (cancelBtnCaption == R.string.Remove) {
					// Removal is requested only for an address that carries a FavID; getView
					// copies that ID from localFavorites.
					if (!(fav_address.getFavID().equals("")))
						BookingApplication.removeFavorite(fav_address,ActivitySearch.this);
				} else {
					// Redrawing recomputes each star from localFavorites, so a star the user just
					// checked goes back to unchecked.
					favListAdaptor.notifyDataSetChanged();	
					recentListAdaptor.notifyDataSetChanged();
				}

			}
		});
		saveBtn.setContentDescription(saveBtn.getText().toString()+" button");
		cancelBtn.setContentDescription(cancelBtn.getText().toString()+" button");
		customDialog.show();
	}

	private AccessAddress selectedAddress;
	
	
	/**
	 * Shared row renderer for favorites, recents and suggestions. isRecent hides the caption
	 * header. The star shows only when showStar and the global showFavorites flag are both true.
	 */
	public class FavoritesAdapter extends ArrayAdapter<AccessAddress> {
		private final int textViewResource;
		private final ArrayList<AccessAddress> addressesList;
		
		Address addrs = new Address(Locale.US);
		private Boolean isRecent = false;
		private Boolean show = false;
		private Context myContext;
		public FavoritesAdapter(Context context, int textViewResourceId, ArrayList<AccessAddress> mPlaces,Boolean recent,Boolean showStar) {
			super(context, textViewResourceId, mPlaces);
			myContext = context;
			this.textViewResource = textViewResourceId;
			this.addressesList = mPlaces;
			this.isRecent = recent;
			this.show = showStar;
		}
		
		/**
		 * Matches by AddressID instead of object equality and returns the first match, or -1 if
		 * none.
		 */
		@Override
		public int getPosition(AccessAddress item) {
			int count = 0;
			for(AccessAddress domainAdrs:addressesList){
				if(domainAdrs.getAddressID().equals(item.getAddressID())){
					return count;
				}
				count++;
			}
			return -1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when there is one; every text, star state and listener below
			// is set again on each bind so the row does not keep the previous address's state.
			View rootView = convertView;
			final AccessAddress addrs = addressesList.get(position);
			if (rootView == null) {
				LayoutInflater inflater = ((LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
				rootView = inflater.inflate(textViewResource, null);
			}

			if (null != addrs) {
				TextView fav_title = rootView.findViewById(R.id.tv_fav_header);
				TextView tv_fav_address = rootView.findViewById(R.id.tv_fav_address);
				CheckBox cb_fav =rootView.findViewById(R.id.cb_fav);
				fav_title.setText(addrs.getFormatedAddress());
				tv_fav_address.setText(addrs.getFormatedAddress());				
				if(isRecent){ 
					fav_title.setVisibility(View.GONE);
				}	
				else{
					fav_title.setVisibility(View.VISIBLE);
					fav_title.setText(addrs.getCaption());
				}
				// Stars by AddressRowID lookup in localFavorites. A match also copies that
				// favorite's FavID onto the row's address, which the Remove path needs.
				boolean found = false;
				for(AccessAddress adrs:localFavorites){
					if(adrs.getAddressRowID().equals(addrs.getAddressRowID())){
						addrs.setFavID(adrs.getFavID());
						found = true;
						break;
					}
				}
				cb_fav.setChecked(found);
				if(found) cb_fav.setContentDescription("Star icon to Un mark favorite");
				else cb_fav.setContentDescription("Star icon to mark favorite");
				if(show && BookingApplication.showFavorites)cb_fav.setVisibility(View.VISIBLE);
				else cb_fav.setVisibility(View.GONE);
				cb_fav.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The checkbox toggles before this listener runs: checked means the user
						// just starred the row, so the add dialog opens; unchecked opens the
						// edit/remove dialog.
						CheckBox cb = (CheckBox) v;
					     if(cb.isChecked())
					     	showFavoriteDialog(addrs, R.string.Cancel,0);
					     else
					     	showFavoriteDialog( addrs, R.string.Remove,0);
					}
				});
				rootView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The row whose ID was passed in cannot be chosen. Any other row becomes
						// selectedAddress, which the code-53 reply is matched against, and its
						// details are requested behind a progress indicator.
						if(!addrs.getAddressRowID().equals(extras.getString("ID"))){
							selectedAddress=addrs;
							BookingApplication.getASIRiderAddressDetails( selectedAddress.getAffiliateID(),
									extras.getString("requestedTime"), selectedAddress.getAddressID(), selectedAddress.getAddressType(),
									selectedAddress.getAddressRowID(), selectedAddress.getAddressTSPType(),
									ActivitySearch.this);
							BookingApplication.showCustomProgress(ActivitySearch.this, "Please Wait", false);
						}else{
							String errorMsg = "Please choose different address";

							if(extras.getBoolean("isPickUp"))
								errorMsg += ",PU Address cannot be same as DO Address";
							else
								errorMsg += ", DO Address cannot be same as PU Address";
							
							showCustomDialog(0, "Alert!", errorMsg, false);
						}						
					}
				});
				// Tags the row with its address row ID.
				rootView.setTag(addrs.getAddressRowID());
			}
			return rootView;
		}
	
	}
}
