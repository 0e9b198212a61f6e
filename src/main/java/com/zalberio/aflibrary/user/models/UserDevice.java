/*
 * Mutable record of one user's device: its id, owning user id, device name, operating-system tag,
 * fcm_token and an active flag. Each getter and setter reads or writes one field directly, with no
 * validation.
 */
package com.zalberio.aflibrary.user.models;

public final class UserDevice {

    private String id;
    private String user_id;
    private String device_name;
    /**
     * Starts as "aos", so a new instance carries that tag until setDevice_os replaces it.
     */
    private String device_os = "aos";
    private String fcm_token;
    /**
     * New instances start active; only set_active(false) clears it.
     */
    private boolean is_active = true;

    public final String getDevice_name() {
        return this.device_name;
    }

    public final String getDevice_os() {
        return this.device_os;
    }

    public final String getFcm_token() {
        return this.fcm_token;
    }

    public final String getId() {
        return this.id;
    }

    public final String getUser_id() {
        return this.user_id;
    }

    public final boolean is_active() {
        return this.is_active;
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

    public final void setId(String id) {
        this.id = id;
    }

    public final void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public final void set_active(boolean is_active) {
        this.is_active = is_active;
    }
}
