/*
 * Keeps the logged-in user's profile and auth token in memory and mirrors them to a single
 * SharedPreferences file. save writes selected User fields and the token under fixed keys. The
 * companion's get reads them back into a new UserPrefs, isLogin tests for a non-empty stored
 * token, and clear wipes the file. sms_sent_at and otc_expired_after_in_seconds live only in
 * memory, because save never writes them.
 */
package com.zalberio.afcommonlibrary.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Date;

@SuppressLint("CommitPrefEdits")
public final class UserPrefs {
    public static final CompanionObject Companion = new CompanionObject(null);

    /** The stored prefs, as callers name it. */
    public static UserPrefs get(@Nullable Context context) {
        return Companion.get(context);
    }

    /** Whether a user is logged in, as callers name it. */
    public static boolean isLogin(@Nullable Context context) {
        return Companion.isLogin(context);
    }
    /**
     * These are the keys in the preference file. get and save must use the same key for each
     * field, or the value is lost on reload.
     */
    private static final String K_BLOOD_GROUP;
    private static final String K_FIRST_NAME;
    private static final String K_GENDER;
    private static final String K_LAST_BLOOD_DONATED_AT;
    private static final String K_MOBILE_NO;
    private static final String K_NICKNAME;
    private static final String K_PHOTO_URL;
    private static final String K_ROLES;
    private static final String K_SURNAME;
    private static final String K_TOKEN;
    private static final String K_USER_ID;
    private static final String K_USER_SHARED_PREFS;
    @Nullable
    private String token;
    @Nullable
    private User user;
    @Nullable
    private Date sms_sent_at;
    @Nullable
    private Integer otc_expired_after_in_seconds;

    static {
        // The file name and every key are fixed strings, so renaming one leaves any data saved
        // under the old key unread.
        K_USER_SHARED_PREFS = "x_user_prefs";
        K_USER_ID = "x_USER_ID";
        K_PHOTO_URL = "x_photo_url";
        K_FIRST_NAME = "x_first_name";
        K_SURNAME = "x_surname";
        K_NICKNAME = "x_nickname";
        K_MOBILE_NO = "x_mobile";
        K_BLOOD_GROUP = "x_BLOOD_GROUP";
        K_GENDER = "x_GENDER";
        K_LAST_BLOOD_DONATED_AT = "x_LAST_BLOOD_DONATED_AT";
        K_ROLES = "x_ROLES";
        K_TOKEN = "x_token";
    }

    /**
     * Returns null when no user is set, unlike the other profile getters here, which fail in that
     * case.
     */
    @Nullable
    public final BloodGroup getBloodGroup() {
        User user = this.user;
        if (user == null) {
            return null;
        }
        return user.getBlood_group();
    }

    /**
     * Throws when no user is set.
     */
    @NotNull
    public final String getFullName() {
        User user = this.user;
        Intrinsics.checkNotNull(user);
        return user.getFullName();
    }

    /**
     * Returns an empty string when the mobile is null or empty, so callers never get null. It
     * still needs a user and throws without one.
     */
    @NotNull
    public final String getMobile() {
        String mobile;
        User user = this.user;
        Intrinsics.checkNotNull(user);
        if (TextUtils.isEmpty(user.getMobile())) {
            mobile = "";
        } else {
            User currentUser = this.user;
            Intrinsics.checkNotNull(currentUser);
            mobile = currentUser.getMobile();
        }
        return mobile;
    }

    @Nullable
    public final Integer getOtc_expired_after_in_seconds() {
        return this.otc_expired_after_in_seconds;
    }

    @Nullable
    public final Date getSms_sent_at() {
        return this.sms_sent_at;
    }

    /**
     * Maps a null surname to an empty string. An empty surname passes through unchanged, and a
     * missing user throws.
     */
    @NotNull
    public final String getSurname() {
        String surname;
        User user = this.user;
        Intrinsics.checkNotNull(user);
        if (user.getSurname() == null) {
            surname = "";
        } else {
            User currentUser = this.user;
            Intrinsics.checkNotNull(currentUser);
            surname = currentUser.getSurname();
        }
        Intrinsics.checkNotNull(surname);
        return surname;
    }

    @Nullable
    public final String getToken() {
        return this.token;
    }

    @Nullable
    public final User getUser() {
        return this.user;
    }

    /**
     * Throws when no user is set.
     */
    @NotNull
    public final String getUserId() {
        User user = this.user;
        Intrinsics.checkNotNull(user);
        return user.getId();
    }

    /**
     * Compares ids only. It returns false for a null argument and true when both ids are equal,
     * including when both are null. It calls getUserId, so it throws when this object has no user.
     */
    public final boolean isEqual(@Nullable User user) {
        if (user == null) {
            return false;
        }
        return Intrinsics.areEqual(getUserId(), user.getId());
    }

    /**
     * A null context makes this a no-op. User fields are written only when a user is set, and a
     * null field value is passed to putString as null, which the platform treats as removing the
     * key. The token is written only when it is not null, so a null token leaves any stored token
     * in place. commit writes synchronously.
     */
    public final void save(@Nullable Context context) {
        if (context != null) {
            // Mode 0 is the platform's private mode, so only this app can read the file.
            @SuppressLint("WrongConstant") SharedPreferences.Editor editor = context.getSharedPreferences(K_USER_SHARED_PREFS, 0).edit();
            User user = getUser();
            if (user != null) {
                editor.putString(K_USER_ID, user.getId());
                editor.putString(K_PHOTO_URL, user.getPhoto_url());
                editor.putString(K_LAST_BLOOD_DONATED_AT, user.getLast_blood_donated_at());
                String bloodGroupKey = K_BLOOD_GROUP;
                BloodGroup blood_group = user.getBlood_group();
                // Stores the display label, such as A+, which get later passes to
                // BloodGroup.fromValue.
                editor.putString(bloodGroupKey, blood_group == null ? null : blood_group.value());
                String genderKey = K_GENDER;
                Gender gender = user.getGender();
                // Stores the constant name, such as Male, and not the serialized code, because get
                // restores it with Gender.valueOf.
                editor.putString(genderKey, gender == null ? null : gender.name());
                editor.putString(K_FIRST_NAME, user.getFirst_name());
                editor.putString(K_SURNAME, user.getSurname());
                editor.putString(K_NICKNAME, user.getNickname());
                editor.putString(K_MOBILE_NO, user.getMobile());
            }
            if (getToken() != null) {
                editor.putString(K_TOKEN, getToken());
            }
            editor.commit();
        }
    }

    public final void setOtc_expired_after_in_seconds(@Nullable Integer otc_expired_after_in_seconds) {
        this.otc_expired_after_in_seconds = otc_expired_after_in_seconds;
    }

    public final void setSms_sent_at(@Nullable Date sms_sent_at) {
        this.sms_sent_at = sms_sent_at;
    }

    public final void setUser(@Nullable User user) {
        this.user = user;
    }

    public static final class CompanionObject {
        private CompanionObject() {
        }

        public CompanionObject(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Removes every key in the user file and applies the change asynchronously. A null context
         * does nothing, and UserPrefs objects already in memory keep their values.
         */
        @SuppressLint("WrongConstant")
        public final void clear(@Nullable Context context) {
            SharedPreferences sharedPreferences;
            SharedPreferences.Editor editor = null;
            if (context == null) {
                sharedPreferences = null;
            } else {
                sharedPreferences = context.getSharedPreferences(UserPrefs.K_USER_SHARED_PREFS, 0);
            }
            if (sharedPreferences != null) {
                editor = sharedPreferences.edit();
            }
            if (editor != null) {
                SharedPreferences.Editor clear = editor.clear();
                if (clear != null) {
                    clear.apply();
                }
            }
        }

        /**
         * Builds a fresh UserPrefs on each call, so changes to a returned object reach the file
         * only through save. Missing text fields default to an empty string, except the id, which
         * defaults to null. Blood group and gender are set only when they are stored. Any
         * exception is printed and gives null; for example, an unknown gender name makes valueOf
         * throw.
         */
        @SuppressLint("WrongConstant")
        @Nullable
        public final UserPrefs get(@Nullable Context context) {
            if (context == null) {
                return null;
            }
            try {
                SharedPreferences sharedPreferences = context.getSharedPreferences(UserPrefs.K_USER_SHARED_PREFS, 0);
                UserPrefs userPrefs = new UserPrefs();
                User user = new User();
                user.setId(sharedPreferences.getString(UserPrefs.K_USER_ID, null));
                user.setPhoto_url(sharedPreferences.getString(UserPrefs.K_PHOTO_URL, ""));
                user.setFirst_name(sharedPreferences.getString(UserPrefs.K_FIRST_NAME, ""));
                user.setSurname(sharedPreferences.getString(UserPrefs.K_SURNAME, ""));
                user.setNickname(sharedPreferences.getString(UserPrefs.K_NICKNAME, ""));
                // fromValue may return null, which leaves the blood group unset.
                String bloodGroupValue = sharedPreferences.getString(UserPrefs.K_BLOOD_GROUP, null);
                if (bloodGroupValue != null) {
                    user.setBlood_group(BloodGroup.Companion.fromValue(bloodGroupValue));
                }
                user.setLast_blood_donated_at(sharedPreferences.getString(UserPrefs.K_LAST_BLOOD_DONATED_AT, ""));
                String genderValue = sharedPreferences.getString(UserPrefs.K_GENDER, null);
                if (genderValue != null) {
                    user.setGender(Gender.valueOf(genderValue));
                }
                user.setMobile(sharedPreferences.getString(UserPrefs.K_MOBILE_NO, ""));
                sharedPreferences.getString(UserPrefs.K_ROLES, "");
                new Gson();
                new TypeToken<ArrayList<Role>>() {
                }.getType();
                // A missing token comes back as an empty string, not null, and isLogin treats that
                // as logged out.
                String token = sharedPreferences.getString(UserPrefs.K_TOKEN, "");
                userPrefs.setUser(user);
                userPrefs.token = token;
                return userPrefs;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Reads the whole file through get and returns true only for a non-empty token. A null
         * context, a failed read or an empty token all give false.
         */
        public final boolean isLogin(@Nullable Context context) {
            if (context == null) {
                return false;
            }
            try {
                UserPrefs prefs = UserPrefs.Companion.get(context);
                return !TextUtils.isEmpty(prefs == null ? null : prefs.getToken());
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
