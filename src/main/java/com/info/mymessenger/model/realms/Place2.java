package com.info.mymessenger.model.realms;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.Exclude;

import io.realm.RealmObject;
import io.realm.p1_2;

import java.util.HashMap;

/**
 * The Parcel order and the toMap keys must stay in step with these four fields: latitude,
 * longitude, address, name.
 */
public class Place2 extends RealmObject implements Parcelable, p1_2 {

    private double latitude;
    private double longitude;
    private String address;
    private String name;

    public Place2(){}

    public Place2(double latitude, double longitude, String address, String name) {
        F1(latitude);
        e1(longitude);
        f0(address);
        p(name);
    }
    @Exclude
    public LatLng getLatLng(){
        return new LatLng(getLatitude(), getLongitude());
    }

    /**
     * The keys are "lat" and "lng", not the field names, so whoever reads this map must use the
     * short keys.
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
     * Must read exactly in writeToParcel's order: two doubles, then address, then name. Swapping
     * the two string reads would silently exchange address and name.
     */
    protected Place2(Parcel in) {
        F1(in.readDouble());
        e1(in.readDouble());
        f0(in.readString());
        p(in.readString());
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
        return L();
    }

    @Override
    public void p(String s) {
        this.name = s;
    }

    public String getAddress() {
        return X0();
    }

    @Override
    public void f0(String s) {
        this.address = s;
    }

    public double getLatitude() {
        return N0();
    }

    @Override
    public void F1(double d) {
        this.latitude = d;
    }

    public double getLongitude() {
        return n1();
    }

    @Override
    public void e1(double v) {
        this.longitude = v;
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
    public double N0() {
        return latitude;
    }

    @Override
    public double n1() {
        return longitude;
    }

    @Override
    public String X0() {
        return address;
    }

    @Override
    public String L() {
        return name;
    }
}
