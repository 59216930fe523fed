/*
 * Base Volley request built from an APIRequest. Method, prepared URL and retry policy are read
 * from it at construction, with the ten-second default policy used when none is set. Headers
 * always carry the request signature, plus an ETag when one is present and a gzip content encoding
 * when gzip is enabled; the body is then compressed to match.
 */
package com.renvifen.core.api.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.renvifen.core.api.APIRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public abstract class VolleyRequest<T> extends Request<T> {

    private APIRequest apiRequest;

    public VolleyRequest(APIRequest apiRequest, Response.ErrorListener listener) {
        super(apiRequest.getMethod().getVolleyValue(), apiRequest.getPreparedUrl(), listener);

        this.apiRequest = apiRequest;

        setRetryPolicy(apiRequest.getRetryPolicy() != null ? apiRequest.getRetryPolicy() : new CyderoDefaultRetryPolicy());
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();

        headers.put("X-RenviFen-Signature", apiRequest.getSignature());

        if (apiRequest.getETag() != null) {
            headers.put("ETag", apiRequest.getETag());
        }

        if (apiRequest.isGzipEnabled()) {
            headers.put("Content-Encoding", "gzip");
        }

        return headers;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {

        byte[] bytes = apiRequest.getPreparedBodyAsBytes();

        if (apiRequest.isGzipEnabled()) {
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream(bytes.length);
                GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream);
                gzipOutputStream.write(bytes);
                // close finishes the gzip stream and writes its trailer; reading the buffer before
                // that would give incomplete compressed data.
                gzipOutputStream.close();
                bytes = outputStream.toByteArray();
            } catch (IOException e) {
                // getBody may only throw AuthFailureError, so a compression failure is wrapped in
                // it.
                throw new AuthFailureError("Compression error", e);
            }
        }

        return bytes;
    }

    @Override
    public int compareTo(Request<T> other) {
        // All requests compare as equal
        return 0;
    }
}
