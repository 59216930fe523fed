/*
 * Transport contract: sends one API request and reports its outcome to a handler.
 */
package com.renvifen.core.api;

import com.loopj.android.http.AsyncHttpResponseHandler;

public interface ApiClient {

    void run(APIRequest req, AsyncHttpResponseHandler responseHandler);

}
