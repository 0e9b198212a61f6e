/*
 * Models a serializable named route as an ordered list of Pins, appended with add, read by
 * position with getPin, and removed by coordinate equality with remove. getPins and
 * getPins$aflibrary_release both hand out the same live list. getAddress returns null, getDetails
 * returns "", and toJson returns null.
 */
package com.zalberio.aflibrary.event.models;

import com.zalberio.afcommonlibrary.models.Itemable;

import kotlin.NotImplementedError;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.ArrayList;

public final class Route implements Itemable, Serializable {
    private String name;
    /**
     * Pins keep their insertion order, which is the order getPin indexes.
     */
    private ArrayList<Pin> pins = new ArrayList<>();

    public final void add(Pin pin) {
        Intrinsics.checkNotNullParameter(pin, "pin");
        this.pins.add(pin);
    }

    @Override // com.zalberio.afcommonlibrary.models.Itemable
    public String details() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("An operation is not implemented: ");
        stringBuilder.append("not implemented");
        throw new NotImplementedError(stringBuilder.toString());
    }

    public final String getAddress() {
        return null;
    }

    public final String getDetails() {
        return "";
    }

    public final String getName() {
        return this.name;
    }

    /**
     * The index must be in 0..size-1; otherwise get throws IndexOutOfBoundsException.
     */
    public final Pin getPin(int index) {
        Object item = this.pins.get(index);
        Intrinsics.checkNotNullExpressionValue(item, "pins[index]");
        return (Pin)item;
    }

    public final ArrayList<Pin> getPins() {
        return this.pins;
    }

    public final ArrayList<Pin> getPins$aflibrary_release() {
        return this.pins;
    }

    @Override // com.zalberio.afcommonlibrary.models.Itemable
    public boolean isSection() {
        return false;
    }

    /**
     * Because Pin.equals compares coordinates, this removes the first pin at the same latitude and
     * longitude even if it is a different object; nothing happens when none matches.
     */
    public final void remove(Pin pin) {
        Intrinsics.checkNotNullParameter(pin, "pin");
        this.pins.remove(pin);
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Replaces the list reference rather than copying it; a null list is rejected by
     * checkNotNullParameter.
     */
    public final void setPins$aflibrary_release(ArrayList<Pin> pins) {
        Intrinsics.checkNotNullParameter(pins, "<set-?>");
        this.pins = pins;
    }

    @Override // com.zalberio.afcommonlibrary.models.Itemable
    public String subtitle() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("An operation is not implemented: ");
        stringBuilder.append("not implemented");
        throw new NotImplementedError(stringBuilder.toString());
    }

    @Override // com.zalberio.afcommonlibrary.models.Itemable
    public String title() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("An operation is not implemented: ");
        stringBuilder.append("not implemented");
        throw new NotImplementedError(stringBuilder.toString());
    }

    @Override // com.zalberio.afcommonlibrary.models.Itemable
    public String toJson() {
        return null;
    }

    @Override // com.zalberio.afcommonlibrary.models.Itemable
    public String url() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("An operation is not implemented: ");
        stringBuilder.append("not implemented");
        throw new NotImplementedError(stringBuilder.toString());
    }
}
