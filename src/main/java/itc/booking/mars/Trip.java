package itc.booking.mars;

import java.util.Calendar;

/**
 * One row of the trip list (current/future and historic rides) and the trip shown on the
 * tracking screen. Fields are public and filled by the callers from the trip-list response.
 * Every String field starts as "" and PUDateTime as the current time, because label rows and
 * partly filled trips are displayed with the same code as full rows.
 */
public class Trip {

    /**
     * Trip states as the server names them in TripRequestStatus; callers compare
     * Status.X.toString() with the server text ignoring case.
     */
    public enum Status {
        SCHEDULED, TRIPOFFERED, ACCEPTED, TSPACCEPTED, ASSIGNED, DISPATCHED, IRTPU, ATLOCATION, CALLOUT,
        NOSHOWREQ, NOSHOW, PICKEDUP, IRTDO, DROPPED, COMPLETED, CANCELLED, HOLDSIGREQD, SALESIGREQD
    }

    /**
     * Payment states as the server names them in TripPayStatus.
     */
    public enum PayStatus {
        NoPayment, Not_Paid_Disabled, Not_Paid_Enabled, Already_Paid
    }

    public double PUlat, PUlong;
    public int iPassengers, iBags;

    public String iServiceID = "", ConfirmNumber = "";
    public String PUaddress = "", PUZip = "", PUcity = "", PUstate = "", PUcountry = "";
    public String DOaddress = "", DOZip = "", DOcity = "", DOstate = "", DOcountry = "";
    public double DOlat, DOlong;
    public String state = "";
    public boolean isWallRequested;
    public String CancelMsg = "";
    public boolean isLabel;
    public String lableValue = "";
    public boolean isPaymentDeclined;
    public boolean editBookingAllowed, cancelBookingAllowed;
    public String TSPID = "", Message = "", BLEInformation = "", TripPayStatus = "", vBookingAppETAScreenMsg = "";
    public Calendar PUDateTime = Calendar.getInstance();
    public int etiquetteRating, taxiLateRating, cleanlinessRating, serviceRating;
    public String comments = "";
    public String estimatedCost = "";
    public String vehNo = "";

    /**
     * puLatitude/puLongitude are the pick-up coordinates, puAddress the pick-up address text; the
     * two counts are stored as given (every caller passes 0).
     */
    public Trip(double puLatitude, double puLongitude, String puAddress, int passengers, int bags) {
        PUlat = puLatitude;
        PUlong = puLongitude;
        PUaddress = puAddress == null ? "" : puAddress;
        iPassengers = passengers;
        iBags = bags;
    }

    /**
     * Two trips are the same trip when their confirmation numbers and service ids are equal, so a
     * freshly read row replaces the kept one in the trip list.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Trip)) return false;
        Trip other = (Trip) o;
        return String.valueOf(ConfirmNumber).equals(String.valueOf(other.ConfirmNumber))
                && String.valueOf(iServiceID).equals(String.valueOf(other.iServiceID));
    }

    @Override
    public int hashCode() {
        return String.valueOf(ConfirmNumber).hashCode() * 31 + String.valueOf(iServiceID).hashCode();
    }
}
