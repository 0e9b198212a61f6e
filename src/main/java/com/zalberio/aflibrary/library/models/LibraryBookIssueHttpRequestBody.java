/*
 * Request payload for issuing a book: the book request, book and member ids plus the reading
 * dates, all as strings. It omits the issue's own id, library_id, user_id and issued_at, which
 * LibraryBookIssue carries, and every field is a String, so the body serializes as a whole.
 */
package com.zalberio.aflibrary.library.models;

import java.io.Serializable;

public final class LibraryBookIssueHttpRequestBody implements Serializable {
    private String book_request_id;
    /**
     * collected_at has a getter but no setter, so a body built only through the setters leaves it
     * null.
     */
    private String collected_at;
    private String library_book_id;
    private String library_member_id;
    private String reading_ends_at;
    private String reading_finished_at;
    private String reading_starts_at;
    private String want_to_return_at;

    public final String getBook_request_id() { return book_request_id; }
    public final String getCollected_at() { return collected_at; }
    public final String getLibrary_book_id() { return library_book_id; }
    public final String getLibrary_member_id() { return library_member_id; }
    public final String getReading_ends_at() { return reading_ends_at; }
    public final String getReading_finished_at() { return reading_finished_at; }
    public final String getReading_starts_at() { return reading_starts_at; }
    public final String getWant_to_return_at() { return want_to_return_at; }

    public final void setBook_request_id(String value) { book_request_id = value; }
    public final void setLibrary_book_id(String value) { library_book_id = value; }
    public final void setLibrary_member_id(String value) { library_member_id = value; }
    public final void setReading_ends_at(String value) { reading_ends_at = value; }
    public final void setReading_finished_at(String value) { reading_finished_at = value; }
    public final void setReading_starts_at(String value) { reading_starts_at = value; }
    public final void setWant_to_return_at(String value) { want_to_return_at = value; }
}
