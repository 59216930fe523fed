/*
 * Sends an HTTP request with JSON Content-Type and Accept headers and collects the status code and
 * body text into an ApiResponse. sendRequest builds those two headers and hands off to execute.
 * execute opens the connection and sets the method, the headers and 10-second connect and read
 * timeouts, then reads the body line by line. A failed body read is rethrown only for 2xx
 * statuses; otherwise the response keeps the status code and whatever text was read.
 */
package com.welrenex.sautils.networkTest.net;

import android.util.Log;

import com.welrenex.sautils.sdk.insight.Header;
import com.welrenex.sautils.sdk.jobs.ApiResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class WebApiClient {
    private static final String TAG = WebApiClient.class.getSimpleName();

    public enum RequestMethod {
        POST,
        GET,
        PUT,
        DELETE
    };

    /**
     * Any status code yields a response; IOException arises from a bad URL, a failed connection,
     * or an unreadable 2xx body.
     */
    public static ApiResponse sendRequest(RequestMethod requestMethod, String url)
            throws IOException {
        return execute(requestMethod, url,
                new Header[] {
                        new Header("Content-Type", "application/json; charset=UTF-8"),
                        new Header("Accept", "application/json") });
    }

    private static ApiResponse execute(RequestMethod requestMethod, String url,
                               Header[] headers)
            throws IOException {
        ApiResponse result = new ApiResponse();
        URL rq = new URL(url);

        HttpURLConnection conn = (HttpURLConnection) rq.openConnection();
        // Each constant's name is the HTTP verb, so toString yields the method string, e.g.
        // "DELETE".
        conn.setRequestMethod(requestMethod.toString());

        // only the first two headers are applied
        for (int i = 0; i < 2; i++) {
            // A headers array shorter than two throws ArrayIndexOutOfBoundsException here;
            // sendRequest passes exactly two.
            Header h = headers[i];

            conn.setRequestProperty(h.name, h.value);
        }

        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);

        // getResponseCode sends the request, so the method, header and timeout setup must come
        // before it.
        int responseCode = conn.getResponseCode();
        result.responseCode = responseCode;
        String rawString = "";
        StringBuilder builder = new StringBuilder();
        try {
            // For error statuses such as 404, HttpURLConnection's getInputStream throws, which
            // sends control to the catch below.
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String inputLine;

            while ((inputLine = in.readLine()) != null) {
                // Line terminators are not re-added, so a two-line body comes back joined into one
                // line.
                builder.append(inputLine);
            }
            in.close();
        }
        catch (Exception ex) {
            Log.e(TAG, "read content: " + ex.getMessage());
            // Non-2xx read failures are swallowed so the caller still sees the code; a 500 returns
            // responseCode 500 with an empty body.
            if (responseCode >= 200 && responseCode < 300) {
                conn.disconnect();
                throw ex;
            }
        }
        conn.disconnect();

        rawString = builder.toString();
        result.body = rawString;

        return result;
    }
}
