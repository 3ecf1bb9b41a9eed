// Stand-in for com.google.android.libraries.places.api.model.Place (Google Places SDK for
// Android, the 2.x/3.x API the app was written for): a place with the fields the app reads.
// Parcelable so that it can travel in an Intent, as the Autocomplete widget's result does.
package com.google.android.libraries.places.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Place implements Parcelable {

    /**
     * The fields a FetchPlaceRequest can ask for.
     */
    public enum Field {
        /**
         * The SDK's Field enum has many more constants, such as phone number, rating and opening
         * hours; only these four exist here, so a request can ask for nothing else.
         */
        ID, NAME, LAT_LNG, ADDRESS
    }

    /**
     * The place types the app tests for, plus those of the stand-in's place list.
     */
    public enum Type {
        ESTABLISHMENT, HOSPITAL, POINT_OF_INTEREST, PREMISE, ROUTE, STREET_ADDRESS, TRANSIT_STATION
    }

    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;
    private final List<Type> types;

    private Place(String id, String name, String address, LatLng latLng, List<Type> types) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
        this.types = types;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public List<Type> getTypes() {
        return types;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeParcelable(latLng, flags);
        dest.writeInt(types == null ? -1 : types.size());
        if (types != null) {
            for (Type type : types) {
                dest.writeString(type.name());
            }
        }
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel source) {
            String id = source.readString();
            String name = source.readString();
            String address = source.readString();
            LatLng latLng = source.readParcelable(LatLng.class.getClassLoader());
            int count = source.readInt();
            List<Type> types = null;
            if (count >= 0) {
                types = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    types.add(Type.valueOf(source.readString()));
                }
            }
            return new Place(id, name, address, latLng, types);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    public static final class Builder {

        private String id;
        private String name;
        private String address;
        private LatLng latLng;
        private List<Type> types;

        private Builder() {
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setAddress(String address) {
            this.address = address;
            return this;
        }

        public Builder setLatLng(LatLng latLng) {
            this.latLng = latLng;
            return this;
        }

        public Builder setTypes(List<Type> types) {
            this.types = types;
            return this;
        }

        public Place build() {
            return new Place(id, name, address, latLng,
                    types == null ? null : Collections.unmodifiableList(new ArrayList<>(types)));
        }
    }
}
