package itc.booking.mars.models;

import com.google.android.gms.maps.model.LatLng;

import java.util.Objects;

/**
 * The addresses model class defines an address entity with some basic address fields.
 * It overrides the equals method to define its comparison with other instances of
 * the same class: by favorite id when set, otherwise by location.
 */

public class Addresses {
    public String caption;
    public LatLng latlong;
    public String address;
    public String city;
    public String state;
    public String country;
    public Boolean isRemoved = false;
    public int favId = 0;
    public String zip;

    public Addresses(String _caption, String _address, LatLng _latlong) {
        caption = _caption;
        latlong = _latlong;
        address =_address;
        city="";
        state="";
        country="";
        // zip defaults to "0", while the other text fields default to "".
        zip="0";
    }

    /**
     * A positive favId on this instance makes favId the only comparison. Otherwise the two are
     * compared by latlong, which must then be non-null on the other instance.
     */
    @Override
    public boolean equals(Object o) {
        Boolean isSameAddr = false;

        if (o instanceof Addresses) {
           Addresses otherAdd = (Addresses) o;
            if(favId>0){
                isSameAddr = (otherAdd.favId == favId);
            }else{
                isSameAddr = otherAdd.latlong.equals(latlong);
            }

        }
        return isSameAddr;
    }

    @Override
    public int hashCode() {
        // Like equals, a positive favId alone decides. Objects.hashCode gives 0 when latlong is null.
        return favId > 0 ? favId : Objects.hashCode(latlong);
    }
}
