/*
 * Holds fixed numeric limits behind one shared instance. Its getters return the maximum length,
 * the maximum count and the default limit, and the private constructor makes INSTANCE the only
 * object.
 */
package com.zalberio.afcommonlibrary.constants;

public final class Limits {
    public static final Limits INSTANCE = new Limits();
    private static final int defaultLimit = 1000;
    private static final int extendedLimit = 2000;
    private static final int maxLength = 99;
    private static final int maxCount = 100;

    private Limits() {
    }

    public final int getMaxLength() {
        return maxLength;
    }

    public final int getMaxCount() {
        return maxCount;
    }

    public final int getDefaultLimit() {
        return defaultLimit;
    }
}
