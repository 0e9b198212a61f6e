/*
 * Builds absolute URLs from the api_server_url and api_prefix string resources, reading them
 * through the given Context on each call; a single instance is created statically.
 */
package com.zalberio.afcommonlibrary.util;

import android.content.Context;

import com.zalberio.afcommonlibrary.R;

import java.util.Objects;

public final class UrlBuilder {

    public static final com.zalberio.afcommonlibrary.util.UrlBuilder instance;

    private UrlBuilder() {

    }

    // Joins server URL, API prefix and path, adding the missing slashes and prefix.
    public final String buildApiUrl(Context context, String host) {
        // With prefix "api", host "users" becomes "/users" and then "/api/users", and the result
        // is the server URL followed by "/api/users"; a host already starting with "/api" keeps
        // its form.
        if (host != null) {
            if (!host.startsWith("/")) {
                host = "/" + host;
            }
        }

        String apiPrefix = context.getString(R.string.api_prefix);
        if (!apiPrefix.startsWith("/")) {
            apiPrefix = "/" + apiPrefix;
        }

        if (host != null) {
            if (!host.startsWith(apiPrefix)) {
                host = apiPrefix + host;
            }
        }

        String serverUrl = context.getString(R.string.api_server_url);
        // A null host passes through the steps above untouched and fails here with
        // NullPointerException.
        Objects.requireNonNull(host);
        return serverUrl + host;
    }

    public final String getServerUrl(Context context) {
        String serverUrl = context.getString(R.string.api_server_url);
        return serverUrl;
    }

    public final String buildServerUrl(Context context, String host) {
        // Null or empty hosts give null; otherwise a slash is ensured between the server URL and
        // the host, and no API prefix is added.
        if (host != null && host.length() != 0) {
            StringBuilder resultUrl = new StringBuilder(context.getString(R.string.api_server_url));
            if (host.startsWith("/")) {
                resultUrl.append(host);
            } else {
                resultUrl.append("/" + host);
            }

            return resultUrl.toString();
        } else {
            return null;
        }
    }

    static {
        UrlBuilder builder = new UrlBuilder();
        instance = builder;
    }
}
