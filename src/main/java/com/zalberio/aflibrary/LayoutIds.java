package com.zalberio.aflibrary;

/**
 * Layout resources of this library, by name.
 */
public final class LayoutIds {
    public static final int fragmentLibraryBooks = R.layout.fragment_library_books;
    public static final int libraryBookItem = R.layout.library_book_item;
    public static final int memberBookFragment = R.layout.member_book_fragment;
    public static final int memberBookOtherFragment = R.layout.member_book_other_fragment;
}
