/*
 * Editable copy of a library's details, with plain getters and setters and no checks between
 * fields. ExtKt.toCEModel fills it from a Library. Every field is a String, Double or boolean, so
 * Java serialization of an instance succeeds.
 */
package com.zalberio.aflibrary.library.models;

import java.io.Serializable;

public final class LibraryCreateOrEdit implements Serializable {
    private String about;
    private String address;
    private Double alt;
    private String email;
    /**
     * A primitive, so it reads false rather than null when never set.
     */
    private boolean has_member_type;
    private String id;
    /**
     * Only lat starts at 0.0, while lng and alt start null, so a new instance has a latitude but
     * no longitude until both are set.
     */
    private Double lat = 0.0;
    private Double lng;
    private String logo_url;
    /**
     * Kept as a raw string; nothing here parses or checks it.
     */
    private String made_private_at;
    private String mobile;
    private String name;
    private String post_code;

    public final String getAbout() { return about; }
    public final String getAddress() { return address; }
    public final Double getAlt() { return alt; }
    public final String getEmail() { return email; }
    public final boolean getHas_member_type() { return has_member_type; }
    public final String getId() { return id; }
    public final Double getLat() { return lat; }
    public final Double getLng() { return lng; }
    public final String getLogo_url() { return logo_url; }
    public final String getMade_private_at() { return made_private_at; }
    public final String getMobile() { return mobile; }
    public final String getName() { return name; }
    public final String getPost_code() { return post_code; }

    public final void setAbout(String value) { about = value; }
    public final void setAddress(String value) { address = value; }
    public final void setAlt(Double value) { alt = value; }
    public final void setEmail(String value) { email = value; }
    public final void setHas_member_type(boolean value) { has_member_type = value; }
    public final void setId(String value) { id = value; }
    public final void setLat(Double value) { lat = value; }
    public final void setLng(Double value) { lng = value; }
    public final void setLogo_url(String value) { logo_url = value; }
    public final void setMade_private_at(String value) { made_private_at = value; }
    public final void setMobile(String value) { mobile = value; }
    public final void setName(String value) { name = value; }
    public final void setPost_code(String value) { post_code = value; }
}
