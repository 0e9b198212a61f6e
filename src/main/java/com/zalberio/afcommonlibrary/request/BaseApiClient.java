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

import d.a.a.e_2;
import d.a.a.o;
import d.a.a.p;
import d.a.a.u;
import d.a.a.w.j_2;
import d.a.a.w.k_2;
import d.a.a.w.n;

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
    private final o requestQueue;

    /**
     * The queue is chosen once here and every request sent through it uses the same transport.
     */
    public BaseApiClient(Context ctx) {
        context = ctx;
        prefs = UserPrefs.Companion.get(ctx);
        // In debug mode the default queue is used; otherwise connections trust only the
        // certificate loaded in createSslSocketFactory.
        if (BaseApplication.instance.isDebugMode()) {
            requestQueue = n.a(ctx);
        } else {
            requestQueue = n.c(ctx, new j_2(null, createSslSocketFactory()));
        }
    }

    /**
     * Builds a socket factory whose trust store holds exactly one certificate, read from a raw
     * resource.
     */
    private SSLSocketFactory createSslSocketFactory() {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            InputStream caInput = new BufferedInputStream(context.getResources().openRawResource(MiscResIds.menuRes));
            Certificate ca = cf.generateCertificate(caInput);
            // The certificate is fully parsed before the stream is closed; if parsing throws, the
            // stream is not closed.
            caInput.close();

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store, so the single entry added next is the only
            // trusted anchor.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (Throwable th) {
            // Any failure here escapes the constructor as an unchecked throw, so the client is
            // never built half-configured.
            throw sneakyThrow(th);
        }
    }

    /**
     * Issues a method 0 request with an empty JSON body and hands the parsed wrapper to the
     * callback.
     */
    private void requestDataWrapper(String url, final DataResponseCallback callback) {
        try {
            JSONObject object = new JSONObject();
            k_2 jsonObjectRequest = new k_2(0, url, object,
                    new p.b_2<JSONObject>() {
                        @Override
                        public void a(JSONObject jsonObject) {
                            try {
                                DataResponse<DataWrapper> dataWrapperResponse = DataWrapper.Companion.getDataWrapperResponse(jsonObject);
                                // The error argument is null on success, so callers distinguish
                                // outcomes by which argument is non-null.
                                callback.onResponse(dataWrapperResponse, null);
                            } catch (Exception ex) {
                                // If parsing or the callback throws, the exception is only printed
                                // and the callback receives nothing.
                                ex.printStackTrace();
                            }
                        }
                    },
                    new p.a() {
                        @Override
                        public void a(u volleyError) {
                            deliverDataError(callback, volleyError);
                        }
                    }) {
                @Override
                public Map<String, String> t() {
                    return buildHeaders(prefs);
                }
            };
            // The same policy object shape is applied to every request in this class, built from
            // getThemeResId with 1 and 1f.
            jsonObjectRequest.Q(new e_2(
                BaseApplication.holder.getInstance().getThemeResId()
                , 1, 1f));

            requestQueue.a(jsonObjectRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void getData(String url, DataResponseCallback callback) {
        url = UrlBuilder.instance.buildApiUrl(context, url);

        requestDataWrapper(url, callback);
    }

    /**
     * The next link is already absolute, so it skips buildApiUrl; with no next link nothing is
     * sent and the callback is never called.
     */
    public void getNextPage(PagingLinks pagingLinks, JsonResponseCallback callback) {
        if (pagingLinks.getNext() != null) {
            requestJson(pagingLinks.getNext(), callback);
        }
    }

    public void getJson(String url, final JsonResponseCallback callback) {
        url = UrlBuilder.instance.buildApiUrl(context, url);
        requestJson(url, callback);
    }

    /**
     * When there is no next link the callback is not invoked, so callers must treat that as the
     * end of paging.
     */
    public void getNextPagingData(PagingLinks pagingLinks, PagingResponseCallback callback) {
        if (pagingLinks.getNext() != null) {
            requestPagingData(pagingLinks.getNext(), callback);
        }
    }

    /**
     * Unlike getData, the url is used as given, so callers pass a full address.
     */
    public void requestPagingData(String url, final PagingResponseCallback callback) {
        try {
            JSONObject object = new JSONObject();
            k_2 jsonObjectRequest = new k_2(0, url, object,
                    new p.b_2<JSONObject>() {
                        @Override
                        public void a(JSONObject jsonObject) {
                            PagingResponse<DataWrapper> dataWrapperResponse;
                            try {
                                dataWrapperResponse = DataWrapper.Companion.getDataWrapperPagingResponse(jsonObject);
                                callback.onResponse(dataWrapperResponse, null);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    },
                    new p.a() {
                        @Override
                        public void a(u volleyError) {
                            deliverPagingError(callback, volleyError);
                        }
                    }) {
                @Override
                public Map<String, String> t() {
                    return buildHeaders(prefs);
                }
            };
            jsonObjectRequest.Q(new e_2(
                BaseApplication.holder.getInstance().getThemeResId()
                , 1, 1f));

            requestQueue.a(jsonObjectRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void requestJson(String url, final JsonResponseCallback callback) {
        try {
            JSONObject object = new JSONObject();
            k_2 jsonObjectRequest = new k_2(0, url, object,
                    new p.b_2<JSONObject>() {
                        @Override
                        public void a(JSONObject response) {
                            try {
                                callback.onResponse(response, null);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    },
                    new p.a() {
                        @Override
                        public void a(u volleyError) {
                            deliverJsonError(callback, volleyError);
                        }
                    }) {
                @Override
                public Map<String, String> t() {
                    return buildHeaders(prefs);
                }
            };
            jsonObjectRequest.Q(new e_2(
                BaseApplication.holder.getInstance().getThemeResId()
                , 1, 1f));

            requestQueue.a(jsonObjectRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Despite the name, this only shows the key as a colored toast and stores nothing.
     */
    public void clearStoredValue(String key) {
        ToastHelper.instance.showColoredToast(context, key, false);
    }
    public void putJson(String url, final JSONObject jsonBody, final JsonResponseCallback callback) {
        try {
            url = UrlBuilder.instance.buildApiUrl(context, url);
            k_2 request = new k_2(2, url, jsonBody,
                    new p.b_2<JSONObject>() {
                        @Override
                        public void a(JSONObject response) {
                            // Unlike the GET paths, an exception thrown by the callback here is
                            // not caught inside the listener.
                            callback.onResponse(response, null);
                        }
                    },
                    new p.a() {
                        @Override
                        public void a(u error) {
                            deliverJsonError(callback, error);
                        }
                    }) {

                @Override
                public String q() {
                    return "application/json";
                }

                @Override
                public Map<String, String> t() {
                    return buildHeaders(prefs);
                }
            };

            e_2 policy = new e_2(
                BaseApplication.holder.getInstance().getThemeResId()
                , 1, 1f);
            request.Q(policy);
            // Tagging with this client lets all its requests be matched by tag on the queue.
            request.S(BaseApiClient.this);
            // Write requests go to a queue made by n.a on each call rather than the field queue,
            // so they skip the pinned transport.
            n.a(context).a(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void deleteJson(String url, final JSONObject jsonBody, final JsonResponseCallback callback) {
        try {
            url = UrlBuilder.instance.buildApiUrl(context, url);
            k_2 request = new k_2(3,  url, jsonBody,
                    new p.b_2<JSONObject>() {
                        @Override
                        public void a(JSONObject response) {
                            callback.onResponse(response, null);
                        }
                    },
                    new p.a() {
                        @Override
                        public void a(u error) {
                            deliverJsonError(callback, error);
                        }
                    }) {

                @Override
                public String q() {
                    return "application/json";
                }

                @Override
                public Map<String, String> t() {
                    return buildHeaders(prefs);
                }
            };

            e_2 policy = new e_2(
                BaseApplication.holder.getInstance().getThemeResId()
                , 1, 1f);
            request.Q(policy);
            request.S(BaseApiClient.this);
            n.a(context).a(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Caller headers are applied after the defaults, so a key given here replaces the built-in
     * value.
     */
    public void postJsonWithHeaders(String url, final JSONObject jsonBody, final HashMap<String, String> headers, final JsonResponseCallback callback) {
        url = UrlBuilder.instance.buildApiUrl(context, url);
        postJsonRequest(url, jsonBody, headers, callback);
    }

    private void postJsonRequest(String url, final JSONObject jsonBody, final HashMap<String, String> headers, final JsonResponseCallback callback) {
        try {
            k_2 request = new k_2(1, url, jsonBody,
                    new p.b_2<JSONObject>() {
                        @Override
                        public void a(JSONObject response) {
                            callback.onResponse(response, null);
                        }
                    },
                    new p.a() {
                        @Override
                        public void a(u error) {
                            deliverJsonError(callback, error);
                        }
                    }) {
                @Override
                public String q() {
                    return "application/json";

                }

                @Override
                public Map<String, String> t() {

                    Map<String, String> headerMap = buildHeaders(prefs);

                    if (headers != null) {
                        // putAll runs last, which lets a caller override Authorization or Accept.
                        headerMap.putAll(headers);
                    }

                    return headerMap;
                }
            };

            e_2 policy = new e_2(
                BaseApplication.holder.getInstance().getThemeResId()
                , 1, 1f);
            request.Q(policy);
            request.S(BaseApiClient.this);
            n.a(context).a(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns a fresh mutable map each time, so callers may add entries to it.
     */
    protected Map<String, String> buildHeaders(UserPrefs prefs) {
        Map<String, String> headers = new HashMap<String, String>();

        try {
            // Without a non-empty token no headers are added at all, including Accept.
            if (prefs != null && !TextUtils.isEmpty(prefs.getToken())) {
                headers.put("Authorization", String.format("Bearer %s", prefs.getToken()));
                headers.put("Accept", "application/json");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return headers;
    }

    /**
     * The response argument is null on failure, the inverse of the success path.
     */
    protected void deliverDataError(DataResponseCallback callback, u volleyError) {
        try {
            callback.onResponse(null, ErrorMapper.instance.toErrorResponse(context, volleyError));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void deliverJsonError(JsonResponseCallback callback, u volleyError) {
        try {
            callback.onResponse(null, ErrorMapper.instance.toErrorResponse(context, volleyError));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void deliverPagingError(PagingResponseCallback callback, u volleyError) {
        try {
            callback.onResponse(null, ErrorMapper.instance.toErrorResponse(context, volleyError));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Variant for callbacks that expose onError instead of a two-argument onResponse.
     */
    protected void deliverError(ErrorCallback callback, u volleyError) {
        try {
            callback.onError(ErrorMapper.instance.toErrorResponse(context, volleyError));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable propagates as is; the return
        // type only lets callers write throw.
        throw (T) thrown;
    }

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
