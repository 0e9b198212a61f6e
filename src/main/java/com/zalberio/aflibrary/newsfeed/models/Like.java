/*
 * Holds one like as serializable data: an id, the User who gave it, and an emoji kept as an HTML
 * code string. Comment and Post each hold one of these on its own and also in their LikeListPaging
 * pages.
 */
package com.zalberio.aflibrary.newsfeed.models;

import com.zalberio.afcommonlibrary.models.User;

import java.io.Serializable;

public final class Like implements Serializable {
    private String emoji_html_code;
    private String id;
    private User user;

    public final String getEmoji_html_code() {
        return this.emoji_html_code;
    }

    public final String getId() {
        return this.id;
    }

    public final User getUser() {
        return this.user;
    }

    public final void setEmoji_html_code(String emoji_html_code) {
        this.emoji_html_code = emoji_html_code;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setUser(User user) {
        this.user = user;
    }
}
