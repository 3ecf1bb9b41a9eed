/*
 * Lists the rider's saved addresses and lets each one be renamed or removed. The ListView's
 * adapter wraps the very list object held in BookingApplication.favorites, so notifyDataSetChanged
 * is enough to show any change made to that list. If the field were pointed at a new list, the
 * adapter would keep showing the old one. onCreate binds the adapter, registers this screen as the
 * callback listener and requests the list. callbackResponseReceived redraws after a reload or
 * rename and, after a delete, removes the entry itself.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import itc.booking.mars.BookingApplication;
import itc.booking.mars.CallbackResponseListener;
import itc.booking.mars.models.AccessAddress;

import ralleren.mars.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rider's saved addresses (BookingApplication.favorites). A tap opens the favorite dialog of
 * ActivitySearch: Save renames (API 9), Remove deletes (API 10); the list is reloaded with API 15.
 */
public class ActivityMyAddresses extends Activity implements CallbackResponseListener {

    /**
     * Kept as a field so callbackResponseReceived can redraw the rows after each response.
     */
    private FavoritesAdapter favListAdaptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BookingApplication.setMyLanguage(BookingApplication.selected_lang);
        BookingApplication.setMyTheme(this);

        setContentView(R.layout.activity_my_addresses);

        ListView lv_favorites = findViewById(R.id.lv_favorites);
        // The empty view is shown whenever favorites has no entries, for example before the first
        // response arrives.
        lv_favorites.setEmptyView(findViewById(R.id.tv_no_favorites));
        // HttpVolleyRequests rebuilds BookingApplication.favorites in place (responses 9 and 15).
        favListAdaptor = new FavoritesAdapter(this, R.layout.list_item_favorite, BookingApplication.favorites);
        lv_favorites.setAdapter(favListAdaptor);

        // Set here as well as in onResume, because getFavorites is sent before onResume runs and
        // its reply must reach this screen.
        BookingApplication.callerContext = this;
        BookingApplication.currentCallbackListener = this;
        BookingApplication.showCustomProgress(this, "Please Wait", true);
        BookingApplication.getFavorites();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BookingApplication.callerContext = this;
        BookingApplication.currentCallbackListener = this;
        BookingApplication.isMinimized = false;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        BookingApplication.isMinimized = true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        BookingApplication.handleIntent(this, intent);
        super.onNewIntent(intent);
    }

    public void goBack(View view) {
        finish();
    }

    @Override
    public void callbackResponseReceived(int requestCode, Activity callerActivity, JSONObject resultObject, List<Address> addressList, boolean status) throws JSONException {
        try {
            // The dialog is closed first, so it ends whether the response succeeds, fails or has
            // an unhandled number.
            if (BookingApplication.customProgressDialog.isShowing())
                BookingApplication.customProgressDialog.dismiss();

            // A failure of any API number shows the server's ReasonPhrase and leaves the list as
            // it was.
            if (!status) {
                BookingApplication.showCustomToast(0, resultObject.getString("ReasonPhrase"), true);
                return;
            }

            switch (requestCode) {
                case 9:
                case 15:
                    // Both responses have already changed favorites in place, so only a redraw is
                    // needed here.
                    favListAdaptor.notifyDataSetChanged();
                    break;

                case 10:
                    // As in ActivitySearch: drop the favorite locally and clear the star of the
                    // matching recent.
                    for (int i = 0; i < BookingApplication.favorites.size(); i++) {
                        if (BookingApplication.favorites.get(i).getFavID().equals(resultObject.getString("ID"))) {
                            BookingApplication.favorites.remove(i);
                            break;
                        }
                    }
                    for (int i = 0; i < BookingApplication.recents.size(); i++) {
                        if (BookingApplication.recents.get(i).getFavID().equals(resultObject.getString("ID"))) {
                            BookingApplication.recents.get(i).setFavID("");
                            break;
                        }
                    }
                    favListAdaptor.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Edit mode of ActivitySearch.showFavoriteDialog: the name is prefilled, Save sends it with
     * the existing id, and the second button removes the favorite.
     */
    public void showFavoriteDialog(final AccessAddress fav_address) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_favorites, null);
        final BookingApplication.CustomDialog customDialog = new BookingApplication.CustomDialog(ActivityMyAddresses.this, layout);
        final EditText address_name = layout.findViewById(R.id.fav_name);
        TextView address = layout.findViewById(R.id.fav_address);
        TextView title = layout.findViewById(R.id.fav_dialog_title);
        title.setText("Edit");
        title.setContentDescription("edit favorite label");
        address.setText(fav_address.getFormatedAddress());
        address_name.setText(fav_address.getCaption());
        customDialog.setCancelable(true);

        TextView saveBtn = layout.findViewById(R.id.btnSAVE);
        // The dialog's cancel button serves as Remove: its text is replaced and its click deletes
        // the favorite instead of just closing.
        TextView removeBtn = layout.findViewById(R.id.btnCANCEL);
        removeBtn.setText(R.string.Remove);

        saveBtn.setOnClickListener(v -> {
            // A name of only spaces is refused, e.g. "   " trims to length 0. A valid name is
            // stored untrimmed.
            if (address_name.getText().toString().trim().length() > 0) {
                customDialog.dismiss();
                // The caption is changed on the object inside the shared list before the request,
                // so any later redraw shows the new name whatever the server answers.
                fav_address.setCaption(address_name.getText().toString());
                BookingApplication.showCustomProgress(ActivityMyAddresses.this, "Please Wait", true);
                BookingApplication.addUpdateFavorite(fav_address, true, ActivityMyAddresses.this);
            } else {
                address_name.setError("Favorite name should not empty");
            }
        });
        removeBtn.setOnClickListener(v -> {
            customDialog.dismiss();
            BookingApplication.showCustomProgress(ActivityMyAddresses.this, "Please Wait", true);
            BookingApplication.removeFavorite(fav_address, ActivityMyAddresses.this);
        });
        // Built from the final button texts, so screen readers announce Remove rather than the
        // layout's original label.
        saveBtn.setContentDescription(saveBtn.getText().toString() + " button");
        removeBtn.setContentDescription(removeBtn.getText().toString() + " button");
        customDialog.show();
    }

    /**
     * Row of list_item_favorite as ActivitySearch.FavoritesAdapter shows a favorite: caption over
     * address, no star.
     */
    private class FavoritesAdapter extends ArrayAdapter<AccessAddress> {
        private final int textViewResource;
        private final ArrayList<AccessAddress> addressesList;

        /**
         * The same list goes to ArrayAdapter and to addressesList, so getCount and getView read
         * one source.
         */
        FavoritesAdapter(Context context, int textViewResourceId, ArrayList<AccessAddress> mPlaces) {
            super(context, textViewResourceId, mPlaces);
            this.textViewResource = textViewResourceId;
            this.addressesList = mPlaces;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rootView = convertView;
            final AccessAddress addrs = addressesList.get(position);
            // Rows are recycled. Text and click listener are set on every call, so a reused row
            // never keeps an earlier address.
            if (rootView == null) {
                rootView = getLayoutInflater().inflate(textViewResource, null);
            }

            TextView fav_title = rootView.findViewById(R.id.tv_fav_header);
            TextView tv_fav_address = rootView.findViewById(R.id.tv_fav_address);
            fav_title.setText(addrs.getCaption());
            tv_fav_address.setText(addrs.getFormatedAddress());
            // The row layout's checkbox is hidden here, since every row in this list is already a
            // favorite.
            rootView.findViewById(R.id.cb_fav).setVisibility(View.GONE);
            rootView.setOnClickListener(v -> showFavoriteDialog(addrs));
            return rootView;
        }
    }
}
