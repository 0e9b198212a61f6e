/*
 * A request payload that carries only collected_at, as a string that is stored and returned
 * unchanged.
 */
package com.zalberio.aflibrary.library.models;

import java.io.Serializable;

public final class LibraryBookCollectHttpRequestBody implements Serializable {
    private String collected_at;

    public final String getCollected_at() {
        return collected_at;
    }

    public final void setCollected_at(String collected_at) {
        this.collected_at = collected_at;
    }
}
