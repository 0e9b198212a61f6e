/*
 * Holds the username and password for a login request. isValid checks that both are non-empty
 * before the model is used, and reports the first missing one as a localized error through an
 * optional callback.
 */
package com.zalberio.aflibrary.auth.models;

import android.content.Context;
import android.text.TextUtils;

import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.util.ErrorCallback;
import com.zalberio.aflibrary.ResourceIdGroupTwo;

import kotlin.jvm.internal.Intrinsics;

public final class LoginRequestModel {
    private String password;
    private String username;

    public final String getPassword() {
        return this.password;
    }

    public final String getUsername() {
        return this.username;
    }

    /**
     * The username is checked before the password, so when both are empty only the username
     * message is sent. TextUtils.isEmpty treats null and "" alike. When a callback is given,
     * context must be non-null or checkNotNull throws; with a null callback, context is never
     * read.
     */
    public boolean isValid(Context context, ErrorCallback errorCallback) {
        if (TextUtils.isEmpty(this.username)) {
            if (errorCallback != null) {
                Intrinsics.checkNotNull(context);
                String string = context.getString(ResourceIdGroupTwo.username_required);
                errorCallback.onError(new ErrorResponse(string, null, null));
            }
            return false;
        } else if (!TextUtils.isEmpty(this.password)) {
            return true;
        } else {
            if (errorCallback != null) {
                Intrinsics.checkNotNull(context);
                String string = context.getString(ResourceIdGroupTwo.password_required);
                errorCallback.onError(new ErrorResponse(string, null, null));
            }
            return false;
        }
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final void setUsername(String username) {
        this.username = username;
    }
}
