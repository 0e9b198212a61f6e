/*
 * Holds a serializable event: display fields, boxed coordinates, a type, and three mutable lists
 * of Pins, Areas and Routes that start empty. The overloaded add and remove methods pick the
 * target list by argument type, and the getters return those same lists. As an Itemable the event
 * uses its name as title (empty when unset), its address as subtitle and its logo URL as url. As a
 * Locationable it builds a LatLng only when both coordinates are present.
 */
package com.zalberio.aflibrary.event.models;

import com.google.android.gms.maps.model.LatLng;
import com.zalberio.afcommonlibrary.models.Itemable;
import com.zalberio.afcommonlibrary.models.Locationable;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class Event implements Itemable, Serializable, Locationable {
    private String address;
    /**
     * The coordinates are boxed Doubles so that "not set" stays null instead of becoming 0.0;
     * getLatLng depends on that distinction.
     */
    private Double alt;
    private String contact_no;
    private String description;
    /**
     * starts_at and ends_at are kept as the raw strings they were set with; nothing here parses
     * them.
     */
    private String ends_at;
    private String id;
    private Double lat;
    private Double lng;
    private String logo_name;
    private String logo_url;
    private String name;
    private String starts_at;
    private EventType type;
    private Integer type_id;
    private List<Pin> pins = new ArrayList<>();
    private List<Area> areas = new ArrayList<>();
    private List<Route> routes = new ArrayList<>();

    /**
     * Each add overload appends to its own list; a null argument throws from
     * checkNotNullParameter.
     */
    public final void add(Area area) {
        Intrinsics.checkNotNullParameter(area, "area");
        this.areas.add(area);
    }

    public final void add(Pin pin) {
        Intrinsics.checkNotNullParameter(pin, "pin");
        this.pins.add(pin);
    }

    public final void add(Route route) {
        Intrinsics.checkNotNullParameter(route, "route");
        this.routes.add(route);
    }

    @Override // com.zalberio.afcommonlibrary.models.Itemable
    public String details() {
        return null;
    }

    public final String getAddress() {
        return this.address;
    }

    public final Double getAlt() {
        return this.alt;
    }

    public final List<Area> getAreas() {
        return this.areas;
    }

    public final String getContact_no() {
        return this.contact_no;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getEnds_at() {
        return this.ends_at;
    }

    public final String getId() {
        return this.id;
    }

    public final Double getLat() {
        return this.lat;
    }

    @Override // com.zalberio.afcommonlibrary.models.Locationable
    public LatLng getLatLng() {
        // Returns null unless both lat and lng are non-null. For example, lat 12.5 with lng unset
        // gives null, while lat 12.5 with lng 77.1 gives LatLng(12.5, 77.1).
        Double lat = this.lat;
        LatLng latLng = null;
        if (lat != null) {
            double latitude = lat.doubleValue();
            Double lng = getLng();
            if (lng != null) {
                latLng = new LatLng(latitude, lng.doubleValue());
            }
        }
        return latLng;
    }

    public final Double getLng() {
        return this.lng;
    }

    public final String getLogo_name() {
        return this.logo_name;
    }

    public final String getLogo_url() {
        return this.logo_url;
    }

    public final String getName() {
        return this.name;
    }

    public final List<Pin> getPins() {
        return this.pins;
    }

    public final List<Route> getRoutes() {
        return this.routes;
    }

    public final String getStarts_at() {
        return this.starts_at;
    }

    public final EventType getType() {
        return this.type;
    }

    public final Integer getType_id() {
        return this.type_id;
    }


    @Override // com.zalberio.afcommonlibrary.models.Itemable
    public boolean isSection() {
        return false;
    }

    /**
     * List.remove drops only the first element that equals the argument, and does nothing if there
     * is none. Area shows no equals override, so this matches by identity.
     */
    public final void remove(Area area) {
        Intrinsics.checkNotNullParameter(area, "area");
        this.areas.remove(area);
    }

    /**
     * Pin.equals compares coordinates, so this removes the first pin at the same latitude and
     * longitude, even if it is a different object.
     */
    public final void remove(Pin pin) {
        Intrinsics.checkNotNullParameter(pin, "pin");
        this.pins.remove(pin);
    }

    public final void remove(Route route) {
        Intrinsics.checkNotNullParameter(route, "route");
        this.routes.remove(route);
    }

    /**
     * Passes a primitive int, so List.remove(int) removes by position rather than by object; an
     * index outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public final void removePlace(int index) {
        this.areas.remove(index);
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final void setAlt(Double alt) {
        this.alt = alt;
    }

    public final void setContact_no(String contact_no) {
        this.contact_no = contact_no;
    }

    public final void setEnds_at(String ends_at) {
        this.ends_at = ends_at;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setLat(Double lat) {
        this.lat = lat;
    }

    public final void setLng(Double lng) {
        this.lng = lng;
    }

    public final void setLogo_name(String logo_name) {
        this.logo_name = logo_name;
    }

    public final void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setStarts_at(String starts_at) {
        this.starts_at = starts_at;
    }

    public final void setType(EventType eventType) {
        this.type = eventType;
    }

    public final void setType_id(Integer type_id) {
        this.type_id = type_id;
    }

    @Override // com.zalberio.afcommonlibrary.models.Itemable
    public String subtitle() {
        return this.address;
    }

    @Override // com.zalberio.afcommonlibrary.models.Itemable
    public String title() {
        // Substitutes "" for a null name so that title never returns null.
        String name = this.name;
        if (name == null) {
            name = "";
        }
        return name;
    }

    @Override // com.zalberio.afcommonlibrary.models.Itemable
    public String toJson() {
        return null;
    }

    /**
     * Returns logo_url as is, which is null until setLogo_url is called.
     */
    @Override // com.zalberio.afcommonlibrary.models.Itemable
    public String url() {
        return this.logo_url;
    }
}
