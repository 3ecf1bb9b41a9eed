/*
 * Turns one flat JSON trip record into a pickup address, a dropoff address and a set of trip
 * strings, counts and parsed lists. fromJSON is the only code that reads JSON: it builds both
 * AccessAddress objects from keys prefixed "PickupAddress_" and "DropoffAddress_", copies the
 * trip-level strings, then parses the child, animal, equipment and paid-guest list texts into
 * arrays and counts. The getters and setters read and write single fields directly and keep no
 * field in step with another. For example, setChildList changes neither childArray nor
 * TotalNumberOfChild. Those values are derived only during fromJSON.
 */
package itc.booking.mars.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessTrip {

    /**
     * Null until fromJSON or setPickupAddress runs, so getPickupAddress can return null on a fresh
     * object; the same holds for DropoffAddress.
     */
    private AccessAddress PickupAddress;
    private AccessAddress DropoffAddress;
    /**
     * String fields start as "" so their getters return an empty string, not null, before any
     * load.
     */
    private String TSPType = "";
    private String Message = "";
    private String tripId = "";
    private String confirmationNumber = "";
    private String TripStatus = "";
    private String bookingusing = "";
    private String bookingTemplateId = "";
    private String createdByEmployeeId = "";
    private String DispatchTripStatus = "";
    private String FareMiles = "";
    private String FareAmount = "";
    /**
     * Defaults to 1 rather than 0. fromJSON overwrites it with the parsed
     * "TotalNumberOfPassengers" string.
     */
    private int TotalNumberOfPassengers = 1;
    /**
     * This count and TotalNumberOfAnimals are set from array lengths inside fromJSON; nothing else
     * recomputes them.
     */
    private int TotalNumberOfChild = 0;
    private int TotalNumberOfAnimals = 0;
    private String Service = "";
    private String clientId = "";
    private String loadInstruction = "";
    private String primary_client_space_abbr = "";
    private String pca_space_abbr = "";
    private String free_guest_space_abbr = "";
    /**
     * This field and paid_guest_space_abbr2 hold the first and second entries of the
     * "paid_guest_space_abbr" JSON array; there is no key of their own.
     */
    private String paid_guest_space_abbr1 = "";
    private String paid_guest_space_abbr2 = "";
    /**
     * These three fields keep the raw JSON text, and childArray, animalArray and equipmentArray
     * hold the parsed form from the same load.
     */
    private String childList = "";
    private String animal_list = "";
    private String adaptive_equipment_list = "";
    private String requestedtimetype = "";
    private String requestedtime = "";
    private String schedulingtype = "";
    private String duetime = "";
    private String timeslotsuggestionobj = "";
    private String fareobj = "";
    private String calloutfirstmedium = "";
    private String calloutfirstphone = "";
    private String calloutsecondmedium = "";
    private String calloutsecondphone = "";
    /**
     * fromJSON never reads this value, so it stays "-1" unless setReturntripparentid is called.
     */
    private String returntripparentid = "-1";

    /**
     * These arrays start empty, so their lengths are 0 before a load.
     */
    private JSONArray childArray = new JSONArray();
    private JSONArray animalArray = new JSONArray();
    private JSONArray equipmentArray = new JSONArray();
    /**
     * These hold the stand ids read during fromJSON as separate strings, so a later setStandID on
     * an address object does not change them.
     */
    private String previousPickStandId="";
    private String previousDropStandID="";



    /**
     * Every key except "TSPType" is required. A missing key throws JSONException to the caller,
     * which ends the load at that point. Fields read before it keep their new values and later
     * ones keep their old values. The two addresses are replaced first, so after a failure they
     * may be only partly filled.
     */
    public void fromJSON(JSONObject tripObject) throws JSONException {
        try {
            // Fresh address objects are made on every load, so an AccessAddress a caller got
            // before this call is never written into.
            PickupAddress = new AccessAddress();
            DropoffAddress = new AccessAddress();
            PickupAddress.setAddressID(tripObject.getString("PickupAddress_AddressID"));
            PickupAddress.setAddressType(tripObject.getString("PickupAddress_type"));
            PickupAddress.setStreetNumber(tripObject.getString("PickupAddress_streetNumber"));
            PickupAddress.setStreetName(tripObject.getString("PickupAddress_streetName"));
            PickupAddress.setCity(tripObject.getString("PickupAddress_city"));
            PickupAddress.setZip(tripObject.getString("PickupAddress_zip"));
            PickupAddress.setLatitude(tripObject.getString("PickupAddress_Lat"));
            PickupAddress.setLongitude(tripObject.getString("PickupAddress_Long"));
            PickupAddress.setCrossStreet(tripObject.getString("PickupAddress_crossStreet"));
            PickupAddress.setAddressInstructions(tripObject.getString("PickupAddress_instruction"));
            PickupAddress.setStatus(tripObject.getString("PickupAddress_status"));
            PickupAddress.setStandLocationId(tripObject.getString("PickupAddress_locationId"));
            PickupAddress.setStandID(tripObject.getString("PickupAddress_standId"));
            PickupAddress.setLocationName(tripObject.getString("PickupAddress_locationName"));
            PickupAddress.setAffiliateID(tripObject.getString("PickupAddress_AffiliateID"));
            PickupAddress.setGeoArea(tripObject.getString("PickupAddress_GeoArea"));
            PickupAddress.setAddressRowID(tripObject.getString("PickupAddress_AddressRowID"));
            PickupAddress.setAddressTSPType(tripObject.getString("PickupAddress_AddressTSPType"));
            // Reads the same key as the setStandID call above and keeps its own copy of the value.
            previousPickStandId=tripObject.getString("PickupAddress_standId");


            DropoffAddress.setAddressID(tripObject.getString("DropoffAddress_AddressID"));
            DropoffAddress.setAddressType(tripObject.getString("DropoffAddress_type"));
            DropoffAddress.setStreetNumber(tripObject.getString("DropoffAddress_streetNumber"));
            DropoffAddress.setStreetName(tripObject.getString("DropoffAddress_streetName"));
            DropoffAddress.setCity(tripObject.getString("DropoffAddress_city"));
            DropoffAddress.setZip(tripObject.getString("DropoffAddress_zip"));
            DropoffAddress.setLatitude(tripObject.getString("DropoffAddress_Lat"));
            DropoffAddress.setLongitude(tripObject.getString("DropoffAddress_Long"));
            DropoffAddress.setCrossStreet(tripObject.getString("DropoffAddress_crossStreet"));
            DropoffAddress.setAddressInstructions(tripObject.getString("DropoffAddress_instruction"));
            DropoffAddress.setStatus(tripObject.getString("DropoffAddress_status"));
            DropoffAddress.setStandLocationId(tripObject.getString("DropoffAddress_locationId"));
            DropoffAddress.setStandID(tripObject.getString("DropoffAddress_standId"));
            DropoffAddress.setLocationName(tripObject.getString("DropoffAddress_locationName"));
            DropoffAddress.setAffiliateID(tripObject.getString("DropoffAddress_AffiliateID"));
            DropoffAddress.setGeoArea(tripObject.getString("DropoffAddress_GeoArea"));
            DropoffAddress.setAddressRowID(tripObject.getString("DropoffAddress_AddressRowID"));
            DropoffAddress.setAddressTSPType(tripObject.getString("DropoffAddress_AddressTSPType"));
            // Same copy as for the pickup side, taken from "DropoffAddress_standId".
            previousDropStandID=tripObject.getString("DropoffAddress_standId");

            // The only optional key: when it is absent the field becomes "", and its earlier value
            // is not kept.
            TSPType = tripObject.has("TSPType") ? tripObject.getString("TSPType") : "";
            Message = tripObject.getString("Message");
            tripId = tripObject.getString("tripId");
            confirmationNumber = tripObject.getString("confirmationNumber");
            TripStatus = tripObject.getString("TripStatus");
            bookingusing = tripObject.getString("bookingusing");
            bookingTemplateId = tripObject.getString("bookingTemplateId");
            createdByEmployeeId = tripObject.getString("createdByEmployeeId");
            DispatchTripStatus = tripObject.getString("DispatchTripStatus");
            FareMiles = tripObject.getString("FareMiles");
            FareAmount = tripObject.getString("FareAmount");
            // Integer.parseInt throws NumberFormatException on text such as "" or "two". That is
            // not a JSONException, so it passes through the catch below without being printed.
            TotalNumberOfPassengers = Integer.parseInt(tripObject.getString("TotalNumberOfPassengers"));
            Service = tripObject.getString("Service");
            clientId = tripObject.getString("clientId");
            loadInstruction = tripObject.getString("loadinstruction");
            primary_client_space_abbr = tripObject.getString("primary_client_space_abbr");
            pca_space_abbr = tripObject.getString("pca_space_abbr");
            free_guest_space_abbr = tripObject.getString("free_guest_space_abbr");
            // Held only in a local variable; its entries are split into the two paid-guest fields
            // at the end of the method.
            String paid_guest_space_abbr = tripObject.getString("paid_guest_space_abbr");
            childList = tripObject.getString("childlist");
            animal_list = tripObject.getString("animal_list");
            adaptive_equipment_list = tripObject.getString("adaptive_equipment_list");
            requestedtimetype = tripObject.getString("requestedtimetype");
            requestedtime = tripObject.getString("requestedtime");
            schedulingtype = tripObject.getString("schedulingtype");
            duetime = tripObject.getString("duetime");
            timeslotsuggestionobj = tripObject.getString("timeslotsuggestionobj");
            fareobj = tripObject.getString("fareobj");
            calloutfirstmedium = tripObject.getString("calloutfirstmedium");
            calloutfirstphone = tripObject.getString("calloutfirstphone");
            calloutsecondmedium = tripObject.getString("calloutsecondmedium");
            calloutsecondphone = tripObject.getString("calloutsecondphone");

            // The list texts are parsed only after every string field has been set. Text that is
            // not a JSON array throws JSONException and leaves the counts unchanged. For example,
            // "[]" gives a count of 0, and a two-element array gives a count of 2.
            childArray = new JSONArray(childList);
            TotalNumberOfChild = childArray.length();

            animalArray = new JSONArray(animal_list);
            TotalNumberOfAnimals = animalArray.length();

            // No count is derived for equipment; callers use equipmentArray.length() instead.
            equipmentArray = new JSONArray(adaptive_equipment_list);

            // Entries are stored with toString. For example, ["X"] sets abbr1 to "X" and leaves
            // abbr2 at its earlier value ("" on a fresh object). ["X","Y"] sets both. Entries
            // after the second are ignored.
            JSONArray guestspaceArray = new JSONArray(paid_guest_space_abbr);
            if (guestspaceArray.length() >= 1) {
                paid_guest_space_abbr1 = guestspaceArray.get(0).toString();
            }
            if (guestspaceArray.length() >= 2) {
                paid_guest_space_abbr2 = guestspaceArray.get(1).toString();
            }

        } catch (JSONException e) {
            // The failure is printed and passed on, so the caller does not use a partial load.
            e.printStackTrace();
            // Rethrowing after printing keeps the signature's throws clause meaningful for the
            // caller.
            throw e;
        }
    }

    /**
     * Returns the object itself, not a copy, so changes made through it show in this trip.
     */
    public AccessAddress getPickupAddress() {
        return PickupAddress;
    }

    /**
     * Replacing the address does not update previousPickStandId.
     */
    public void setPickupAddress(AccessAddress pickupAddress) {
        PickupAddress = pickupAddress;
    }

    public AccessAddress getDropoffAddress() {
        return DropoffAddress;
    }

    /**
     * Replacing the address does not update previousDropStandID.
     */
    public void setDropoffAddress(AccessAddress dropoffAddress) {
        DropoffAddress = dropoffAddress;
    }

    public String getMessage() {
        return Message;
    }

    public String getTSPType() {
        return TSPType;
    }

    public String getTripId() {
        return tripId;
    }

    public String getConfirmationNumber() {
        return confirmationNumber;
    }

    public String getTripStatus() {
        return TripStatus;
    }

    public String getBookingusing() {
        return bookingusing;
    }

    public String getBookingTemplateId() {
        return bookingTemplateId;
    }

    public String getCreatedByEmployeeId() {
        return createdByEmployeeId;
    }

    public String getDispatchTripStatus() {
        return DispatchTripStatus;
    }

    public String getFareMiles() {
        return FareMiles;
    }

    public String getFareAmount() {
        return FareAmount;
    }

    /**
     * Holds the passengers value as loaded or last set. It is separate from the child and animal
     * counts.
     */
    public int getTotalNumberOfPassengers() {
        return TotalNumberOfPassengers;
    }

    public String getService() {
        return Service;
    }

    public String getClientId() {
        return clientId;
    }

    public String getLoadInstruction() {
        return loadInstruction;
    }

    public String getPrimary_client_space_abbr() {
        return primary_client_space_abbr;
    }

    public String getPca_space_abbr() {
        return pca_space_abbr;
    }

    public String getFree_guest_space_abbr() {
        return free_guest_space_abbr;
    }

    public String getPaid_guest_space_abbr1() {
        return paid_guest_space_abbr1;
    }

    public String getPaid_guest_space_abbr2() {
        return paid_guest_space_abbr2;
    }

    public String getChildList() {
        return childList;
    }

    public String getAnimal_list() {
        return animal_list;
    }

    public String getAdaptive_equipment_list() {
        return adaptive_equipment_list;
    }

    public String getRequestedtimetype() {
        return requestedtimetype;
    }

    public String getRequestedtime() {
        return requestedtime;
    }

    public String getSchedulingtype() {
        return schedulingtype;
    }

    public String getDuetime() {
        return duetime;
    }

    public String getTimeslotsuggestionobj() {
        return timeslotsuggestionobj;
    }

    public String getFareobj() {
        return fareobj;
    }

    public String getCalloutfirstmedium() {
        return calloutfirstmedium;
    }

    public String getCalloutfirstphone() {
        return calloutfirstphone;
    }

    public String getCalloutsecondmedium() {
        return calloutsecondmedium;
    }

    public String getCalloutsecondphone() {
        return calloutsecondphone;
    }

    public void setMessage(String message) {
        Message = message;
    }

    /**
     * Overwrites the value that fromJSON took from the optional "TSPType" key.
     */
    public void setTSPType(String TSPType) {
        this.TSPType = TSPType;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public void setConfirmationNumber(String confirmationNumber) {
        this.confirmationNumber = confirmationNumber;
    }

    public void setTripStatus(String tripStatus) {
        TripStatus = tripStatus;
    }

    public void setBookingusing(String bookingusing) {
        this.bookingusing = bookingusing;
    }

    public void setBookingTemplateId(String bookingTemplateId) {
        this.bookingTemplateId = bookingTemplateId;
    }

    public void setCreatedByEmployeeId(String createdByEmployeeId) {
        this.createdByEmployeeId = createdByEmployeeId;
    }

    public void setDispatchTripStatus(String dispatchTripStatus) {
        DispatchTripStatus = dispatchTripStatus;
    }

    public void setFareMiles(String fareMiles) {
        FareMiles = fareMiles;
    }

    public void setFareAmount(String fareAmount) {
        FareAmount = fareAmount;
    }

    public void setTotalNumberOfPassengers(int totalNumberOfPassengers) {
        TotalNumberOfPassengers = totalNumberOfPassengers;
    }

    public void setService(String service) {
        Service = service;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setLoadInstruction(String loadInstruction) {
        this.loadInstruction = loadInstruction;
    }

    public void setPrimary_client_space_abbr(String primary_client_space_abbr) {
        this.primary_client_space_abbr = primary_client_space_abbr;
    }

    public void setPca_space_abbr(String pca_space_abbr) {
        this.pca_space_abbr = pca_space_abbr;
    }

    public void setFree_guest_space_abbr(String free_guest_space_abbr) {
        this.free_guest_space_abbr = free_guest_space_abbr;
    }

    public void setPaid_guest_space_abbr1(String paid_guest_space_abbr) {
        this.paid_guest_space_abbr1 = paid_guest_space_abbr;
    }

    public void setPaid_guest_space_abbr2(String paid_guest_space_abbr) {
        this.paid_guest_space_abbr2 = paid_guest_space_abbr;
    }

    /**
     * Stores the text only. The child array and count stay as they were until the next fromJSON.
     */
    public void setChildList(String childList) {
        this.childList = childList;
    }

    /**
     * Like setChildList, this does not reparse animalArray or change TotalNumberOfAnimals.
     */
    public void setAnimal_list(String animal_list) {
        this.animal_list = animal_list;
    }

    /**
     * Does not reparse equipmentArray.
     */
    public void setAdaptive_equipment_list(String adaptive_equipment_list) {
        this.adaptive_equipment_list = adaptive_equipment_list;
    }

    public void setRequestedtimetype(String requestedtimetype) {
        this.requestedtimetype = requestedtimetype;
    }

    public void setRequestedtime(String requestedtime) {
        this.requestedtime = requestedtime;
    }

    public void setSchedulingtype(String schedulingtype) {
        this.schedulingtype = schedulingtype;
    }

    public void setDuetime(String duetime) {
        this.duetime = duetime;
    }

    public void setTimeslotsuggestionobj(String timeslotsuggestionobj) {
        this.timeslotsuggestionobj = timeslotsuggestionobj;
    }

    public void setFareobj(String fareobj) {
        this.fareobj = fareobj;
    }

    public void setCalloutfirstmedium(String calloutfirstmedium) {
        this.calloutfirstmedium = calloutfirstmedium;
    }

    public void setCalloutfirstphone(String calloutfirstphone) {
        this.calloutfirstphone = calloutfirstphone;
    }

    public void setCalloutsecondmedium(String calloutsecondmedium) {
        this.calloutsecondmedium = calloutsecondmedium;
    }

    public void setCalloutsecondphone(String calloutsecondphone) {
        this.calloutsecondphone = calloutsecondphone;
    }

    public int getTotalNumberOfChild() {
        return TotalNumberOfChild;
    }

    /**
     * Independent of childArray, so the two can disagree after this call.
     */
    public void setTotalNumberOfChild(int totalNumberOfChild) {
        TotalNumberOfChild = totalNumberOfChild;
    }

    public int getTotalNumberOfAnimals() {
        return TotalNumberOfAnimals;
    }

    /**
     * Independent of animalArray, so the two can disagree after this call.
     */
    public void setTotalNumberOfAnimals(int totalNumberOfAnimals) {
        TotalNumberOfAnimals = totalNumberOfAnimals;
    }

    /**
     * Returns the stored JSONArray itself, so adding to it changes this object's array but not
     * TotalNumberOfChild.
     */
    public JSONArray getChildArray() {
        return childArray;
    }

    /**
     * Stores the given reference as is and does not recompute TotalNumberOfChild or childList.
     */
    public void setChildArray(JSONArray childArray) {
        this.childArray = childArray;
    }

    public JSONArray getAnimalArray() {
        return animalArray;
    }

    /**
     * Does not recompute TotalNumberOfAnimals or animal_list.
     */
    public void setAnimalArray(JSONArray animalArray) {
        this.animalArray = animalArray;
    }

    public String getReturntripparentid() {
        return returntripparentid;
    }

    /**
     * The only place this value changes, since fromJSON leaves it alone.
     */
    public void setReturntripparentid(String returntripparentid) {
        this.returntripparentid = returntripparentid;
    }

    public JSONArray getEquipmentArray() {
        return equipmentArray;
    }

    /**
     * Does not change adaptive_equipment_list.
     */
    public void setEquipmentArray(JSONArray equipmentArray) {
        this.equipmentArray = equipmentArray;
    }

    /**
     * Returns the stand id captured at the last load or set here, which may differ from
     * getDropoffAddress's current stand id.
     */
    public String getPreviousDropStandID() {
        return previousDropStandID;
    }

    public void setPreviousDropStandID(String previousDropStandID) {
        this.previousDropStandID = previousDropStandID;
    }

    public String getPreviousPickStandId() {
        return previousPickStandId;
    }

    /**
     * Changes only this saved copy; the pickup address object's stand id is not touched.
     */
    public void setPreviousPickStandId(String previousPickStandId) {
        this.previousPickStandId = previousPickStandId;
    }
}
