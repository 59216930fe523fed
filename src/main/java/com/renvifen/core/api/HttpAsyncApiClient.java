/*
 * Network transport that sends each request with its own loopj AsyncHttpClient, chosen by the
 * request's verb. A disconnected device fails at once through the handler. Otherwise the request
 * is prepared, logged and dispatched as a GET, a DELETE, a JSON PUT, a multipart picture upload or
 * a JSON POST. Signed requests carry their signature in a custom header, and because each call
 * builds its own client, headers set for one request are never present on another.
 */
package com.renvifen.core.api;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Connectivity;
import com.renvifen.jarcore.GameContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class HttpAsyncApiClient implements ApiClient {

    private static final String TAG = HttpAsyncApiClient.class.getCanonicalName();

    @Override
    public void run(APIRequest request, AsyncHttpResponseHandler responseHandler) {
        // A new client per call means headers and the user agent are built from scratch each time.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Accept-Charset", "utf-8");
        // Fills the agent format with game name, version code and package name; Locale.ENGLISH
        // keeps the formatting independent of device language.
        client.setUserAgent(String.format(Locale.ENGLISH,APIAsyncClient.AGENT_STRING,
                        Config.GAME_NAME, Config.VERSION_CODE, Config.PACKAGE_NAME));

        // Without a connection, the handler gets onFailure with content "No connection" and no
        // HTTP call is made; onStart and onFinish are not called from here.
        if(!Connectivity.isConnected()) {
            // Fail immediately
            responseHandler.onFailure(new Exception(), "No connection");
        } else {
            // prepare must run before getPreparedUrl and getPreparedBody are read below.
            request.prepare();

            GameContext.getInstance().log().d(TAG, String.format("%s : %s : %s",
                    request.getVerb(), request.getPreparedUrl(), request.getPreparedBody()));

            // Verbs are compared as exact lowercase strings, and any verb other than "get",
            // "delete" or "put" is sent as a POST.
            if("get".equals(request.getVerb())) {
                // GET request
                setSignature(client, request);
                final String url = request.getPreparedUrl();
                client.get(url, responseHandler);
            }
            else if("delete".equals(request.getVerb())) {
                // DELETE request
                setSignature(client, request);
                final String url = request.getPreparedUrl();
                client.delete(url, responseHandler);
            }
            else {
                try {
                    // POST/PUT request
                    HttpEntity bodyEntity = null;
                    // A null prepared body leaves the entity null, so the PUT or POST goes out
                    // without a body.
                    if(null != request.getPreparedBody()) {
                        bodyEntity = new StringEntity(request.getPreparedBody(), "UTF-8");
                    }
                    if("put".equals(request.getVerb())) {
                        // PUT request
                        setSignature(client, request);
                        final String url = request.getPreparedUrl();
                        client.put(null, url, bodyEntity, "application/json;charset=utf-8", responseHandler);
                    } else {
                        // POST request
                        final File file = request.getFile();
                        // This branch does not call setSignature, so with a fresh client the
                        // upload carries no signature header.
                        if(file != null) {
                            // A provided File is uploaded as the "picture" multipart parameter
                            RequestParams params = new RequestParams();
                            // If the file cannot be opened, the error is logged, onFailure is
                            // called and the post is not sent.
                            try {
                                params.put("picture", file);
                            } catch (FileNotFoundException e) {
                                Log.e(TAG, "Error loading image File");
                                responseHandler.onFailure(e, "Error loading image File");
                                return;
                            }
                            final String url = request.getPreparedUrl();
                            client.post(url, params, responseHandler);
                        } else {
                            // Generic POST submission
                            setSignature(client, request);
                            final String url = request.getPreparedUrl();
                            // Sends the raw JSON string with content type application/json,
                            // whereas PUT also declares utf-8.
                            client.post(null, url, bodyEntity, "application/json", responseHandler);
                        }
                    }


                }
                catch(UnsupportedCharsetException e) {
                    // Only logged; the handler receives no callback in this case.
                    Log.e(TAG, "UTF-8 not supported?", e);
                }
            }
        }
    }

    /**
     * Adds the signature header for signed requests and removes it otherwise; it is called before
     * each dispatch except the multipart upload.
     */
    private static void setSignature(AsyncHttpClient client, APIRequest request) {
        if(request.isSigned()) {
            setSignature(client, request.getSignature());
        } else {
            unsetSignature(client);
        }
    }
    private static void setSignature(AsyncHttpClient client,String signature){
        client.addHeader("X-RenviFen-Signature", signature);
    }
    private static void unsetSignature(AsyncHttpClient client) {
        client.removeHeader("X-RenviFen-Signature");
    }
}
