package itc.booking.mars;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named boarding point (stand) of a pick-up or drop-off address, read from the "Stands" array
 * of the address details response and passed between screens as a Parcelable. Missing JSON keys
 * become empty strings.
 */
public class Stand implements Parcelable {

    public static final Creator<Stand> CREATOR = new Creator<Stand>() {
        @Override
        public Stand createFromParcel(Parcel source) {
            return new Stand(source);
        }

        @Override
        public Stand[] newArray(int size) {
            return new Stand[size];
        }
    };

    private String StandID = "", LocationID = "", StandLocation = "", Instructions = "";

    public Stand() {
    }

    /**
     * Reads the values in the order writeToParcel writes them.
     */
    protected Stand(Parcel in) {
        StandID = in.readString();
        LocationID = in.readString();
        StandLocation = in.readString();
        Instructions = in.readString();
    }

    public void fromJson(JSONObject obj) throws JSONException {
        StandID = obj.has("StandID") ? obj.getString("StandID") : "";
        LocationID = obj.has("LocationID") ? obj.getString("LocationID") : "";
        StandLocation = obj.has("StandLocation") ? obj.getString("StandLocation") : "";
        Instructions = obj.has("Instructions") ? obj.getString("Instructions") : "";
    }

    public String getStandID() {
        return StandID;
    }

    public String getLocationID() {
        return LocationID;
    }

    /**
     * Display text of the stand, shown in the stand spinners.
     */
    public String getStandLocation() {
        return StandLocation;
    }

    public String getInstructions() {
        return Instructions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(StandID);
        dest.writeString(LocationID);
        dest.writeString(StandLocation);
        dest.writeString(Instructions);
    }
}
