/*
 * Realm-stored place made of two coordinates, an address and a name. The same four values are
 * offered in three further forms: a LatLng for map use, a string-keyed map for writing to a
 * database, and a Parcel for passing between Android components.
 */
package com.info.mymessenger.model.realms;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.Exclude;

import io.realm.RealmObject;
import io.realm.com_info_mymessenger_model_realms_Place2RealmProxyInterface;

import java.util.HashMap;

public class Place2 extends RealmObject implements Parcelable, com_info_mymessenger_model_realms_Place2RealmProxyInterface {

    private double latitude;
    private double longitude;
    private String address;
    private String name;

    public Place2(){}

    public Place2(double latitude, double longitude, String address, String name) {
        realmSet$latitude(latitude);
        realmSet$longitude(longitude);
        realmSet$address(address);
        realmSet$name(name);
    }
    @Exclude
    public LatLng getLatLng(){
        return new LatLng(getLatitude(), getLongitude());
    }

    /**
     * The coordinates go under the short keys "lat" and "lng", while address and name keep their
     * field names. A null address or name is put in as a null value. Example: Place2(1.5, 2.5,
     * "x", "y") gives {lat=1.5, lng=2.5, address=x, name=y}.
     */
    public HashMap<String, Object> toMap(){
        HashMap<String, Object> locationMap = new HashMap<>();
        locationMap.put("lat", getLatitude());
        locationMap.put("lng", getLongitude());
        locationMap.put("address", getAddress());
        locationMap.put("name", getName());
        return locationMap;
    }

    /**
     * Must read in exactly the order writeToParcel writes: latitude, longitude, address, name.
     * Because the two doubles and the two strings share types, swapping either pair would silently
     * mix up their values.
     */
    protected Place2(Parcel in) {
        realmSet$latitude(in.readDouble());
        realmSet$longitude(in.readDouble());
        realmSet$address(in.readString());
        realmSet$name(in.readString());
    }

    public static final Creator<Place2> CREATOR = new Creator<Place2>() {
        @Override
        public Place2 createFromParcel(Parcel in) {
            return new Place2(in);
        }

        @Override
        public Place2[] newArray(int size) {
            return new Place2[size];
        }
    };

    public String getName() {
        return realmGet$name();
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    public String getAddress() {
        return realmGet$address();
    }

    @Override
    public void realmSet$address(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return realmGet$latitude();
    }

    @Override
    public void realmSet$latitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return realmGet$longitude();
    }

    @Override
    public void realmSet$longitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeDouble(getLatitude());
        parcel.writeDouble(getLongitude());
        parcel.writeString(getAddress());
        parcel.writeString(getName());
    }

    @Override
    public double realmGet$latitude() {
        return latitude;
    }

    @Override
    public double realmGet$longitude() {
        return longitude;
    }

    @Override
    public String realmGet$address() {
        return address;
    }

    @Override
    public String realmGet$name() {
        return name;
    }
}
