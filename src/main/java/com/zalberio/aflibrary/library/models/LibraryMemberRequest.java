/*
 * Describes one request to join a library: who asked, for which member type, in which library and
 * when. The type id and library id sit beside the nested member type object. requested_at is a
 * Date here, while LibraryMember keeps its dates as strings.
 */
package com.zalberio.aflibrary.library.models;

import com.zalberio.afcommonlibrary.models.User;
import com.zalberio.aflibrary.library.membertype.models.LibraryMemberType;

import java.io.Serializable;
import java.util.Date;

public final class LibraryMemberRequest implements Serializable {

    private String id;
    private User user;
    private LibraryMemberType member_type;
    /**
     * Has a getter and no setter, so no method of this class assigns it.
     */
    private Date requested_at;

    private String member_type_id;
    private String library_id;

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

    public final LibraryMemberType getMember_type() {
        return member_type;
    }

    public final void setMember_type(LibraryMemberType member_type) {
        this.member_type = member_type;
    }

    public final Date getRequested_at() {
        return requested_at;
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
}
