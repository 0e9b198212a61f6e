/*
 * Serializable publisher record with contact, web and search fields, each behind a plain getter
 * and setter. It also implements Itemable so it can be shown in shared list UIs. title and toJson
 * both return the name, or an empty string when the name is null. url returns logo_url, details
 * returns an empty string, subtitle returns null and isSection returns false.
 */
package com.zalberio.aflibrary.models;

import com.zalberio.afcommonlibrary.models.Itemable;

import java.io.Serializable;

public final class Publisher implements Serializable, Itemable {
    private String id;
    private String name;
    private String logo_url;
    private String logo_name;
    private String contact_no;
    private String phone;
    private String email;
    private String address;
    private String web_url;
    private String about;
    private String fb_page;
    private String search_keys;

    public final String getId() {
        return this.id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getLogo_url() {
        return this.logo_url;
    }

    public final void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public final String getLogo_name() {
        return this.logo_name;
    }

    public final void setLogo_name(String logo_name) {
        this.logo_name = logo_name;
    }

    public final String getContact_no() {
        return this.contact_no;
    }

    public final void setContact_no(String contact_no) {
        this.contact_no = contact_no;
    }

    public final String getPhone() {
        return this.phone;
    }

    public final void setPhone(String phone) {
        this.phone = phone;
    }

    public final String getEmail() {
        return this.email;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final String getAddress() {
        return this.address;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final String getWeb_url() {
        return this.web_url;
    }

    public final void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    public final String getAbout() {
        return this.about;
    }

    public final void setAbout(String about) {
        this.about = about;
    }

    public final String getFb_page() {
        return this.fb_page;
    }

    public final void setFb_page(String fb_page) {
        this.fb_page = fb_page;
    }

    public final String getSearch_keys() {
        return this.search_keys;
    }

    public final void setSearch_keys(String search_keys) {
        this.search_keys = search_keys;
    }

    @Override
    public String title() {
        // A null name becomes an empty string, so callers of title never receive null.
        String name = this.name;
        return name == null ? "" : name;
    }

    @Override
    public String details() {
        // Always an empty string, not null, unlike subtitle.
        return "";
    }

    @Override
    public boolean isSection() {
        // A publisher is always a plain item, never a section header.
        return false;
    }

    @Override
    public String url() {
        // Passes logo_url through unchanged, so it is null when no logo is set.
        return this.logo_url;
    }

    @Override
    public String subtitle() {
        // Always null, so lists show no second line for a publisher.
        return null;
    }

    @Override
    public String toJson() {
        // Same result as title: a publisher named "X" gives "X", and one with a null name gives
        // "".
        String name = this.name;
        return name == null ? "" : name;
    }
}
