/*
 * Mutable request body for editing a user profile: names, contact details, date of birth, blood
 * group and the time of the last donation. Every field starts null, and each accessor reads or
 * writes one field directly, so a caller sets only the fields it wants to send. Dates are held as
 * plain strings with no parsing or format check, while blood_group uses the BloodGroup type.
 */
package com.zalberio.aflibrary.user.models;

import com.zalberio.afcommonlibrary.models.BloodGroup;

public final class UserEditHttpRequestBody {

    private String username;
    private String first_name;
    private String surname;
    private String nickname;
    private String mobile;
    private String address;
    private String email;
    /**
     * Kept as a string with no format enforced here, so callers must supply whatever form the
     * receiver expects.
     */
    private String dob;
    private BloodGroup blood_group;
    /**
     * Also a raw string, with no check that it falls after dob.
     */
    private String last_blood_donated_at;

    public final String getAddress() {
        return this.address;
    }

    public final BloodGroup getBlood_group() {
        return this.blood_group;
    }

    public final String getDob() {
        return this.dob;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getFirst_name() {
        return this.first_name;
    }

    public final String getLast_blood_donated_at() {
        return this.last_blood_donated_at;
    }

    public final String getMobile() {
        return this.mobile;
    }

    public final String getNickname() {
        return this.nickname;
    }

    public final String getSurname() {
        return this.surname;
    }

    public final String getUsername() {
        return this.username;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final void setBlood_group(BloodGroup blood_group) {
        this.blood_group = blood_group;
    }

    public final void setDob(String dob) {
        this.dob = dob;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public final void setLast_blood_donated_at(String last_blood_donated_at) {
        this.last_blood_donated_at = last_blood_donated_at;
    }

    public final void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public final void setSurname(String surname) {
        this.surname = surname;
    }

    public final void setUsername(String username) {
        this.username = username;
    }
}
