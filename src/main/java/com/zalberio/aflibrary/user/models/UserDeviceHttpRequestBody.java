/*
 * Mutable request body with a device name, operating-system tag and fcm_token, without the id,
 * user id or active flag that UserDevice holds; accessors are plain field reads and writes.
 */
package com.zalberio.aflibrary.user.models;

public final class UserDeviceHttpRequestBody {

    private String device_name;
    /**
     * Defaults to "aos", the same value UserDevice starts with.
     */
    private String device_os = "aos";
    private String fcm_token;

    public final String getDevice_name() {
        return this.device_name;
    }

    public final String getDevice_os() {
        return this.device_os;
    }

    public final String getFcm_token() {
        return this.fcm_token;
    }

    public final void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public final void setDevice_os(String device_os) {
        this.device_os = device_os;
    }

    public final void setFcm_token(String fcm_token) {
        this.fcm_token = fcm_token;
    }
}
