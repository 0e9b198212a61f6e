/*
 * Describes one book request: ids for the book, library and member, the nested book and member
 * objects, the requested reading window as strings and the time of the request as a Date.
 * getReadingDateRange builds a two-line label from the window through DateUtils, so both strings
 * must use the yyyy-MM-dd pattern it passes. Java serialization of an instance also needs
 * LibraryBook and LibraryMember to be Serializable.
 */
package com.zalberio.aflibrary.library.models;

import com.zalberio.afcommonlibrary.util.DateUtils;
import com.zalberio.aflibrary.models.LibraryBook;

import java.io.Serializable;
import java.util.Date;

public final class LibraryBookRequest implements Serializable {
    private String id;
    private LibraryBook library_book;
    private String library_book_id;
    private String library_id;
    private LibraryMember library_member;
    private String library_member_id;
    private String reading_ends_at;
    private String reading_starts_at;
    /**
     * requested_at is the only timestamp typed as Date; the reading dates stay raw strings.
     */
    private Date requested_at;

    public final String getId() { return id; }
    public final LibraryBook getLibrary_book() { return library_book; }
    public final String getLibrary_book_id() { return library_book_id; }
    public final String getLibrary_id() { return library_id; }
    public final LibraryMember getLibrary_member() { return library_member; }
    public final String getLibrary_member_id() { return library_member_id; }
    public final String getReading_ends_at() { return reading_ends_at; }
    public final String getReading_starts_at() { return reading_starts_at; }
    public final Date getRequested_at() { return requested_at; }

    public final void setId(String value) { id = value; }
    public final void setLibrary_book(LibraryBook value) { library_book = value; }
    public final void setLibrary_book_id(String value) { library_book_id = value; }
    public final void setLibrary_id(String value) { library_id = value; }
    public final void setLibrary_member(LibraryMember value) { library_member = value; }
    public final void setLibrary_member_id(String value) { library_member_id = value; }
    public final void setReading_ends_at(String value) { reading_ends_at = value; }
    public final void setReading_starts_at(String value) { reading_starts_at = value; }
    public final void setRequested_at(Date value) { requested_at = value; }

    /**
     * Same two-line layout as the LibraryBookIssue label: the range, the dateDifference result in
     * parentheses, a line break, then formatRelativeDate of the end date; here no space comes
     * before the break.
     */
    public final String getReadingDateRange() {
        DateUtils util = DateUtils.INSTANCE;
        // mask 28 leaves the last three optional arguments at their defaults
        return DateUtils.formatDateRange(reading_starts_at, reading_ends_at)
                + " (" + util.dateDifference(reading_starts_at, reading_ends_at, "yyyy-MM-dd", false) + ")\n"
                + util.formatRelativeDate(reading_ends_at, "yyyy-MM-dd", true);
    }
}
