/*
 * Keeps a hide counter per confirmation number in the Beacons table of the shared
 * BookingApplication.db database. Rows can be inserted, updated, deleted, read and tested for
 * existence. Each call inserts a fresh row rather than checking for one first, so existence checks
 * and updates are what keep the count to one row per number. The read methods borrow an Activity
 * only to manage the cursor while it is open.
 */
package itc.booking.mars;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

public class BeaconInfo {
	
	public static final String TABLE_NAME = "Beacons";
	public static final String COLUMN_CONFIRMATION_NO = "ConfirmationNo";
	public static final String COLUMN_HIDE_COUNT = "HideCount";
	
	
	public static void saveBeaconInfo(String confNo, int count) {
		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues(12);
		values.put(COLUMN_CONFIRMATION_NO, confNo);
		values.put(COLUMN_HIDE_COUNT, count);
		
		// Insert the new row
		BookingApplication.db.insert(TABLE_NAME, null, values);
	}
	
	public static void updateBeaconInfo(String confNo, int count) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_HIDE_COUNT, count);
		
		// Which row to update, based on the confirmation number
		String selection = BeaconInfo.COLUMN_CONFIRMATION_NO + " LIKE ?";
		String[] selectionArgs = {confNo};
		
		BookingApplication.db.update(BeaconInfo.TABLE_NAME, values, selection, selectionArgs);
	}
	
	public static void deleteBeaconInfo(String confNo) {
		// Define 'where' part of query.
		String selection = BeaconInfo.COLUMN_CONFIRMATION_NO + " LIKE ?";
		
		// Specify arguments in placeholder order.
		String[] selectionArgs = {confNo};
		
		// Issue SQL statement.
		BookingApplication.db.delete(BeaconInfo.TABLE_NAME, selection, selectionArgs);
	}
	
	public static int getBeaconInfo(Activity activty, String confNo) {
		String[] projection = {
				COLUMN_CONFIRMATION_NO,
				COLUMN_HIDE_COUNT
		};
		
		// When several rows match, the descending sort decides which one moveToFirst reads.
		String sortOrder = COLUMN_CONFIRMATION_NO + " DESC";
		
		String selection = BeaconInfo.COLUMN_CONFIRMATION_NO + " LIKE ?";
		String[] selectionArgs = {confNo};
		
		Cursor cursor = BookingApplication.db.query(BeaconInfo.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
		activty.startManagingCursor(cursor);
		
		// Returns -1 when no row matches, so callers can tell a missing record from a stored count
		// of 0.
		int count = -1;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			// Index 1 is HideCount, following the projection order, and its stored text is parsed
			// as an int.
			count = Integer.parseInt(cursor.getString(1));
		}
		
		// The cursor is released from the activity before it is closed, so the activity does not
		// try to manage a closed cursor.
		activty.stopManagingCursor(cursor);
		cursor.close();
		
		return count;
	}
	
	public static boolean isBeaconExist(Activity activty, String confNo) {
		String[] projection = {
				COLUMN_CONFIRMATION_NO,
				COLUMN_HIDE_COUNT
		};
		
		String sortOrder = COLUMN_CONFIRMATION_NO + " DESC";
		
		String selection = BeaconInfo.COLUMN_CONFIRMATION_NO + " LIKE ?";
		String[] selectionArgs = {confNo};
		
		Cursor cursor = BookingApplication.db.query(BeaconInfo.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
		activty.startManagingCursor(cursor);
		
		boolean isExist = false;
		// Any matching row, even a duplicate, counts as existing.
		if (cursor.getCount() > 0) {
			isExist = true;
		}
		
		activty.stopManagingCursor(cursor);
		cursor.close();
		
		return isExist;
	}
	
}
