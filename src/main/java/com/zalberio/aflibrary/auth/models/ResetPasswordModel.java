/*
 * Collects a username, a new password and its confirmation for a password reset. isValid runs its
 * checks in a fixed order and stops at the first failure. Each failure sends one localized message
 * through the optional callback and returns false; true is returned only when every check passes.
 */
package com.zalberio.aflibrary.auth.models;

import android.content.Context;

import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.util.ErrorCallback;
import com.zalberio.aflibrary.ResourceIdGroupTwo;

import kotlin.jvm.internal.Intrinsics;

public final class ResetPasswordModel {
    private String confirm_new_password;
    private String new_password;
    private String username;

    public final String getConfirm_new_password() {
        return this.confirm_new_password;
    }

    public final String getNew_password() {
        return this.new_password;
    }

    public final String getUsername() {
        return this.username;
    }

    /**
     * The checks run in this order: username, new password, confirmation, then equality. So a
     * blank confirmation reports confirm_password_required rather than a mismatch. Context must be
     * non-null whenever a callback is supplied.
     */
    public boolean isValid(Context context, ErrorCallback errorCallback) {
        // The username is only checked once it has been set
        if (this.username != null) {
            CharSequence username = getUsername();
            // The username is non-null at this point, so only an empty string fails, and it gives
            // the generic required_field_missing message.
            if (username == null || username.length() == 0) {
                if (errorCallback != null) {
                    Intrinsics.checkNotNull(context);
                    String string = context.getString(ResourceIdGroupTwo.required_field_missing);
                    errorCallback.onError(new ErrorResponse(string, null, null));
                }
                return false;
            }
        }
        // A null username is accepted, so for a reset without one, validation effectively starts
        // here.
        CharSequence newPassword = this.new_password;
        if (newPassword == null || newPassword.length() == 0) {
            if (errorCallback != null) {
                Intrinsics.checkNotNull(context);
                String string = context.getString(ResourceIdGroupTwo.new_password_required);
                errorCallback.onError(new ErrorResponse(string, null, null));
            }
            return false;
        }
        CharSequence confirmNewPassword = this.confirm_new_password;
        if (confirmNewPassword == null || confirmNewPassword.length() == 0) {
            if (errorCallback != null) {
                Intrinsics.checkNotNull(context);
                String string = context.getString(ResourceIdGroupTwo.confirm_password_required);
                errorCallback.onError(new ErrorResponse(string, null, null));
            }
            return false;
        }
        // Both values are non-empty at this point. areEqual compares their contents, so "abc1"
        // against "abc2" fails with password_mismatch, while two equal strings built separately
        // pass.
        if (!Intrinsics.areEqual(this.new_password, this.confirm_new_password)) {
            if (errorCallback != null) {
                Intrinsics.checkNotNull(context);
                String string = context.getString(ResourceIdGroupTwo.password_mismatch);
                errorCallback.onError(new ErrorResponse(string, null, null));
            }
            return false;
        }
        return true;
    }

    public final void setConfirm_new_password(String confirm_new_password) {
        this.confirm_new_password = confirm_new_password;
    }

    public final void setNew_password(String new_password) {
        this.new_password = new_password;
    }

    public final void setUsername(String username) {
        this.username = username;
    }
}
