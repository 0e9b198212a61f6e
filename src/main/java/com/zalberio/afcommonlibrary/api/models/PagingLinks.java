/*
 * Holds the first, last, next and previous page URLs of a paged API result, each null until it is
 * set. The Companion factories start paging by building an instance whose only set link is next,
 * pointing at the full API URL of the first request.
 */
package com.zalberio.afcommonlibrary.api.models;

import android.content.Context;

import com.zalberio.afcommonlibrary.models.SearchableParams;
import com.zalberio.afcommonlibrary.util.UrlBuilder;
import com.zalberio.afcommonlibrary.extensions.JsonExtensionsKt;

import com.google.gson.Gson;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class PagingLinks implements Serializable {

    public static final Companion Companion = new Companion(null);

    private String first;
    private String last;
    private String next;
    private String prev;

    public final String getFirst() {
        return first;
    }

    public final String getLast() {
        return last;
    }

    public final String getNext() {
        return next;
    }

    public final String getPrev() {
        return prev;
    }

    public final void setFirst(final String first) {
        this.first = first;
    }

    public final void setLast(final String last) {
        this.last = last;
    }

    public final void setNext(final String next) {
        this.next = next;
    }

    public final void setPrev(final String prev) {
        this.prev = prev;
    }

    public static final class Companion {

        private Companion() {
            super();
        }

        public Companion(final DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * UrlBuilder turns the endpoint into a full API URL for next; first, last and prev stay
         * null.
         */
        public final PagingLinks newInstance(final Context context, final String endpoint) {
            final PagingLinks pagingLinks = new PagingLinks();
            pagingLinks.setNext(UrlBuilder.instance.buildApiUrl(context, endpoint));
            return pagingLinks;
        }

        /**
         * The search parameters go through Gson to JSON text and then into a JSONObject, which
         * toQueryString turns into a query string. That string is appended after '?' and the
         * result is passed to the other overload. For example, with endPoint "books" and a query
         * string "q=a", next is built from "books?q=a".
         */
        public final PagingLinks newInstance(final Context context, final String endPoint, final SearchableParams searchParams) {
            JSONObject encoded = null;

            try {
                encoded = new JSONObject(new Gson().toJson(searchParams));
            } catch(final JSONException exception) {
                exception.printStackTrace();
            }

            return newInstance(context, endPoint + '?' + (encoded != null ? JsonExtensionsKt.toQueryString(encoded) : null));
        }

    }

}
