/*
 * Carries a username and a one-time-code type name for a code-based login. isValid checks them in
 * order and sends the first problem it finds to an optional error callback as a localized message.
 */
package com.zalberio.aflibrary.auth.models;

import android.content.Context;

import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.util.ErrorCallback;
import com.zalberio.aflibrary.ResourceIdGroupTwo;

import kotlin.jvm.internal.Intrinsics;

public final class LoginWithOtcModel {
    private String otc_type_name;
    private String username;

    public final String getOtc_type_name() {
        return this.otc_type_name;
    }

    public final String getUsername() {
        return this.username;
    }

    public boolean isValid(Context context, ErrorCallback errorCallback) {
        // The username is only checked once it has been set
        if (this.username != null) {
            CharSequence username = getUsername();
            // The username is known to be non-null here, so this test fails only for an empty
            // string. For example, username "" gives the mobile_or_email_required message and
            // returns false.
            if (username == null || username.length() == 0) {
                if (errorCallback != null) {
                    Intrinsics.checkNotNull(context);
                    String string = context.getString(ResourceIdGroupTwo.mobile_or_email_required);
                    errorCallback.onError(new ErrorResponse(string, null, null));
                }
                return false;
            }
        }
        // A null username skips straight to this check, so a model with only otc_type_name set and
        // non-empty is valid.
        CharSequence otcTypeName = this.otc_type_name;
        if (otcTypeName != null && otcTypeName.length() != 0) {
            return true;
        }
        // Reached when the type name is null or empty. As elsewhere in this method, context is
        // required only when a callback is present.
        if (errorCallback != null) {
            Intrinsics.checkNotNull(context);
            String string = context.getString(ResourceIdGroupTwo.otc_type_required);
            errorCallback.onError(new ErrorResponse(string, null, null));
        }
        return false;
    }

    public final void setOtc_type_name(String otc_type_name) {
        this.otc_type_name = otc_type_name;
    }

    public final void setUsername(String username) {
        this.username = username;
    }
}
