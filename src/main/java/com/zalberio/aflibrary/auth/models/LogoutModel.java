/*
 * Holds the device_os and fcm_token strings sent with a logout, through plain getters and setters
 * with no checks on either value.
 */
package com.zalberio.aflibrary.auth.models;

import android.content.Context;

import com.zalberio.afcommonlibrary.util.ErrorCallback;

public final class LogoutModel {
    private String device_os;
    private String fcm_token;

    public final String getDevice_os() {
        return this.device_os;
    }

    public final String getFcm_token() {
        return this.fcm_token;
    }

    /**
     * Always returns true whatever the field values are. Neither context nor errorCallback is
     * read, so both may be null.
     */
    public boolean isValid(Context context, ErrorCallback errorCallback) {
        return true;
    }

    public final void setDevice_os(String device_os) {
        this.device_os = device_os;
    }

    public final void setFcm_token(String fcm_token) {
        this.fcm_token = fcm_token;
    }
}
