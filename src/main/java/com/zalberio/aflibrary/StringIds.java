package com.zalberio.aflibrary;

/**
 * String resources of this library, by name.
 */
public final class StringIds {
    public static final int addBookTitle = R.string.addBookTitle;
    public static final int editBook = R.string.editBook;
    public static final int editLibraryBook = R.string.editLibraryBook;
    public static final int editTitle = R.string.editTitle;
    public static final int removeBook = R.string.removeBook;
    public static final int requestBook = R.string.requestBook;
    public static final int requests = R.string.requests;
}
