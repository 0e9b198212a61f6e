/*
 * Holds the parameters for a location-based library search: a term, an ordering, coordinates
 * (latitude, longitude, altitude) and a radius. Unlike the other search parameter types, it builds
 * a result summary that quotes the radius.
 */
package com.zalberio.aflibrary.search.models;

import com.zalberio.afcommonlibrary.models.OrderType;
import com.zalberio.afcommonlibrary.models.SearchableParams;

public final class SearchLibraryParams implements SearchableParams {
    private String term;
    /**
     * The coordinates are boxed so each can stay null until it is set.
     */
    private Double lat;
    private Double lng;
    private Double alt;
    private String order_by;
    private OrderType order_type;
    /**
     * The radius is boxed, so it may be null; showMessage prints whatever value it holds, taken as
     * kilometres.
     */
    private Integer radius;

    @Override
    public String getOrder_by() {
        return this.order_by;
    }

    @Override
    public OrderType getOrder_type() {
        return this.order_type;
    }

    public final Integer getRadius() {
        return this.radius;
    }

    @Override
    public String getTerm() {
        return this.term;
    }

    public final Double getAlt() {
        return this.alt;
    }

    public final Double getLat() {
        return this.lat;
    }

    public final Double getLng() {
        return this.lng;
    }

    @Override
    public void setOrder_by(String order_by) {
        this.order_by = order_by;
    }

    @Override
    public void setOrder_type(OrderType order_type) {
        this.order_type = order_type;
    }

    public final void setRadius(Integer radius) {
        this.radius = radius;
    }

    @Override
    public void setTerm(String term) {
        this.term = term;
    }

    public final void setAlt(Double alt) {
        this.alt = alt;
    }

    public final void setLat(Double lat) {
        this.lat = lat;
    }

    public final void setLng(Double lng) {
        this.lng = lng;
    }

    @Override
    public String showMessage(int foundResults) {
        // For example, 3 results with radius 5 give "Found 3 library(s) within 5 KM". With a null
        // radius the text reads "within null KM". A count of zero or less gives "No libraries
        // found".
        if (foundResults > 0)
            return "Found " + foundResults + " library(s) within " + radius + " KM";
        else
            return "No libraries found";
    }

    @Override
    public String toUrlQueryString(String url) {
        // URL building is delegated to the interface's shared default, which is passed this object
        // and the base URL.
        return SearchableParams.DefaultImpls.toUrlQueryString(this, url);
    }
}
