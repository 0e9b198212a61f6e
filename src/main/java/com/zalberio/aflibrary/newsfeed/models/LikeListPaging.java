/*
 * Holds one page of Like objects with its PagingLinks and PagingMeta, in the same layout as
 * CommentListPaging. Comment and Post each hold one as likes_data. The setters replace the stored
 * references, and nothing here merges pages.
 */
package com.zalberio.aflibrary.newsfeed.models;

import com.zalberio.afcommonlibrary.api.models.PagingLinks;
import com.zalberio.afcommonlibrary.api.models.PagingMeta;

import java.io.Serializable;
import java.util.ArrayList;

public final class LikeListPaging implements Serializable {
    private ArrayList<Like> data;
    private PagingLinks links;
    private PagingMeta meta;

    public final ArrayList<Like> getData() {
        return this.data;
    }

    public final PagingLinks getLinks() {
        return this.links;
    }

    public final PagingMeta getMeta() {
        return this.meta;
    }

    public final void setData(ArrayList<Like> data) {
        this.data = data;
    }

    public final void setLinks(PagingLinks links) {
        this.links = links;
    }

    public final void setMeta(PagingMeta meta) {
        this.meta = meta;
    }
}
