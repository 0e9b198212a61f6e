/*
 * Defines serializable list entries: a nullable title, subtitle, details, url and JSON text, plus
 * a flag that marks section headers.
 */
package com.zalberio.afcommonlibrary.models;

import org.jetbrains.annotations.Nullable;

import java.io.Serializable;

public interface Itemable extends Serializable {

    @Nullable
    String title();

    @Nullable
    String subtitle();

    @Nullable
    String details();

    boolean isSection();

    @Nullable
    String url();

    @Nullable
    String toJson();

}
