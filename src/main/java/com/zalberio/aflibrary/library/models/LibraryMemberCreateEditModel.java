/*
 * Carries the fields sent when a library member is created or edited, and is filled for an
 * existing member by LibraryMember.getModel. Each related id is paired with an optional full
 * object (user, library, member type). The role objects of LibraryMember are replaced by a plain
 * list of role ids. Every field is set and read through independent accessors, with no validation
 * or syncing between them.
 */
package com.zalberio.aflibrary.library.models;

import com.zalberio.afcommonlibrary.models.User;
import com.zalberio.aflibrary.library.membertype.models.LibraryMemberType;
import com.zalberio.aflibrary.models.Library;

import java.io.Serializable;
import java.util.List;

public final class LibraryMemberCreateEditModel implements Serializable {

    /**
     * getModel never sets this, so a model built from an existing member keeps a null id until a
     * caller assigns one.
     */
    private String id;
    private String user_id;
    /**
     * Nothing here keeps user, library or member_type consistent with their id fields, and
     * getModel fills only the ids.
     */
    private User user;
    private String library_id;
    private Library library;
    private String member_type_id;
    private LibraryMemberType member_type;
    private String member_code;
    /**
     * Copied unchanged from LibraryMember, so these stay strings in whatever format the member
     * held.
     */
    private String member_from;
    private String member_to;
    private String member_request_id;
    /**
     * Null when built from a member with no roles; getModel never supplies an empty list in that
     * case.
     */
    private List<String> role_ids;
    private String remarks;

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getUser_id() {
        return user_id;
    }

    public final void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public final String getLibrary_id() {
        return library_id;
    }

    public final void setLibrary_id(String library_id) {
        this.library_id = library_id;
    }

    public final String getMember_type_id() {
        return member_type_id;
    }

    public final void setMember_type_id(String member_type_id) {
        this.member_type_id = member_type_id;
    }

    public final String getMember_code() {
        return member_code;
    }

    public final void setMember_code(String member_code) {
        this.member_code = member_code;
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

    public final User getUser() {
        return user;
    }

    public final void setUser(User user) {
        this.user = user;
    }

    public final Library getLibrary() {
        return library;
    }

    public final void setLibrary(Library library) {
        this.library = library;
    }

    public final LibraryMemberType getMember_type() {
        return member_type;
    }

    public final void setMember_type(LibraryMemberType member_type) {
        this.member_type = member_type;
    }

    public final List<String> getRole_ids() {
        return role_ids;
    }

    public final void setRole_ids(List<String> role_ids) {
        // Stores the given list reference itself, so later changes to the caller's list show up
        // here.
        this.role_ids = role_ids;
    }

    public final String getRemarks() {
        return remarks;
    }

    public final void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
