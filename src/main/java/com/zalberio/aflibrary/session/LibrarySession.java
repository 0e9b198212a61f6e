/*
 * Holds process-wide session state: the selected library, the current member, and role lists for
 * the library and the user. All of it sits in static fields reached through the single Companion
 * instance. Setters must run before the permission checks, which read that state and also show or
 * hide a given view to match the result. Every field is null until its setter runs.
 */
package com.zalberio.aflibrary.session;

import android.content.Context;
import android.view.View;

import com.zalberio.afcommonlibrary.models.PermissionUtil;
import com.zalberio.afcommonlibrary.models.Role;
import com.zalberio.afcommonlibrary.models.UserPrefs;
import com.zalberio.aflibrary.auth.models.AccessPermission;
import com.zalberio.aflibrary.library.models.LibraryMember;
import com.zalberio.aflibrary.models.Library;
import com.zalberio.aflibrary.views.helpers.AccessChecker;

import java.util.List;
import java.util.Objects;

public final class LibrarySession {
    /**
     * Static, so the value is shared by every caller in the process and survives fragment and
     * activity changes until replaced.
     */
    static private List<Role> libraryRoles;

    static private LibraryMember currentMember;

    static private Library currentLibrary;

    static private List<Role> userRoles;

    static public final class CompanionObject {
        private CompanionObject() {

        }

        public List<Role> getLibraryRoles() {
            return libraryRoles;
        }

        public LibraryMember getMember() {
            return currentMember;
        }

        public Library getLibrary() {
            return currentLibrary;
        }

        public List<Role> getUserRoles() {
            return userRoles;
        }

        // Library roles only count when the current member belongs to the given library.
        public boolean checkLibraryPermission(Library library, AccessPermission accessPermission, View view) {
            // The result stays false unless every condition below holds.
            boolean hasPermission = false;

            // The permission name is the enum's toString. The roles checked are the library roles,
            // not the user roles.
            if (library != null
                    && getLibraryRoles() != null
                    && Objects.equals(library.getId(), getMember() == null ? null : getMember().getLibrary_id())
                    && PermissionUtil.INSTANCE.hasPermission(getLibraryRoles(), accessPermission.toString())) {
                hasPermission = true;
            }

            // A null view skips the visibility change. A denied check uses GONE, so the view takes
            // no layout space.
            if (view != null) {
                view.setVisibility(hasPermission ? View.VISIBLE : View.GONE);
            }

            return hasPermission;
        }

        public boolean hasNamedPermission(Context context, String name, View view) {

            // Without a logged-in user, the method returns false and leaves the view untouched.
            UserPrefs userPrefs = UserPrefs.Companion.get(context);

            if (userPrefs == null || userPrefs.getUser() == null) {
                return false;
            }

            return AccessChecker.setVisibilityByPermission(name, view);
        }

        public boolean checkPermission(AccessPermission permission, View view) {
            // This check uses account-wide user roles and ignores library membership, unlike
            // checkLibraryPermission.
            boolean hasPermission = PermissionUtil.INSTANCE.hasPermission(getUserRoles(), permission.toString());

            if (view != null) {
                int visibility = hasPermission ? View.VISIBLE : View.GONE;
                view.setVisibility(visibility);
            }

            return hasPermission;
        }

        /**
         * The list reference is stored as given, so later changes to that list show up in checks.
         */
        public void setLibraryRoles(List<Role> roles) {
            libraryRoles = roles;
        }

        public void setMember(LibraryMember member) {
            currentMember = member;
        }

        public void setLibrary(Library library) {
            currentLibrary = library;
        }

        public void setUserRoles(List<Role> roles) {
            userRoles = roles;
        }
    }
    /**
     * The only instance, since the constructor is private, and every caller reads the same static
     * state through it.
     */
    static public final CompanionObject Companion = new CompanionObject();
}
