/*
 * Serializable Itemable model for a blood request. It holds an address, blood group, patient type,
 * start and end dates, and a latitude/longitude pair, read and written through plain accessors.
 * The Itemable methods details, title, subtitle and url throw NotImplementedError. getDetails,
 * getTitle, getSubtitle and toJson return null, and isSection returns false.
 */
package com.zalberio.aflibrary.blooddonor.models;

import com.zalberio.afcommonlibrary.models.Itemable;

import kotlin.NotImplementedError;

import java.io.Serializable;
import java.util.Date;

public final class BloodRequest implements Serializable, Itemable {
    private String address;
    private String blood_group;
    private Date end_date;
    /**
     * lat and lng are boxed Doubles, so either one may be null when no position has been set.
     */
    private Double lat;
    private Double lng;
    private String patient_type;
    private Date start_date;

    @Override
    public String details() {
        // NotImplementedError is an Error, not an Exception, so a catch (Exception e) around this
        // call does not stop it.
        throw new NotImplementedError("An operation is not implemented: " + "not implemented");
    }

    /**
     * Returns null rather than throwing, unlike details(), so the two give different outcomes for
     * the same object.
     */
    public final String getDetails() {
        return null;
    }

    public final String getAddress$aflibrary_release() {
        return this.address;
    }

    public final String getBlood_group$aflibrary_release() {
        return this.blood_group;
    }

    public final Date getEnd_date$aflibrary_release() {
        return this.end_date;
    }

    public final Double getLat$aflibrary_release() {
        return this.lat;
    }

    public final Double getLng$aflibrary_release() {
        return this.lng;
    }

    public final String getPatient_type$aflibrary_release() {
        return this.patient_type;
    }

    public final Date getStart_date$aflibrary_release() {
        return this.start_date;
    }

    /**
     * Returns null regardless of any field, unlike subtitle(), which throws.
     */
    public final String getSubtitle() {
        return null;
    }

    /**
     * Returns null regardless of any field, unlike title(), which throws.
     */
    public final String getTitle() {
        return null;
    }

    /**
     * Returns a constant false that does not depend on any field.
     */
    @Override
    public boolean isSection() {
        return false;
    }

    public final void setAddress$aflibrary_release(String address) {
        this.address = address;
    }

    public final void setBlood_group$aflibrary_release(String blood_group) {
        this.blood_group = blood_group;
    }

    public final void setEnd_date$aflibrary_release(Date end_date) {
        this.end_date = end_date;
    }

    public final void setLat$aflibrary_release(Double lat) {
        this.lat = lat;
    }

    public final void setLng$aflibrary_release(Double lng) {
        this.lng = lng;
    }

    public final void setPatient_type$aflibrary_release(String patient_type) {
        this.patient_type = patient_type;
    }

    public final void setStart_date$aflibrary_release(Date start_date) {
        this.start_date = start_date;
    }

    @Override
    public String subtitle() {
        // Throws NotImplementedError on every call, like title(), url() and details(), so callers
        // needing a subtitle string must use getSubtitle instead.
        throw new NotImplementedError("An operation is not implemented: " + "not implemented");
    }

    @Override
    public String title() {
        throw new NotImplementedError("An operation is not implemented: " + "not implemented");
    }

    /**
     * Returns null whatever the field values are; the fields are not serialized here.
     */
    @Override
    public String toJson() {
        return null;
    }

    @Override
    public String url() {
        // Throws NotImplementedError on every call; no field is consulted.
        throw new NotImplementedError("An operation is not implemented: " + "not implemented");
    }
}
