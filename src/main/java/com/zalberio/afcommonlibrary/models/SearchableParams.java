/*
 * Describes search parameters, a term plus a sort field and direction, that can be turned into a
 * URL query. DefaultImpls.toUrlQueryString serializes the object with Gson, reads the result into
 * a JSONObject, and appends the query string built from that object to the endpoint after a
 * question mark.
 */
package com.zalberio.afcommonlibrary.models;

import com.google.gson.Gson;
import com.zalberio.afcommonlibrary.extensions.JsonExtensionsKt;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public interface SearchableParams extends Serializable {


    final class DefaultImpls {
        /**
         * On a JSONException the stack trace is printed and the bare endpoint is returned, with no
         * question mark.
         */
        public static String toUrlQueryString(SearchableParams searchableParams, String endPoint) {
            Intrinsics.checkNotNullParameter(searchableParams, "this");
            Intrinsics.checkNotNullParameter(endPoint, "endPoint");
            try {
                return endPoint + "?" + JsonExtensionsKt.toQueryString(new JSONObject(new Gson().toJson(searchableParams)));
            } catch (JSONException e) {
                e.printStackTrace();
                return endPoint;
            }
        }
    }

    String getOrder_by();

    OrderType getOrder_type();

    String getTerm();

    void setOrder_by(String orderBy);

    void setOrder_type(OrderType orderType);

    void setTerm(String term);

    String showMessage(int value);

    String toUrlQueryString(String endPoint);
}
