/*
 * Serializable tag record with id, name and name_en that implements Itemable. title returns name,
 * or an empty string when it is null. details, subtitle, url and toJson all return null, and
 * isSection is false.
 */
package com.zalberio.aflibrary.models;

import com.zalberio.afcommonlibrary.models.Itemable;

import java.io.Serializable;

public final class Tag implements Itemable, Serializable {
    private String id;
    private String name;
    private String name_en;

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

    public final String getName_en() {
        return this.name_en;
    }

    public final void setName_en(String name_en) {
        this.name_en = name_en;
    }

    @Override
    public String title() {
        // Reads name, not name_en, and falls back to an empty string.
        String name = this.name;
        return name == null ? "" : name;
    }

    @Override
    public String details() {
        return null;
    }

    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public String subtitle() {
        return null;
    }

    @Override
    public String url() {
        return null;
    }

    @Override
    public String toJson() {
        // Returns null, unlike Publisher, so callers of toJson must handle a null result.
        return null;
    }
}
