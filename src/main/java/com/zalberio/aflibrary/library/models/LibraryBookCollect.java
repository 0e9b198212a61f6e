/*
 * Carries a collection record that links a book issue, a library book, a library and a member by
 * id, with the collection time held as an unparsed string. All five fields are Strings, so Java
 * serialization of an instance succeeds.
 */
package com.zalberio.aflibrary.library.models;

import java.io.Serializable;

public final class LibraryBookCollect implements Serializable {
    private String book_issue_id;
    /**
     * Kept as text; nothing here checks its format.
     */
    private String collected_at;
    private String library_book_id;
    private String library_id;
    private String library_member_id;

    public final String getBook_issue_id() { return book_issue_id; }
    public final String getCollected_at() { return collected_at; }
    public final String getLibrary_book_id() { return library_book_id; }
    public final String getLibrary_id() { return library_id; }
    public final String getLibrary_member_id() { return library_member_id; }

    public final void setBook_issue_id(String value) { book_issue_id = value; }
    public final void setCollected_at(String value) { collected_at = value; }
    public final void setLibrary_book_id(String value) { library_book_id = value; }
    public final void setLibrary_id(String value) { library_id = value; }
    public final void setLibrary_member_id(String value) { library_member_id = value; }
}
