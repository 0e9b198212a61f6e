package com.zalberio.aflibrary;

/**
 * String resources of this library, by name.
 */
public final class StringIds {
    public static final int about = R.string.about;
    public static final int books = R.string.books;
    public static final int dashboard = R.string.dashboard;
    public static final int has_read = R.string.has_read;
    public static final int libraryVerified = R.string.libraryVerified;
    public static final int members = R.string.members;
    public static final int membershipRequest = R.string.membershipRequest;
    public static final int reading = R.string.reading;
    public static final int requestSent = R.string.requestSent;
    public static final int requests = R.string.requests;
}
