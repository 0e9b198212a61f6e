/*
 * Holds an exhibitor as a serializable record of strings: id, name, contact number, office
 * address, logo name, logo URL and search keys. Each field has a plain getter and setter, with no
 * validation, defaults or derived values, so every field stays null until it is set.
 */
package com.zalberio.aflibrary.event.models;

import java.io.Serializable;

public final class Exhibitor implements Serializable {
    private String contact_no;
    private String id;
    private String logo_name;
    private String logo_url;
    private String name;
    private String office_address;
    /**
     * The search keys are stored as one String; nothing in this class splits or normalises them.
     */
    private String search_keys;

    public final String getContact_no() {
        return this.contact_no;
    }

    public final String getId() {
        return this.id;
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

    public final String getOffice_address() {
        return this.office_address;
    }

    public final String getSearch_keys() {
        return this.search_keys;
    }

    public final void setContact_no(String contact_no) {
        this.contact_no = contact_no;
    }

    public final void setId(String id) {
        this.id = id;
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

    public final void setOffice_address(String office_address) {
        this.office_address = office_address;
    }

    public final void setSearch_keys(String search_keys) {
        this.search_keys = search_keys;
    }
}
