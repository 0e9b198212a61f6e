/*
 * Decides whether a view stays visible for a permission in a library. With a member in
 * LibrarySession, the session's checkLibraryPermission gives the answer; otherwise the view is set
 * to GONE and false is returned.
 */
package com.zalberio.aflibrary.library;

import android.view.View;

import com.zalberio.aflibrary.auth.models.AccessPermission;
import com.zalberio.aflibrary.models.Library;
import com.zalberio.aflibrary.session.LibrarySession;

public final class LibraryPermissions {
    public static final boolean applyPermission(Library library, AccessPermission accessPermission, View view) {
        return applyPermissionChecked(library, accessPermission, view);
    }
    private static final boolean applyPermissionChecked(Library library, AccessPermission what, View view) {
        LibrarySession.CompanionObject companion = LibrarySession.Companion;
        if (companion.getMember() != null) {
            // The view is passed along, so in this branch any change to its visibility is left to
            // the session.
            return companion.checkLibraryPermission(library, what, view);
        }

        // Without a current member the view is hidden
        view.setVisibility(View.GONE);
        return false;
    }
}
