/*
 * Each field keeps its resource's own name, so last30_days here is R.string.last30_days. The texts
 * themselves are read from string resources through a Context.
 */
package com.zalberio.aflibrary;

/**
 * String resources of this library, by name.
 */
public final class ResourceStrings {
    public static final int last_month = R.string.last_month;
    public static final int this_month = R.string.this_month;
    public static final int today = R.string.today;
    public static final int yesterday = R.string.yesterday;
    public static final int custom = R.string.custom;
    public static final int last30_days = R.string.last30_days;
    public static final int last7_days = R.string.last7_days;
    public static final int last_year = R.string.last_year;
    public static final int lifetime = R.string.lifetime;
    public static final int this_year = R.string.this_year;
}
