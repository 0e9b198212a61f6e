/*
 * Fetches the current user's roles in one library, stores them in LibrarySession, and then reports
 * them to an optional callback. The overload without a callback only refreshes the session copy of
 * the roles.
 */
package com.zalberio.aflibrary.library.members;

import android.content.Context;

import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.models.Role;
import com.zalberio.afcommonlibrary.request.BaseApiClient;
import com.zalberio.afcommonlibrary.util.UrlBuilder;
import com.zalberio.aflibrary.session.LibrarySession;
import com.zalberio.aflibrary.util.JsonParsers;

import java.util.ArrayList;
import java.util.List;

public final class MemberRoleApi extends BaseApiClient {

    public MemberRoleApi(Context context) {
        super(context);
    }

    public final void getMyRoles(String libraryId, DataCallback<List<Role>> callback) {
        final String urlString = "libraries/" + libraryId + "/members/my-roles";

        // Unlike the other clients, which pass relative paths, this call builds the full API URL
        // first with UrlBuilder.
        requestPagingData(
                UrlBuilder.instance.buildApiUrl(context, urlString),
                (data, err) -> {
                    // A null body with no error still reports failure, so onError can receive a
                    // null error here.
                    if (err != null || data == null) {
                        if (callback != null)
                            callback.onError(err);
                        return;
                    }
                    try {
                        ArrayList list = JsonParsers.instance.fromWrappers(data.getData());
                        ArrayList<Role> roleList = (list instanceof ArrayList) ? (ArrayList<Role>) list : null;
                        // The session is updated before the callback runs, so the callback can
                        // already read the new roles; this happens even when there is no callback.
                        LibrarySession.Companion.setLibraryRoles(roleList);

                        if(callback != null)
                            callback.onDataResponse(roleList, null);

                    } catch (Exception ex) {
                        // If parsing throws, the session is left unchanged and the callback is not
                        // called.
                        ex.printStackTrace();
                    }
                }
        );

    }

    /**
     * Used when only the session needs refreshing and no caller waits for the result.
     */
    public final void getMyRoles(String libraryId) {
        getMyRoles(libraryId, null);
    }

}
