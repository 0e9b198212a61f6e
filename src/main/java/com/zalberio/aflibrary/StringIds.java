package com.zalberio.aflibrary;

/**
 * String resources of this library, by name.
 */
public final class StringIds {
    public static final int about = R.string.about;
    public static final int addressLabel = R.string.addressLabel;
    public static final int author_bio = R.string.author_bio;
    public static final int books = R.string.books;
    public static final int contactLabel = R.string.contactLabel;
    public static final int my_location = R.string.my_location;
    public static final int reviewsTitle = R.string.reviewsTitle;
    public static final int showOnMapLabel = R.string.showOnMapLabel;
}
