/*
 * Network entry point: run builds and sends an APIRequest with its handler, and enqueue sends a
 * ready-made Volley request.
 */
package com.renvifen.core.api.interfaces;

import com.android.volley.Request;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;

public interface ApiClient {

    public void run(APIRequest request, TypedAsyncHttpResponseHandler responseHandler);

    public void enqueue(Request request);

}
