/*
 * Holds an event category (id, name, slug and logo URL) as a serializable bean, plus the string
 * constant fair. The nested Companion has no members; its DefaultConstructorMarker constructor
 * only forwards to the private one, and a single instance is kept in the static Companion field.
 */
package com.zalberio.aflibrary.event.models;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.Serializable;

public final class EventType implements Serializable {
    public static final Companion Companion = new Companion(null);
    public static final String fair = "fair";
    /**
     * A primitive int, so an EventType whose id was never set reports 0 rather than null.
     */
    private int id;
    private String logo_url;
    private String name;
    private String slug;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public final int getId() {
        return this.id;
    }

    public final String getLogo_url() {
        return this.logo_url;
    }

    public final String getName() {
        return this.name;
    }

    public final String getSlug() {
        return this.slug;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setSlug(String slug) {
        this.slug = slug;
    }
}
