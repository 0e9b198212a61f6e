/*
 * Holds the app version name, version code and force-update flag as a serializable value with
 * plain accessors.
 */
package com.zalberio.aflibrary.models;

import java.io.Serializable;

public final class AppInfo implements Serializable {

    /**
     * Returns the `Boolean` wrapper, so the result is null when never filled; unboxing it without
     * a check throws.
     */
    public Boolean getAndroid_force_update() {
        return android_force_update;
    }

    public Integer getAndroid_version_code() {
        return android_version_code;
    }

    public String getAndroid_version_name() {
        return android_version_name;
    }

    public void setAndroid_version_code(Integer x) {
        android_version_code = x;
    }

    public void setAndroid_version_name(String x) {
        android_version_name = x;
    }

    private String android_version_name ;
    private Integer android_version_code ;
    private Boolean android_force_update ;
}
