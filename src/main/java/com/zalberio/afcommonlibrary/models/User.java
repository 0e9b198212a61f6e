/*
 * Holds a user's profile as mutable fields with plain getters and setters: identity, contact
 * details, blood donation data and reading counts. As a list entry it shows the combined name from
 * getFullName as its title and the photo url as its url. It has no subtitle, details or JSON form.
 * UserPrefs stores a subset of these fields and rebuilds a User from them.
 */
package com.zalberio.afcommonlibrary.models;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.Serializable;

public final class User implements Itemable, Serializable {
    @Nullable
    private String address;
    @Nullable
    private String blood_donated_times;
    /**
     * UserPrefs saves this by its display label through value() and restores it through
     * BloodGroup.fromValue.
     */
    @Nullable
    private BloodGroup blood_group;
    @Nullable
    private String c_password;
    @Nullable
    private String dob;
    @Nullable
    private String email;
    @Nullable
    private String first_name;
    /**
     * UserPrefs saves this by constant name and restores it with Gender.valueOf.
     */
    @Nullable
    private Gender gender;
    /**
     * UserPrefs.isEqual compares users by this field alone.
     */
    @Nullable
    private String id;
    @Nullable
    private String last_blood_donated_at;
    @Nullable
    private String mobile;
    @Nullable
    private String nickname;
    /**
     * Both counts default to zero, and neither is among the fields that UserPrefs saves.
     */
    private int no_of_read_books;
    private int no_of_reading_books;
    @Nullable
    private String photo_url;
    @Nullable
    private String surname;
    @Nullable
    private String username;

    @Nullable
    public String details() {
        return null;
    }

    @Nullable
    public final String getAddress() {
        return this.address;
    }

    @Nullable
    public final String getBlood_donated_times() {
        return this.blood_donated_times;
    }

    @Nullable
    public final BloodGroup getBlood_group() {
        return this.blood_group;
    }

    @Nullable
    public final String getC_password() {
        return this.c_password;
    }

    @Nullable
    public final String getDob() {
        return this.dob;
    }

    @Nullable
    public final String getEmail() {
        return this.email;
    }

    @Nullable
    public final String getFirst_name() {
        return this.first_name;
    }

    /**
     * Joins the first name, surname and nickname, putting a space before the surname and wrapping
     * the nickname in parentheses. For example, first name Sam, surname Ray and nickname Jo give
     * "Sam Ray (Jo)". With only a surname, the result starts with a space. When all three are
     * null, the result is an empty string.
     */
    @NotNull
    public final String getFullName() {
        StringBuilder sb = new StringBuilder();
        if (this.first_name != null) {
            sb.append(getFirst_name());
        }
        // A surname stored as an empty string still adds the space, so a user rebuilt by UserPrefs
        // with no surname gets a trailing space.
        if (this.surname != null) {
            sb.append(" ");
            sb.append(getSurname());
        }
        if (this.nickname != null) {
            // Trimming only decides whether the nickname is shown: a nickname of spaces alone is
            // skipped, but a shown nickname is appended untrimmed.
            CharSequence trimmed = StringsKt.trim(this.nickname).toString();
            if (!(trimmed == null || trimmed.length() == 0)) {
                sb.append(" (");
                sb.append(getNickname());
                sb.append(")");
            }
        }
        String result = sb.toString();
        Intrinsics.checkNotNullExpressionValue(result, "fullName.toString()");
        return result;
    }

    @Nullable
    public final Gender getGender() {
        return this.gender;
    }

    @Nullable
    public final String getId() {
        return this.id;
    }

    @Nullable
    public final String getLast_blood_donated_at() {
        return this.last_blood_donated_at;
    }

    @Nullable
    public final String getMobile() {
        return this.mobile;
    }

    @Nullable
    public final String getNickname() {
        return this.nickname;
    }

    public final int getNo_of_read_books() {
        return this.no_of_read_books;
    }

    public final int getNo_of_reading_books() {
        return this.no_of_reading_books;
    }

    @Nullable
    public final String getPhoto_url() {
        return this.photo_url;
    }

    @Nullable
    public final String getSurname() {
        return this.surname;
    }

    @Nullable
    public final String getUsername() {
        return this.username;
    }

    public boolean isSection() {
        return false;
    }

    public final void setAddress(@Nullable String address) {
        this.address = address;
    }

    public final void setBlood_donated_times(@Nullable String blood_donated_times) {
        this.blood_donated_times = blood_donated_times;
    }

    public final void setBlood_group(@Nullable BloodGroup blood_group) {
        this.blood_group = blood_group;
    }

    public final void setC_password(@Nullable String c_password) {
        this.c_password = c_password;
    }

    public final void setDob(@Nullable String dob) {
        this.dob = dob;
    }

    public final void setEmail(@Nullable String email) {
        this.email = email;
    }

    public final void setFirst_name(@Nullable String first_name) {
        this.first_name = first_name;
    }

    public final void setGender(@Nullable Gender gender) {
        this.gender = gender;
    }

    public final void setId(@Nullable String id) {
        this.id = id;
    }

    public final void setLast_blood_donated_at(@Nullable String last_blood_donated_at) {
        this.last_blood_donated_at = last_blood_donated_at;
    }

    public final void setMobile(@Nullable String mobile) {
        this.mobile = mobile;
    }

    public final void setNickname(@Nullable String nickname) {
        this.nickname = nickname;
    }

    public final void setNo_of_read_books(int no_of_read_books) {
        this.no_of_read_books = no_of_read_books;
    }

    public final void setNo_of_reading_books(int no_of_reading_books) {
        this.no_of_reading_books = no_of_reading_books;
    }

    public final void setPhoto_url(@Nullable String photo_url) {
        this.photo_url = photo_url;
    }

    public final void setSurname(@Nullable String surname) {
        this.surname = surname;
    }

    public final void setUsername(@Nullable String username) {
        this.username = username;
    }

    @Nullable
    public String subtitle() {
        return null;
    }

    /**
     * Returns the computed full name, which is never null, even though the interface allows null.
     */
    @Nullable
    public String title() {
        return getFullName();
    }

    @Nullable
    public String toJson() {
        return null;
    }

    /**
     * Returns the photo url as the entry's url.
     */
    @Nullable
    public String url() {
        return this.photo_url;
    }
}
