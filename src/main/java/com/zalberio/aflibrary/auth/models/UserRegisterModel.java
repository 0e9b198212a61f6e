/*
 * Carries the fields of a user registration and validates them before they are used. isValid
 * applies a fixed sequence of rules and stops at the first failure, sending one localized error
 * through the optional callback. The mobile and email format checks are handed to MobileVerifier
 * and EmailVerifier, which receive the callback themselves. address, surname and
 * created_by_library_id are stored and exposed but never validated.
 */
package com.zalberio.aflibrary.auth.models;

import android.content.Context;
import android.text.TextUtils;

import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.models.Gender;
import com.zalberio.afcommonlibrary.util.EmailVerifier;
import com.zalberio.afcommonlibrary.util.ErrorCallback;
import com.zalberio.afcommonlibrary.util.MobileVerifier;
import com.zalberio.aflibrary.ResourceIdGroupTwo;

import kotlin.jvm.internal.Intrinsics;

public final class UserRegisterModel {
    private String address;
    private String created_by_library_id;
    private String dob;
    private String email;
    private String first_name;
    private Gender gender;
    private String mobile;
    private String password;
    private String surname;

    public final String getAddress() {
        return this.address;
    }

    public final String getCreated_by_library_id() {
        return this.created_by_library_id;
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

    public final Gender getGender() {
        return this.gender;
    }

    public final String getMobile() {
        return this.mobile;
    }

    public final String getPassword() {
        return this.password;
    }

    public final String getSurname() {
        return this.surname;
    }

    /**
     * Rules, in order: first name, then at least one of mobile or email, then the format of
     * whichever is present, then password, gender and date of birth.
     */
    public boolean isValid(Context context, ErrorCallback errorCallback) {
        // Fails only when the name is null or exactly "". A name made only of spaces, such as " ",
        // is non-empty and passes.
        String firstName = this.first_name;
        if (firstName == null || Intrinsics.areEqual(firstName, "")) {
            if (errorCallback != null) {
                Intrinsics.checkNotNull(context);
                String string = context.getString(ResourceIdGroupTwo.first_name_required);
                errorCallback.onError(new ErrorResponse(string, null, null));
            }
            return false;
        } else if (TextUtils.isEmpty(this.mobile) && TextUtils.isEmpty(this.email)) {
            if (errorCallback != null) {
                Intrinsics.checkNotNull(context);
                String string = context.getString(ResourceIdGroupTwo.mobile_or_email_required);
                errorCallback.onError(new ErrorResponse(string, null, null));
            }
            return false;
        } else if (!TextUtils.isEmpty(this.mobile)) {
            // A valid mobile goes on to the password, gender and birth-date checks below.
            MobileVerifier mobileVerifier = MobileVerifier.INSTANCE;
            String mobile = this.mobile;
            Intrinsics.checkNotNull(mobile);
            // An email given together with a mobile is not format-checked, because this branch
            // takes precedence. validateMobile gets the callback directly, so a false result
            // returns here without a second message.
            if (!mobileVerifier.validateMobile(context, errorCallback, mobile)) return false;
        } else if (!TextUtils.isEmpty(this.email)) {
            // Here only email is present; a valid one goes on to the checks below.
            EmailVerifier emailVerifier = EmailVerifier.INSTANCE;
            String email = this.email;
            Intrinsics.checkNotNull(email);
            // Context is null-checked here even when there is no callback, unlike the
            // required-field checks. So an email-only registration needs a non-null context.
            Intrinsics.checkNotNull(context);
            // EmailVerifier reports its own error through errorCallback, so a false result returns
            // here without a second message.
            if (!emailVerifier.validateEmail(email, context, errorCallback)) return false;
        }
        {
            String password = this.password;
            // The password must be non-null and not exactly "". No length or content rule is
            // applied.
            if (password == null || Intrinsics.areEqual(password, "")) {
                if (errorCallback != null) {
                    Intrinsics.checkNotNull(context);
                    String string = context.getString(ResourceIdGroupTwo.password_required);
                    errorCallback.onError(new ErrorResponse(string, null, null));
                }
                return false;
            } else if (this.gender == null) {
                if (errorCallback != null) {
                    Intrinsics.checkNotNull(context);
                    String string = context.getString(ResourceIdGroupTwo.gender_required);
                    errorCallback.onError(new ErrorResponse(string, null, null));
                }
                return false;
            } else {
                String dob = this.dob;
                // A missing date of birth reports the generic required_field_missing message. The
                // dob string's format is not checked.
                if (dob == null || Intrinsics.areEqual(dob, "")) {
                    if (errorCallback != null) {
                        Intrinsics.checkNotNull(context);
                        String string = context.getString(ResourceIdGroupTwo.required_field_missing);
                        errorCallback.onError(new ErrorResponse(string, null, null));
                    }
                    return false;
                }
                // Reached only after every rule has passed. For example: first name "A", a mobile
                // accepted by MobileVerifier, a password, a gender and a dob all set.
                return true;
            }
        }
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final void setCreated_by_library_id(String created_by_library_id) {
        this.created_by_library_id = created_by_library_id;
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

    public final void setGender(Gender gender) {
        this.gender = gender;
    }

    public final void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final void setSurname(String surname) {
        this.surname = surname;
    }
}
