/*
 * Serializable record tying a book to a library, with a plain getter and setter for each field and
 * no logic or validation. Boxed Integer fields stay null when absent, while total_book_requests
 * and is_public_donated_info are primitives that default to 0 and false. Java serialization writes
 * the nested Library and Book objects along with this one, so they must be serializable as well,
 * or writing throws NotSerializableException.
 */
package com.zalberio.aflibrary.models;

import java.io.Serializable;

public final class LibraryBook implements Serializable {
    private String id;
    private String library_id;
    private String book_id;
    private String book_code;
    private String notes;
    /**
     * Boxed, so an unset status is null rather than 0.
     */
    private Integer status_id;
    private String book_issue_id;
    /**
     * Held by reference, and serialized together with this object.
     */
    private Library library;
    private String enrolled_at;
    private Book book;
    private String donated_library_id;
    private String donated_user_id;
    /**
     * A primitive, so it reads false until set and cannot represent unknown.
     */
    private boolean is_public_donated_info;

    /**
     * A long that defaults to 0 when never set, so 0 means either no requests or no value loaded.
     */
    private long total_book_requests;

    /**
     * Shelf and box numbers are boxed so that a missing location is null, distinct from a real 0.
     */
    private Integer shelf_number;
    private Integer box_number;

    public final String getId() {
        return this.id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getLibrary_id() {
        return this.library_id;
    }

    public final void setLibrary_id(String library_id) {
        this.library_id = library_id;
    }

    public final String getBook_id() {
        return this.book_id;
    }

    public final void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    public final String getBook_code() {
        return this.book_code;
    }

    public final void setBook_code(String book_code) {
        this.book_code = book_code;
    }

    public final String getNotes() {
        return this.notes;
    }

    public final void setNotes(String notes) {
        this.notes = notes;
    }

    public final Integer getStatus_id() {
        return this.status_id;
    }

    public final void setStatus_id(Integer status_id) {
        this.status_id = status_id;
    }

    public final String getBook_issue_id() {
        return this.book_issue_id;
    }

    public final void setBook_issue_id(String book_issue_id) {
        this.book_issue_id = book_issue_id;
    }

    public final Library getLibrary() {
        return this.library;
    }

    public final void setLibrary(Library library) {
        this.library = library;
    }

    public final String getEnrolled_at() {
        return this.enrolled_at;
    }

    public final void setEnrolled_at(String enrolled_at) {
        this.enrolled_at = enrolled_at;
    }

    public final Book getBook() {
        return this.book;
    }

    public final void setBook(Book book) {
        this.book = book;
    }

    public final String getDonated_library_id() {
        return this.donated_library_id;
    }

    public final void setDonated_library_id(String donated_library_id) {
        this.donated_library_id = donated_library_id;
    }

    public final String getDonated_user_id() {
        return this.donated_user_id;
    }

    public final void setDonated_user_id(String donated_user_id) {
        this.donated_user_id = donated_user_id;
    }

    /**
     * Accessor for the boolean, named after the field with no get prefix.
     */
    public final boolean is_public_donated_info() {
        return this.is_public_donated_info;
    }

    public final void set_public_donated_info(boolean is_public_donated_info) {
        this.is_public_donated_info = is_public_donated_info;
    }

    /**
     * Returns 0 for a record whose count was never set.
     */
    public final long getTotal_book_requests() {
        return this.total_book_requests;
    }

    public final void setTotal_book_requests(long total_book_requests) {
        this.total_book_requests = total_book_requests;
    }

    public final Integer getShelf_number() {
        return this.shelf_number;
    }

    /**
     * Accepts null to clear the shelf number.
     */
    public final void setShelf_number(Integer shelf_number) {
        this.shelf_number = shelf_number;
    }

    public final Integer getBox_number() {
        return this.box_number;
    }

    /**
     * Accepts null to clear the box number.
     */
    public final void setBox_number(Integer box_number) {
        this.box_number = box_number;
    }
}
