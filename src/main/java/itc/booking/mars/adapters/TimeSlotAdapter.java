/*
 * Lists time-slot strings in a RecyclerView as single-choice buttons, with the chosen index kept
 * in the static ActivityTripReservation.selectedPosition. A tap stores the tapped position there
 * and rebinds every row. Binding paints the matching row black with white text and writes its
 * string into ActivityTripReservation.dueTime, so the due time is set while drawing, not in the
 * tap itself. Resources come from BookingApplication.callerContext.
 */
package itc.booking.mars.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import itc.booking.mars.BookingApplication;
import itc.booking.mars.activites.ActivityTripReservation;

import ralleren.mars.R;

import java.util.List;

public class TimeSlotAdapter extends RecyclerView.Adapter<TimeSlotAdapter.ViewHolder> {

    /**
     * Selection is keyed by index, so replacing or reordering this list without resetting
     * selectedPosition moves the highlight to whatever string now sits at that index.
     */
    private List<String> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    public TimeSlotAdapter(Context context, List<String> data) {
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

        String hour = mData.get(position);
        holder.myTextView.setText(hour);
        try {


            // Example: with selectedPosition 2, binding row 2 sets dueTime to that row's string;
            // in this adapter dueTime changes only when the selected row is bound.
            if (position == ActivityTripReservation.selectedPosition) {
                holder.myTextView.setBackgroundColor(BookingApplication.callerContext.getResources().getColor(R.color.black));
                holder.myTextView.setTextColor(BookingApplication.callerContext.getResources().getColor(R.color.white));
                holder.myTextView.setContentDescription("Selected " + hour + " button");
                ActivityTripReservation.dueTime = hour;
            } else {
                // Restores the unselected look on a recycled row that was previously the selected
                // one.
                holder.myTextView.setBackgroundDrawable(BookingApplication.callerContext.getResources().getDrawable(R.drawable.bg_white_corner_0));
                holder.myTextView.setTextColor(BookingApplication.callerContext.getResources().getColor(R.color.black));
                holder.myTextView.setContentDescription(hour + " button");
            }
        } catch (Exception e) {
            // A failure while styling is only printed, leaving the row with its new text but
            // possibly its old colours.
            e.printStackTrace();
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
            myTextView.setOnClickListener((v) -> {
                // Read at tap time so it reflects the current position; the full rebind lets the
                // previously selected row drop its highlight.
                ActivityTripReservation.selectedPosition = getAdapterPosition();
                notifyDataSetChanged();
            });
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    String getItem(int id) {
        // Throws IndexOutOfBoundsException for an index outside the list.
        return mData.get(id);
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        // Stores the listener used by onClick; the tap lambda registered in the constructor does
        // not call it.
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }


}
