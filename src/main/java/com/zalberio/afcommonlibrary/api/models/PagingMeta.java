/*
 * Holds the paging metadata of an API result: page numbers, item range, page size, total and path.
 * All numeric fields are primitive longs, so any field that was never set reads as 0.
 */
package com.zalberio.afcommonlibrary.api.models;

import java.io.Serializable;

public final class PagingMeta implements Serializable {

    private long current_page;
    private long from;
    private long last_page;
    private String path;
    private long per_page;
    private long to;
    private long total;

    public final long getCurrent_page() {
        return current_page;
    }

    public final long getFrom() {
        return from;
    }

    public final long getLast_page() {
        return last_page;
    }

    public final String getPath() {
        return path;
    }

    public final long getPer_page() {
        return per_page;
    }

    public final long getTo() {
        return to;
    }

    public final long getTotal() {
        return total;
    }

    /**
     * Builds the next page's endpoint from current_page alone. For endPoint "items" and
     * current_page 3 it returns "items?page=4". When current_page was never set, it returns
     * "items?page=1".
     */
    public final String nextEndPoint(final String endPoint) {
        return endPoint + "?page=" + (current_page + 1L);
    }

    public final void setCurrent_page(final long current_page) {
        this.current_page = current_page;
    }

    public final void setFrom(final long from) {
        this.from = from;
    }

    public final void setLast_page(final long last_page) {
        this.last_page = last_page;
    }

    public final void setPath(final String path) {
        this.path = path;
    }

    public final void setPer_page(final long per_page) {
        this.per_page = per_page;
    }

    public final void setTo(final long to) {
        this.to = to;
    }

    public final void setTotal(final long total) {
        this.total = total;
    }

}
