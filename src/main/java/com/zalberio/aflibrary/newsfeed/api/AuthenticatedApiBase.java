/*
 * Holds a Context and an Authorization header value that is built once at construction from the
 * token in UserPrefs. It builds Retrofit service proxies against the server URL that UrlBuilder
 * gives for that Context. Subclasses pass getAuthToken() as the header on each call and use
 * readBody to turn a response body into text for Gson.
 */
package com.zalberio.aflibrary.newsfeed.api;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.zalberio.afcommonlibrary.models.UserPrefs;
import com.zalberio.afcommonlibrary.util.UrlBuilder;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.io.Serializable;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AuthenticatedApiBase implements Serializable {

    private final Context context;
    private final String authToken;

    public AuthenticatedApiBase(final Context context) {
        this.context = context;
        UserPrefs userPrefs = UserPrefs.Companion.get(context);
        // The value is fixed for the life of the object; a null prefs object or a null token gives
        // the text Bearer null through string concatenation.
        this.authToken = "Bearer " + (userPrefs != null ? userPrefs.getToken() : null);
    }

    protected final Context getContext() {
        return this.context;
    }

    protected final String getAuthToken() {
        return this.authToken;
    }

    public <T> T createService(Class<T> service) {
        UrlBuilder urlBuilder = UrlBuilder.instance;
        Intrinsics.checkNotNull(this.context);
        // Retrofit requires a base URL that ends in a slash, and relative paths such as
        // api/posts/{post_id}/likes are resolved under it.
        String baseUrl = urlBuilder.getServerUrl(this.context) + "/";
        return new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(ContextCompat.getMainExecutor(this.context)) // Retrofit's own default on Android
                .baseUrl(baseUrl).build().create(service);
    }

    // Returns the body as text, or null when there is none; read failures are rethrown unchecked
    static String readBody(Response<ResponseBody> response) {
        ResponseBody body = response.body();
        try {
            return body != null ? body.string() : null;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
