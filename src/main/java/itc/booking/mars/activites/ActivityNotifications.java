/*
 * Shows BookingApplication.warningMsgs through MsgAdapter, with an empty view when there are none.
 * The adapter is built once in onCreate on the shared list. onResume makes this screen the current
 * context and redraws, so changes made to the list while the screen was in the background appear
 * when it returns.
 */
package itc.booking.mars.activites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import itc.booking.mars.BookingApplication;
import itc.booking.mars.adapters.MsgAdapter;

import ralleren.mars.R;

/**
 * Lists the TSP notifications and outage messages of the last trip-list response
 * (BookingApplication.warningMsgs).
 */
public class ActivityNotifications extends Activity {

    private MsgAdapter msgAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BookingApplication.setMyLanguage(BookingApplication.selected_lang);

        setContentView(R.layout.activity_notifications);

        ListView lv_notifications = findViewById(R.id.lv_notifications);
        // The empty view takes over whenever warningMsgs has no entries.
        lv_notifications.setEmptyView(findViewById(R.id.tv_no_notifications));
        msgAdapter = new MsgAdapter(this, R.layout.list_item_msg, BookingApplication.warningMsgs);
        lv_notifications.setAdapter(msgAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BookingApplication.callerContext = this;
        // Cleared on resume and set in onUserLeaveHint, so the flag follows whether the user has
        // left the app from this screen.
        BookingApplication.isMinimized = false;
        // The trip list rebuilds warningMsgs in place on every refresh.
        msgAdapter.notifyDataSetChanged();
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
}
