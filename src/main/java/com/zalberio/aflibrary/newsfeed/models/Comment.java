/*
 * Holds one comment as plain data: its text, creation time, id, a page of likes, a single separate
 * Like and the author User. Every accessor reads or writes a field directly with no checks, so any
 * field may be null. Post reaches these objects through CommentListPaging, and Java serialization
 * of a Post walks into them.
 */
package com.zalberio.aflibrary.newsfeed.models;

import com.zalberio.afcommonlibrary.models.User;

import java.io.Serializable;
import java.util.Date;

public final class Comment implements Serializable {
    private String body;
    private Date created_at;
    private String id;
    private LikeListPaging likes_data;
    /**
     * A single Like kept apart from the likes_data page. Its getter returns null until a Like is
     * set.
     */
    private Like my_like;
    private User user;

    public final String getBody() {
        return this.body;
    }

    public final Date getCreated_at() {
        return this.created_at;
    }

    public final String getId() {
        return this.id;
    }

    public final LikeListPaging getLikes_data() {
        return this.likes_data;
    }

    public final Like getMy_like() {
        return this.my_like;
    }

    public final User getUser() {
        return this.user;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setLikes_data(LikeListPaging likes_data) {
        this.likes_data = likes_data;
    }

    public final void setMy_like(Like my_like) {
        this.my_like = my_like;
    }

    public final void setUser(User user) {
        this.user = user;
    }
}
