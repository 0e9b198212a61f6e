/*
 * Holds an author's id, name, dates, bio and photo link, and exposes them through `Itemable` so
 * generic list code can show an author. `title` never returns null, while `details` and `url` pass
 * through whatever the fields hold.
 */
package com.zalberio.aflibrary.models;

import com.zalberio.afcommonlibrary.models.Itemable;

import java.io.Serializable;

public final class Author implements Serializable, Itemable {
    @Override
    public String details() {
        return bio;
    }

    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public String subtitle() {
        // Always empty, so list rows for authors show no second line.
        return "";
    }

    @Override
    public String title() {
        // Falls back to an empty string when `name` is unset, so list code never gets null for the
        // title.
        return name!=null? name : "";
    }

    @Override
    public String toJson() {
        // Returns an empty string, not JSON for the author.
        return "";
    }

    @Override
    public String url() {
        // Passes `photo_url` through unchanged, so it is null when no photo was set.
        return photo_url;
    }

    public String getBio() {
        return bio;
    }

    public String getDob() {
        return dob;
    }

    public String getDod() {
        return dod;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void setBio(String x) {
        bio = x;
    }

    public void setDob(String x) {
        dob = x;
    }

    public void setDod(String x) {
        dod = x;
    }

    public void setId(String x) {
        id = x;
    }

    public void setName(String x) {
        name = x;
    }

    public void setPhoto_url(String x) {
        photo_url = x;
    }

    private String id;
    private String name ;
    private String dob ;
    private String dod ;
    private String bio ;
    private String photo_url ;

}
