/*
 * Fills a list of Msg entries, each row showing the entry's title and msg text in the dialog_title
 * and dialog_msg views of the layout id passed to the constructor. A new row is inflated only when
 * no recycled view is offered; otherwise the recycled one is refilled.
 */
package itc.booking.mars.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import itc.booking.mars.Msg;

import ralleren.mars.R;

import java.util.ArrayList;

public class MsgAdapter extends ArrayAdapter<Msg>
{
    private Context myContext;
    private final int dialogViewResource;
    /**
     * The same list handed to the ArrayAdapter superclass, so getView reads exactly the entries
     * the superclass counts.
     */
    private final ArrayList<Msg> msgArrayList;




    public MsgAdapter(final Context context, final int dialogViewResourceId,
                       final ArrayList<Msg> msgList)
    {
        super(context, dialogViewResourceId, msgList);
        this.myContext = context;
        this.dialogViewResource = dialogViewResourceId;
        this.msgArrayList = msgList;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        Msg msg = msgArrayList.get(position);
        View rowView = null;
        if (convertView == null)
        {
            LayoutInflater layoutInflator = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the layout's root layout params are not resolved
            // against the list.
            rowView = layoutInflator.inflate(dialogViewResource, null);

        } else
        {
            rowView = convertView;
        }


        // A null entry leaves whatever text the fresh or reused row already holds.
        if (msg != null)
        {

            TextView titleView = rowView.findViewById(R.id.dialog_title);
            TextView msgView = rowView.findViewById(R.id.dialog_msg);
            titleView.setText(msg.title);
            msgView.setText(msg.msg);

        }
        return rowView;
    }
}
