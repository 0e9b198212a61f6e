/*
 * Loads the signed-in user's roles while a WaitingDialog is shown on the client's context.
 * getRoles builds an absolute URL for "users/my-roles" with UrlBuilder and calls
 * requestPagingData. handleRolesResponse converts the returned page into Role objects, stores them
 * in the session, and only after that informs the optional callback. Because the dialog is
 * dismissed in a finally block, it closes on success, on an error, on an early return and when
 * conversion throws.
 */
package com.zalberio.aflibrary.ui.http;

import android.content.Context;

import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.api.models.PagingResponse;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.models.Role;
import com.zalberio.afcommonlibrary.request.BaseApiClient;
import com.zalberio.afcommonlibrary.util.WaitingDialog;
import com.zalberio.afcommonlibrary.util.UrlBuilder;
import com.zalberio.aflibrary.session.LibrarySession;
import com.zalberio.aflibrary.util.JsonParsers;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the current user's roles and stores them in LibrarySession.Companion.
 */
public final class UserRoleApi extends BaseApiClient {
    public UserRoleApi(Context context) {
        super(context);
    }

    /**
     * Bit 1 of mask i means the callback was left out. The roles are still fetched and stored in
     * the session, but no one is notified.
     */
    public static /* synthetic */ void getRoles$default(UserRoleApi userRoleApi, DataCallback dataCallback, int i,
                                                       Object obj) {
        if ((i & 1) != 0) {
            dataCallback = null;
        }
        userRoleApi.getRoles(dataCallback);
    }

    private static final void handleRolesResponse(
            DataCallback<List<Role>> dataCallback,
            WaitingDialog wait,
            PagingResponse responseObject,
            ErrorResponse error
    ) {
        Intrinsics.checkNotNullParameter(wait, "$wait");
        try {
            // A missing response without any error also goes to onError, which in that case
            // receives null.
            if (error != null || responseObject == null) {
                if (dataCallback != null) {
                    dataCallback.onError(error);
                }
                return;
            }
            ArrayList convertList = JsonParsers.instance.fromWrappers(responseObject.getData());
            // A converted value that is not an ArrayList becomes null, and that null is what gets
            // stored and passed to the callback.
            if (!(convertList instanceof ArrayList)) {
                convertList = null;
            }

            // The session is updated before the callback runs, so code in the callback already
            // sees the new roles.
            LibrarySession.Companion.setUserRoles(convertList);

            if (dataCallback != null) {
                dataCallback.onDataResponse(convertList, null);
            }

        } catch (Exception e) {
            // On a conversion exception the trace is printed and the callback is not called, while
            // finally still dismisses the dialog.
            e.printStackTrace();
        } finally {
            wait.dismiss();
        }
    }



    public final void getRoles(DataCallback<List<Role>> dataCallback) {
        Intrinsics.checkNotNullExpressionValue(this.context, "context");
        // requestPagingData takes this full URL directly, not a PagingLinks object.
        String url = UrlBuilder.instance.buildApiUrl(this.context, "users/my-roles");

        WaitingDialog.ProgressHelperCompanion companion = WaitingDialog.companion;
        Context context = this.context;
        Intrinsics.checkNotNullExpressionValue(context, "context");
        // The dialog is shown before the request starts and is captured by the lambda so the
        // handler can dismiss it.
        WaitingDialog wait = companion.show(context);

        requestPagingData(
                url,
                (responseObject, error) -> handleRolesResponse(dataCallback, wait, responseObject, error)
        );
    }
}
