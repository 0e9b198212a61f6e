/*
 * Sends JSON HTTP requests through Volley and reports each outcome to a callback as a (response,
 * error) pair, where ErrorMapper builds the error from the VolleyError. getData, getJson, putJson,
 * deleteJson and postJsonWithHeaders first resolve a relative path with UrlBuilder. Each request
 * builder then creates a JsonObjectRequest, attaches headers from buildHeaders, sets a one-retry
 * policy and enqueues it on the shared requestQueue. The paging helpers request a PagingLinks next
 * URL as given. The queue is built once in the constructor. Outside debug mode it uses a TLS stack
 * that trusts only a bundled certificate.
 */
package com.zalberio.afcommonlibrary.request;

import android.content.Context;
import android.text.TextUtils;

import com.zalberio.afcommonlibrary.BaseApplication;
import com.zalberio.afcommonlibrary.MiscResIds;
import com.zalberio.afcommonlibrary.api.models.DataResponse;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.api.models.PagingLinks;
import com.zalberio.afcommonlibrary.api.models.PagingResponse;
import com.zalberio.afcommonlibrary.models.DataWrapper;
import com.zalberio.afcommonlibrary.models.UserPrefs;
import com.zalberio.afcommonlibrary.util.ErrorCallback;
import com.zalberio.afcommonlibrary.util.ErrorMapper;
import com.zalberio.afcommonlibrary.util.ToastHelper;
import com.zalberio.afcommonlibrary.util.UrlBuilder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public class BaseApiClient {
    protected Context context;
    protected UserPrefs prefs;
    /**
     * Every request method in this class adds to this one queue, so they all share the transport
     * chosen in the constructor.
     */
    protected final RequestQueue requestQueue;

    public BaseApiClient(Context ctx) {
        context = ctx;
        // The getHeaders overrides read prefs, and Volley calls getHeaders when it runs a request,
        // so the token is read at send time rather than when the request is queued.
        prefs = UserPrefs.Companion.get(ctx);
        // In debug mode Volley's default stack is used. Otherwise HurlStack uses the
        // certificate-backed factory, and any failure building that factory escapes the
        // constructor unchecked.
        if (BaseApplication.holder.getInstance().isDebugMode()) {
            requestQueue = Volley.newRequestQueue(ctx);
        } else {
            requestQueue = Volley.newRequestQueue(ctx, new HurlStack(null, createSslSocketFactory()));
        }
    }

    /**
     * Builds a TLS socket factory whose only trust anchor is the X.509 certificate in raw resource
     * MiscResIds.serverCertificate. Server chains that do not lead to it fail the handshake.
     */
    private SSLSocketFactory createSslSocketFactory() {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            InputStream caInput = new BufferedInputStream(context.getResources().openRawResource(MiscResIds.serverCertificate));
            Certificate ca = cf.generateCertificate(caInput);
            caInput.close();

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) initializes an empty keystore. A keystore must be loaded before
            // setCertificateEntry, or that call throws KeyStoreException.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered. A null SecureRandom selects
            // the default source.
            sslContext.init(null, tmf.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (Throwable th) {
            // Any checked or unchecked failure from the steps above is rethrown unchanged, without
            // wrapping.
            throw sneakyThrow(th);
        }
    }

    /**
     * Sends a GET, parses the reply into a DataResponse<DataWrapper> and reports it to callback. A
     * parse failure is mapped like a network error, so the callback sees exactly one non-null
     * argument.
     */
    private void requestDataWrapper(String url, final DataResponseCallback callback) {
        try {
            JSONObject object = new JSONObject();
            // Method 0 is Volley's GET. The empty JSONObject is passed as the body argument.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(0, url, object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            DataResponse<DataWrapper> dataWrapperResponse;
                            try {
                                dataWrapperResponse = DataWrapper.Companion.getDataWrapperResponse(jsonObject);
                            } catch (Exception ex) {
                                // A parse failure is passed to the callback as an error.
                                ex.printStackTrace();
                                deliverDataError(callback, new ParseError(ex));
                                return;
                            }
                            try {
                                callback.onResponse(dataWrapperResponse, null);
                            } catch (Exception ex) {
                                // If the callback throws, the exception is only printed.
                                ex.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            deliverDataError(callback, volleyError);
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    return buildHeaders(prefs);
                }
            };
            // Timeout comes from the holder in milliseconds, with at most one retry. A backoff
            // multiplier of 1 doubles the timeout for the retry: 10000 ms becomes 20000 ms.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                BaseApplication.holder.getHTTP_GET_TIMEOUT()
                , 1, 1f));

            requestQueue.add(jsonObjectRequest);
        } catch (Exception ex) {
            // If building or enqueuing the request throws, the failure is only printed and the
            // callback is never invoked.
            ex.printStackTrace();
        }
    }

    public void getData(String url, DataResponseCallback callback) {
        // The relative path is resolved before the request is built. requestDataWrapper uses the
        // URL exactly as passed.
        url = UrlBuilder.instance.buildApiUrl(context, url);

        requestDataWrapper(url, callback);
    }

    public void getNextPage(PagingLinks pagingLinks, JsonResponseCallback callback) {
        // pagingLinks must be non-null. When there is no next link nothing is sent, and the
        // callback is not called at all.
        if (pagingLinks.getNext() != null) {
            // The next link is requested as is, without passing through UrlBuilder.
            requestJson(pagingLinks.getNext(), callback);
        }
    }

    public void getJson(String url, final JsonResponseCallback callback) {
        url = UrlBuilder.instance.buildApiUrl(context, url);
        requestJson(url, callback);
    }

    /**
     * Same contract as getNextPage, but the reply is parsed into a PagingResponse before delivery.
     */
    public void getNextPagingData(PagingLinks pagingLinks, PagingResponseCallback callback) {
        if (pagingLinks.getNext() != null) {
            requestPagingData(pagingLinks.getNext(), callback);
        }
    }

    /**
     * Public, and unlike getData it takes a complete URL. Parse failures go through
     * deliverPagingError as a ParseError.
     */
    public void requestPagingData(String url, final PagingResponseCallback callback) {
        try {
            JSONObject object = new JSONObject();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(0, url, object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            PagingResponse<DataWrapper> dataWrapperResponse;
                            try {
                                dataWrapperResponse = DataWrapper.Companion.getDataWrapperPagingResponse(jsonObject);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                deliverPagingError(callback, new ParseError(ex));
                                return;
                            }
                            try {
                                callback.onResponse(dataWrapperResponse, null);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            deliverPagingError(callback, volleyError);
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    return buildHeaders(prefs);
                }
            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                BaseApplication.holder.getHTTP_GET_TIMEOUT()
                , 1, 1f));

            requestQueue.add(jsonObjectRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The raw JSONObject is delivered without parsing. Only Volley errors reach deliverJsonError.
     */
    private void requestJson(String url, final JsonResponseCallback callback) {
        try {
            JSONObject object = new JSONObject();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(0, url, object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                callback.onResponse(response, null);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            deliverJsonError(callback, volleyError);
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    return buildHeaders(prefs);
                }
            };
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                BaseApplication.holder.getHTTP_GET_TIMEOUT()
                , 1, 1f));

            requestQueue.add(jsonObjectRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows key as a colored toast via ToastHelper, passing false as its flag. No preference or
     * stored value is touched here.
     */
    public void clearStoredValue(String key) {
        ToastHelper.instance.showColoredToast(context, key, false);
    }
    public void putJson(String url, final JSONObject jsonBody, final JsonResponseCallback callback) {
        try {
            url = UrlBuilder.instance.buildApiUrl(context, url);
            // Method 2 is Volley's PUT, with jsonBody as the request body.
            JsonObjectRequest request = new JsonObjectRequest(2, url, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            callback.onResponse(response, null);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            deliverJsonError(callback, error);
                        }
                    }) {

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }

                @Override
                public Map<String, String> getHeaders() {
                    return buildHeaders(prefs);
                }
            };

            DefaultRetryPolicy policy = new DefaultRetryPolicy(
                BaseApplication.holder.getHTTP_GET_TIMEOUT()
                , 1, 1f);
            request.setRetryPolicy(policy);
            // Tagging with this client lets requestQueue.cancelAll(client) cancel the write
            // requests. The GET builders set no tag.
            request.setTag(BaseApiClient.this);
            // Write requests go to the field queue, so they use the same transport as reads.
            requestQueue.add(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void deleteJson(String url, final JSONObject jsonBody, final JsonResponseCallback callback) {
        try {
            url = UrlBuilder.instance.buildApiUrl(context, url);
            // Method 3 is Volley's DELETE. It still carries jsonBody and declares a JSON content
            // type.
            JsonObjectRequest request = new JsonObjectRequest(3,  url, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            callback.onResponse(response, null);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            deliverJsonError(callback, error);
                        }
                    }) {

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }

                @Override
                public Map<String, String> getHeaders() {
                    return buildHeaders(prefs);
                }
            };

            DefaultRetryPolicy policy = new DefaultRetryPolicy(
                BaseApplication.holder.getHTTP_GET_TIMEOUT()
                , 1, 1f);
            request.setRetryPolicy(policy);
            request.setTag(BaseApiClient.this);
            requestQueue.add(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void postJsonWithHeaders(String url, final JSONObject jsonBody, final HashMap<String, String> headers, final JsonResponseCallback callback) {
        url = UrlBuilder.instance.buildApiUrl(context, url);
        postJsonRequest(url, jsonBody, headers, callback);
    }

    private void postJsonRequest(String url, final JSONObject jsonBody, final HashMap<String, String> headers, final JsonResponseCallback callback) {
        try {
            // Method 1 is Volley's POST. Unlike putJson and deleteJson, this builder receives an
            // already resolved URL.
            JsonObjectRequest request = new JsonObjectRequest(1, url, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            callback.onResponse(response, null);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            deliverJsonError(callback, error);
                        }
                    }) {
                @Override
                public String getBodyContentType() {
                    return "application/json";

                }

                @Override
                public Map<String, String> getHeaders() {

                    Map<String, String> headerMap = buildHeaders(prefs);

                    // Caller headers are added after the defaults, so they win on equal keys. For
                    // example, passing "Authorization" replaces the bearer value from prefs.
                    if (headers != null) {
                        headerMap.putAll(headers);
                    }

                    return headerMap;
                }
            };

            DefaultRetryPolicy policy = new DefaultRetryPolicy(
                BaseApplication.holder.getHTTP_GET_TIMEOUT()
                , 1, 1f);
            request.setRetryPolicy(policy);
            request.setTag(BaseApiClient.this);
            requestQueue.add(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns a new mutable map on every call, which lets postJsonRequest add to it. For token
     * "abc" it holds "Authorization: Bearer abc" and "Accept: application/json".
     */
    protected Map<String, String> buildHeaders(UserPrefs prefs) {
        Map<String, String> headers = new HashMap<String, String>();

        try {
            // With null prefs or an empty token, the map is empty, and Accept is left out as well.
            if (prefs != null && !TextUtils.isEmpty(prefs.getToken())) {
                headers.put("Authorization", String.format("Bearer %s", prefs.getToken()));
                headers.put("Accept", "application/json");
            }

        } catch (Exception ex) {
            // An exception while reading prefs is printed, and the map is returned with whatever
            // entries were already added.
            ex.printStackTrace();
        }

        return headers;
    }

    /**
     * Reports failure as (null, mapped error). An exception thrown by the callback is printed and
     * not propagated back into Volley.
     */
    protected void deliverDataError(DataResponseCallback callback, VolleyError volleyError) {
        try {
            callback.onResponse(null, ErrorMapper.instance.toErrorResponse(context, volleyError));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void deliverJsonError(JsonResponseCallback callback, VolleyError volleyError) {
        try {
            callback.onResponse(null, ErrorMapper.instance.toErrorResponse(context, volleyError));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void deliverPagingError(PagingResponseCallback callback, VolleyError volleyError) {
        try {
            callback.onResponse(null, ErrorMapper.instance.toErrorResponse(context, volleyError));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike the three deliver methods above, this reports through ErrorCallback.onError rather
     * than a (response, error) pair.
     */
    protected void deliverError(ErrorCallback callback, VolleyError volleyError) {
        try {
            callback.onError(ErrorMapper.instance.toErrorResponse(context, volleyError));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * In the request paths above, success passes a null error and failure passes a null response.
     */
    public interface PagingResponseCallback {
        void onResponse(PagingResponse<DataWrapper> response, ErrorResponse error);
    }

    public interface DataResponseCallback {
        void onResponse(DataResponse<DataWrapper> response, ErrorResponse error);
    }

    public interface JsonResponseCallback {
        void onResponse(JSONObject response, ErrorResponse error);
    }
}
