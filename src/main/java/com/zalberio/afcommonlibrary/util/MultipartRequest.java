/*
 * Builds a Volley POST whose body is multipart/form-data assembled by hand. getBodyContentType
 * announces a boundary fixed per instance, and getBody writes each text field and then the single
 * file part between delimiters built from that same boundary. The whole file is read into memory
 * each time Volley asks for the body. On success, parseNetworkResponse decodes the raw response
 * bytes as UTF-8 and attaches cache headers, and deliverResponse hands that string to the
 * listener.
 */
package com.zalberio.afcommonlibrary.util;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * A POST of text fields and one file as multipart/form-data; the answer is the body as text.
 */
public class MultipartRequest extends Request<String> {

    /**
     * Computed once per instance, so the Content-Type header and every delimiter written by
     * getBody share one value.
     */
    private final String boundary = "----" + System.currentTimeMillis();
    private final Map<String, String> params;
    private final File file;
    private final String parameterName;
    private final String mimeType;
    private final Response.Listener<String> listener;

    public MultipartRequest(String url, Map<String, String> params, File file, String parameterName, String mimeType,
                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.params = params;
        this.file = file;
        this.parameterName = parameterName;
        this.mimeType = mimeType;
        this.listener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // A null params map is accepted and yields a body holding only the file part and the
            // closing delimiter.
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                            + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
                }
            }
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + parameterName + "\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: " + mimeType + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            // The file bytes are copied unchanged; a read failure leaves getBody as an
            // UncheckedIOException wrapping the IOException.
            out.write(Files.readAllBytes(file.toPath()));
            // The closing delimiter is the boundary followed by two dashes, which ends the
            // multipart body.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Any charset named in the response headers is ignored; the bytes are decoded as UTF-8.
        String body = new String(response.data, StandardCharsets.UTF_8);
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
