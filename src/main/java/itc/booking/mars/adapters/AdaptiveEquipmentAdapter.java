/*
 * Shows equipment items as a RecyclerView list of toggle rows whose selection lives in the shared
 * static list ActivityTripReservation.selectedAdaptiveEquipmentList, keyed by each item's
 * abbreviation rather than by row position. Binding scans that list to paint a row black with
 * white text when selected, or with the white corner background otherwise. A tap on a row adds or
 * removes its abbreviation and restyles just that row in place. Colours and drawables are fetched
 * through BookingApplication.callerContext, so that context must be set before any row is bound or
 * tapped.
 */
package itc.booking.mars.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import itc.booking.mars.BookingApplication;
import itc.booking.mars.SpaceServiceEquipmentItem;
import itc.booking.mars.activites.ActivityTripReservation;

import ralleren.mars.R;

import java.util.List;

public class AdaptiveEquipmentAdapter extends RecyclerView.Adapter<AdaptiveEquipmentAdapter.ViewHolder> {

    /**
     * Backing items, kept as the reference passed in; row positions index straight into it, so
     * changing its contents needs a matching notify call.
     */
    private List<SpaceServiceEquipmentItem> mData;
    private LayoutInflater mInflater;
    /**
     * Read only by ViewHolder.onClick, which skips the call while this is null.
     */
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    public AdaptiveEquipmentAdapter(Context context, List<SpaceServiceEquipmentItem> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_row, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the textview in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        SpaceServiceEquipmentItem serviceItem = mData.get(position);
        holder.myTextView.setText(serviceItem.getDescription());
        // Set here as the unselected label; the selected branch below overwrites it with a
        // "Selected " prefix.
        holder.myTextView.setContentDescription(serviceItem.getDescription()+" Multi Selection Button");

        // Selection is found by a linear scan of the shared list comparing abbreviations
        // case-insensitively, e.g. a stored "wc" matches an item whose abbreviation is "WC".
        boolean isSelected = false;
        for (String item: ActivityTripReservation.selectedAdaptiveEquipmentList){
            if(item.equalsIgnoreCase(serviceItem.getAbbrv())){
                isSelected = true;
                break;
            }
        }
        // Both branches set background and text colour because holders are recycled; without the
        // else branch, a row reused from a selected item would stay black.
        if(isSelected){
            holder.myTextView.setBackgroundColor(BookingApplication.callerContext.getResources().getColor(R.color.black));
            holder.myTextView.setTextColor(BookingApplication.callerContext.getResources().getColor(R.color.white));
            holder.myTextView.setContentDescription("Selected "+serviceItem.getDescription() +" Multi Selection Button");
        }else {
            holder.myTextView.setBackgroundDrawable(BookingApplication.callerContext.getResources().getDrawable(R.drawable.bg_white_corner_0));
            holder.myTextView.setTextColor(BookingApplication.callerContext.getResources().getColor(R.color.black));
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView myTextView;

        ViewHolder(View itemView) {
            super(itemView);
            myTextView = itemView.findViewById(R.id.tvAnimalName);
            // The position is read at tap time, not captured at bind time, so it still points at
            // the right item after rows shift.
            myTextView.setOnClickListener((v)->{
                int adapterPosition = getAdapterPosition();
                // An abbreviation already in the shared list means the tap deselects, otherwise it
                // selects; either way the row is restyled directly here instead of through a
                // notify call, so no other row is rebound.
                if (ActivityTripReservation.selectedAdaptiveEquipmentList.contains(mData.get(adapterPosition).getAbbrv())) {

                    // List.remove(Object) drops only the first entry equal to this abbreviation.
                    ActivityTripReservation.selectedAdaptiveEquipmentList.remove(mData.get(adapterPosition).getAbbrv());
                    myTextView.setBackgroundDrawable(BookingApplication.callerContext.getResources().getDrawable(R.drawable.bg_white_corner_0));
                    myTextView.setTextColor(BookingApplication.callerContext.getResources().getColor(R.color.black));
                    myTextView.setContentDescription(mData.get(adapterPosition).getDescription() + " Multi Selection Button");
                }
                else {
                    ActivityTripReservation.selectedAdaptiveEquipmentList.add(mData.get(adapterPosition).getAbbrv());
                    myTextView.setBackgroundColor(BookingApplication.callerContext.getResources().getColor(R.color.black));
                    myTextView.setTextColor(BookingApplication.callerContext.getResources().getColor(R.color.white));
                    myTextView.setContentDescription("Selected " + mData.get(adapterPosition).getDescription() + " Multi Selection Button");
                }
            });
        }

        @Override
        public void onClick(View view) {
            // The constructor registers its own lambda on myTextView, not this holder, so taps on
            // the text go to that lambda.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }


    // allows clicks events to be caught
    public interface ItemClickListener {
        /**
         * Receives the clicked view and its adapter position.
         */
        void onItemClick(View view, int position);
    }

}
