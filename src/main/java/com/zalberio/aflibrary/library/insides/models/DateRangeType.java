/*
 * Named date ranges from a single day up to lifetime, plus a Custom option.
 */
package com.zalberio.aflibrary.library.insides.models;

public enum DateRangeType {
    Today,
    Yesterday,
    Last7Days,
    ThisMonth,
    Last30Days,
    LastMonth,
    ThisYear,
    LastYear,
    Lifetime,
    Custom
}
