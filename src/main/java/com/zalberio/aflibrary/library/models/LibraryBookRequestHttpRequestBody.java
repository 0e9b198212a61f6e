/*
 * Request payload for a book request: the book and member ids and the wanted reading window, all
 * strings, each stored and returned unchanged. It holds four of the values LibraryBookRequest
 * keeps under the same names, without id, library_id, requested_at or the nested objects.
 */
package com.zalberio.aflibrary.library.models;

import java.io.Serializable;

public final class LibraryBookRequestHttpRequestBody implements Serializable {
    private String library_book_id;
    private String library_member_id;
    private String reading_ends_at;
    private String reading_starts_at;

    public final String getLibrary_book_id() {
        return library_book_id;
    }

    public final String getLibrary_member_id() {
        return library_member_id;
    }

    public final String getReading_ends_at() {
        return reading_ends_at;
    }

    public final String getReading_starts_at() {
        return reading_starts_at;
    }

    public final void setLibrary_book_id(String library_book_id) {
        this.library_book_id = library_book_id;
    }

    public final void setLibrary_member_id(String library_member_id) {
        this.library_member_id = library_member_id;
    }

    public final void setReading_ends_at(String reading_ends_at) {
        this.reading_ends_at = reading_ends_at;
    }

    public final void setReading_starts_at(String reading_starts_at) {
        this.reading_starts_at = reading_starts_at;
    }
}
