/*
 * Holds one rider address as flat string fields plus a few Boolean display and pickup flags, and
 * moves it between server JSON, Android Parcels and the rest of the app through plain getters and
 * setters. Two JSON loaders fill it. fromJson reads a plain address object and also takes the
 * space-type and PCA settings from the caller, while fromFavoriteJson reads a saved-favorite
 * object whose keys differ in name and case. writeToParcel and the Parcel constructor form one
 * pair that must stay in step, field for field, since every value, Booleans included, travels as a
 * string in a fixed order.
 */
package itc.booking.mars.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessAddress implements Parcelable {

    /**
     * The Android framework uses this to rebuild instances from a Parcel; createFromParcel hands
     * off to the Parcel constructor, and newArray only allocates an array of nulls of the given
     * size.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public AccessAddress createFromParcel(Parcel source) {
            return new AccessAddress(source);
        }

        @Override
        public AccessAddress[] newArray(int size) {
            return new AccessAddress[size];
        }
    };


    /**
     * Every string field starts as an empty string rather than null, so a field that no loader
     * touches reads back as "" and parcels as "". Each JSON loader sets only a subset of them;
     * TimeslotCaptionText, TSPID and StandLocationId, for example, change only through their
     * setters or the Parcel constructor.
     */
    private String RiderID = "", FavID = "", AddressType = "", AddressID = "", BaseAddressID = "", GeoArea = "", FormatedAddress = "", StreetNumber = "", StreetName = "", City = "", State = "", Zip = "", Status = "", LocationName = "",
            StandID = "", CrossStreet = "", AddressInstructions = "",
            EligibilityTimeRestriction = "", Latitude = "", Longitude = "", Caption = "",
            Country = "", StandLocationId = "", AffiliateID = "", AddressRowID = "", AddressTSPType = "", DefaultPassengerSpaceType = "", DefaultPCASpaceType = "", TimeslotCaptionText = "", TSPID = "";
    /**
     * IsRestrictedLocation starts false, but the other five Booleans here start null, and both
     * constructors then set them to true, so every new instance begins with all display flags on.
     */
    private Boolean IsRestrictedLocation = false, ShowServiceAnimals, ShowTextCallOut, ShowFare, ShowScheduleTimeSuggestions, HidePca;
    /**
     * getAvailableForPU unboxes this to a primitive. It never holds null, because both
     * constructors set it, each loader assigns a boolean, and the setter takes a primitive.
     */
    private Boolean AvailableForPU;

    /**
     * Reads values in exactly the order writeToParcel writes them (37 strings). Adding, removing
     * or reordering a field on one side without the other shifts every later value into the wrong
     * field.
     */
    public AccessAddress(Parcel in) {
        // The reads near the end of this constructor overwrite these defaults, so they do not
        // affect the finished object.
        ShowServiceAnimals = true; ShowTextCallOut = true;
        ShowFare = true; ShowScheduleTimeSuggestions = true;
        HidePca = true; AvailableForPU = true;
        RiderID = in.readString();
        FavID = in.readString();
        AddressType = in.readString();
        AddressID = in.readString();
        BaseAddressID = in.readString();
        GeoArea = in.readString();
        // Boolean.valueOf(String) yields true only for "true" in any letter case; null or any
        // other text, such as "null", gives false.
        IsRestrictedLocation = Boolean.valueOf(in.readString());
        FormatedAddress = in.readString();
        StreetNumber = in.readString();
        StreetName = in.readString();
        City = in.readString();
        State = in.readString();
        Zip = in.readString();
        Status = in.readString();
        LocationName = in.readString();
        StandID = in.readString();
        CrossStreet = in.readString();
        AddressInstructions = in.readString();
        EligibilityTimeRestriction = in.readString();
        Latitude = in.readString();
        Longitude = in.readString();
        Caption = in.readString();
        Country = in.readString();
        StandLocationId = in.readString();
        AffiliateID = in.readString();
        AddressRowID = in.readString();
        AddressTSPType = in.readString();
        TimeslotCaptionText = in.readString();
        TSPID = in.readString();
        // A Boolean that was null when written arrives as the text "null", so it becomes false
        // here, not null and not the true default.
        ShowServiceAnimals = Boolean.valueOf(in.readString());
        ShowTextCallOut = Boolean.valueOf(in.readString());
        ShowFare = Boolean.valueOf(in.readString());
        ShowScheduleTimeSuggestions = Boolean.valueOf(in.readString());
        // These two were written through String.valueOf, so a null space type comes back as the
        // four-letter text "null", not as null.
        DefaultPassengerSpaceType = in.readString();
        DefaultPCASpaceType = in.readString();
        HidePca = Boolean.valueOf(in.readString());
        AvailableForPU = Boolean.valueOf(in.readString());


    }

    /**
     * Initialize a default address with empty fields
     */
    public AccessAddress(){
        // Only these six flags need setting here; the string fields and IsRestrictedLocation
        // already hold their declared defaults.
        ShowServiceAnimals = true; ShowTextCallOut = true;
        ShowFare = true; ShowScheduleTimeSuggestions = true;
        HidePca = true; AvailableForPU = true;
    }

    /**
     * Overwrites the address fields from a plain address JSON object, storing "" for each missing
     * string key, and copies the three caller-supplied space-type and PCA values unchanged. It
     * does not touch FavID, Caption, Country, StandLocationId, TimeslotCaptionText, TSPID or the
     * four Show flags, so they keep what the object held before, which after the no-argument
     * constructor is "" or true.
     */
    public void fromJson(JSONObject json, String PCASpaceType, String PassengerSpaceType, boolean hidePCA){
        try {
            // getString also turns a non-string value into text, so a numeric ID such as 42 is
            // stored as "42".
            RiderID = json.has("RiderID") ? json.getString("RiderID") : "" ;
            AddressType = json.has("AddressType") ? json.getString("AddressType") : "";
            AddressID = json.has("AddressID") ? json.getString("AddressID") : "";
            BaseAddressID = json.has("BaseAddressID") ? json.getString("BaseAddressID") : "";
            GeoArea = json.has("GeoArea") ? json.getString("GeoArea") : "";
            // A missing key gives false. getBoolean accepts a JSON boolean or the strings "true"
            // and "false", and anything else throws, which ends the method early through the catch
            // below.
            IsRestrictedLocation = json.has("IsRestrictedLocation") && json.getBoolean("IsRestrictedLocation");
            FormatedAddress = json.has("FormatedAddress") ? json.getString("FormatedAddress") : "";
            StreetNumber = json.has("StreetNumber") ? json.getString("StreetNumber") : "";
            StreetName = json.has("StreetName") ? json.getString("StreetName") : "";
            City = json.has("City") ? json.getString("City")  : "";
            State = json.has("State") ? json.getString("State") : "";
            Zip = json.has("Zip") ? json.getString("Zip") : "";
            Status = json.has("Status") ? json.getString("Status") : "";
            LocationName = json.has("LocationName") ? json.getString("LocationName") : "";
            StandID = json.has("StandID") ? json.getString("StandID"): "";
            CrossStreet = json.has("CrossStreet") ? json.getString("CrossStreet"): "";
            AddressInstructions = json.has("AddressInstructions") ? json.getString("AddressInstructions") :"";
            EligibilityTimeRestriction = json.has("EligibilityTimeRestriction") ? json.getString("EligibilityTimeRestriction") : "";
            // This object uses the short keys "Lat" and "Long", unlike the "Latitude" and
            // "Longitude" keys that fromFavoriteJson reads.
            Latitude = json.has("Lat") ? json.getString("Lat") : "";
            Longitude = json.has("Long") ? json.getString("Long") : "";
            AffiliateID = json.has("InloadAffiliateID") ? json.getString("InloadAffiliateID") : "";
            AddressRowID = json.has("AddressRowID") ? json.getString("AddressRowID") : "";
            AddressTSPType = json.has("AddressTSPType")? json.getString("AddressTSPType") : "";
            // A missing AvailableForPU key defaults to true, the opposite of IsRestrictedLocation,
            // which defaults to false.
            AvailableForPU = json.has("AvailableForPU") ? json.getBoolean("AvailableForPU") : true;
            DefaultPassengerSpaceType = PassengerSpaceType;
            DefaultPCASpaceType = PCASpaceType;
            HidePca = hidePCA;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a saved favorite, whose server keys differ from those fromJson reads: the favorite's
     * own ID goes to FavID, FavoriteName becomes Caption, and most address IDs come from
     * ThirdParty-prefixed keys. It never sets the two space types, HidePca, StandLocationId,
     * TimeslotCaptionText, TSPID or the four Show flags.
     */
    public void fromFavoriteJson(JSONObject json, boolean camelTSP){
        try {
            RiderID = json.has("RiderID") ? json.getString("RiderID") : "";
            FavID = json.has("ID") ? json.getString("ID") : "";
            AddressType = json.has("ThirdPartyAddressType") ? json.getString("ThirdPartyAddressType") : "";
            AddressID = json.has("ThirdPartyAddressID") ? json.getString("ThirdPartyAddressID") : "";
            BaseAddressID = json.has("BaseAddressID") ? json.getString("BaseAddressID") : "";
            GeoArea = json.has("GeoArea") ? json.getString("GeoArea") : "";
            IsRestrictedLocation = json.has("IsRestrictedLocation") && json.getBoolean("IsRestrictedLocation");
            StreetNumber = json.has("StreetNumber") ? json.getString("StreetNumber") : "";
            // JSONObject keys are case-sensitive, so camelTSP picks which casing of the street key
            // is read. With {"StreetAddress":"12 Main St"}, for example, true gives "12 Main St",
            // while false finds no "streetaddress" key and stores "".
            if (camelTSP)
                StreetName = json.has("StreetAddress") ? json.getString("StreetAddress") : "";
            else {
                StreetName = json.has("streetaddress") ? json.getString("streetaddress") : "";
            }
            City = json.has("City") ? json.getString("City") : "";
            State = json.has("State") ? json.getString("State") : "";
            // This object spells the key "ZIP" in capitals, where fromJson reads "Zip".
            Zip = json.has("ZIP") ? json.getString("ZIP") : "";
            Status = json.has("Status") ? json.getString("Status") : "";
            LocationName = json.has("LocationName") ? json.getString("LocationName") : "";
            StandID = json.has("ThirdPartyStandID") ? json.getString("ThirdPartyStandID") : "";
            CrossStreet = json.has("CrossStreet") ? json.getString("CrossStreet") : "";
            AddressInstructions = json.has("AddressInstructions") ? json.getString("AddressInstructions") : "";
            EligibilityTimeRestriction = json.has("EligibilityTimeRestriction") ? json.getString("EligibilityTimeRestriction") : "";
            // Coordinates stay as the text the server sent; no number parsing or range check is
            // done here.
            Latitude = json.has("Latitude") ? json.getString("Latitude") : "";
            Longitude = json.has("Longitude") ? json.getString("Longitude") : "";
            Country = json.has("Country") ? json.getString("Country") : "";
            Caption = json.has("FavoriteName") ? json.getString("FavoriteName") : "";
            AffiliateID = json.has("InloadAffiliateID") ? json.getString("InloadAffiliateID") : "";
            AddressRowID = json.has("ThirdPartyAddressRowID") ? json.getString("ThirdPartyAddressRowID") : "";
            AddressTSPType = json.has("ThirdPartyAddressTSPType") ? json.getString("ThirdPartyAddressTSPType") : "";
            AvailableForPU = json.has("AvailableForPU") ? json.getBoolean("AvailableForPU") : true;
            // The formatted address is simply the street text read above, so both fields end up
            // equal. If an earlier key throws, this line is skipped and FormatedAddress keeps its
            // previous value.
            FormatedAddress = StreetName;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public String getRiderID() {
        return RiderID;
    }

    public void setRiderID(String riderID) {
        RiderID = riderID;
    }

    public String getAddressType() {
        return AddressType;
    }

    public void setAddressType(String addressType) {
        AddressType = addressType;
    }

    public String getAddressID() {
        return AddressID;
    }

    public void setAddressID(String addressID) {
        AddressID = addressID;
    }

    public String getBaseAddressID() {
        return BaseAddressID;
    }

    public void setBaseAddressID(String baseAddressID) {
        BaseAddressID = baseAddressID;
    }

    public String getGeoArea() {
        return GeoArea;
    }

    public void setGeoArea(String geoArea) {
        GeoArea = geoArea;
    }

    public Boolean getRestrictedLocation() {
        return IsRestrictedLocation;
    }

    public void setRestrictedLocation(Boolean restrictedLocation) {
        IsRestrictedLocation = restrictedLocation;
    }

    public String getFormatedAddress() {
        return FormatedAddress;
    }

    public void setFormatedAddress(String formatedAddress) {
        FormatedAddress = formatedAddress;
    }

    public String getStreetNumber() {
        return StreetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        StreetNumber = streetNumber;
    }

    public String getStreetName() {
        return StreetName;
    }

    public void setStreetName(String streetName) {
        StreetName = streetName;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getZip() {
        return Zip;
    }

    public void setZip(String zip) {
        Zip = zip;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getLocationName() {
        return LocationName;
    }

    public void setLocationName(String locationName) {
        LocationName = locationName;
    }

    public String getStandID() {
        return StandID;
    }

    public void setStandID(String standID) {
        StandID = standID;
    }

    public String getCrossStreet() {
        return CrossStreet;
    }

    public void setCrossStreet(String crossStreet) {
        CrossStreet = crossStreet;
    }

    public String getAddressInstructions() {
        return AddressInstructions;
    }

    public void setAddressInstructions(String addressInstructions) {
        AddressInstructions = addressInstructions;
    }

    public String getEligibilityTimeRestriction() {
        return EligibilityTimeRestriction;
    }

    public void setEligibilityTimeRestriction(String eligibilityTimeRestriction) {
        EligibilityTimeRestriction = eligibilityTimeRestriction;
    }

    public String getFavID() {
        return FavID;
    }

    public void setFavID(String favID) {
        FavID = favID;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public String getCaption() {
        return Caption;
    }

    public void setCaption(String caption) {
        Caption = caption;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getStandLocationId() {
        return StandLocationId;
    }

    public void setStandLocationId(String standLocationId) {
        StandLocationId = standLocationId;
    }

    public String getAffiliateID() {
        return AffiliateID;
    }

    public void setAffiliateID(String affiliateID) {
        AffiliateID = affiliateID;
    }

    public String getAddressRowID() {
        return AddressRowID;
    }

    public void setAddressRowID(String addressRowID) {
        AddressRowID = addressRowID;
    }

    public String getAddressTSPType() {
        return AddressTSPType;
    }

    public void setAddressTSPType(String addressTSPType) {
        AddressTSPType = addressTSPType;
    }

    public String getTimeslotCaptionText() {
        return TimeslotCaptionText;
    }

    public void setTimeslotCaptionText(String timeslotCaptionText) {
        TimeslotCaptionText = timeslotCaptionText;
    }

    public String getTSPID() {
        return TSPID;
    }

    public void setTSPID(String TSPID) {
        this.TSPID = TSPID;
    }

    public Boolean getShowServiceAnimals() {
        return ShowServiceAnimals;
    }

    public void setShowServiceAnimals(Boolean showServiceAnimals) {
        ShowServiceAnimals = showServiceAnimals;
    }

    public Boolean getShowTextCallOut() {
        return ShowTextCallOut;
    }

    public void setShowTextCallOut(Boolean showTextCallOut) {
        ShowTextCallOut = showTextCallOut;
    }

    public Boolean getShowFare() {
        return ShowFare;
    }

    public void setShowFare(Boolean showFare) {
        ShowFare = showFare;
    }

    public Boolean getShowScheduleTimeSuggestions() {
        return ShowScheduleTimeSuggestions;
    }

    public void setShowScheduleTimeSuggestions(Boolean showScheduleTimeSuggestions) {
        ShowScheduleTimeSuggestions = showScheduleTimeSuggestions;
    }

    public String getDefaultPassengerSpaceType() {
        return DefaultPassengerSpaceType;
    }

    public void setDefaultPassengerSpaceType(String defaultPassengerSpaceType) {
        DefaultPassengerSpaceType = defaultPassengerSpaceType;
    }

    public String getDefaultPCASpaceType() {
        return DefaultPCASpaceType;
    }

    public void setDefaultPCASpaceType(String defaultPCASpaceType) {
        DefaultPCASpaceType = defaultPCASpaceType;
    }

    public Boolean getHidePca() {
        return HidePca;
    }

    public void setHidePca(Boolean hidePca) {
        HidePca = hidePca;
    }

    /**
     * Returns a primitive, which is safe to unbox only because AvailableForPU is never left null.
     */
    public  boolean getAvailableForPU() {
        return AvailableForPU;
    }

    public void setAvailableForPU( boolean avaiableForPU) {
        AvailableForPU = avaiableForPU;
    }

    /**
     * Returns 0 because no field is a file descriptor, so no special contents flag applies.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flattens each value, Booleans included, to a string, so the reader needs no type markers,
     * only the shared order. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(RiderID);
        dest.writeString(FavID);
        dest.writeString(AddressType);
        dest.writeString(AddressID);
        dest.writeString(BaseAddressID);
        dest.writeString(GeoArea);
        // String.valueOf turns a Boolean into "true", "false" or, for null, "null", and the Parcel
        // constructor reads "null" back as false.
        dest.writeString(String.valueOf(IsRestrictedLocation));
        dest.writeString(FormatedAddress);
        dest.writeString(StreetNumber);
        dest.writeString(StreetName);
        dest.writeString(City);
        dest.writeString(State);
        dest.writeString(Zip);
        dest.writeString(Status);
        dest.writeString(LocationName);
        dest.writeString(StandID);
        dest.writeString(CrossStreet);
        dest.writeString(AddressInstructions);
        dest.writeString(EligibilityTimeRestriction);
        dest.writeString(Latitude);
        dest.writeString(Longitude);
        dest.writeString(Caption);
        dest.writeString(Country);
        dest.writeString(StandLocationId);
        dest.writeString(AffiliateID);
        dest.writeString(AddressRowID);
        dest.writeString(AddressTSPType);
        dest.writeString(TimeslotCaptionText);
        dest.writeString(TSPID);
        dest.writeString( String.valueOf(ShowServiceAnimals));
        dest.writeString( String.valueOf(ShowTextCallOut));
        dest.writeString( String.valueOf(ShowFare));
        dest.writeString( String.valueOf(ShowScheduleTimeSuggestions));
        // Wrapping a String in String.valueOf leaves non-null text unchanged but turns null into
        // "null", which then survives the round trip as text.
        dest.writeString( String.valueOf(DefaultPassengerSpaceType));
        dest.writeString( String.valueOf(DefaultPCASpaceType));
        dest.writeString( String.valueOf(HidePca));
        dest.writeString( String.valueOf(AvailableForPU));
    }
}
