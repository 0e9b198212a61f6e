/*
 * Holds one post as serializable data: title, body, image URL, author, creation time, a single
 * separate Like, and a page each of likes and comments. Every accessor reads or writes its field
 * directly with no validation, so callers must handle null in any field. PostImagePreviewActivity
 * receives a Post as an intent extra keyed by Post.class.getName() and reads only image_url from
 * it.
 */
package com.zalberio.aflibrary.newsfeed.models;

import com.zalberio.afcommonlibrary.models.User;

import java.io.Serializable;
import java.util.Date;

public final class Post implements Serializable {
    private String body;
    /**
     * The comment page is nested in the post, so serializing a Post also serializes every Comment
     * in it, along with each comment's own likes page.
     */
    private CommentListPaging comments_data;
    private Date created_at;
    private String id;
    /**
     * PostImagePreviewActivity passes this value unchanged to loadImageUrl.
     */
    private String image_url;
    private LikeListPaging likes_data;
    private Like my_like;
    private String title;
    private User user;

    public final String getBody() {
        return this.body;
    }

    public final CommentListPaging getComments_data() {
        return this.comments_data;
    }

    public final Date getCreated_at() {
        return this.created_at;
    }

    public final String getId() {
        return this.id;
    }

    public final String getImage_url() {
        return this.image_url;
    }

    public final LikeListPaging getLikes_data() {
        return this.likes_data;
    }

    public final Like getMy_like() {
        return this.my_like;
    }

    public final String getTitle() {
        return this.title;
    }

    public final User getUser() {
        return this.user;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final void setComments_data(CommentListPaging comments_data) {
        this.comments_data = comments_data;
    }

    public final void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public final void setLikes_data(LikeListPaging likes_data) {
        this.likes_data = likes_data;
    }

    public final void setMy_like(Like my_like) {
        this.my_like = my_like;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setUser(User user) {
        this.user = user;
    }
}
