package com.zalberio.aflibrary;

/**
 * Data-binding variable ids of this library (the BR class a Gradle build would generate).
 */
public final class BindingVariables {
    /**
     * Data binding uses id 0 to mean every variable.
     */
    public static final int _all = 0;
    public static final int library = 1;
}
