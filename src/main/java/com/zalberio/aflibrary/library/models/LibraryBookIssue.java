/*
 * Describes one issued book: the ids linking it to a request, a book, a library, a member and a
 * user, the nested book and member objects, and the reading window as strings. getReadingDateRange
 * turns the start and end strings into one two-line label through DateUtils, so both must follow
 * the yyyy-MM-dd pattern it passes. The class is Serializable, but writing an instance also needs
 * LibraryBook and LibraryMember to be Serializable.
 */
package com.zalberio.aflibrary.library.models;

import com.zalberio.afcommonlibrary.util.DateUtils;
import com.zalberio.aflibrary.models.LibraryBook;

import java.io.Serializable;
import java.util.Date;

public final class LibraryBookIssue implements Serializable {
    private String book_request_id;
    /**
     * collected_at has no setter, so outside this class it can be filled only by reflection, as a
     * JSON library does.
     */
    private String collected_at;
    private String id;
    /**
     * issued_at is the only timestamp typed as Date; the rest are kept as raw strings.
     */
    private Date issued_at;
    private LibraryBook library_book;
    private String library_book_id;
    private String library_id;
    private LibraryMember library_member;
    private String library_member_id;
    private String reading_ends_at;
    private String reading_finished_at;
    private String reading_starts_at;
    private String user_id;
    private String want_to_return_at;

    public final String getBook_request_id() { return book_request_id; }
    public final String getCollected_at() { return collected_at; }
    public final String getId() { return id; }
    public final Date getIssued_at() { return issued_at; }
    public final LibraryBook getLibrary_book() { return library_book; }
    public final String getLibrary_book_id() { return library_book_id; }
    public final String getLibrary_id() { return library_id; }
    public final LibraryMember getLibrary_member() { return library_member; }
    public final String getLibrary_member_id() { return library_member_id; }
    public final String getReading_ends_at() { return reading_ends_at; }
    public final String getReading_finished_at() { return reading_finished_at; }
    public final String getReading_starts_at() { return reading_starts_at; }
    public final String getUser_id() { return user_id; }
    public final String getWant_to_return_at() { return want_to_return_at; }

    public final void setBook_request_id(String value) { book_request_id = value; }
    public final void setIssued_at(Date value) { issued_at = value; }
    public final void setLibrary_book(LibraryBook value) { library_book = value; }
    public final void setLibrary_book_id(String value) { library_book_id = value; }
    public final void setLibrary_id(String value) { library_id = value; }
    public final void setLibrary_member(LibraryMember value) { library_member = value; }
    public final void setLibrary_member_id(String value) { library_member_id = value; }
    public final void setReading_ends_at(String value) { reading_ends_at = value; }
    public final void setReading_finished_at(String value) { reading_finished_at = value; }
    public final void setReading_starts_at(String value) { reading_starts_at = value; }
    public final void setUser_id(String value) { user_id = value; }
    public final void setWant_to_return_at(String value) { want_to_return_at = value; }

    /**
     * Builds two lines: the formatted start-to-end range with the dateDifference result in
     * parentheses and a trailing space, then a line break and the end date through
     * formatRelativeDate.
     */
    public final String getReadingDateRange() {
        DateUtils util = DateUtils.INSTANCE;
        // mask 28 leaves the last three optional arguments at their defaults
        return DateUtils.formatDateRange(reading_starts_at, reading_ends_at)
                + " (" + util.dateDifference(reading_starts_at, reading_ends_at, "yyyy-MM-dd", false) + ") \n"
                + util.formatRelativeDate(reading_ends_at, "yyyy-MM-dd", true);
    }
}
