/*
 * Holds one library membership: its ids, member code and date range, the related user, library,
 * member type and roles, and two book counts. Besides plain accessors, it derives display values
 * from these fields: a prefixed code, a date range string, a QR bitmap and a short label. It also
 * converts itself into a LibraryMemberCreateEditModel for create or edit requests, passing roles
 * on as ids only.
 */
package com.zalberio.aflibrary.library.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zalberio.afcommonlibrary.models.Role;
import com.zalberio.afcommonlibrary.models.User;
import com.zalberio.afcommonlibrary.util.DateUtils;
import com.zalberio.afcommonlibrary.util.QrCodeGenerator;
import com.zalberio.aflibrary.library.membertype.models.LibraryMemberType;
import com.zalberio.aflibrary.models.Library;

import java.io.Serializable;
import java.util.ArrayList;

public final class LibraryMember implements Serializable {

    private String id;
    private String user_id;
    private String library_id;
    private String member_type_id;
    private String member_code;

    /**
     * Dates are kept as strings, not Date objects; getMemberDateRange hands them over together
     * with the yyyy-MM-dd pattern.
     */
    private String member_from;
    private String member_to;
    private String member_request_id;
    private String remarks;

    // relational items
    private LibraryMemberType member_type;
    private Library library;
    private User user;
    private ArrayList<Role> roles;

    /**
     * Only getters exist for the two counts, so no method of this class changes them.
     */
    private int total_reading_books;
    private int total_has_read_books;

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final User getUser() {
        return user;
    }

    public final void setUser(User user) {
        this.user = user;
    }

    public final ArrayList<Role> getRoles() {
        return roles;
    }

    public final void setRoles(ArrayList<Role> roles) {
        this.roles = roles;
    }

    public final String getUser_id() {
        return user_id;
    }

    public final void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public final LibraryMemberType getMember_type() {
        return member_type;
    }

    public final void setMember_type(LibraryMemberType member_type) {
        this.member_type = member_type;
    }

    public final String getMember_code() {
        return member_code;
    }

    public final void setMember_code(String member_code) {
        this.member_code = member_code;
    }

    public final String getFormattedMemberCode() {
        // Concatenates whatever is stored, so code 0042 gives M-0042 and a null code gives M-null.
        return "M-" + member_code;
    }

    public final String getMember_type_id() {
        return member_type_id;
    }

    public final void setMember_type_id(String member_type_id) {
        this.member_type_id = member_type_id;
    }

    public final String getLibrary_id() {
        return library_id;
    }

    public final void setLibrary_id(String library_id) {
        this.library_id = library_id;
    }

    public final String getMember_from() {
        return member_from;
    }

    public final void setMember_from(String member_from) {
        this.member_from = member_from;
    }

    public final String getMember_to() {
        return member_to;
    }

    public final void setMember_to(String member_to) {
        this.member_to = member_to;
    }

    public final String getMember_request_id() {
        return member_request_id;
    }

    public final void setMember_request_id(String member_request_id) {
        this.member_request_id = member_request_id;
    }

    public final Library getLibrary() {
        return library;
    }

    public final void setLibrary(Library library) {
        this.library = library;
    }

    public final String getRemarks() {
        return remarks;
    }

    public final void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public final String getMemberDateRange(Context context) {
        // the last two arguments are left to their defaults (mask 24)
        return DateUtils.formatDateRange(member_from, member_to, "yyyy-MM-dd");
    }

    public final int getTotal_reading_books() {
        return total_reading_books;
    }

    public final int getTotal_has_read_books() {
        return total_has_read_books;
    }

    /**
     * Encodes the bare member_code, not the M- form from getFormattedMemberCode, into a 512 by 512
     * bitmap.
     */
    public final Bitmap getQr() {
        // width and height are left to their defaults (mask 6)
        return QrCodeGenerator.instance.generateQrCode(member_code, 512, 512);
    }

    /**
     * Builds a fresh model from the ids and scalar fields only. The member's own id and the user,
     * library and member_type objects are not copied, so the model refers to them by id alone.
     */
    public final LibraryMemberCreateEditModel getModel() {
        LibraryMemberCreateEditModel model = new LibraryMemberCreateEditModel();
        model.setUser_id(user_id);
        model.setMember_type_id(member_type_id);
        model.setLibrary_id(library_id);
        model.setMember_code(member_code);
        model.setMember_from(member_from);
        model.setMember_to(member_to);
        model.setMember_request_id(member_request_id);
        // When roles is null, the model's role_ids stays at its initial null rather than becoming
        // an empty list.
        if (this.roles != null) {
            ArrayList<Role> roles = this.roles;
            // Roles are reduced to their ids in order, presized to the role count; for example,
            // roles with ids r1 and r2 give [r1, r2].
            ArrayList<String> list = new ArrayList<String>(roles.size());
            for (Role role : roles) {
                list.add(role.getId());
            }
            model.setRole_ids(list);
        }
        model.setRemarks(remarks);
        return model;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // An empty or null code is skipped, but the separating space is still appended, as is the
        // trailing space after the name.
        if (!TextUtils.isEmpty(member_code)) {
            sb.append(member_code);
        }
        sb.append(" ");
        if (user != null) {
            User user = getUser();
            sb.append(user.getFullName());
        }
        sb.append(" ");
        // With code 17 and full name N the result is "17 N "; with neither set it is two spaces.
        String text = sb.toString();
        return text;
    }

}
