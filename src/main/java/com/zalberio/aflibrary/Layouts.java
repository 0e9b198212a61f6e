package com.zalberio.aflibrary;

/**
 * Layout resources of this library, by name.
 */
public final class Layouts {
    /**
     * Layout ids, camel case of fragment_book_issues and fragment_user_edit.
     */
    public static final int fragmentBookIssues = R.layout.fragment_book_issues;
    public static final int fragmentUserEdit = R.layout.fragment_user_edit;
}
