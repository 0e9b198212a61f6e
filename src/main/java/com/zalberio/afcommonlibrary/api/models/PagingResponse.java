/*
 * Holds one page of a paged API result: its items, paging metadata and links.
 */
package com.zalberio.afcommonlibrary.api.models;

import java.io.Serializable;
import java.util.List;

public final class PagingResponse<T> implements Serializable {

    private PagingMeta meta;
    private PagingLinks links;
    private List<? extends T> data;

    /**
     * Returns the stored list itself, not a copy, cast unchecked from the wildcard type to
     * List<T>.
     */
    public final List<T> getData() {
        return (List<T>) data;
    }

    public final PagingLinks getLinks() {
        return links;
    }

    public final PagingMeta getMeta() {
        return meta;
    }

    public final void setData(final List<? extends T> set) {
        data = set;
    }

    public final void setLinks(final PagingLinks links) {
        this.links = links;
    }

    public final void setMeta(final PagingMeta meta) {
        this.meta = meta;
    }

}
