/*
 * Models a serializable map point: coordinates taken from an android Location, plus an optional
 * name and address. equals compares only latitude and longitude, so list operations such as remove
 * in Event and Route match pins by position on the map. It offers two sets of text accessors:
 * getTitle and getSubtitle return the raw fields, while the Itemable title and subtitle require
 * them to be set. toJson serialises the fields with Gson.
 */
package com.zalberio.aflibrary.event.models;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.zalberio.afcommonlibrary.models.Itemable;
import com.zalberio.afcommonlibrary.util.ErrorCallback;

import com.google.gson.Gson;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.io.Serializable;
import java.util.Arrays;

public final class Pin implements Itemable, Serializable {
    private String address;
    private String name;
    private double latitude;
    private double longitude;

    /**
     * The only constructor takes a Location; name and address start as null.
     */
    public Pin(Location location) {
        Intrinsics.checkNotNullParameter(location, "location");
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
    }

    @Override // com.zalberio.afcommonlibrary.models.Itemable
    public String details() {
        return null;
    }

    @Override
    public boolean equals(Object other) {
        // The argument must be a non-null Pin: another type throws ClassCastException, and null
        // throws from checkNotNull.
        Pin pin = (Pin)other;
        Intrinsics.checkNotNull(pin);
        // Uses exact double comparison, so 12.5 and 12.5000001 count as different pins.
        return this.latitude == pin.latitude && this.longitude == pin.longitude;
    }

    public final String getAddress() {
        return this.address;
    }

    public final String getDetails() {
        StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
        // %s formats each boxed Double with toString, so latitude 12.5 and longitude 77.1 give
        // "Location: 12.5,77.1" whatever the default locale.
        String details = String.format("Location: %s,%s", Arrays.copyOf(new Object[]{this.latitude, this.longitude}, 2));
        Intrinsics.checkNotNullExpressionValue(details, "java.lang.String.format(format, *args)");
        return details;
    }

    public final LatLng getLatLng() {
        return new LatLng(this.latitude, this.longitude);
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Returns the address as is, possibly null, unlike subtitle(), which throws when it is unset.
     */
    public final String getSubtitle() {
        return this.address;
    }

    public final String getTitle() {
        return this.name;
    }

    @Override // com.zalberio.afcommonlibrary.models.Itemable
    public boolean isSection() {
        return false;
    }

    public final boolean isValid(ErrorCallback errorCallback) {
        return true;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Overwrites both coordinates at once, keeping the name and address.
     */
    public final void setLocation(Location location) {
        Intrinsics.checkNotNullParameter(location, "location");
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public final void setName(String name) {
        this.name = name;
    }

    @Override // com.zalberio.afcommonlibrary.models.Itemable
    public String subtitle() {
        String address = this.address;
        // Throws NullPointerException when no address has been set.
        Intrinsics.checkNotNull(address);
        return address;
    }

    @Override // com.zalberio.afcommonlibrary.models.Itemable
    public String title() {
        String name = this.name;
        // Throws NullPointerException when no name has been set.
        Intrinsics.checkNotNull(name);
        return name;
    }

    @Override // com.zalberio.afcommonlibrary.models.Itemable
    public String toJson() {
        // Gson reads the four fields by reflection, and by default it leaves out a name or address
        // that is null.
        return new Gson().toJson(this);
    }

    @Override // com.zalberio.afcommonlibrary.models.Itemable
    public String url() {
        return null;
    }
}
