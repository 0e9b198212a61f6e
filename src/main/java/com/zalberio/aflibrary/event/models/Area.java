/*
 * Models a serializable map area: a name, an address, an optional center Pin, an ordered list of
 * Pins and a list of Routes. Pins are appended with addNewPin and read back by position with
 * getCorner. getPins and getMPins$aflibrary_release return the field's list itself, so changes
 * through either are changes to this area. As an Itemable it shows only its name as title;
 * details, subtitle, toJson and url return null.
 */
package com.zalberio.aflibrary.event.models;

import com.zalberio.afcommonlibrary.models.Itemable;
import com.zalberio.afcommonlibrary.util.ErrorCallback;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class Area implements Itemable, Serializable {
    private String address;
    private Pin center;
    private String name;
    /**
     * Insertion order matters here, because getCorner indexes this list directly.
     */
    private ArrayList<Pin> mPins = new ArrayList<>();
    private List<Route> routes = new ArrayList<>();

    public final void addNewPin(Pin pin) {
        Intrinsics.checkNotNullParameter(pin, "pin");
        mPins.add(pin);
    }

    @Override // com.zalberio.afcommonlibrary.models.Itemable
    public String details() {
        return null;
    }

    public final String getAddress() {
        return this.address;
    }

    public final Pin getCenter$aflibrary_release() {
        return this.center;
    }

    /**
     * The index must be in 0..size-1. For example, with three pins, getCorner(3) throws
     * IndexOutOfBoundsException.
     */
    public final Pin getCorner(int index) {
        Object item = this.mPins.get(index);
        Intrinsics.checkNotNullExpressionValue(item, "mPins[index]");
        return (Pin)item;
    }

    public final String getDetails() {
        return "";
    }

    public final ArrayList<Pin> getMPins$aflibrary_release() {
        return this.mPins;
    }

    public final String getName() {
        return this.name;
    }

    public final ArrayList<Pin> getPins() {
        return this.mPins;
    }

    public final List<Route> getRoutes() {
        return this.routes;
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

    public final void setCenter(Pin pin) {
        this.center = pin;
    }

    public final void setCenter$aflibrary_release(Pin pin) {
        this.center = pin;
    }

    /**
     * Replaces the whole list rather than copying into it; a null argument is rejected with an
     * exception by checkNotNullParameter.
     */
    public final void setMPins$aflibrary_release(ArrayList<Pin> mPins) {
        Intrinsics.checkNotNullParameter(mPins, "<set-?>");
        this.mPins = mPins;
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Same replace-not-copy rule as setMPins; a null list is rejected.
     */
    public final void setRoutes$aflibrary_release(List<Route> routes) {
        Intrinsics.checkNotNullParameter(routes, "<set-?>");
        this.routes = routes;
    }

    @Override // com.zalberio.afcommonlibrary.models.Itemable
    public String subtitle() {
        return null;
    }

    @Override // com.zalberio.afcommonlibrary.models.Itemable
    public String title() {
        // String.valueOf turns an unset name into the text "null", so the title itself is never
        // null.
        return String.valueOf(this.name);
    }

    @Override // com.zalberio.afcommonlibrary.models.Itemable
    public String toJson() {
        return null;
    }

    @Override // com.zalberio.afcommonlibrary.models.Itemable
    public String url() {
        return null;
    }
}
