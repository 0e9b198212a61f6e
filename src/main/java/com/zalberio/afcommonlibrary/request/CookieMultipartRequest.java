/*
 * Multipart upload request whose headers carry the application's stored cookies and, when user
 * preferences exist, a bearer token. All constructor arguments go to MultipartRequest, and url and
 * params are also kept in fields here. getHeaders builds a new map on each call containing only
 * Cookie and, when available, Authorization.
 */
package com.zalberio.afcommonlibrary.request;

import com.zalberio.afcommonlibrary.BaseApplication;
import com.zalberio.afcommonlibrary.models.UserPrefs;
import com.zalberio.afcommonlibrary.util.MultipartRequest;

import com.android.volley.Response;

import java.io.File;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CookieMultipartRequest extends MultipartRequest {

    final Map<String, String> params;
     final String url;

    CookieMultipartRequest (
    String url,
    Map<String, String> params, File file,String
    parameterName,String mime_type,Response.Listener<String> listener,Response.ErrorListener errorListener){
        super(url, params, file, parameterName, mime_type, listener, errorListener);
        this.url = url;
        this.params = params;
    }


    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap();
        CookieManager cookieManager =
                 BaseApplication.holder.getInstance().getCookieManager();
        List<HttpCookie> cookies = cookieManager.getCookieStore().getCookies();
        String cookieList = "";

        // Each cookie contributes name=value followed by "; ". Cookies a=1 and b=2 give "a=1; b=2;
        // ", and an empty store sends an empty Cookie value.
        for (HttpCookie eachCookie : cookies)
            cookieList = cookieList + eachCookie.getName() +
                    "=" + eachCookie.getValue() + "; ";

        headers.put("Cookie", cookieList);


        // Authorization is added only when getUserPrefs() is non-null. The prefs are fetched again
        // for the format call.
        if(BaseApplication.holder.getInstance().getUserPrefs()!=null) {

            UserPrefs userPrefs = BaseApplication.holder.getInstance().getUserPrefs();
            String bearerHeader =String.format("Bearer %s",
                    userPrefs == null ? null : userPrefs.getToken());
            headers.put("Authorization", bearerHeader);
        }



        return headers;
    }

}
