/*
 * Wire form of one request inside a batch: method, relative url, optional data body and optional
 * dependency, plus the original APIRequest, which is kept for routing the reply.
 */
package com.renvifen.core.api.batching;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;

import java.util.UUID;

public class BatchedRequestElement {
    private static final String TAG = BatchedRequestElement.class.getCanonicalName();

    @Expose
    private HttpMethod method;
    @Expose
    private String url;
    @Expose
    private String data;
    @Expose
    private UUID dependsOn;
    private APIRequest request;

    public static BatchedRequestElement fromAPIRequest(APIRequest dequeuedRequest) {
        // The batched prepare does not sign, nonce or add defaults. GET and DELETE put their
        // encoded params after '?' in url and send no data; other methods send params as data, so
        // a POST to "/x" with {"a":1} gets url "/x" and data {"a":1}.
        dequeuedRequest.prepare(true);
        BatchedRequestElement element = new BatchedRequestElement();
        if (dequeuedRequest.getMethod() == HttpMethod.GET || dequeuedRequest.getMethod() == HttpMethod.DELETE) {
            element.data = null;
            element.url = dequeuedRequest.getEndpoint() + "?" + dequeuedRequest.getParams();
        } else {
            element.data = dequeuedRequest.getParams();
            element.url = dequeuedRequest.getEndpoint();
        }
        element.method = dequeuedRequest.getMethod();
        element.request = dequeuedRequest;
        return element;
    }

    public void setDependsOn(UUID dependsOn) {
        this.dependsOn = dependsOn;
    }

    public APIRequest getRequest() {
        return request;
    }
}
