/*
 * Serializable model of a fair stall: ids, display names, optional coordinates, a route of pins
 * and a linked Publisher or Exhibitor. Stalls order by the distance field, which calDistance fills
 * from a current location, so calDistance must run on each stall before sorting for the order to
 * be meaningful. Coordinates are nullable: getLatLng, getCenter and getLocation return null unless
 * both lat and lng are set. The route supplies both a path of points and a single gate, the last
 * pin.
 */
package com.zalberio.aflibrary.event.models;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.zalberio.afcommonlibrary.geo.LatLngConverter;
import com.zalberio.afcommonlibrary.util.DistanceUtils;
import com.zalberio.aflibrary.models.Publisher;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class Stall implements Serializable, Comparable<Object> {
    private String id;
    private String username;
    private String name;
    /**
     * Primitive, so it is 0.0 until calDistance or setDistance assigns it, and those stalls sort
     * first.
     */
    private double distance;
    private Double lat;
    private Double lng;
    private Double alt;
    private String stall_hint;
    private String address1;
    private String address2;
    private String stall_numbers;
    private String logo_url;
    private Publisher publisher;
    private Exhibitor exhibitor;
    private List<Pin> route;

    @Override
    public int compareTo(Object o) {
        // Sorts ascending by distance, e.g. 1.2 against 3.4 gives -1. The argument is cast to
        // Stall, so comparing with any other type throws ClassCastException.
        return (this.distance > ((Stall) o).distance) ? 1 : ((this.distance == ((Stall) o).distance) ? 0 : (-1));
    }

    public final Double calDistance(Location currentLocation) {
        Intrinsics.checkNotNullParameter(currentLocation, "currentLocation");
        // When lat or lng is null there is no distance to store, so null is returned and the
        // primitive field keeps its previous value.
        if (getLatLng() == null) {
            return null;
        }
        // The stall's point goes first and the current location second, with the unit flag 'K';
        // the result is stored in distance and returned boxed.
        distance = getLatLng() != null
                ? DistanceUtils.calculateDistance(
                getLatLng(),
                new LatLng(
                        currentLocation.getLatitude(), currentLocation.getLongitude()),
                'K')
                : (Double) null;
        return distance;
    }

    /**
     * Returns at most one Location, built from the last pin of the route, and an empty list when
     * the route is null.
     */
    public final List<Location> getGates() {
        ArrayList<Location> items = new ArrayList<>();
        if (this.route != null && !this.route.isEmpty()) {
            // A non-null but empty route has no last pin, so it gives no gate either.
            int idx = route.size() - 1;
            items.add(LatLngConverter.INSTANCE.toLocation(this.route.get(idx).getLatLng()));
        }
        return items;
    }

    /**
     * Gives one LatLng per pin in route order, or an empty list when there is no route.
     */
    public final List<LatLng> getLatLngs() {
        ArrayList<LatLng> items = new ArrayList<>();
        if (this.route != null) {
            for (Pin pin : this.route) {
                items.add(pin.getLatLng());
            }
        }
        return items;
    }

    public final String getId() {
        return this.id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getUsername() {
        return this.username;
    }

    public final void setUsername(String username) {
        this.username = username;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final double getDistance() {
        return this.distance;
    }

    public final void setDistance(double distance) {
        this.distance = distance;
    }

    public final Double getLat() {
        return this.lat;
    }

    public final void setLat(Double lat) {
        this.lat = lat;
    }

    public final Double getLng() {
        return this.lng;
    }

    public final void setLng(Double lng) {
        this.lng = lng;
    }

    public final Double getAlt() {
        return this.alt;
    }

    public final void setAlt(Double alt) {
        this.alt = alt;
    }

    public final String getStall_hint() {
        return this.stall_hint;
    }

    public final void setStall_hint(String stall_hint) {
        this.stall_hint = stall_hint;
    }

    public final String getAddress1() {
        return this.address1;
    }

    public final void setAddress1(String address1) {
        this.address1 = address1;
    }

    public final String getAddress2() {
        return this.address2;
    }

    public final void setAddress2(String address2) {
        this.address2 = address2;
    }

    public final String getStall_numbers() {
        return this.stall_numbers;
    }

    public final void setStall_numbers(String stall_numbers) {
        this.stall_numbers = stall_numbers;
    }

    public final String getLogo_url() {
        return this.logo_url;
    }

    public final void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public final Publisher getPublisher() {
        return this.publisher;
    }

    public final void setPublisher(Publisher publisher) {
        this.publisher = publisher;
    }

    public final Exhibitor getExhibitor() {
        return this.exhibitor;
    }

    public final void setExhibitor(Exhibitor exhibitor) {
        this.exhibitor = exhibitor;
    }

    public final List<Pin> getRoute() {
        return this.route;
    }

    public final void setRoute(List<Pin> route) {
        this.route = route;
    }

    /**
     * A new empty list is built on each call, so anything added to it is not kept by the stall.
     */
    public final List<FairBook> getBooks() {
        return new ArrayList<FairBook>();
    }

    /**
     * Both coordinates must be set, otherwise null is returned; alt is never used.
     */
    public final LatLng getLatLng() {
        return lat != null && lng != null
                ? new LatLng(lat, lng)
                : null;
    }

    /**
     * Returns the same point as getLatLng, as a new LatLng object.
     */
    public final LatLng getCenter() {
        return lat != null && lng != null ? new LatLng(lat, lng) : null;
    }

    public final Location getLocation() {
        LatLng latLng = getLatLng();
        return latLng != null ? LatLngConverter.INSTANCE.toLocation(latLng) : null;
    }

    /**
     * Only lat and lng change; alt and the stored distance keep their old values until calDistance
     * runs again.
     */
    public final void setLatLng(Location newLocation) {
        Intrinsics.checkNotNullParameter(newLocation, "newLocation");
        this.lat = newLocation.getLatitude();
        this.lng = newLocation.getLongitude();
    }

    /**
     * The label picks the publisher name first, else name when there is no exhibitor, else the
     * exhibitor name, then appends a space and stall_numbers. With no publisher or exhibitor, name
     * "Hall" and numbers "12" it gives "Hall 12"; a null part is appended as "null".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if(publisher != null)
            sb.append(publisher != null ? publisher.getName() : null);
        else {
            if(exhibitor == null) {
                sb.append(name);
            }else{
                sb.append(exhibitor != null ? exhibitor.getName() : null);
            }
        }
        sb.append(" ").append(stall_numbers);
        return sb.toString();
    }
}
