/*
 * Adapter for address spinners built from a list of strings, greying the row picked for pickup or
 * drop-off. The picked indices and the flags saying which spinner is active are public static
 * fields, so every instance reads the same state and callers must set them before the rows redraw.
 * When neither index is set, the first row is greyed as the default.
 */
package itc.booking.mars.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import ralleren.mars.R;

import java.util.ArrayList;

public class SpinnerAdapter extends BaseAdapter {
    /**
     * -1 means nothing is picked. Otherwise the value is an index into itemList.
     */
    public static int pickedupSelectedPosition = -1;
    /**
     * Same meaning as pickedupSelectedPosition, for the drop-off spinner.
     */
    public static int dropOffSelectedPosition = -1;
    /**
     * Gates the pickup highlight: the picked index greys its row only while this is true;
     * dropSpinnerSelected gates the drop-off index the same way.
     */
    public static boolean pickupSpinnerSelected = false;
    public static boolean dropSpinnerSelected = false;
    Context context;
    ArrayList<String> itemList;


    public SpinnerAdapter(Context c, ArrayList<String> list) {
        this.itemList = list;
        this.context = c;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as is; inflating with the parent and false takes its layout
        // params without attaching the row.
        if (row == null) {
            row = inflater.inflate(R.layout.spinner_item, parent, false);
        }
        String tmp = itemList.get(position);
        TextView myTextView = row.findViewById(R.id.tv_address);
        ConstraintLayout bg = row.findViewById(R.id.address_spinner_item);
        myTextView.setText(tmp);

        // Checked in order pickup, drop-off, default. Example: pickup flag true with index 2, drop
        // flag false with index 4 gives row 2 grey, row 4 white, and row 0 white because one index
        // is not negative.
        if (pickupSpinnerSelected && pickedupSelectedPosition == position) {
            bg.setBackgroundColor(context.getResources().getColor(R.color.spinner_grey));
        } else if (dropSpinnerSelected && dropOffSelectedPosition == position) {
            bg.setBackgroundColor(context.getResources().getColor(R.color.spinner_grey));
        } else if (pickedupSelectedPosition < 0 && dropOffSelectedPosition < 0 && position == 0) {
            bg.setBackgroundColor(context.getResources().getColor(
                    R.color.spinner_grey));
        } else {
            // Needed to clear grey from a recycled row that was highlighted before.
            bg.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        return row;


    }
}
