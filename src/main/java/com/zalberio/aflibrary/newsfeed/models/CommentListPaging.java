/*
 * Holds one page of comments together with the PagingLinks and PagingMeta for that page, the same
 * data/links/meta shape that GenreLoader forwards from a PagingResponse. Post keeps one as
 * comments_data, and the setters replace each reference outright.
 */
package com.zalberio.aflibrary.newsfeed.models;

import com.zalberio.afcommonlibrary.api.models.PagingLinks;
import com.zalberio.afcommonlibrary.api.models.PagingMeta;

import java.io.Serializable;
import java.util.ArrayList;

public final class CommentListPaging implements Serializable {
    private ArrayList<Comment> data;
    private PagingLinks links;
    private PagingMeta meta;

    public final ArrayList<Comment> getData() {
        return this.data;
    }

    public final PagingLinks getLinks() {
        return this.links;
    }

    public final PagingMeta getMeta() {
        return this.meta;
    }

    public final void setData(ArrayList<Comment> data) {
        this.data = data;
    }

    public final void setLinks(PagingLinks links) {
        this.links = links;
    }

    public final void setMeta(PagingMeta meta) {
        this.meta = meta;
    }
}
