/*
 * Background HTTP GET on an AsyncTask. doInBackground downloads the body and stores any exception
 * in a field instead of throwing it. onPostExecute then reports either that error or the body to
 * the listener on the UI thread.
 */
package com.cydero.ads.utils.remote;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the body of the first URL given to execute() as UTF-8 text. An HTTP status other than
 * 200 or any I/O failure is reported through onRemoteError.
 */
public class HttpDownloadAsyncTask extends AsyncTask<URL, Void, String> {

    /**
     * Applies both to connecting and to each read, so a stalled server fails after 15 seconds.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private final HttpDownloadAsyncListener listener;
    private Exception error;

    public HttpDownloadAsyncTask(HttpDownloadAsyncListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(URL... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) urls[0].openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // getResponseCode sends the request. Any status but 200, for example 204 or 404,
            // becomes an IOException carrying the status and URL.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + urls[0]);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Copies the body in chunks of up to 4096 bytes until read returns -1 at the end
                // of the stream.
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Catching Exception also covers an empty urls array and a non-HTTP URL whose cast
            // fails, and onPostExecute reports those too.
            error = e;
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String response) {
        // Success is decided by the error field, not the response, so an empty body still counts
        // as success.
        if (error != null) {
            listener.onRemoteError(error);
        } else {
            listener.onRemoteSuccess(response);
        }
    }
}
