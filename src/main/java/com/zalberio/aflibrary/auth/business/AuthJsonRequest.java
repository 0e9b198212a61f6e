/*
 * Builds a Volley POST request carrying a JSON object body, with an Accept header and, when one is
 * given, an ot-code header. The body comes wrapped in a Kotlin ObjectRef, and only its element at
 * construction time is handed to the superclass.
 */
package com.zalberio.aflibrary.auth.business;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import kotlin.jvm.internal.Ref;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class AuthJsonRequest extends JsonObjectRequest {
    final String otcCode;
    final String url;
    final Ref.ObjectRef<JSONObject> body;

    AuthJsonRequest(
            final String otcCode,
            final String url,
            final @NonNull Ref.ObjectRef<JSONObject> body,
            @NonNull final Response.Listener<JSONObject> listener,
            @Nullable Response.ErrorListener errorListener) {
        // body.element is read once, here; a null element sends the request with no body.
        super(Request.Method.POST, url, body.element, listener, errorListener);
        this.otcCode = otcCode;
        this.url = url;
        this.body = body;

    }

    // The one-time code is sent as a header only when one is given
    @Override
    public Map<String, String> getHeaders() {
        // A new map is built on each call, so nothing carries over from earlier calls.
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        if (otcCode != null) {
            headers.put("ot-code", otcCode);
        }
        return headers;
    }
}
