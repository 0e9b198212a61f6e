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
    public static final int actionEdit = R.string.actionEdit;
    public static final int addressLabel = R.string.addressLabel;
    public static final int bookDetailsTitle = R.string.bookDetailsTitle;
    public static final int commentsTitle = R.string.commentsTitle;
    public static final int createBookTitle = R.string.createBookTitle;
    public static final int createPostTitle = R.string.createPostTitle;
    public static final int editBookTitle = R.string.editBookTitle;
    public static final int editPostTitle = R.string.editPostTitle;
    public static final int expiredButtonLabel = R.string.expiredButtonLabel;
    public static final int likesTitle = R.string.likesTitle;
    public static final int otcExpiredMessage = R.string.otcExpiredMessage;
    public static final int passwordResetTitle = R.string.passwordResetTitle;
    public static final int postImagePreviewTitle = R.string.postImagePreviewTitle;
    public static final int searchBooksTitle = R.string.searchBooksTitle;
    public static final int usernameRequired = R.string.usernameRequired;
    public static final int author_bio = R.string.author_bio;
    public static final int contactLabel = R.string.contactLabel;
    public static final int my_location = R.string.my_location;
    public static final int reviewsTitle = R.string.reviewsTitle;
    public static final int showOnMapLabel = R.string.showOnMapLabel;
}
