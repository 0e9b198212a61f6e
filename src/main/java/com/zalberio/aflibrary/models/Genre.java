/*
 * Holds a genre's id and names and exposes the name as the `Itemable` title. Every other
 * `Itemable` method returns null, and `isSection` returns false.
 */
package com.zalberio.aflibrary.models;

import com.zalberio.afcommonlibrary.models.Itemable;

import java.io.Serializable;

public final class Genre implements Itemable, Serializable {
    @Override
    public String title() {
        // Empty string instead of null when the name is unset.
        return name!=null?name:"";
    }

    @Override
    public String subtitle() {
        // Null, not empty as in `Author`, so list code must handle a null subtitle.
        return null;
    }

    @Override
    public String details() {
        return null;
    }

    @Override
    public String toJson() {
        return null;
    }

    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public String url() {
        return null;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Only a getter exists for `name_en`, so it is filled only by reflection-based population.
     */
    public String getName_en() {
        return name_en;
    }

    public void setId(String x) {
        id = x;
    }

    public void setName(String x) {
        name = x;
    }

    private String id;
    private String name ;
    private String name_en;
}
