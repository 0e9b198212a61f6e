package com.zalberio.aflibrary;

/**
 * String resources of this library, by name.
 */
public final class ResourceStrings {
    public static final int last_month = R.string.last_month;
    public static final int this_month = R.string.this_month;
    public static final int today = R.string.today;
    public static final int yesterday = R.string.yesterday;
}
